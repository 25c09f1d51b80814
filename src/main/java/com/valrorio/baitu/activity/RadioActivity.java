/*
 * Shows a paged list of radio items fetched from the server, opens a player fragment when a row is
 * tapped, and lets the user queue or register downloads through DownloadManager. playingRadioId is
 * the shared cursor into radioListEntry: row taps and updataCurrentFm set it, a page-1 reload
 * resets it to -1, and getNexFM/getPreFM move it with wraparound. The network response merge and
 * those cursor methods all lock the activity instance, so the list is never read while it is being
 * replaced or extended. The back key first hides a visible player, then removes any open download
 * fragments, and only then removes the player and lets the default handling run.
 */
package com.valrorio.baitu.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.index.findFragmet.DownLoadRadioFragment;
import com.valrorio.baitu.activity.index.findFragmet.FmPlayerFragment;
import com.valrorio.baitu.common.GsonRequest;
import com.valrorio.baitu.common.MyApplication;
import com.valrorio.baitu.customview.CircularImageView;
import com.valrorio.baitu.entrys.RadioListEntry;
import com.valrorio.baitu.okhttpfinal.jar.DownloadInfo;
import com.valrorio.baitu.okhttpfinal.jar.DownloadManager;
import com.valrorio.baitu.utils.NetworkUtils;
import com.valrorio.baitu.utils.OtherUtils;

import java.io.File;
import java.util.List;

/**
 * 点播播放界面
 */
public class RadioActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private View mHeaderView;
    private View dl_manager_linear;
    private View mLeftButton;
    private CircularImageView mCircleImageView;
    private TextView mFooterView;
    private ListView mListView;
    private TextView tv_mark;//标签栏
    private TextView tv_audience_num;//收听人数
    /**
     * Container for the download fragment; startDownload shows it and callBackFragment hides it
     * again.
     */
    private LinearLayout linearLayout;
    /**
     * Container for the player fragment, made visible on the first row tap.
     */
    private FrameLayout fmContainerLinear;

    /**
     * One-based number of the last page requested; the refresh listener resets it to 1, the
     * load-more listener increments it, and a failed load-more rolls it back.
     */
    private int page = 1;
    private long current_fm = -1;//当前播稿的feed
    /**
     * Index into radioListEntry's list of the item marked as playing, or -1 for none; it is a long
     * but is cast to int wherever it indexes the list.
     */
    public long playingRadioId = -1;

    private PullToRefreshListView mPullToRefreshListView;
    private PullToRefreshBase<ListView> mRefreshView;
    private RadioAdapter mRadioAdapter;
    /**
     * Null until the first page-1 response arrives; later page-1 responses replace it and higher
     * pages append to its list.
     */
    private RadioListEntry radioListEntry;

    //管理数据
    public DownLoadRadioFragment downLoadRadioFragment;
    /**
     * Both fragments are created lazily and start as null, because onCreate discards any saved
     * fragment state.
     */
    public FmPlayerFragment fmPlayerFragment;
    /**
     * callBackFragment looks up all three tags when handling back; startDownload adds the download
     * fragment under the first one.
     */
    public final static String _RADIO_DOWNLOADING_ = "radio_download";
    public final static String _DOWNLOADING_LIST_ = "downloading_list";
    public final static String _DOWNLOAD_SUCCESS_LIST_ = "download_success_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //丢弃保存的fragment状态，不恢复旧的fragment
        if (savedInstanceState != null) {
            // Nulling the support library's saved-fragment entry stops the FragmentManager from
            // restoring old fragments. It must happen before super.onCreate, because that is where
            // restoration happens, and it keeps the lazily created fragment fields in step with
            // what is actually attached.
            String FRAGMENTS_TAG = "android:support:fragments";
            savedInstanceState.putParcelable(FRAGMENTS_TAG, null);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diantai);

        // The order matters: views must exist before the adapter is attached and the first fetch
        // starts, and the listeners attach to the pull-to-refresh view found in initView.
        initView();
        initAdapter();
        initListener();

    }

    private void initAdapter() {
        mRadioAdapter = new RadioAdapter();
        mListView.setAdapter(mRadioAdapter);
        // Starting at page 1 makes the first response replace radioListEntry; later pages append
        // to it.
        page = 1;
        getRadioList();
    }

    private void initListener() {
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only the first refresh view passed in is kept.
                if (null == mRefreshView) {
                    mRefreshView = refreshView;
                }
                page = 1;
                getRadioList();
            }
        });

        mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // The loading footer appears only once the list has scrolled past its first row;
                // dropDown hides it again when the request ends.
                if (mListView.getFirstVisiblePosition() > 0 && mFooterView.getVisibility() != View.VISIBLE) {
                    mFooterView.setVisibility(View.VISIBLE);
                }
                // The page counter is advanced before the request is sent; the error listener
                // undoes this if that request fails.
                page++;
                getRadioList();
            }
        });
    }

    private void getRadioList() {
        String url = mInterfaceHost + "/?c=mobile&a=fm_list&page=%d&uid=%d&v=%d";
        url = String.format(url, page,
                getUID(this),
                versionCode);
        // The page is captured at send time because page may change before the reply arrives. The
        // reply therefore decides between replace and append by the page it asked for. Example: a
        // load-more sends page 3; if it fails while page is still 3, page drops back to 2, so the
        // next scroll asks for 3 again.
        final int requestPage = page;
        GsonRequest<RadioListEntry> request = new GsonRequest<RadioListEntry>(url, RadioListEntry.class, new Response.Listener<RadioListEntry>() {
            @Override
            public void onResponse(RadioListEntry response) {
                // A null or empty reply leaves the list untouched, but the spinner is still
                // stopped and the header download area is still enabled.
                if (response != null && response.getRadioList().size() > 0) {

                    // This locks the same monitor as the synchronized cursor methods, so the
                    // player never reads the list halfway through a replace or append.
                    synchronized (RadioActivity.this) {
                    if (1 == requestPage) {
                        //下拉刷新
                        if (response != null) {
                            if (null != response.getAvatar())
                                ImageLoader.getInstance().displayImage(response.getAvatar(), mCircleImageView);
                            if (null != response.getView_times())
                                tv_audience_num.setText(response.getView_times()==null?"0":response.getView_times());
                            if (null != response.getDesc())
                                tv_mark.setText(response.getDesc());
                        }
                        // A refresh swaps in the whole new entry and clears the playing index.
                        // Until a row is tapped or updataCurrentFm runs, getCurrentFM returns null
                        // and no row shows the indicator through the index.
                        radioListEntry = response;
                        //重置当前播放位置
                        if (response.getRadioList().size() > 0) {
                            playingRadioId = -1L;
                        }
                    } else {
                        //上拉加载
                        for (int i = 0; i < response.getRadioList().size(); i++) {
                            // New items go onto the end of the existing list in order, so earlier
                            // indexes, including playingRadioId, still point at the same items.
                            radioListEntry.getRadioList().add(response.getRadioList().get(i));
                        }
                    }
                    }

                    // Volley delivers listener callbacks on the main thread, so the adapter can be
                    // notified directly here.
                    mRadioAdapter.notifyDataSetChanged();

                }
                dropDown();
                // The header download area stays disabled from initView until the first reply,
                // success or failure, comes back.
                dl_manager_linear.setEnabled(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The counter is rolled back only if it still equals the failed page; if a refresh
                // has reset it to 1 in the meantime, it is left alone, and a failed page 1 is
                // never decremented.
                if (requestPage > 1 && page == requestPage) page--;
                dropDown();
                dl_manager_linear.setEnabled(true);
            }
        });
        MyApplication.getInstance().addToRequestQueue(request, "getRadioList");
        MyApplication.getInstance().getRequestQueue().start();
    }

    /**
     * Ends the pull-to-refresh spinner and hides the footer. INVISIBLE keeps the footer's space,
     * unlike the GONE it starts with.
     */
    private void dropDown() {
        if (null != mPullToRefreshListView) {
            mPullToRefreshListView.onRefreshComplete();
        }

        if (mFooterView != null) {
            mFooterView.setVisibility(View.INVISIBLE);
        }
    }

    private void initView() {
        mHeaderView = findViewById(R.id.header_view);
        mLeftButton = mHeaderView.findViewById(R.id.leftButton);
        mLeftButton.setOnClickListener(this);

        // The footer is inflated without a parent and starts GONE, so nothing shows until a
        // load-more on a scrolled list.
        mFooterView = (TextView) getLayoutInflater().inflate(R.layout.loading_footer, null);
        mFooterView.setText("正在加载中...");
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setVisibility(View.GONE);

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview_radio);
        mCircleImageView = (CircularImageView) mHeaderView.findViewById(R.id.iv_radio_touxiang);
        tv_mark = (TextView) mHeaderView.findViewById(R.id.tv_mark);
        tv_audience_num = (TextView) mHeaderView.findViewById(R.id.tv_audience_num);
        dl_manager_linear = mHeaderView.findViewById(R.id.radio_dl_linear);
        // The footer is added before initAdapter calls setAdapter; older ListView versions reject
        // addFooterView after an adapter is set.
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.addFooterView(mFooterView);

        linearLayout = (LinearLayout) findViewById(R.id.download_fragment_container);

        // Disabled until the first list response so the download manager cannot be opened before
        // any data exists.
        dl_manager_linear.setEnabled(false);
        dl_manager_linear.setOnClickListener(this);
        mListView.setOnItemClickListener(this);

        fmContainerLinear = (FrameLayout) findViewById(R.id.fm_container);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftButton:
                //移除点播页面播放器
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager
                        .beginTransaction();
                // The player is removed before finish so it is not left attached; the commit is
                // queued and runs before the activity is torn down.
                if (null != fmPlayerFragment && fmPlayerFragment.isAdded()) {
                    fragmentTransaction.remove(fmPlayerFragment);
                }
                fragmentTransaction.commit();

                finish();
                break;
            case R.id.radio_dl_linear:
                startDownload(_RADIO_DOWNLOADING_);
                break;
        }
    }

    /**
     * Reuses one download fragment instance and adds it under the given tag so callBackFragment
     * can find it. If it is already added, nothing is committed, but the container is still made
     * visible.
     */
    private void startDownload(String fmTag) {
        linearLayout.setVisibility(View.VISIBLE);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        if (downLoadRadioFragment == null) {
            downLoadRadioFragment = new DownLoadRadioFragment();
        }
        if (!downLoadRadioFragment.isAdded()) {
            fragmentTransaction.replace(R.id.download_fragment_container, downLoadRadioFragment, fmTag);
            fragmentTransaction.commit();
        }
    }

    /** The player steps through the list on its own thread; the rows are redrawn on the main thread. */
    private final Runnable refreshList = new Runnable() {
        @Override
        public void run() {
            mRadioAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Returns null when there is no list, the list is empty, or the index is out of range. For
     * example, the -1 left by a refresh yields null.
     */
    public synchronized RadioListEntry.RadioItemEntry getCurrentFM() {
        if (null == radioListEntry || 0 == radioListEntry.getRadioList().size()) return null;
        return playingRadioId >= radioListEntry.getRadioList().size() || playingRadioId < 0 ? null
                : radioListEntry.getRadioList().get((int) playingRadioId);
    }

    /**
     * 切到下一条，到末尾后回到第一条
     */
    public synchronized RadioListEntry.RadioItemEntry getNexFM() {
        // Wraps past the end to the first item. With 5 items, index 4 becomes 5, which resets to
        // 0; -1 after a refresh becomes 0. The row redraw is posted to the UI thread, so this can
        // be called from any thread.
        if (null == radioListEntry || 0 == radioListEntry.getRadioList().size()) return null;
        playingRadioId += 1;
        if (playingRadioId >= radioListEntry.getRadioList().size()) playingRadioId = 0;
        runOnUiThread(refreshList);
        return radioListEntry.getRadioList().get((int) playingRadioId);
    }

    public synchronized RadioListEntry.RadioItemEntry getPreFM() {
        // Wraps below zero to the last item. With 5 items, index 0 becomes -1 and then 4; -1 after
        // a refresh becomes -2 and then also 4.
        if (null == radioListEntry || 0 == radioListEntry.getRadioList().size()) return null;
        playingRadioId -= 1;
        if (playingRadioId < 0) playingRadioId = radioListEntry.getRadioList().size() - 1;
        runOnUiThread(refreshList);
        return radioListEntry.getRadioList().get((int) playingRadioId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // id comes from getItemId, which returns the adapter position, so the pull-to-refresh
        // header rows do not shift it. The footer reports -1 and fails this range check.
        if (id >= 0 && id < radioListEntry.getRadioList().size()) {
            playingRadioId = id;
            fmContainerLinear.setVisibility(View.VISIBLE);
            openFmFragment(id);
            mRadioAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reports a download of this item to the server; the reply body is ignored and failures are
     * only printed.
     */
    public void setDownloadCount(final RadioListEntry.RadioItemEntry radioItemEntry) {
        String url = mInterfaceHost + "/?c=mobile&a=fm_download&id=%s&uid=%s&openid=%s&v=%d";
        String id = radioItemEntry.getID();
        url = String.format(url, id, getUID(this), getOpenID(this), versionCode);
        GsonRequest<String> request = new GsonRequest<String>(url, String.class, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        MyApplication.getInstance().addToRequestQueue(request, "setDownloadCount");
        MyApplication.getInstance().getRequestQueue().start();
    }

    /**
     * Redrawing the rows makes changeDownLoadUi re-read DownloadManager's tasks for every visible
     * row.
     */
    public void updateDownLoadStatus() {
        mRadioAdapter.notifyDataSetChanged();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A true result means a fragment was hidden or removed, so the back press is consumed
            // and the activity stays.
            if (callBackFragment()) return true;
            else {
                //返回键dismiss掉播放器
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager
                        .beginTransaction();
                if (null != fmPlayerFragment && fmPlayerFragment.isAdded()) {
                    fragmentTransaction.remove(fmPlayerFragment);
                }
                // Nothing was left to close, so the player is removed and super handles back,
                // which by default finishes the activity.
                fragmentTransaction.commit();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * A visible player is only hidden, not removed, so openFmFragment can show it again with its
     * state. Otherwise every download fragment found under the three tags is removed in one
     * transaction and the container is hidden. Returns false when neither case applies.
     */
    public boolean callBackFragment() {
        boolean isRemovew = false;
        FragmentManager fragmentManager = getSupportFragmentManager();
        String[] tags = {_DOWNLOADING_LIST_, _DOWNLOAD_SUCCESS_LIST_, _RADIO_DOWNLOADING_};
        FragmentTransaction fragmentTransaction = fragmentManager.
                beginTransaction();
        Fragment playerFragment = fragmentManager.findFragmentByTag("fmPlayerFragment");
        if (null != playerFragment && playerFragment.isAdded() && playerFragment.isVisible()) {
            fragmentTransaction.hide(playerFragment);
            fragmentTransaction.commit();
            return true;
        }
        Fragment fragment;
        for (int i = 0; i < tags.length; i++) {
            fragment = fragmentManager.findFragmentByTag(tags[i]);
            if (null != fragment && fragment.isAdded()) {
                fragmentTransaction.remove(fragment);
                isRemovew = true;
            }
        }
        if (isRemovew) {
            linearLayout.setVisibility(View.GONE);
            fragmentTransaction.commit();
            return true;
        } else return false;
    }

    /**
     * Linear scan over all download tasks; true when any task has this fm id, whatever its state.
     */
    public boolean traversalDownLoadTask(String fmID) {
        List<DownloadInfo> downloadInfos = DownloadManager.getInstance(this).getAllTask();
        for (DownloadInfo downloadInfo : downloadInfos) {
            if (downloadInfo.getFmId().equals(fmID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches a task by file name. A match whose state is not 3 is set to 3, the same value
     * saveDownLoadData stores, and written back at the same index. Returns true for any match.
     */
    private boolean traversalDownLoadData(String filename) {
        List<DownloadInfo> downLoadList = DownloadManager.getInstance(this).getAllTask();
        for (int i = 0; i < downLoadList.size(); i++) {
            DownloadInfo downloadInfo = downLoadList.get(i);
            if (downloadInfo.getFileName().equals(filename)) {
                if (downloadInfo.getState() != 3) {
                    downloadInfo.setState(3);
                    DownloadManager.getInstance(this).getAllTask().set(i, downloadInfo);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a task record for a file already present in the fm folder. The target path is the
     * folder string and file name joined with no separator, so the folder string must already end
     * in one.
     */
    private void saveDownLoadData(String ID, String filename, RadioListEntry.RadioItemEntry radioItemEntry) {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setUrl(radioItemEntry.getUrl());
        downloadInfo.setTitle(radioItemEntry.getTitle());
        downloadInfo.setImageUrl(radioItemEntry.getImg_url());
        downloadInfo.setIsFv(radioItemEntry.getIs_fav());
        downloadInfo.setState(3);
        downloadInfo.setTargetFolder(OtherUtils.getBaiTuFmDir());
        downloadInfo.setTargetPath(OtherUtils.getBaiTuFmDir() + filename);
        downloadInfo.setFileName(filename);
        downloadInfo.setFmId(radioItemEntry.getID());
        DownloadManager.getInstance(this).addTask(downloadInfo);
    }

    public void updataCurrentFm(String feed_id) {
        // Does nothing without network or before the first list load; if no item matches, the
        // index keeps its old value. The rows are not redrawn here.
        if (NetworkUtils.isNetWorkAvailable(this) && null != radioListEntry) {
            for (int i = 0; i < radioListEntry.getRadioList().size(); i++) {
                if (feed_id.equals(radioListEntry.getRadioList().get(i).getID())) {
                    playingRadioId = i;
                    break;
                }
            }
        }
    }

    /**
     * Returns the first index whose id equals the given one, or -1 when the list is not loaded or
     * has no match.
     */
    private int getCurrentFmPosition(String id) {
        for (int i = 0; null != radioListEntry && i < radioListEntry.getRadioList().size(); i++) {
            if (id.equals(radioListEntry.getRadioList().get(i).getID())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A hidden player whose current item sits at the tapped position is shown again and resumed. A
     * hidden player on a different item is replaced by a new one. Otherwise the existing instance
     * is put in with replace. Example: the hidden player is on index 2; tapping row 2 resumes it,
     * tapping row 3 starts a fresh player. The tag must stay "fmPlayerFragment" because
     * callBackFragment looks the player up by it.
     */
    private void openFmFragment(long position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        if (null == fmPlayerFragment)
            fmPlayerFragment = new FmPlayerFragment();
        if (fmPlayerFragment.isAdded() && fmPlayerFragment.isHidden()) {
            if (getCurrentFmPosition(fmPlayerFragment.current_id) == position) {
                fmPlayerFragment.openRadioActivityFragment();//恢复
                fragmentTransaction.show(fmPlayerFragment);
                fragmentTransaction.commit();
                return;
            }else {
                fmPlayerFragment = null;
                fmPlayerFragment = new FmPlayerFragment();
                fragmentTransaction.replace(R.id.fm_container , fmPlayerFragment , "fmPlayerFragment");
            }
        } else {
            fragmentTransaction.replace(R.id.fm_container, fmPlayerFragment, "fmPlayerFragment");
        }
        fragmentTransaction.commit();
    }

    /**
     * Unlike openFmFragment, this compares the item's list index with playingRadioId rather than
     * with the player's own id. An id missing from the list gives -1, which also matches a
     * playingRadioId of -1 after a refresh, so that case resumes the hidden player.
     */
    public void openFmFragmentByDownLoad(String id , int position) {
        //通过下载管理打开播放器，需要重点关注当前播放器的id跟下载管理列表中的id不同的情况;
        //将ID传入，然后遍历广播列表，获取下标，跟播放器的id进行比较
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        if (null == fmPlayerFragment)
            fmPlayerFragment = new FmPlayerFragment();
        if (fmPlayerFragment.isAdded() && fmPlayerFragment.isHidden()) {
            if (getCurrentFmPosition(id) == playingRadioId) {
                fmPlayerFragment.openDownLoadFragment(position);//恢复
                fragmentTransaction.show(fmPlayerFragment);
                fragmentTransaction.commit();
                return;
            }else {
                fmPlayerFragment = new FmPlayerFragment();
                fragmentTransaction.replace(R.id.fm_container , fmPlayerFragment , "fmPlayerFragment");
            }
        } else {
            fmPlayerFragment = new FmPlayerFragment();
            fragmentTransaction.replace(R.id.fm_container, fmPlayerFragment, "fmPlayerFragment");
        }
        // Arguments are set only on a newly created fragment before its transaction commits; the
        // resume path returns before this point.
        Bundle bundle = new Bundle();
        bundle.putInt("position" , position);
        fmPlayerFragment.setArguments(bundle);
        fragmentTransaction.commit();
    }

    /**
     * Returns true only when the fm folder exists, the file is in it, and no task yet has that
     * file name; in that case a task is registered for it. When a task with that file name already
     * exists, it returns false after forcing that task's state to 3.
     */
    private boolean checkLoaclData(RadioListEntry.RadioItemEntry radio, String file_title, String fmID) {
        File file = new File(OtherUtils.getBaiTuFmDir());

        if (file.exists()) {
            boolean isSearched = OtherUtils.search(file, file_title);
            if (isSearched) {
                if (traversalDownLoadData(file_title)) return false;
                else {
                    saveDownLoadData(fmID, file_title, radio);
                    return true;
                }
            } else return false;
        } else return false;
    }

    /**
     * Items come straight from radioListEntry's list, and getCount treats a missing entry as an
     * empty list.
     */
    private class RadioAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return radioListEntry == null ? 0 : radioListEntry.getRadioList().size();
        }

        @Override
        public Object getItem(int position) {
            return radioListEntry.getRadioList().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returning the position lets onItemClick use id as a list index that ignores header
            // rows.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.cell_lv_radio, null);
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_cell_lv_radio_title);
                viewHolder.tv_audience_num = (TextView) convertView.findViewById(R.id.tv_cell_lv_radio_audience_num);
                viewHolder.tv_time_duration = (TextView) convertView.findViewById(R.id.tv_time_duration);
                viewHolder.tv_release_time = (TextView) convertView.findViewById(R.id.tv_release_time);
                viewHolder.iv_to_dl_layout = (LinearLayout) convertView.findViewById(R.id.iv_dl_layout);
                viewHolder.iv_to_dl = (ImageView) convertView.findViewById(R.id.iv_dl);
                viewHolder.ivRadioPlaying = (ImageView) convertView.findViewById(R.id.iv_radio_playing);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final RadioListEntry.RadioItemEntry radioItemEntry = radioListEntry.getRadioList().get(position);
            viewHolder.tv_title.setText(radioItemEntry.getTitle());
            viewHolder.tv_audience_num.setText(radioItemEntry.getView_times());
            viewHolder.tv_time_duration.setText(radioItemEntry.getTime());
            // The days string is trimmed and parsed as an integer, so a non-numeric value throws
            // here. 0 shows as today; any other number n shows as n days ago.
            if (Integer.valueOf(radioItemEntry.getDays().trim()) == 0)
                viewHolder.tv_release_time.setText("今天");
            else
                viewHolder.tv_release_time.setText(radioItemEntry.getDays() + "天前");

            if (playingRadioId != -1 && playingRadioId == position)
                viewHolder.ivRadioPlaying.setVisibility(View.VISIBLE);
            else {
                viewHolder.ivRadioPlaying.setVisibility(View.GONE);
            }
            //再入fragment，刷新适配器时
            if (null != fmPlayerFragment && null != fmPlayerFragment.current_id &&
                    fmPlayerFragment.current_id.equals(radioItemEntry.getID())) {
                viewHolder.ivRadioPlaying.setVisibility(View.VISIBLE);
            }
            final String id = radioItemEntry.getID();
            final String fileName = OtherUtils.getFMFileName(radioItemEntry.getID(), radioItemEntry.getUrl());
            // Sets the button's enabled state and icon from whether any task exists for this id,
            // since recycled rows carry the previous row's state.
            changeDownLoadUi(viewHolder, id);
            final ViewHolder holder = viewHolder;
            // The listener is attached again on every bind so that a recycled row acts on the item
            // now shown, not the one it showed before.
            holder.iv_to_dl_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Three outcomes. If the file is already on disk and newly registered, the row
                    // is marked done. If there is no task for this id, it is queued; the count is
                    // reported only if the button was still enabled, and the player's icon is
                    // updated when it shows the same item. If a task exists, only the done toast
                    // is shown.
                    if (checkLoaclData(radioItemEntry, fileName, id)) {
                        holder.iv_to_dl_layout.setEnabled(false);
                        holder.iv_to_dl.setBackgroundResource(R.drawable.diantai_list_icon_gou);
                        Toast.makeText(getApplicationContext(), "已经下载完成", Toast.LENGTH_SHORT).show();
                    } else if (!DownloadManager.getInstance(RadioActivity.this).hasTask(id)) {
                        DownloadManager.getInstance(RadioActivity.this).addTask(id, null, radioItemEntry, fileName);
                        Toast.makeText(getApplicationContext(), "已经加入下载队列", Toast.LENGTH_SHORT).show();
                        if (holder.iv_to_dl_layout.isEnabled()) {
                            holder.iv_to_dl_layout.setEnabled(false);
                            holder.iv_to_dl.setBackgroundResource(R.drawable.diantai_list_icon_gou);
                            setDownloadCount(radioItemEntry);
                            if (null != fmPlayerFragment && null != fmPlayerFragment.current_id &&
                                    fmPlayerFragment.current_id.equals(radioItemEntry.getID())) {
                                fmPlayerFragment.setImageViewDL();
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "已经下载完成", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return convertView;
        }

    }

    /**
     * Checks by fm id, so any task for the item, queued or finished, shows the tick icon and
     * disables the button.
     */
    private void changeDownLoadUi(ViewHolder holder, String id) {
        if (traversalDownLoadTask(id)) {
            holder.iv_to_dl_layout.setEnabled(false);
            holder.iv_to_dl.setBackgroundResource(R.drawable.diantai_list_icon_gou);
        } else {
            holder.iv_to_dl_layout.setEnabled(true);
            holder.iv_to_dl.setBackgroundResource(R.drawable.diantai_list_icon_xiazai);
        }
    }


    /**
     * Caches a row's child views in the row's tag so findViewById runs only when a row is first
     * inflated.
     */
    class ViewHolder {
        TextView tv_title;
        TextView tv_audience_num;
        TextView tv_time_duration;
        TextView tv_release_time;
        LinearLayout iv_to_dl_layout;
        ImageView iv_to_dl;
        ImageView ivRadioPlaying;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on each return so the download icons and playing marks reflect changes made
        // while the activity was in the background; the adapter already exists because onCreate
        // created it.
        mRadioAdapter.notifyDataSetChanged();
    }
}
