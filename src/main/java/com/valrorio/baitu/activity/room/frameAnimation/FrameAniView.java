/*
 * Hosts four overlay renderers in a container inflated from room_frameanimation_view, and creates
 * them on the first request. Each public add method routes one kind of gift to one of them.
 * InitView needs setRoom to have been called first, because every renderer is built from the Room
 * or its fragment. Stop halts every renderer, removes them all and resets inited so the next
 * request builds a fresh set; detaching from the window calls Stop. The handler passes start and
 * end messages to the listener and removes the ActorRender sent with an end message.
 */
package com.valrorio.baitu.activity.room.frameAnimation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.room.Room;

import java.util.ArrayList;
import java.util.List;

public class FrameAniView extends FrameLayout {

    private static final String TAG = "frameAnimView";
    private static final int MSG_START = 1;
    private static final int MSG_END = 2;
    private ActorRender actorRender;
    private AwardRender awardRender;
    private CommonGiftRender commonGiftRender;
    private ShapeRender shapeRender;
    private Room mRoom = null;
    private FrameLayout frameAnimV_container;
    private boolean inited = false;
    private frameAnimViewStateListener frameAnimViewListener;
    /**
     * A Handler built without a Looper runs on the looper of the thread that creates this view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_END: {
                    if (frameAnimViewListener != null) {
                        frameAnimViewListener.OnEnd();
                    }
                    // msg.obj is cast to ActorRender, so an MSG_END sender must attach one.
                    frameAnimV_container.removeView((ActorRender) msg.obj);
                    break;
                }
                case MSG_START:{
                    if (frameAnimViewListener != null) {
                        frameAnimViewListener.OnStart();
                    }
                    break;
                }
            }
        }
    };

    public FrameAniView(Context context) {
        super(context);
    }

    public FrameAniView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameAniView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Skips any renderer that already exists and marks the view initialised at the end. Each
     * renderer is added at full size in this order.
     */
    private void InitView() {
        if (!inited) {
            if (frameAnimV_container == null) {
                // Inflated with attachToRoot true, so the layout becomes a child of this view.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.room_frameanimation_view, this, true);
                frameAnimV_container = (FrameLayout) view.findViewById(R.id.framecontainer);
            }
            if (actorRender == null) {
                actorRender = new ActorRender(mRoom.getActivity(), mRoom);
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                frameAnimV_container.addView(actorRender, params);
            }
            if (awardRender == null) {
                awardRender = new AwardRender(mRoom.getmRoomFragment());
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                frameAnimV_container.addView(awardRender, params);
            }
            if (shapeRender == null) {
                shapeRender = new ShapeRender(mRoom);
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                frameAnimV_container.addView(shapeRender, params);
            }
            if (commonGiftRender == null) {
                commonGiftRender = new CommonGiftRender(mRoom.getmRoomFragment());
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                frameAnimV_container.addView(commonGiftRender, params);
            }
            inited = true;
        }
    }

    public void setRoom(Room room) {
        mRoom = room;
    }

    /**
     * Logs and ignores a null or empty actor list. Otherwise it initialises if needed and queues
     * the gift on actorRender.
     */
    public void Start(ArrayList<FrameAnimUtils.Actor> actorList, String from_who, int gid, int count, String music, boolean looping) {
        if (actorList != null && actorList.size() > 0) {
            if (!inited) {
                InitView();
            }
            actorRender.addGift(gid, count, actorList, from_who, music, looping);
        } else {
            Log.i(TAG, "actorList is InValide");
        }
    }

    /**
     * Takes its arguments in a different order from Start and only reorders them.
     */
    public void startAni(int gid, int count, ArrayList<FrameAnimUtils.Actor> actors, String sound, String from_who, boolean looping) {
        Start(actors, from_who, gid, count, sound, looping);
    }

    /**
     * After stopping, all four references are dropped and inited is reset, so the next add call
     * rebuilds every renderer.
     */
    public void Stop() {
        if (actorRender != null) {
            actorRender.stopAll();
            actorRender = null;
        }
        if (awardRender != null) {
            awardRender.stopAll();
        }
        if (shapeRender != null) {
            shapeRender.stopAll();
        }
        if (commonGiftRender != null) {
            commonGiftRender.stopAll();
        }
        if (frameAnimV_container != null) {
            frameAnimV_container.removeAllViews();
        }
        actorRender = null;
        awardRender = null;
        shapeRender = null;
        commonGiftRender = null;
        inited = false;
    }


    /**
     * Stopping on detach ends the renderers' work once the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Stop();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top,
                            int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setOnFrameAnimViewListener(frameAnimViewStateListener listener) {
        this.frameAnimViewListener = listener;
    }

    /**
     * The count passed here is used instead of any count on the GiftAni, which carries none.
     */
    public void addGiftStack(FrameAnimUtils.GiftAni gift_ani, int count) {
        startAni(gift_ani.gid, count, gift_ani.actors, gift_ani.sound_path, gift_ani.from_who, gift_ani.looping);
    }

    /**
     * Like the other add methods, this builds the renderers on first use, so setRoom must come
     * first.
     */
    public void addShapeGift(List<Point> source_points, List<Point> dest_points, Bitmap gift) {
        if (!inited) {
            InitView();
        }
        shapeRender.showGiftShape(source_points, dest_points, gift);
    }

    public void addCommonGift(int gid, int num) {
        if (!inited) {
            InitView();
        }
        commonGiftRender.showGift(gid, num);
    }

    public void addAwardGift(int gid, int num, String from_who) {
        if (!inited) {
            InitView();
        }
        awardRender.showAward(gid, num, from_who);
    }

    /**
     * OnStart and OnEnd are called from the handler for MSG_START and MSG_END respectively.
     */
    public interface frameAnimViewStateListener {
        public void OnStart();

        public void OnEnd();
    }
}
