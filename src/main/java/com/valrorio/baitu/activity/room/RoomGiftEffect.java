/*
 * Creates gift effects for a Room on first use and routes each request to one of them. Luxurious
 * gifts go to a RoomLuxuriousGiftEffect and shape gifts to a RoomGiftMutiDisplay, while award and
 * common gifts share one FrameAniView taken from the room's activity.
 */
package com.valrorio.baitu.activity.room;

import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.room.frameAnimation.FrameAniView;

public class RoomGiftEffect {
    private FrameAniView frameAniView = null;
    private Room mRoom;

    private RoomLuxuriousGiftEffect roomLuxuriousGiftEffect = null;
    private RoomGiftMutiDisplay roomGiftMutiDisplay = null;

    public RoomGiftEffect(Room room)
    {
        mRoom = room;
    }

    public void showLuxriousGiftEffect(int gid,int count, String from_who)
    {
        if(roomLuxuriousGiftEffect == null)
            roomLuxuriousGiftEffect = new RoomLuxuriousGiftEffect(mRoom);
        roomLuxuriousGiftEffect.showGiftEffect(gid, count, from_who);
    }

    public void showShapeGiftEffect(int gid,int count)
    {
        if(roomGiftMutiDisplay == null)
            roomGiftMutiDisplay = new RoomGiftMutiDisplay(mRoom);
        roomGiftMutiDisplay.startgiftV(gid,count);

    }

    public void showAwardEffect(int id,int count,String who)
    {
        // Whichever of the award or common methods runs first looks up the view and hands it the
        // room; both then reuse it.
        if(frameAniView == null)
        {
            frameAniView = (FrameAniView) mRoom.getActivity().findViewById(R.id.widget_frameAnimView);
            frameAniView.setRoom(mRoom);

        }
        frameAniView.addAwardGift(id,count,who);
    }

    public void showCommonGiftEffect(int gid,int count)
    {
        if(frameAniView == null)
        {
            frameAniView = (FrameAniView) mRoom.getActivity().findViewById(R.id.widget_frameAnimView);
            frameAniView.setRoom(mRoom);

        }
        frameAniView.addCommonGift(gid, count);
    }
}
