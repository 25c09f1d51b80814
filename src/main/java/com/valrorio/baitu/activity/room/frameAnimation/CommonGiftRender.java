/*
 * Draws gift images scattered at random positions on a transparent surface that sits above the
 * window, and keeps each batch on screen for two seconds. showGift loads the image off the UI
 * thread and retries up to three times through the activity's loader when the cache has none. It
 * then appends a GiftInfo to the shared gift_list and, on the UI thread, replaces the running
 * DrawThread with a fresh one. DrawThread redraws every 30 ms while the surface is flagged active,
 * drops expired entries, and ends once the list is empty or its flag is cleared. The surface
 * callbacks toggle isActiveHolder under the view's monitor, which the draw loop also holds while
 * it locks and posts a canvas.
 */
package com.valrorio.baitu.activity.room.frameAnimation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.RoomFragment;
import com.valrorio.baitu.imageload.ImageCache;
import com.valrorio.baitu.utils.OtherUtils;

import java.util.ArrayList;

public class CommonGiftRender extends SurfaceView implements SurfaceHolder.Callback {

    private RoomFragment roomFragment = null;
    /**
     * Set from surfaceCreated until surfaceDestroyed. The draw loop locks a canvas only while this
     * is true, and it reads the flag under this view's monitor.
     */
    private boolean isActiveHolder = false;
    /**
     * Lifetime of each GiftInfo in milliseconds, measured from its start_time against
     * SystemClock.uptimeMillis.
     */
    private int TIME_DURATION = 2000;
    /**
     * Area in pixels where GiftInfo picks random positions. It is set once in the constructor from
     * the display, not from the surface size.
     */
    private int width = 0, height = 0;
    private DrawThread drawThread = null;
    private SurfaceHolder surfaceHolder = null;
    /**
     * Shared between the loader thread, which appends, and the draw thread, which reads and
     * removes, so both lock on the list itself.
     */
    private ArrayList<GiftInfo> gift_list = new ArrayList<GiftInfo>();

    public CommonGiftRender(RoomFragment roomFragment) {
        super(roomFragment.getActivity());
        this.roomFragment = roomFragment;
        drawThread = null;
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // Putting the surface on top with a transparent format lets only the drawn gift images
        // cover the views beneath.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Returning false leaves every touch unconsumed.
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return false;
            }
        });

        DisplayMetrics metric = new DisplayMetrics();
        roomFragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels;
        // Height is three quarters of the screen width, so a 1080 px wide display gives an 810 px
        // tall area.
        height = width * 3 / 4;
    }

    public void showGift(final int gid, final int num) {
        // Does nothing unless the room's baituLive view is visible.
        if (this.roomFragment.getRoomObject().baituLive.getVisibility() == View.VISIBLE) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String gift_path = String.format("http://203.0.113.10/muploads/gift/mobile1gift%s.png", gid);
                    BitmapDrawable bitmapDrawable = ImageCache.getDrawable(gift_path);
                    int i = 0;
                    // Falls back to the activity's mImageLoader for up to three attempts, and
                    // stops early if the fragment is no longer attached.
                    while (bitmapDrawable == null && i < 3) {
                        i++;
                        IndexActivity activity = (IndexActivity) roomFragment.getActivity();
                        if (activity == null)
                            break;
                        bitmapDrawable = activity.mImageLoader.getDrawable(gift_path);
                    }
                    if (bitmapDrawable != null) {
                        GiftInfo giftInfo = new GiftInfo(gid, num);
                        giftInfo.gift_img = bitmapDrawable;
                        // Locked because a running DrawThread may be iterating the list at the
                        // same moment.
                        synchronized (gift_list) {
                            gift_list.add(giftInfo);
                        }
                        IndexActivity activity = (IndexActivity) roomFragment.getActivity();
                        if (activity == null)
                            return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing the old thread's flag makes its loop exit. The new
                                // thread starts over and draws the whole list, including the gift
                                // just added.
                                try {
                                    if (drawThread != null) {
                                        drawThread.flag = false;
                                        drawThread = null;
                                    }
                                    if (drawThread == null) {
                                        drawThread = new DrawThread();
                                        drawThread.start();
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Clears the whole surface to transparent once so no stale pixels show. It returns without
     * drawing when lockCanvas yields null.
     */
    private void drawCanvas(SurfaceHolder surfaceHolder) {
        Canvas canvas = null;
        canvas = surfaceHolder.lockCanvas();
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * run does not clear flag when it ends by itself, so this stays true until stopAll or a
     * replacement thread clears it.
     */
    public boolean isPlaying() {
        if (drawThread != null && drawThread.flag == true)
            return true;
        return false;
    }

    /**
     * Starts the thread created in surfaceCreated. A Thread can be started only once, so each
     * surface creation builds a new one first.
     */
    public boolean play() {
        drawThread.start();
        return true;
    }

    /**
     * The loop sees the cleared flag after its current frame or sleep. gift_list keeps its
     * entries.
     */
    public boolean stopAll() {
        if (drawThread != null)
            drawThread.flag = false;
        drawThread = null;
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Marked active under the view's monitor before the new thread starts, so its first frame
        // can draw.
        synchronized (this) {
            isActiveHolder = true;
            notifyAll();
        }
        if (drawThread != null)
            drawThread.flag = false;
        drawThread = new DrawThread();
        drawCanvas(surfaceHolder);
        // The new thread returns at once if gift_list is empty at this point.
        play();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared under the same monitor the draw loop holds, so this waits for any frame in
        // progress before the surface goes away.
        synchronized (this) {
            isActiveHolder = false;
            notifyAll();
        }
        stopAll();
    }

    public class DrawThread extends Thread {

        /**
         * Volatile so that writes from the UI thread are seen by the draw loop.
         */
        public volatile boolean flag = true;
        /**
         * Stays at 1.0, so the paint is fully opaque.
         */
        private float alpha = 1.0f;

        /**
         * 绘画
         */
        private boolean doDrawCount(Canvas canvas) {
            // Returns false when the list is empty after pruning, which ends the run loop. A null
            // canvas returns true so the loop keeps trying.
            boolean result = true;
            Paint paint = null;
            if (canvas == null)
                return true;
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.save();
            paint = new Paint();
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(Color.WHITE);
            paint.setAlpha((int) (255 * alpha));
            paint.setAntiAlias(true);
            synchronized (gift_list) {
            for (int i = 0; i < gift_list.size(); i++) {
                GiftInfo giftInfo = gift_list.get(i);
                // A gift started 1500 ms ago is drawn; one started 2000 ms ago or earlier is
                // removed.
                if (SystemClock.uptimeMillis() - giftInfo.start_time < TIME_DURATION) {
                    if (giftInfo.gift_img != null) {
                        int width = giftInfo.gift_img.getBitmap().getWidth();
                        int height = giftInfo.gift_img.getBitmap().getHeight();
                        int dest_h = OtherUtils.dpToPx(55);
                        // Height is fixed at 55 dp and width keeps the aspect ratio. For example,
                        // a 200×100 bitmap with 55 dp = 165 px is drawn 330 px wide.
                        int dest_width = dest_h * width / height;
                        for (int j = 0; j < giftInfo.locations.size(); j++) {
                            int x = giftInfo.locations.get(j).x;
                            int y = giftInfo.locations.get(j).y;
                            canvas.drawBitmap(giftInfo.gift_img.getBitmap(), new Rect(0, 0, width, height), new Rect(x, y, x + dest_width, y + dest_h), paint);
                        }
                    }
                } else {
                    // Re-entering the lock the thread already holds is allowed in Java.
                    synchronized (gift_list) {
                        gift_list.remove(i);
                    }
                    // Steps back so the element that shifted into index i is not skipped.
                    i--;
                }
            }
            }
            canvas.restore();
            if (gift_list.size() <= 0)
                result = false;
            return result;
        }

        /**
         * Returns immediately when there is nothing to draw. Otherwise it loops until doDrawCount
         * reports an empty list or the flag is cleared. Any exception, including an interrupt
         * during sleep, ends the thread silently.
         */
        @Override
        public void run() {
            Canvas canvas = null;
            boolean flg = true;
            try {
                if (gift_list.size() == 0) return;
                if (!flag) return;
                if (flag == true) {
                    while (flg && flag) {
                        // Holds the view's monitor while locking and posting, so surfaceDestroyed
                        // cannot mark the surface inactive mid-frame.
                        synchronized (CommonGiftRender.this) {
                            if (isActiveHolder && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
                                canvas = surfaceHolder.lockCanvas();
                                try {
                                    flg = doDrawCount(canvas);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (canvas != null)
                                    surfaceHolder.unlockCanvasAndPost(canvas);
                            }
                        }
                        // About 33 frames a second. The sleep happens outside the monitor so the
                        // surface callbacks can acquire it.
                        sleep(30);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * One batch of num copies of one gift image, each with its own random top-left point.
     */
    class GiftInfo {
        int gid = 0;
        int num = 0;
        BitmapDrawable gift_img = null;
        long start_time = 0;
        private ArrayList<Point> locations;

        public GiftInfo(int gid, int num) {
            this.gid = gid;
            this.num = num;
            locations = new ArrayList<Point>();

            start_time = SystemClock.uptimeMillis();
            // Creates one point per copy; a num of zero or less gives no points and draws nothing.
            for (int i = num; i > 0; i--) {
                float s_x = (float) Math.random() * width;
                float s_y = (float) Math.random() * height;
                // Clamps so a 55 dp box fits the area. With width 1080 and 55 dp = 165 px, an s_x
                // of 1000 becomes 915.
                if (OtherUtils.dpToPx(55) + s_x > width)
                    s_x = width - OtherUtils.dpToPx(55);
                if (OtherUtils.dpToPx(55) + s_y > height)
                    s_y = height - OtherUtils.dpToPx(55);
                locations.add(new Point((int) s_x, (int) s_y));
            }
        }
    }
}
