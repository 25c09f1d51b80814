/*
 * Plays a gift animation on a transparent SurfaceView drawn above the window: each gift is one
 * bitmap copied at several points, which flies from its source points to its destination points,
 * holds still, then fades out. showGiftShape adds a ShapeGiftInfo to giftInfoList under
 * giftListLock and replaces the DrawThread with a fresh one. surfaceCreated also replaces and
 * starts the thread, and surfaceDestroyed clears its flag. The thread clears the surface on every
 * pass, times each gift by SystemClock uptime through its move, pause and hide stages, and removes
 * a gift from the list when doDrawHide reports it done.
 */
package com.valrorio.baitu.activity.room.frameAnimation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.valrorio.baitu.activity.room.Room;
import com.valrorio.baitu.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class ShapeRender extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder surfaceHolder;
    private Room mRoom = null;
    /**
     * Stage lengths in milliseconds, compared against uptime differences: the fly-in takes 1500
     * ms, and the still hold takes 1000 ms. TIME_HIDE scales the fade's alpha, while doDrawHide
     * ends the fade against TIME_PAUSE.
     */
    private int TIME_MOVE = 1500;
    private int TIME_HIDE = 1000;
    private int TIME_PAUSE = 1000;

    /**
     * Stage codes kept in ShapeGiftInfo.step; run() compares step against the literals 0 and 1, so
     * these values must stay 0, 1 and 2.
     */
    private final int STEP_TO_SHAPE = 0;
    private final int STEP_TO_PAUSE = 1;
    private final int STEP_TO_HIDE = 2;
    /**
     * Gifts still on screen. They are added from the caller's thread under giftListLock, read by
     * DrawThread on every frame, and removed by it once faded out.
     */
    private List<ShapeGiftInfo> giftInfoList = new ArrayList<>();
    private Object giftListLock;
    private DrawThread drawThread;

    public ShapeRender(Room room) {
        super(room.getActivity());
        mRoom = room;
        drawThread = null;
        giftListLock = new Object();
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // Placing the surface on top with a transparent pixel format lets cleared pixels show the
        // views underneath.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        // The listener returns false, so it never consumes an event and the view's own touch
        // handling still runs.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    public void showGiftShape(List<Point> source_points, List<Point> dest_points, Bitmap gift_img) {
        try {
            // 如果直播区域不可见就不播放了
            if (mRoom.baituLive.getVisibility() != View.VISIBLE) return;
            // A Thread can be started only once, so the running one is stopped and joined, and a
            // new one is made. The gift list is kept, so gifts already in flight carry on in the
            // new thread with their stored timing. Any exception, including an interrupted join,
            // is swallowed.
            if (drawThread != null) {
                drawThread.flag = false;
                drawThread.join();
                drawThread = null;
            }
            // Source and destination points are paired by index; dest_points must be at least as
            // long as source_points, because doDrawCount reads dest_points for every source index.
            ShapeGiftInfo gift_info = new ShapeGiftInfo(source_points, dest_points, gift_img);
            synchronized (giftListLock) {
                giftInfoList.add(gift_info);
            }
            drawThread = new DrawThread();
            play();
        } catch (Exception e) {
        }
    }

    /**
     * Wipes the whole surface to transparent once. surfaceCreated calls it before starting the
     * thread so that no stale frame shows. A null canvas, as when the surface is not ready, is
     * skipped.
     */
    private void drawCanvas(SurfaceHolder holder) {
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    public boolean isPlaying() {
        return ((drawThread != null) && drawThread.flag);
    }

    /**
     * Precondition: drawThread is non-null and not yet started. Starting the same thread a second
     * time throws IllegalThreadStateException.
     */
    public boolean play() {
        drawThread.flag = true;
        drawThread.start();
        return true;
    }

    /**
     * Only clears the flag and drops the reference without joining, so the old thread may finish
     * its current frame after this returns. The gift list is left as it is.
     */
    public boolean stopAll() {
        if (drawThread != null) {
            drawThread.flag = false;
        }
        drawThread = null;
        return true;
    }

    public class DrawThread extends Thread {
        /**
         * Volatile so that a false written from the UI thread is seen by the loop in run() and by
         * the inner frame loop.
         */
        public volatile boolean flag = true;
        private float alpha = 1;

        /**
         * Fly-in stage. Every copy is drawn 25 dp tall with its width scaled to the bitmap's
         * aspect ratio. For example, a 100x50 bitmap at dest_h = 50 px gives dest_width =
         * 50*100/50 = 100. Position and opacity both follow progress = duration/TIME_MOVE, capped
         * at 1.
         */
        private boolean doDrawCount(ShapeGiftInfo giftInfo, Canvas canvas) {
            if (giftInfo.gift_img != null) {
                int width = giftInfo.gift_img.getWidth();
                int height = giftInfo.gift_img.getHeight();
                int dest_h = OtherUtils.dpToPx(25);
                // Integer arithmetic, so the width is truncated. A bitmap with zero height throws
                // ArithmeticException, which run() catches, skipping the rest of that frame.
                int dest_width = dest_h * width / height;
                float progress = ((float) giftInfo.duration / TIME_MOVE) > 1 ? 1 : ((float) giftInfo.duration / TIME_MOVE);
                float alpha = (1.0f) * progress;
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setColor(Color.WHITE);
                // Fades in with progress. At 750 ms, progress = 0.5 and alpha = (int)(255*0.5) =
                // 127.
                paint.setAlpha((int) (255 * alpha));
                paint.setAntiAlias(true);
                for (int i = 0; i < giftInfo.source_points.size(); i++) {
                    // Linear interpolation, with the offset truncated toward zero. At progress
                    // 0.5, a point going from (0,0) to (200,100) is drawn at (100,50).
                    int t_x = giftInfo.source_points.get(i).x + (int) ((giftInfo.dest_points.get(i).x - giftInfo.source_points.get(i).x) * progress);
                    int t_y = giftInfo.source_points.get(i).y + (int) ((giftInfo.dest_points.get(i).y - giftInfo.source_points.get(i).y) * progress);
                    canvas.drawBitmap(giftInfo.gift_img, new Rect(0, 0, width, height),
                            new Rect(t_x, t_y, t_x + dest_width, t_y + dest_h), paint);
                }
            }
            if (giftInfo.duration < TIME_MOVE) {
                return true;
            } else {
                // When time runs out, the gift moves to the pause stage. start_time is reset to 0
                // so that run() restarts the clock on the next frame; the frame just drawn was
                // already at the destination, because progress is capped at 1.
                giftInfo.step = STEP_TO_PAUSE;
                giftInfo.duration = 0;
                giftInfo.start_time = 0;
                return false;
            }
        }

        /**
         * Fade-out stage at the destination points, with alpha = 1 - duration/TIME_HIDE. At 250
         * ms, alpha = 0.75 and the paint alpha is 191. It returns false once duration reaches
         * TIME_PAUSE, and run() then removes the gift; it resets no state of its own.
         */
        private boolean doDrawHide(ShapeGiftInfo gift_info, Canvas canvas) {
            if (gift_info.gift_img != null) {
                int width = gift_info.gift_img.getWidth();
                int height = gift_info.gift_img.getHeight();
                int dest_h = OtherUtils.dpToPx(25);
                int dest_width = dest_h * width / height;
                float progress = ((float) gift_info.duration / TIME_HIDE) > 1 ? 1 : ((float) gift_info.duration / TIME_HIDE);
                float alpha = (1.0f) * (1.0f - progress);
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setColor(Color.WHITE);
                paint.setAlpha((int) (255 * alpha));
                paint.setAntiAlias(true);
                for (int i = 0; i < gift_info.dest_points.size(); i++) {
                    int t_x = gift_info.dest_points.get(i).x;
                    int t_y = gift_info.dest_points.get(i).y;
                    canvas.drawBitmap(gift_info.gift_img, new Rect(0, 0, width, height),
                            new Rect(t_x, t_y, t_x + dest_width, t_y + dest_h), paint);
                }
            }
            return (gift_info.duration < TIME_PAUSE);
        }

        /**
         * Still hold at full opacity, since a new Paint's alpha is 255. Once duration reaches
         * TIME_PAUSE, the gift moves to the hide stage and its clock is reset, as in doDrawCount.
         */
        private boolean doDrawPause(ShapeGiftInfo gift_info, Canvas canvas) {
            if (gift_info.gift_img != null) {
                int width = gift_info.gift_img.getWidth();
                int height = gift_info.gift_img.getHeight();
                int dest_h = OtherUtils.dpToPx(25);
                int dest_width = dest_h * width / height;
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setColor(Color.WHITE);
                paint.setAntiAlias(true);
                for (int i = 0; i < gift_info.dest_points.size(); i++) {
                    int t_x = gift_info.dest_points.get(i).x;
                    int t_y = gift_info.dest_points.get(i).y;
                    canvas.drawBitmap(gift_info.gift_img, new Rect(0, 0, width, height),
                            new Rect(t_x, t_y, t_x + dest_width, t_y + dest_h), paint);
                }
            }
            if (gift_info.duration < TIME_PAUSE) {
                return true;
            } else {
                gift_info.step = STEP_TO_HIDE;
                gift_info.duration = 0;
                gift_info.start_time = 0;
                return false;
            }
        }

        /**
         * Frame loop. It runs only while the surface exists and is valid, and it draws all gifts
         * into one locked canvas per frame.
         */
        public void run() {
            while (flag) {
                try {
                    if (surfaceHolder.getSurface() != null) {
                        if (surfaceHolder.getSurface().isValid()) {
                            Canvas canvas = surfaceHolder.lockCanvas();
                            // A null canvas skips straight to the next pass without the 30 ms
                            // sleep.
                            if (canvas == null) {
                                continue;
                            }
                            try {
                            // lockCanvas gives no guaranteed content, so each frame starts from a
                            // full transparent clear.
                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            canvas.save();
                            // Checking flag here lets a stop request end the frame part-way
                            // through the gift list.
                            for (int i = 0; i < giftInfoList.size() && flag; i++) {
                                ShapeGiftInfo giftInfo = giftInfoList.get(i);
                                // A start_time of 0 means the current stage's clock has not
                                // started. It is set on the stage's first frame, so that frame
                                // sees a duration of 0.
                                if (giftInfo.start_time == 0) {
                                    giftInfo.start_time = SystemClock.uptimeMillis();
                                }
                                giftInfo.duration = SystemClock.uptimeMillis() - giftInfo.start_time;
                                if (giftInfo.step == 0) {
                                    doDrawCount(giftInfo, canvas);
                                } else if (giftInfo.step == 1) {
                                    doDrawPause(giftInfo, canvas);
                                } else {
                                    boolean bNext = doDrawHide(giftInfo, canvas);
                                    if (!bNext) {
                                        synchronized (giftListLock) {
                                            // After the removal, the next gift shifts into slot i;
                                            // i-- makes sure it is not skipped.
                                            giftInfoList.remove(i);
                                            i--;
                                        }
                                    }
                                }
                            }
                            canvas.restore();
                            } finally {
                                // The canvas is posted even when drawing throws, so the surface is
                                // never left locked.
                                surfaceHolder.unlockCanvasAndPost(canvas);
                            }
                            // Caps the loop at about 33 frames per second.
                            Thread.sleep(30);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stops and joins any old thread, ignoring an interrupt, then clears the new surface and
     * starts a fresh thread on it.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (drawThread != null) {
            drawThread.flag = false;
            try {
                drawThread.join();
            } catch (InterruptedException e) {
            }
        }
        drawThread = new DrawThread();
        drawCanvas(surfaceHolder);
        play();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopAll();
    }

    /**
     * State for one gift: its point lists, its bitmap, its current stage, and the uptime at which
     * that stage began. A start_time of 0 means the stage has not started yet.
     */
    class ShapeGiftInfo {
        List<Point> source_points = null;
        List<Point> dest_points = null;
        int step = STEP_TO_SHAPE;
        long start_time = 0;
        long duration = 0;
        Bitmap gift_img;

        public ShapeGiftInfo(List<Point> source_points, List<Point> dest_points, Bitmap gift_img) {
            this.source_points = source_points;
            this.dest_points = dest_points;
            this.gift_img = gift_img;
        }
    }

    /**
     * Clears the given canvas to transparent; the save and restore pair leaves the canvas state as
     * it was.
     */
    private void doClear(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.save();
        canvas.restore();
    }
}
