/*
 * Plays one radio item at a time, either a downloaded file or a streamed URL, and keeps the player
 * screen in step with it. Item lookups run on a single-thread executor, which sets shared fields
 * such as mDownloadInfo, radioItemEntry, mFmPosition and isLocalData, then sends a message code to
 * MyHandler on the main thread. The handler fills the views and calls playUrl, which resets the
 * MediaPlayer and prepares it asynchronously; onPrepared then starts playback. flagsFromActivity
 * keeps two modes apart: when true, next and previous come from the activity's list; when false,
 * they step by index through completed download tasks. A progress message re-posts itself every
 * second, and onDestroy releases the player and sets it to null, which makes later messages and
 * posted steps do nothing.
 */
package com.valrorio.baitu.activity.index.findFragmet;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.BaseActivity;
import com.valrorio.baitu.activity.RadioActivity;
import com.valrorio.baitu.activity.index.listener.DeleteListener;
import com.valrorio.baitu.common.GsonRequest;
import com.valrorio.baitu.common.MyApplication;
import com.valrorio.baitu.entrys.RadioListEntry;
import com.valrorio.baitu.entrys.RadioStationInfo;
import com.valrorio.baitu.okhttpfinal.jar.DownloadInfo;
import com.valrorio.baitu.okhttpfinal.jar.DownloadManager;
import com.valrorio.baitu.utils.FastBlur;
import com.valrorio.baitu.utils.OtherUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 类描述： 电台播放界面<br/>
 */
public class FmPlayerFragment extends Fragment implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, View.OnClickListener,DeleteListener {


    private static final int MESSAGE_SET_BLURRING_BACKGROUND = 1;   // 设置模糊背景
    private static final int MESSAGE_UPDATE_PLAY_PROGRESS = 2;      // 更新播放进度

    /**
     * Message codes for MyHandler: 3 starts the first playback after loadData, 4 and 5 play the
     * item just chosen as a local file or as a stream, and -1 reports that nothing can be played.
     */
    private static final int FM_INITIALIZATION_DATA = 3;
    private static final int FM_IS_LOCAL = 4;
    private static final int FM_IS_WEB = 5;
    private static final int FM_IS_ERROR = -1;

    private MediaPlayer mediaPlayer;                // media player
    private TextView mTextViewTitle;                // 标题
    private TextView mTextViewAudience;             // 听众
    private TextView mTextViewCurTime;              // 当前时间
    private TextView mTextViewTotalTime;            // 播放总时间
    private LinearLayout mImageViewDLLayout;        // 下载
    private ImageView mImageViewDL;
    private LinearLayout mImageViewFavLayout;       // 赞
    private ImageView mImageViewFav;
    private ImageView mImageViewComment;            // 评论
    private ImageView mPreImg;                      // 上一首键
    private ImageView mPlayImg;                     // 播放键
    private ImageView mNextImg;                     // 下一首键
    private SeekBar mSeekBar;                       // 播放进度
    private ImageView mImageViewCover;              // 封面图像
    private View mBGImg;

    public DownloadInfo getmDownloadInfo() {
        return mDownloadInfo;
    }

    /**
     * Completed download record for the current item, when one was found; the executor lookups and
     * queryDownLoading set it. It can stay set while a stream plays, when the record exists but
     * its file does not.
     */
    private DownloadInfo mDownloadInfo;
    /**
     * True when the current item plays from a file on disk; it decides whether downloading is
     * offered, which id a like uses and where a like is saved.
     */
    private boolean isLocalData;

    public RadioListEntry.RadioItemEntry getRadioItemEntry() {
        return radioItemEntry;
    }

    /**
     * Entry from the activity's list, used for streamed items; openRadioActivityFragment and the
     * next/previous lookups set it.
     */
    private RadioListEntry.RadioItemEntry radioItemEntry = null;
    private RadioActivity activity;
    /**
     * Play button state as the screen shows it. The button flips it, and setPlayUi and
     * continueMediaPlayer set it back to true; it is never read from the player.
     */
    private boolean mplaying = true;

    private Handler handler = null;
    /**
     * Cover that the thread in downloadFmBg loads and MyHandler reads when the blur message
     * arrives.
     */
    private Bitmap bitmap = null;
    private LinearLayout back_linear;

    /**
     * Runs item lookups one at a time, in submission order, off the main thread, so index steps
     * never interleave; onDestroy shuts it down.
     */
    private ExecutorService singleThreadExecutor;

    /**
     * Index among completed download tasks only, used when stepping through downloads;
     * getCurrentDownInfo wraps it and queryLocaDownInfoByID overwrites it.
     */
    private int mFmPosition;
    /**
     * True after openRadioActivityFragment and false after openDownLoadFragment; it chooses where
     * next and previous come from.
     */
    private boolean flagsFromActivity;

    /**
     * Id of the item playUrl last started, compared there to tell a new item from a resume.
     */
    public String current_id = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_fm_player, null);
        init(view);

        // The handler is made here on the main thread before loadData, because the background task
        // ends by sending it a message; this first progress message starts the one-second update
        // loop.
        handler = new MyHandler();
        handler.sendEmptyMessage(MESSAGE_UPDATE_PLAY_PROGRESS);

        loadData();

        return view;
    }

    /**
     * With a "position" argument, the item is the completed download at that index; without one,
     * openRadioActivityFragment takes the activity's current item. In both cases isLocalData is
     * worked out off the main thread, and FM_INITIALIZATION_DATA then hands over to playFm.
     */
    private void loadData() {
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = getArguments();

                if (bundle != null && bundle.containsKey("position")) {
                    mFmPosition = bundle.getInt("position");
                    mDownloadInfo = getCurrentDownInfo(mFmPosition);
                } else {
                    openRadioActivityFragment();
                }

                isLocalData = isLocalFm();
                handler.sendEmptyMessage(FM_INITIALIZATION_DATA);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Whenever the fragment is shown again, a player that is not playing is resumed, including
        // one the user had paused.
        if (!hidden) {
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                continueMediaPlayer();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // stop() runs first so mediaPlayer becomes null; MyHandler and the posted steps check for
        // that and drop their work. Pending messages are then removed and the executor takes no
        // new tasks, though a lookup already running may still send messages.
        stop();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (!singleThreadExecutor.isShutdown()) {
            singleThreadExecutor.shutdown();
        }
    }

    /**
     * Shows the downloaded icon when any download task, finished or not, has the current list
     * item's id.
     */
    public void setImageViewDL() {
        if (checkIsDownload()) {
            mImageViewDL.setBackgroundResource(R.drawable.diantai_play_xiazai_1);
        } else {
            mImageViewDL.setBackgroundResource(R.drawable.diantai_play_xiazai);
        }
    }

    /**
     * Fills the screen for a streamed item; the audience count waits for the reply to
     * getRadioAudienceInfo. Enabling the controls at the end undoes setViewEnabled(false) from
     * init and from the next/previous steps.
     */
    private void setUiData() {
        mTextViewTitle.setText(radioItemEntry.getTitle());
        setImageViewDL();
        showOrHideFv();
        ImageLoader.getInstance().displayImage(radioItemEntry.getImg_url(), mImageViewCover);
        downloadFmBg(radioItemEntry.getImg_url());
        setViewEnabled(true);
    }

    /**
     * Local counterpart of setUiData: the title, audience count and like state come from the
     * stored download record, and the download icon always shows as done.
     */
    private void setLocaUiData() {
        mTextViewTitle.setText(mDownloadInfo.getTitle());
        mTextViewAudience.setText(String.valueOf(mDownloadInfo.getOnlineNum()));
        mImageViewDL.setBackgroundResource(R.drawable.diantai_play_xiazai_1);
        showOrHideLocaFv();
        ImageLoader.getInstance().displayImage(mDownloadInfo.getImageUrl(), mImageViewCover);
        downloadFmBg(mDownloadInfo.getImageUrl());
        setViewEnabled(true);
    }

    private void setViewEnabled(boolean isEnable) {
        mImageViewFavLayout.setEnabled(isEnable);
        mImageViewDLLayout.setEnabled(isEnable);
        mPreImg.setEnabled(isEnable);
        mPlayImg.setEnabled(isEnable);
        mNextImg.setEnabled(isEnable);
        mSeekBar.setEnabled(isEnable);
    }

    /**
     * Fills the host's query with the app version and the item id, and shows the view count from
     * the reply. For a local item the count is also written into the download record, which
     * setLocaUiData reads later. Errors are only printed.
     */
    private void getRadioAudienceInfo(String id) {
        String path;
        path = ((BaseActivity) getActivity()).mInterfaceHost + "/?c=mobile&a=fm_info&v=%d&id=%s";
        path = String.format(path, activity.versionCode, id);

        GsonRequest<RadioStationInfo> gsonRequest = new GsonRequest<RadioStationInfo>(path,
                RadioStationInfo.class, new Response.Listener<RadioStationInfo>() {
            @Override
            public void onResponse(RadioStationInfo radioStationInfo) {
                if (radioStationInfo != null) {
                    mTextViewAudience.setText(radioStationInfo.getView_times());
                    if (isLocalData && mDownloadInfo != null) {
                        mDownloadInfo.setOnlineNum(radioStationInfo.getView_times());
                        DownloadManager.getInstance(getActivity()).updateAudienceData(mDownloadInfo, getActivity());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });

        MyApplication.getInstance().addToRequestQueue(gsonRequest, "getRadioAudienceInfo");
        MyApplication.getInstance().getRequestQueue().start();
    }

    /**
     * Linear scan of all tasks, in any state, for one whose fm id equals the current list item's
     * id; it stops at the first match.
     */
    private boolean checkIsDownload() {
        List<DownloadInfo> list = DownloadManager.getInstance(getActivity()).getAllTask();
        boolean isDownloaded = false;
        for (DownloadInfo entry : list) {
            if (radioItemEntry.getID().equals(entry.getFmId())) {
                isDownloaded = true;
                break;
            }
        }

        return isDownloaded;
    }

    private void init(View v) {
        activity = (RadioActivity) getActivity();
        mBGImg = v.findViewById(R.id.imageView_bg);
        back_linear = (LinearLayout) v.findViewById(R.id.leftButton);
        mTextViewTitle = (TextView) v.findViewById(R.id.textView_title);
        mTextViewAudience = (TextView) v.findViewById(R.id.tv_audience_num);
        mPreImg = (ImageView) v.findViewById(R.id.imageView_pre);
        mPlayImg = (ImageView) v.findViewById(R.id.imageView_play);
        mNextImg = (ImageView) v.findViewById(R.id.imageView_next);
        mTextViewCurTime = (TextView) v.findViewById(R.id.cur_time);
        mTextViewTotalTime = (TextView) v.findViewById(R.id.total_time);
        mSeekBar = (SeekBar) v.findViewById(R.id.progressBar_time);
        mImageViewDLLayout = (LinearLayout) v.findViewById(R.id.imageView_DL_layout);
        mImageViewDL = (ImageView) v.findViewById(R.id.imageView_DL);
        mImageViewFavLayout = (LinearLayout) v.findViewById(R.id.imageView_zan_layout);
        mImageViewFav = (ImageView) v.findViewById(R.id.imageView_zan);
        mImageViewComment = (ImageView) v.findViewById(R.id.imageView_comment);
        mImageViewCover = (ImageView) v.findViewById(R.id.imageView_cover);
        // Runs once before the first draw and makes the cover square by setting its width to its
        // laid-out height (300 px high gives 300 px wide), then removes itself so later draws skip
        // it.
        mImageViewCover.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int height = mImageViewCover.getHeight();
                ViewGroup.LayoutParams params = mImageViewCover.getLayoutParams();
                params.width = height;
                mImageViewCover.setLayoutParams(params);

                mImageViewCover.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });

        // 初始化MediaPlayer
        try {
            // One player is made per view and reused for every item; mediaPlayerStart resets it
            // before each new source.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
        } catch (Exception e) {
            Log.e("mediaPlayer", "error", e);
        }

        // Controls stay off until an item's data is shown; setUiData and setLocaUiData turn them
        // back on.
        setViewEnabled(false);
        singleThreadExecutor = Executors.newSingleThreadExecutor();
        mImageViewFavLayout.setOnClickListener(this);
        mImageViewDLLayout.setOnClickListener(this);
        mPreImg.setOnClickListener(this);
        mPlayImg.setOnClickListener(this);
        mNextImg.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
        back_linear.setOnClickListener(this);
    }

    /**
     * Sends the like request built by getFmUrl, and a reply of either "ok" or "exists" counts as
     * liked. Any reply, whatever its text, turns the like button off; network errors are only
     * printed and leave it on.
     */
    private void doFav(String url) {
        GsonRequest<String> gsonRequest = new GsonRequest<String>(url,
                String.class, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                if (result.equalsIgnoreCase("ok")) {
                    toPressZanSuccess();
                } else if (result.equalsIgnoreCase("exists")) {
                    toPressZanSuccess();
                }
                mImageViewFavLayout.setEnabled(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });

        MyApplication.getInstance().addToRequestQueue(gsonRequest, "getRadioList");
        MyApplication.getInstance().getRequestQueue().start();
    }

    @Override
    public void deleteFm(String id) {
        // Only when the removed item is the one playing and the screen is stepping through
        // downloads does it reset the icon and move on to the next completed download.
        if (id.equals(current_id) && !flagsFromActivity) {
            mImageViewDL.setBackgroundResource(R.drawable.diantai_play_xiazai);
            toNextFm();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftButton:
                activity.callBackFragment();
                break;

            case R.id.imageView_pre:   // 上一首
                toPreFm();
                break;

            case R.id.imageView_play:   // 播放/暂停
                // The toggle goes by mplaying, not by the player. Pausing sets one icon here, and
                // continueMediaPlayer sets the other when resuming.
                if (mplaying) {
                    mPlayImg.setImageDrawable(getResources().getDrawable(R.drawable.diantai_list_play_icon_bf));
                    mplaying = false;
                    pause();
                } else {
                    continueMediaPlayer();
                }
                break;

            case R.id.imageView_next:   // 下一首
                toNextFm();
                break;

            case R.id.imageView_DL_layout:    // 下载
                // Downloading is offered only for a streamed item that has no task yet, whether
                // finished or not.
                if (!isLocalData && !checkIsDownload()) {
                    startDownloadBackground();
                    activity.updateDownLoadStatus();
                }
                break;

            case R.id.imageView_zan_layout:   // 点赞
                toPressZan();
                break;
        }
    }

    private void startDownloadBackground() {
        // hasTask keeps the same id from being queued twice. The file name is the last path
        // segment of the URL: ".../fm/123.mp3" gives "123.mp3". The id and URL come from
        // activity.getCurrentFM() while the stored entry is radioItemEntry, so both must refer to
        // the same item.
        if (!DownloadManager.getInstance(getActivity()).hasTask(activity.getCurrentFM().getID())) {
            String[] splite = activity.getCurrentFM().getUrl().split("/");
            String fileName = splite[splite.length - 1];
            DownloadManager.getInstance(getActivity()).addTask(activity.getCurrentFM().getID(),
                    null, radioItemEntry, fileName);
            mImageViewDL.setBackgroundResource(R.drawable.diantai_play_xiazai_1);
            Toast.makeText(getActivity(), "已经加入下载队列", Toast.LENGTH_SHORT).show();

            activity.setDownloadCount(radioItemEntry);
        }
    }

    /**
     * method desc：缓冲进度
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    /**
     * Reaching the end moves on to the next item the same way the next button does.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.e("mediaPlayer", "onCompletion");
        toNextFm();
    }

    /**
     * Called once prepareAsync finishes. Playback starts here rather than in mediaPlayerStart, and
     * the total time is shown only now that the duration is known.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.e("mediaPlayer", "onPrepared");
        mp.start();
        int duratin = mediaPlayer.getDuration();
        mTextViewTotalTime.setText(getTimeString(duratin));
    }

    /**
     * Resumes without any UI change; continueMediaPlayer also updates the button.
     */
    public void play() {
        mediaPlayer.start();
    }

    /**
     * When the id matches current_id, restart=true plays the item from the start again
     * (next/previous landing on the same item, as in a download list of one), and restart=false
     * only resumes a paused player (playFm after loadData). A new id is counted on the server,
     * stored in current_id and passed to the activity before playback starts.
     */
    public void playUrl(String videoUrl, boolean isLocal, boolean restart) {
        String fm_id;
        if (isLocal) {
            fm_id = mDownloadInfo.getFmId();
        } else {
            fm_id = radioItemEntry.getID();
        }
        if (current_id != null && fm_id.equals(current_id)) {
            if (restart) {
                mediaPlayerStart(videoUrl, isLocal);
            } else if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                continueMediaPlayer();
            }
        } else {
            if (isLocal) {
                setPlayCount(mDownloadInfo.getFmId());
            } else {
                setPlayCount(radioItemEntry.getID());
            }

            current_id = fm_id;
            activity.updataCurrentFm(current_id);
            activity.updateDownLoadStatus();
            mediaPlayerStart(videoUrl, isLocal);
        }
    }

    /**
     * Reports a play to the server with the user's uid and openid and the app version; the reply
     * is ignored and errors are only printed.
     */
    public void setPlayCount(String id) {
        String path;
        path = ((BaseActivity) getActivity()).mInterfaceHost + "/?c=mobile&a=fm_addviewtimes&id=%s&uid=%s&openid=%s&v=%d";
        path = String.format(path, id, activity.getUID(getActivity()),
                activity.getOpenID(getActivity()), activity.versionCode);

        GsonRequest<String> gsonRequest = new GsonRequest<String>(path,
                String.class, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        });

        MyApplication.getInstance().addToRequestQueue(gsonRequest, "setPlayCount");
        MyApplication.getInstance().getRequestQueue().start();
    }

    /**
     * Returns false for a missing path and for any exception, such as a null path, which new File
     * rejects with NullPointerException.
     */
    public boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Pauses the player only; callers set the button and mplaying themselves.
     */
    public void pause() {
        mediaPlayer.pause();
    }

    /**
     * Release frees the player for good; setting the field to null is the signal that the handler
     * and the posted steps use to stop working.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Turns milliseconds into mm:ss. For example, 125000 gives 2 minutes and 125 % 60 = 5 seconds,
     * "02:05". Minutes are not capped, so 100 minutes shows as "100:00".
     */
    private String getTimeString(int duration) {
        int mins = duration / (1000 * 60);
        int secs = (duration / 1000) % 60;

        return String.format("%02d:%02d", mins, secs);
    }

    /**
     * Draws the cover at one eighth of its size into a new bitmap, shifted by the view's left and
     * top, then blurs it with radius 10; the blur works on one sixty-fourth of the pixels. An 800
     * by 1200 bitmap becomes 100 by 150.
     */
    private void blur(Bitmap bkg, View view) {
        long startMs = System.currentTimeMillis();
        float scaleFactor = 8;
        float radius = 10;

        int width = bkg.getWidth();
        int height = bkg.getHeight();

        Bitmap overlay = Bitmap.createBitmap((int) (width / scaleFactor), (int) (height / scaleFactor),
                Bitmap.Config.ARGB_8888);

        int left = view.getLeft();
        int top = view.getTop();

        Canvas canvas = new Canvas(overlay);
        canvas.translate(-left / scaleFactor, -top / scaleFactor);
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bkg, 0, 0, paint);

        overlay = FastBlur.doBlur(overlay, (int) radius, false);

        // The fragment may have been detached while the cover was loading, and getResources()
        // needs it attached.
        if (getActivity() != null && isAdded()) {
            view.setBackgroundDrawable(new BitmapDrawable(getResources(), overlay));
        }

        System.out.println(System.currentTimeMillis() - startMs + "ms");
    }

    /**
     * Builds the like request URL from the item id, the user's uid and openid, and the app
     * version; doFav sends it.
     */
    private String getFmUrl(String id) {
        String path = "";
        path = ((BaseActivity) getActivity()).mInterfaceHost + "/?c=mobile&a=fm_fav&id=%s&uid=%s&openid=%s&v=%d";
        path = String.format(path, id, activity.getUID(getActivity()),
                activity.getOpenID(getActivity()), activity.versionCode);

        return path;
    }

    /**
     * An item already liked gets the liked icon and a disabled button, so a like can be sent only
     * while it shows as not liked.
     */
    private void showOrHideFv() {
        if (!radioItemEntry.getIs_fav()) {
            mImageViewFavLayout.setEnabled(true);
            mImageViewFav.setBackgroundResource(R.drawable.diantai_play_xihuan);
        } else {
            mImageViewFavLayout.setEnabled(false);
            mImageViewFav.setBackgroundResource(R.drawable.diantai_play_xihuan_hover);
        }
    }

    private void showOrHideLocaFv() {
        if (!mDownloadInfo.isFv()) {
            mImageViewFavLayout.setEnabled(true);
            mImageViewFav.setBackgroundResource(R.drawable.diantai_play_xihuan);
        } else {
            mImageViewFavLayout.setEnabled(false);
            mImageViewFav.setBackgroundResource(R.drawable.diantai_play_xihuan_hover);
        }
    }

    /**
     * Each call starts a new thread that loads the cover synchronously into the shared bitmap
     * field. MESSAGE_SET_BLURRING_BACKGROUND then makes MyHandler do the blur on the main thread,
     * where views may be touched.
     */
    private void downloadFmBg(final String imageUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                bitmap = ImageLoader.getInstance().loadImageSync(imageUrl);
                Message message = Message.obtain();
                message.what = MESSAGE_SET_BLURRING_BACKGROUND;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Collects only completed tasks and stops once it has position + 1 of them. Out-of-range
     * positions wrap and write the new index into mFmPosition: with three completed tasks,
     * position 3 gives index 0 and position -1 gives index 2. If no task is completed, it returns
     * null.
     */
    private DownloadInfo getCurrentDownInfo(int position) {
        DownloadInfo downloadInfo = null;

        List<DownloadInfo> downloadList = new ArrayList<DownloadInfo>();
        List<DownloadInfo> list = DownloadManager.getInstance(getActivity()).getAllTask();

        for (DownloadInfo info : list) {
            // 只取已下载完成的任务
            if (info.getState() != 3)
                continue;

            downloadList.add(info);
            if (position == downloadList.size() - 1) {
                break;
            }
        }
        if (downloadList.size() == 0) {
            downloadInfo = null;
        } else {
            if (position >= downloadList.size()) {
                mFmPosition = 0;
                position = 0;
            }

            if (position < 0) {
                mFmPosition = downloadList.size() - 1;
                position = mFmPosition;
            }

            downloadInfo = downloadList.get(position);
        }

        return downloadInfo;
    }

    /**
     * Finds the completed task with this fm id and, as a side effect, sets mFmPosition to its
     * index among completed tasks, so stepping through downloads goes on from there. If no
     * completed task has the id, it returns null and leaves mFmPosition unchanged.
     */
    private DownloadInfo queryLocaDownInfoByID(String id) {
        DownloadInfo downloadInfo = null;

        List<DownloadInfo> downloadList = new ArrayList<DownloadInfo>();
        List<DownloadInfo> list = DownloadManager.getInstance(getActivity()).getAllTask();

        for (DownloadInfo info : list) {
            if (info.getState() != 3)
                continue;

            downloadList.add(info);
            if (info.getFmId().equals(id)) {
                break;
            }
        }

        for (int i = 0; i < downloadList.size(); i++) {
            if (downloadList.get(i).getFmId().equals(id)) {
                mFmPosition = i;
                downloadInfo = downloadList.get(mFmPosition);
                break;
            }
        }

        return downloadInfo;
    }

    /**
     * Runs on the main thread, since it is made in onCreateView, and turns each message code into
     * view updates and playback calls.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The player is released in onDestroy; messages that arrive afterwards are dropped.
            if (mediaPlayer == null) return;
            if (msg.what == MESSAGE_SET_BLURRING_BACKGROUND) {
                // loadImageSync gives null when the cover can't be had (offline playback).
                if (bitmap != null) blur(bitmap, mBGImg);
            } else if (msg.what == MESSAGE_UPDATE_PLAY_PROGRESS) {
                try {
                    // Re-posted before the work below, so an exception there does not end the
                    // loop; the loop runs as long as the fragment lives, even while paused.
                    handler.sendEmptyMessageDelayed(MESSAGE_UPDATE_PLAY_PROGRESS, 1000);

                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        int position = mediaPlayer.getCurrentPosition();
                        int duration = mediaPlayer.getDuration();
                        mTextViewCurTime.setText(getTimeString(position));

                        // Maps playback time onto the bar: with max 100, 30000 ms into a 120000 ms
                        // item gives 25. A duration of zero or less is skipped, because it would
                        // divide by zero or give a negative bar.
                        if (duration > 0) {
                            long pos = mSeekBar.getMax() * position / duration;
                            mSeekBar.setProgress((int) pos);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == FM_INITIALIZATION_DATA) {
                playFm();
            } else if (msg.what == FM_IS_LOCAL) {
                // Next/previous found a local file, and the lookup has already set mDownloadInfo;
                // restart=true replays even the same item.
                setLocaUiData();
                playUrl(mDownloadInfo.getTargetPath(), true, true);
                setPlayUi();
            } else if (msg.what == FM_IS_WEB) {
                // Next/previous chose a stream, and the lookup has already set radioItemEntry.
                setUiData();
                playUrl(radioItemEntry.getUrl(), false, true);
                setPlayUi();
            } else if (msg.what == FM_IS_ERROR) {
                // Sent when stepping finds no completed download, or a missing file with an empty
                // download folder; the player is paused as well.
                Toast.makeText(getActivity(), "播放列表，没有可播放资源...", Toast.LENGTH_LONG).show();
                pause();
            }
        }
    }

    /**
     * 类描述：SeekBar拖动事件<br>
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        /**
         * Seek target in milliseconds, updated on every change, including the handler's own
         * setProgress calls: with max 100, a 120000 ms item and progress 25, it holds 30000. The
         * seek runs only when a drag ends.
         */
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            this.progress = mediaPlayer.getDuration() * progress / seekBar.getMax();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mediaPlayer.seekTo(progress);
        }
    }

    /**
     * Turns the controls off and clears the screen at once on the main thread. The lookup then
     * runs on the executor, and a later message fills the screen and turns the controls back on.
     */
    private void toNextFm() {
        setViewEnabled(false);
        initAnotherFm();
        startNextThread();
    }

    /**
     * Same steps as toNextFm, moving backward.
     */
    private void toPreFm() {
        setViewEnabled(false);
        initAnotherFm();
        startPreThread();
    }

    /**
     * A local item is liked by the download's fm id, and a stream from the activity's list by the
     * entry's id. Any other case, not local and not opened from the activity's list, gets an error
     * toast.
     */
    private void toPressZan() {
        if (isLocalData) {
            doFav(getFmUrl(mDownloadInfo.getFmId()));
        } else {
            if (flagsFromActivity) {
                doFav(getFmUrl(radioItemEntry.getID()));
            } else {
                Toast.makeText(getActivity(), "该资源有误，无法点赞...", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Marks every task with this fm id as liked and saves it; a completed one also becomes
     * mDownloadInfo.
     */
    private void queryDownLoading(String id) {
        List<DownloadInfo> list = DownloadManager.getInstance(getActivity()).getAllTask();

        for (DownloadInfo info : list) {
            if (info.getFmId().equals(id) && info.getState() != 3) {
                info.setIsFv(true);
                DownloadManager.getInstance(getActivity()).updateData(info, getActivity());
            } else if (info.getFmId().equals(id) && info.getState() == 3) {
                info.setIsFv(true);
                DownloadManager.getInstance(getActivity()).updateData(info, getActivity());
                mDownloadInfo = info;
            }
        }
    }

    /**
     * A local item keeps the like in its download record; a streamed item sets it on the list
     * entry and copies it to any download task with the same id.
     */
    private void toPressZanSuccess() {
        mImageViewFav.setBackgroundResource(R.drawable.diantai_play_xihuan_hover);
        if (isLocalData) {
            mDownloadInfo.setIsFv(true);
            DownloadManager.getInstance(getActivity()).updateData(mDownloadInfo, getActivity());
        } else {
            radioItemEntry.setIs_fav(true);
            queryDownLoading(radioItemEntry.getID());
        }
    }

    /**
     * From the activity's list, the item is local only when something is playing there
     * (playingRadioId is not -1), its completed download is found and the file exists; this also
     * sets mDownloadInfo and mFmPosition. From the download list, it is local when mDownloadInfo's
     * file exists.
     */
    private boolean isLocalFm() {
        boolean isLocal = false;
        if (flagsFromActivity) {
            if (activity.playingRadioId != -1) {
                RadioListEntry.RadioItemEntry entry = activity.getCurrentFM();
                if (queryLocaDownInfoByID(entry.getID()) != null) {
                    mDownloadInfo = queryLocaDownInfoByID(entry.getID());
                    if (fileIsExists(mDownloadInfo.getTargetPath())) {
                        isLocal = true;
                    }
                }
            }
        } else {
            if (fileIsExists(mDownloadInfo.getTargetPath())) {
                isLocal = true;
            }
        }

        return isLocal;
    }

    /**
     * First playback after loadData, with restart=false so an item that is already current only
     * resumes. A download-list item whose file is missing is skipped to the next one if the
     * download folder holds any file; otherwise an error toast is shown.
     */
    private void playFm() {
        if (isLocalData) {
            playUrl(mDownloadInfo.getTargetPath(), true, false);
            setLocaUiData();
        } else {
            if (flagsFromActivity) {
                playUrl(radioItemEntry.getUrl(), false, false);
                setUiData();
            } else {
                if (fmInLocal()) {
                    toNextFm();
                } else {
                    Toast.makeText(getActivity(), "播放列表出错，没有可播放资源...", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * True when the download folder lists at least one entry. listFiles gives null when the path
     * is not a readable directory, and that counts as empty. Only the folder is checked, not the
     * task records.
     */
    private boolean fmInLocal() {
        File file = new File(OtherUtils.getBaiTuFmDir());
        File[] files = file.listFiles();
        if (files != null && files.length > 0 ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Switches to download-list mode at this index and marks the item local without checking its
     * file. It only sets fields and starts no playback.
     */
    public void openDownLoadFragment(int position) {
        flagsFromActivity = false;
        mFmPosition = position;
        mDownloadInfo = getCurrentDownInfo(position);
        isLocalData = true;
    }

    /**
     * Switches to activity-list mode on the activity's current item and marks it local when a
     * completed download for its id exists. mDownloadInfo is cleared first so a record from an
     * earlier item cannot remain.
     */
    public void openRadioActivityFragment() {
        radioItemEntry = activity.getCurrentFM();
        mDownloadInfo = null;

        if (queryLocaDownInfoByID(radioItemEntry.getID()) != null) {
            mDownloadInfo = queryLocaDownInfoByID(radioItemEntry.getID());
            isLocalData = true;
        } else {
            isLocalData = false;
        }

        flagsFromActivity = true;
    }

    /**
     * Sets the button icon for the playing state and the flag after next/previous start an item.
     */
    private void setPlayUi() {
        mPlayImg.setImageDrawable(getResources().getDrawable(R.drawable.diantai_list_play_icon_zhanti));
        mplaying = true;
    }

    /**
     * The player is reset first so a new data source can be set on a player that was used before.
     * prepareAsync() returns at once and onPrepared starts playback. Load errors are only logged, and audience
     * info is still requested.
     */
    private void mediaPlayerStart(String videoUrl,boolean isLocal) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(videoUrl);
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (isLocal) {
            getRadioAudienceInfo(mDownloadInfo.getFmId());
        } else {
            getRadioAudienceInfo(radioItemEntry.getID());
        }
    }

    /**
     * Resume path used by the button, onHiddenChanged and playUrl: the icon and flag change first,
     * then start().
     */
    private void continueMediaPlayer() {
        mPlayImg.setImageDrawable(getResources().getDrawable(R.drawable.diantai_list_play_icon_zhanti));
        mplaying = true;
        play();
    }

    /**
     * Resets the screen to its defaults (zero times and count, empty title, default cover, not
     * downloaded, not liked) while the next item is looked up.
     */
    private void initAnotherFm() {
        mBGImg.setDrawingCacheBackgroundColor(0);
        mTextViewTitle.setText("");
        mTextViewAudience.setText("0");
        mTextViewCurTime.setText("00:00");
        mTextViewTotalTime.setText("00:00");
        mSeekBar.setProgress(0);

        mImageViewDL.setBackgroundResource(R.drawable.diantai_play_xiazai);
        mImageViewFav.setBackgroundResource(R.drawable.diantai_play_xihuan);

        mImageViewCover.setImageResource(R.drawable.channel_default_pic);
    }

    /**
     * Runs on the executor. In activity mode, the previous list entry plays from its completed
     * download when the file exists and streams otherwise, then isLocalData is recomputed. In
     * download mode, the index steps back with wrap-around; if the file is missing and the folder
     * holds any file, one more step back is posted to the main thread, because toPreFm touches
     * views.
     */
    private void startPreThread() {
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (flagsFromActivity) {
                    RadioListEntry.RadioItemEntry entry = activity.getPreFM();
                    if (queryLocaDownInfoByID(entry.getID()) != null) {
                        mDownloadInfo = queryLocaDownInfoByID(entry.getID());
                        if (fileIsExists(mDownloadInfo.getTargetPath())) {
                            handler.sendEmptyMessage(FM_IS_LOCAL);
                        } else {
                            radioItemEntry = entry;
                            handler.sendEmptyMessage(FM_IS_WEB);
                        }
                    } else {
                        radioItemEntry = entry;
                        handler.sendEmptyMessage(FM_IS_WEB);
                    }
                    isLocalData = isLocalFm();
                } else {
                    // Stepping back from 0 gives -1, which getCurrentDownInfo wraps to the last
                    // completed task.
                    mFmPosition--;
                    mDownloadInfo = getCurrentDownInfo(mFmPosition);
                    if (mDownloadInfo == null) {
                        handler.sendEmptyMessage(FM_IS_ERROR);
                    } else if (fileIsExists(mDownloadInfo.getTargetPath())) {
                        handler.sendEmptyMessage(FM_IS_LOCAL);
                    } else {
                        if (fmInLocal()) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Skipped once onDestroy has released the player.
                                    if (mediaPlayer != null) toPreFm();
                                }
                            });
                        } else {
                            handler.sendEmptyMessage(FM_IS_ERROR);
                        }
                    }
                }
            }
        });
    }

    /**
     * Forward version of startPreThread: past the last completed task the index wraps to 0, and a
     * missing file skips ahead the same way.
     */
    private void startNextThread() {
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (flagsFromActivity) {
                    RadioListEntry.RadioItemEntry entry = activity.getNexFM();
                    if (queryLocaDownInfoByID(entry.getID()) != null) {
                        mDownloadInfo = queryLocaDownInfoByID(entry.getID());
                        if (fileIsExists(mDownloadInfo.getTargetPath())) {
                            handler.sendEmptyMessage(FM_IS_LOCAL);
                        } else {
                            radioItemEntry = entry;
                            handler.sendEmptyMessage(FM_IS_WEB);
                        }
                    } else {
                        radioItemEntry = entry;
                        handler.sendEmptyMessage(FM_IS_WEB);
                    }
                    isLocalData = isLocalFm();
                } else {
                    mFmPosition++;
                    // The lookup runs twice; any wrap is already stored in mFmPosition by the
                    // first call, so both calls return the same record.
                    if (getCurrentDownInfo(mFmPosition) != null) {
                        mDownloadInfo = getCurrentDownInfo(mFmPosition);
                        if (fileIsExists(mDownloadInfo.getTargetPath())) {
                            handler.sendEmptyMessage(FM_IS_LOCAL);
                        } else {
                            if (fmInLocal()) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Skipped once onDestroy has released the player.
                                        if (mediaPlayer != null) toNextFm();
                                    }
                                });
                            } else {
                                handler.sendEmptyMessage(FM_IS_ERROR);
                            }
                        }
                    } else {
                        handler.sendEmptyMessage(FM_IS_ERROR);
                    }
                }
            }
        });
    }
}
