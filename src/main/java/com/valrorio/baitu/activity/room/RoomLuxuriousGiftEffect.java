/*
 * Queues full-screen gift animations on the room's FrameAniView. showGiftEffect runs on a worker
 * thread: when ResourceHelper already has the gift's resource files, it parses them into a GiftAni
 * tagged with the sender and gid. That GiftAni is posted to the UI thread, where addGiftStack
 * queues it with the count. Otherwise the download callback calls showGiftEffect again, so the
 * same check runs once the files arrive.
 */
package com.valrorio.baitu.activity.room;

import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.room.frameAnimation.FrameAniView;
import com.valrorio.baitu.activity.room.frameAnimation.FrameAnimUtils;
import com.valrorio.baitu.base.ResourceHelper;

public class RoomLuxuriousGiftEffect {
	private Room mRoom;
	private FrameAniView frameAniView = null;

	public RoomLuxuriousGiftEffect(Room room)
	{
		mRoom = room;
		// The view is looked up from the room fragment's view at construction, so that view must
		// already exist.
		frameAniView = (FrameAniView)mRoom.getmRoomFragment().getRoomView().findViewById(R.id.widget_frameAnimView);
		frameAniView.setRoom(mRoom);
	}

	public void addGiftStack(FrameAnimUtils.GiftAni gift_ani, int count)
	{
		if(frameAniView != null)
			frameAniView.addGiftStack(gift_ani, count);
	}

	static int index = 0;
	//动画效果
	public void showGiftEffect(final int gid, final int count, final String from_who)
	{
		index++;
		Thread t = new Thread(new Runnable() {
			public void run()
			{
				// 资源下载完成后重新触发
				ResourceHelper.IDownloadRes in = new ResourceHelper.IDownloadRes() {
					@Override
					public void DownloadFinish() {
						showGiftEffect(gid, count, from_who);
					}
				};
				if (ResourceHelper.getInstance().checkOneResourceFile(gid, in)) {
					final FrameAnimUtils.GiftAni gift_ani = FrameAnimUtils.analyzeResourceFile(ResourceHelper.getBaiTuGifResDir(gid));
					gift_ani.from_who = from_who;
					gift_ani.gid = gid;
					mRoom.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							addGiftStack(gift_ani, count);
						}
					});
				}
			}
		});
		t.start();
	}
}
