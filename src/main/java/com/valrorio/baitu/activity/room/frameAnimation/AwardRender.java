/*
 * Queues award notices and shows them one at a time as centered panels on a transparent
 * SurfaceView stacked above the window. showAward appends to a shared list and, when no worker is
 * registered, starts a DrawThread. The worker reads the head of the list, draws a panel chosen by
 * the award id, holds it for a fixed time, clears the surface and removes the entry, repeating
 * until the list is empty. The award_list monitor guards both the list and the drawThread
 * reference. Surface callbacks toggle isActiveHolder, start a worker when the surface is created
 * and stop it when the surface is destroyed.
 */
package com.valrorio.baitu.activity.room.frameAnimation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.RoomFragment;
import com.valrorio.baitu.activity.room.RoomMusic;
import com.valrorio.baitu.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 中奖提示的播放
 */
public class AwardRender extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder surfaceHolder;
    private RoomFragment roomFragment = null;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; the worker draws and holds an award
     * only while this is true, and otherwise leaves the entry queued.
     */
    private boolean isActiveHolder = false;
    /**
     * Base hold time in milliseconds: ids above 1000 stay up for 2000 * 4 + 1000 = 9000 ms, and
     * all others for 2000 * 2 = 4000 ms.
     */
    private int TIME_DURATION = 2000;

    /**
     * Full display size in pixels rather than the view's own size, so each panel is centered on
     * the screen.
     */
    private int width = 0;
    private int height = 0;

    /**
     * The worker currently registered; null means none, and showAward or surfaceCreated then
     * creates and starts a fresh one, since a Thread can be started only once.
     */
    private DrawThread drawThread;

    /**
     * One queued notice: id selects which panel is drawn, count is appended to the caption on the
     * 500 and 1000 panels, and who is drawn centered near the top of the panel.
     */
    class AwardInfo {
        long start_time;
        int id;
        int count;
        String who;

        public AwardInfo(int id, int count, String who) {
            this.id = id;
            this.count = count;
            this.who = who;
        }
    }

    /**
     * FIFO queue of pending notices, also used as the lock for itself and for drawThread; the head
     * entry is the one on screen, and it is removed only after its hold and clear.
     */
    private List<AwardInfo> award_list = new ArrayList<AwardInfo>();

    public AwardRender(RoomFragment fragment) {
        super(fragment.getActivity());
        roomFragment = fragment;
        drawThread = null;
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // Composites the surface above the window with a transparent format, so only drawn pixels
        // cover the room UI beneath.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false consumes nothing here, leaving touches to the view's default
                // handling.
                return false;
            }
        });

        android.util.DisplayMetrics metric = new android.util.DisplayMetrics();
        fragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;     // 屏幕宽度（像素）
        height = metric.heightPixels;   // 屏幕高度（像素）
    }

    public void showAward(int id, int count, String who) {
        try {
            AwardInfo info = new AwardInfo(id, count, who);
            // Adding the entry and checking drawThread under one lock pairs with hasPending, so an
            // award added just as the worker finds the list empty is either picked up by that
            // worker or starts a new one.
            synchronized (award_list) {
                award_list.add(info);

                if (drawThread == null) {
                    drawThread = new DrawThread();
                    play();
                }
            }
        } catch (Exception ex) {
            // Failures are only printed; if the entry was already added, a later worker shows it.
            ex.printStackTrace();
        }
    }

    public class DrawThread extends Thread {
        /**
         * Cleared by stopAll or when the thread exits; the loop tests it only between awards, so a
         * stop takes effect after the current hold ends.
         */
        public volatile boolean flag = true;
        private float alpha = 1.0f;

        @Override
        public void run() {
            try {
                flag = true;
                if(flag) {
                    // hasPending both tests the queue and, when it is empty, unregisters this
                    // thread, so a loop that ends on an empty list needs no further cleanup.
                    while (hasPending(this) && flag == true) {
                        boolean dispalyed = false;
                        AwardInfo info;
                        synchronized (award_list) {
                            // Reads without removing, so a notice skipped while the surface is
                            // inactive stays at the head for the next pass.
                            info = award_list.get(0);
                        }

                        synchronized (this) {
                            if (isActiveHolder) {
                                Canvas canvas = null;
                                // Draws only when the room's live view is visible and the surface
                                // is valid; otherwise nothing is drawn, but the hold and removal
                                // below still run, so the notice is used up without being seen.
                                if(roomFragment.getRoomObject().baituLive.getVisibility() == View.VISIBLE
                                        && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
                                    canvas = surfaceHolder.lockCanvas();
                                    if (canvas == null) {
                                        // Nothing can be drawn this time.
                                    } else if (info.id == 500) {
                                        doDraw500(info, canvas);
                                    } else if (info.id == 1000) {
                                        doDraw1000(info, canvas);
                                    } else if (info.id == 5000) {
                                        doDraw5000(info, canvas);
                                    } else if (info.id == 6000) {
                                        // The music start is posted to the UI thread and returns
                                        // at once; RoomMusic is created there if the room has none
                                        // yet.
                                        roomFragment.getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (roomFragment.getRoomObject().room_music == null)
                                                    roomFragment.getRoomObject().room_music = new RoomMusic(roomFragment.getActivity());
                                                roomFragment.getRoomObject().room_music.StartMusic("http://static.cdn.example/flash/haliluya.mp3", 0);
                                            }
                                        });

                                        doDraw6000(info, canvas);
                                    }

                                    // Posts whatever was drawn, including an untouched canvas for
                                    // an id matching no branch, so each successful lockCanvas is
                                    // paired with one unlock.
                                    if (canvas != null)
                                        surfaceHolder.unlockCanvasAndPost(canvas);
                                }

                                // The sleep runs inside this block, holding the thread's own
                                // monitor for the whole display; the panel stays on screen until
                                // the clear below.
                                if (info.id > 1000)
                                    Thread.sleep(TIME_DURATION * 4 + 1000);
                                else
                                    Thread.sleep(TIME_DURATION * 2 );
                                dispalyed = true;
                            }
                        }

                        if (dispalyed) {  //显示结束后清屏
                            synchronized (this) {
                                // Rechecked because the surface may have been destroyed during the
                                // hold; in that case nothing is cleared, but the entry is still
                                // removed.
                                if(isActiveHolder && surfaceHolder.getSurface() != null
                                        && surfaceHolder.getSurface().isValid()) {
                                    Canvas canvas = surfaceHolder.lockCanvas();
                                    if (canvas != null) {
                                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                                        canvas.save();
                                        canvas.restore();

                                        surfaceHolder.unlockCanvasAndPost(canvas);
                                    }
                                }
                            }

                            synchronized (award_list) {
                                // AwardInfo does not override equals, so this removes the exact
                                // entry shown, even if newer entries were appended meanwhile.
                                award_list.remove(info);
                            }
                        }
                    }

                    // Reached when flag was cleared while items were still queued; they stay in
                    // the list for the next worker.
                    flag = false;
                    if (drawThread == this)
                        drawThread = null;
                }
            } catch(Exception ex) {
                // On any failure the thread unregisters itself under the lock; queued items remain
                // and are shown once showAward or surfaceCreated starts another worker.
                ex.printStackTrace();
                flag = false;
                synchronized (award_list) {
                    if (drawThread == this)
                        drawThread = null;
                }
            }
        }

        /**
         * Draws the 500 panel: a 175 x 203 dp background centered on the screen, the name at 52 dp
         * below its top, a 122 x 44 dp badge from 60 dp, the fixed number at 140 dp and a caption
         * ending in the count at 164 dp. Each text is centered by measuring it and starting at
         * (width - textWidth) / 2.
         */
        private void doDraw500(AwardInfo info, Canvas mCanvas) {
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            mCanvas.save();

            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(Color.WHITE);
            paint.setAlpha(0xFF);
            paint.setAntiAlias(true);

            // With a 1080-pixel width and a 525-pixel panel, xStart = (1080 - 525) / 2 = 277 and
            // xEnd = (1080 + 525) / 2 = 802, giving exactly 525 pixels.
            int xStart = (width - OtherUtils.dpToPx(175)) / 2;
            int yStart = (height - OtherUtils.dpToPx(203)) / 2;
            int xEnd = (width + OtherUtils.dpToPx(175)) / 2;
            int yEnd = (height + OtherUtils.dpToPx(203)) / 2;

            //背景底图
            android.graphics.drawable.BitmapDrawable drawable = (android.graphics.drawable.BitmapDrawable) roomFragment.getActivity().getResources().getDrawable(R.drawable.live_im_zhongjiang_bg);
            mCanvas.drawBitmap(drawable.getBitmap(), null, new Rect(xStart, yStart, xEnd, yEnd), paint);

            //领取人
            String who = info.who;
            paint.setColor(getResources().getColor(R.color.pure_white_color));
            paint.setTextSize(OtherUtils.sp2px(15.0f));
            float textWidth = paint.measureText(who);
            float startX = (width - textWidth) / 2.0f;
            // drawText takes a baseline y, so these offsets place text baselines rather than tops.
            float startY = yStart + OtherUtils.dpToPx(52);
            mCanvas.drawText(who, startX, startY, paint);

            //倍数底图
            drawable = (android.graphics.drawable.BitmapDrawable) roomFragment.getActivity().getResources().getDrawable(R.drawable.live_im_500beibg);
            xStart = (width - OtherUtils.dpToPx(122)) / 2;
            int yTop = yStart + OtherUtils.dpToPx(60);
            xEnd = (width + OtherUtils.dpToPx(122)) / 2;
            // Equals yTop + 44 dp, so the badge is 44 dp tall.
            yEnd = OtherUtils.dpToPx(60) + yStart + OtherUtils.dpToPx(44);
            mCanvas.drawBitmap(drawable.getBitmap(), null, new Rect(xStart, yTop, xEnd, yEnd), paint);

            paint.setColor(Color.parseColor("#ffff00"));
            paint.setTextSize(OtherUtils.sp2px(36.0f));
            textWidth = paint.measureText("500");
            startX = (width - textWidth) / 2.0f;
            startY = yStart + OtherUtils.dpToPx(140);
            mCanvas.drawText("500", startX, startY, paint);

            //几倍大奖
            paint.setColor(Color.parseColor("#ffe5a6"));
            paint.setTextSize(OtherUtils.sp2px(15.0f));
            textWidth = paint.measureText("\u559C\u4E2D500\u500D\u5927\u5956x" + info.count);
            startX = (width - textWidth) / 2.0f;
            startY = yStart + OtherUtils.dpToPx(164);
            mCanvas.drawText("\u559C\u4E2D500\u500D\u5927\u5956x" + info.count, startX, startY, paint);

            mCanvas.restore();
        }

        /**
         * Same layout as doDraw500 with the 1000 badge; the large number is info.id printed as
         * text, which reads 1000 for the only id routed here.
         */
        private void doDraw1000(AwardInfo info, Canvas mCanvas) {
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            mCanvas.save();

            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(Color.WHITE);
            paint.setAlpha(0xFF);
            paint.setAntiAlias(true);

            int xStart = (width - OtherUtils.dpToPx(175)) / 2;
            int yStart = (height - OtherUtils.dpToPx(203)) / 2;
            int xEnd = (width + OtherUtils.dpToPx(175)) / 2;
            int yEnd = (height + OtherUtils.dpToPx(203)) / 2;

            //背景底图
            android.graphics.drawable.BitmapDrawable drawable = (android.graphics.drawable.BitmapDrawable) roomFragment.getActivity().getResources().getDrawable(R.drawable.live_im_zhongjiang_bg);
            mCanvas.drawBitmap(drawable.getBitmap(), null, new Rect(xStart, yStart, xEnd, yEnd), paint);

            //领取人
            String who = info.who;
            paint.setColor(getResources().getColor(R.color.pure_white_color));
            paint.setTextSize(OtherUtils.sp2px(15.0f));
            float textWidth = paint.measureText(who);
            float startX = (width - textWidth) / 2.0f;
            float startY = yStart + OtherUtils.dpToPx(52);
            mCanvas.drawText(who, startX, startY, paint);

            //倍数底图
            drawable = (android.graphics.drawable.BitmapDrawable) roomFragment.getActivity().getResources().getDrawable(R.drawable.live_im_1000beibg);
            xStart = (width - OtherUtils.dpToPx(122)) / 2;
            int yTop = yStart + OtherUtils.dpToPx(60);
            xEnd = (width + OtherUtils.dpToPx(122)) / 2;
            yEnd = OtherUtils.dpToPx(60) + yStart + OtherUtils.dpToPx(44);
            mCanvas.drawBitmap(drawable.getBitmap(), null, new Rect(xStart, yTop, xEnd, yEnd), paint);

            paint.setColor(Color.parseColor("#ffff00"));
            paint.setTextSize(OtherUtils.sp2px(36.0f));
            textWidth = paint.measureText("" + info.id);
            startX = (width - textWidth) / 2.0f;
            startY = yStart + OtherUtils.dpToPx(140);
            mCanvas.drawText("" + info.id, startX, startY, paint);

            //填充几倍大奖
            paint.setColor(Color.parseColor("#ffe5a6"));
            paint.setTextSize(OtherUtils.sp2px(15.0f));
            textWidth = paint.measureText("\u559C\u4E2D1000\u500D\u5927\u5956x" + info.count);
            startX = (width - textWidth) / 2.0f;
            startY = yStart + OtherUtils.dpToPx(164);
            mCanvas.drawText("\u559C\u4E2D1000\u500D\u5927\u5956x" + info.count, startX, startY, paint);

            mCanvas.restore();
        }

        /**
         * Uses a taller 132 x 127 dp badge starting 57 dp down and stacks text over it: the id in
         * 36 sp at 100 dp, a fixed 15 sp phrase at 120 dp and a 13 sp line at 140 dp. The count is
         * not drawn.
         */
        private void doDraw5000(AwardInfo info, Canvas mCanvas) {
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            mCanvas.save();

            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(Color.WHITE);
            paint.setAlpha(0xFF);
            paint.setAntiAlias(true);

            int xStart = (width - OtherUtils.dpToPx(175)) / 2;
            int yStart = (height - OtherUtils.dpToPx(203)) / 2;
            int xEnd = (width + OtherUtils.dpToPx(175)) / 2;
            int yEnd = (height + OtherUtils.dpToPx(203)) / 2;

            android.graphics.drawable.BitmapDrawable drawable = (android.graphics.drawable.BitmapDrawable) roomFragment.getActivity().getResources().getDrawable(R.drawable.live_im_zhongjiang_bg);
            mCanvas.drawBitmap(drawable.getBitmap(), null, new Rect(xStart, yStart, xEnd, yEnd), paint);

            //领取人
            String who = info.who;
            paint.setColor(getResources().getColor(R.color.pure_white_color));
            paint.setTextSize(OtherUtils.sp2px(15.0f));
            float textWidth = paint.measureText(who);
            float startX = (width - textWidth) / 2.0f;
            float startY = yStart + OtherUtils.dpToPx(52);
            mCanvas.drawText(who, startX, startY, paint);


            //倍数底图
            xStart = (width - OtherUtils.dpToPx(132)) / 2;
            int yTop = yStart + OtherUtils.dpToPx(57);
            xEnd = (width + OtherUtils.dpToPx(132)) / 2;
            // Equals yTop + 127 dp, so the badge is 127 dp tall.
            yEnd = OtherUtils.dpToPx(57) + yStart + OtherUtils.dpToPx(127);
            drawable = (android.graphics.drawable.BitmapDrawable) roomFragment.getActivity().getResources().getDrawable(R.drawable.live_im_5000beibg);
            mCanvas.drawBitmap(drawable.getBitmap(), null, new Rect(xStart, yTop, xEnd, yEnd), paint);

            //倍数
            paint.setColor(Color.parseColor("#ffff00"));
            paint.setTextSize(OtherUtils.sp2px(36.0f));
            textWidth = paint.measureText("" + info.id);
            startX = (width - textWidth) / 2.0f;
            startY = yStart + OtherUtils.dpToPx(100);
            mCanvas.drawText("" + info.id, startX, startY, paint);

            //人品大爆发
            paint.setColor(Color.parseColor("#ffe5a6"));
            paint.setTextSize(OtherUtils.sp2px(15.0f));
            textWidth = paint.measureText("\u4EBA\u54C1\u5927\u7206\u53D1");
            startX = (width - textWidth) / 2.0f;
            startY = yStart + OtherUtils.dpToPx(120);
            mCanvas.drawText("\u4EBA\u54C1\u5927\u7206\u53D1", startX, startY, paint);

            paint.setColor(Color.parseColor("#ffff00"));
            paint.setTextSize(OtherUtils.sp2px(13.0f));
            textWidth = paint.measureText("\u559C\u4E2D5000\u500D\u5DE8\u5956");
            startX = (width - textWidth) / 2.0f;
            startY = yStart + OtherUtils.dpToPx(140);
            mCanvas.drawText("\u559C\u4E2D5000\u500D\u5DE8\u5956", startX, startY, paint);

            mCanvas.restore();
        }

        /**
         * Reuses the 5000 badge artwork and layout but draws only fixed text: a 15 sp phrase at 85
         * dp, a 36 sp phrase at 125 dp and the literal 500x12 at 145 dp, so neither id nor count
         * appears.
         */
        private void doDraw6000(AwardInfo info, Canvas mCanvas) {
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            mCanvas.save();

            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(Color.WHITE);
            paint.setAlpha(0xFF);
            paint.setAntiAlias(true);

            int xStart = (width - OtherUtils.dpToPx(175)) / 2;
            int yStart = (height - OtherUtils.dpToPx(203)) / 2;
            int xEnd = (width + OtherUtils.dpToPx(175)) / 2;
            int yEnd = (height + OtherUtils.dpToPx(203)) / 2;

            android.graphics.drawable.BitmapDrawable drawable = (android.graphics.drawable.BitmapDrawable) roomFragment.getActivity().getResources().getDrawable(R.drawable.live_im_zhongjiang_bg);
            mCanvas.drawBitmap(drawable.getBitmap(), null, new Rect(xStart, yStart, xEnd, yEnd), paint);

            //领取人
            String who = info.who;
            paint.setColor(getResources().getColor(R.color.pure_white_color));
            paint.setTextSize(OtherUtils.sp2px(15.0f));
            float textWidth = paint.measureText(who);
            float startX = (width - textWidth) / 2.0f;
            float startY = yStart + OtherUtils.dpToPx(52);
            mCanvas.drawText(who, startX, startY, paint);


            //倍数底图
            xStart = (width - OtherUtils.dpToPx(132)) / 2;
            int yTop = yStart + OtherUtils.dpToPx(57);
            xEnd = (width + OtherUtils.dpToPx(132)) / 2;
            yEnd = OtherUtils.dpToPx(57) + yStart + OtherUtils.dpToPx(127);
            drawable = (android.graphics.drawable.BitmapDrawable) roomFragment.getActivity().getResources().getDrawable(R.drawable.live_im_5000beibg);
            mCanvas.drawBitmap(drawable.getBitmap(), null, new Rect(xStart, yTop, xEnd, yEnd), paint);

            //超级幸运
            paint.setColor(Color.parseColor("#ffe5a6"));
            paint.setTextSize(OtherUtils.sp2px(15.0f));
            textWidth = paint.measureText("\u8D85\u7EA7\u5E78\u8FD0");
            startX = (width - textWidth) / 2.0f;
            startY = yStart + OtherUtils.dpToPx(85);
            mCanvas.drawText("\u8D85\u7EA7\u5E78\u8FD0", startX, startY, paint);

            //大满贯
            paint.setColor(Color.parseColor("#ffff00"));
            paint.setTextSize(OtherUtils.sp2px(36.0f));
            textWidth = paint.measureText("\u5927\u6EE1\u8D2F");
            startX = (width - textWidth) / 2.0f;
            startY = yStart + OtherUtils.dpToPx(125);
            mCanvas.drawText("\u5927\u6EE1\u8D2F", startX, startY, paint);

            paint.setColor(Color.parseColor("#ffff00"));
            paint.setTextSize(OtherUtils.sp2px(13.0f));
            textWidth = paint.measureText("500x12");
            startX = (width - textWidth) / 2.0f;
            startY = yStart + OtherUtils.dpToPx(145);
            mCanvas.drawText("500x12", startX, startY, paint);

            mCanvas.restore();
        }
    }

    /**
     * Clears the surface to full transparency when it is valid; validity is read from the field
     * while the lock uses the argument, and surfaceCreated passes that same holder.
     */
    private void drawCanvas(SurfaceHolder surfaceHolder) {
        if(this.surfaceHolder.getSurface() == null || this.surfaceHolder.getSurface().isValid() == false)
            return;

        Canvas mCanvas = surfaceHolder.lockCanvas();
        if (mCanvas != null){
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            surfaceHolder.unlockCanvasAndPost(mCanvas);
        }
    }

    /**
     * Reports whether awards are queued. When none are, the given thread is released as the
     * current one in the same step, so a concurrent showAward starts a new thread.
     */
    private boolean hasPending(DrawThread thread) {
        synchronized (award_list) {
            if (award_list.size() > 0)
                return true;
            if (drawThread == thread)
                drawThread = null;
            return false;
        }
    }

    public boolean isPlaying() {
        // True only while a worker is registered and its flag is set; a thread stopped by stopAll
        // reads as not playing even while it still sleeps.
        return drawThread != null && drawThread.flag == true;
    }

    public boolean play() {
        // Requires drawThread to hold a new, unstarted thread; both callers create one just before
        // this call, under the award_list lock.
        drawThread.flag = true;
        drawThread.start();

        return true;
    }

    /**
     * Only signals the worker and unregisters it; the queue is kept, and a running thread exits
     * after its current hold.
     */
    public boolean stopAll() {
        if (drawThread != null)
            drawThread.flag = false;

        drawThread = null;

        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        synchronized (this) {
            // Marks the surface usable and wakes any thread waiting on this view's monitor.
            isActiveHolder = true;
            notifyAll();
        }

        // A new thread is started on surface creation when none is running, so awards queued while
        // the surface was gone resume. The surface is cleared first so no stale frame shows.
        drawCanvas(surfaceHolder);
        synchronized (award_list) {
            if (drawThread == null) {
                drawThread = new DrawThread();
                play();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    //销毁时
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (this) {
            // Dropped before stopAll, so a worker that reaches its next check skips drawing on the
            // destroyed surface.
            isActiveHolder = false;
            notifyAll();
        }

        stopAll();
    }
}
