/*
 * Places a ScrollOverListView under a pull-down header inside a vertical LinearLayout and turns
 * the list's scroll-over callbacks into pull-to-refresh and load-more requests. Touch callbacks
 * grow or shrink the header through mHeaderIncremental. On release, a daemon Timer animates it
 * down to zero or to DEFAULT_HEADER_VIEW_HEIGHT, posting each step to mUIHandler, and reaching the
 * full height fires onRefresh. The caller answers with notifyDidLoad, notifyDidRefresh or
 * notifyDidMore, which store the item count and let the handler reset the header and decide,
 * against pageNumber, whether more pages may be fetched.
 */
package com.valrorio.baitu.customview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrorio.baitu.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("SimpleDateFormat")
public class PullDownView extends LinearLayout implements ScrollOverListView.OnScrollOverListener {

	public interface OnPullDownListener {
		public void onRefresh();
		public void onMore();
	}

	/**
	 * Pixels the finger must travel from the down point before onMotionMove starts resizing the
	 * header.
	 */
	private static final int START_PULL_DEVIATION = 40;

	/**
	 * Shared by every instance and used only inside mUIHandler, so it runs on the handler's
	 * thread.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"MM-dd HH:mm", Locale.getDefault());
	
	/**
	 * Header height that counts as pulled far enough to refresh. It is reset to 150 or 105 from
	 * the display width during init.
	 */
	private int DEFAULT_HEADER_VIEW_HEIGHT = 105;
	private static final int HEADER_VIEW_STATE_IDLE = 0;
	private static final int HEADER_VIEW_STATE_NOT_OVER_HEIGHT = 1;
	private static final int HEADER_VIEW_STATE_OVER_HEIGHT = 2;
	private int mHeaderViewState = HEADER_VIEW_STATE_IDLE;
	/**
	 * Item count last reported by a notifyDid* call. It is compared with pageNumber to set noMore.
	 */
	private int count = 0;
	private boolean noMore = false;
	private RelativeLayout.LayoutParams layParams = null;
	private int pageNumber = 20;
	public void setPageNumber(int num){
		pageNumber = num;
	}

	private Context mContext;
	private boolean mIsDown;
	private boolean mIsPullUpDone;
	private float mMotionDownLastY;
	private boolean mIsRefreshing;
	private TextView mHeaderTextView;
	private TextView mHeaderViewDateView;
	private View mHeaderView;
	private View mHeaderLoadingView;
	private ImageView mHeaderArrowView;
	private LinearLayout.LayoutParams mHeaderViewParams;
	private RotateAnimation mRotate0To180Animation;
	private RotateAnimation mRotate180To0Animation;
	/**
	 * Current header height in pixels. Touch callbacks and the timer tasks both change it, and
	 * setHeaderHeight applies it.
	 */
	private int mHeaderIncremental;
	private Timer mTimer;

	private ScrollOverListView mListView;

	private OnPullDownListener mOnPullDownListener;

	private boolean mEnableAutoFetchMore;
	private boolean mIsFetchMoreing;

	private final static int AUTO_INCREMENTAL = 10;

	private final static int WHAT_DID_LOAD_DATA = 1;
	private final static int WHAT_ON_REFRESH = 2;
	private final static int WHAT_DID_REFRESH = 3;
	private final static int WHAT_SET_HEADER_HEIGHT = 4;
	private final static int WHAT_DID_MORE = 5;

	/**
	 * Item count, without footers, that isFillScreenItem saw on its last call, so it is the size
	 * of the list before a load-more.
	 */
	private int totalItemCount;
	@SuppressLint("HandlerLeak")
	private Handler mUIHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				noMore = false;
				mHeaderView.setVisibility(View.VISIBLE);
				mHeaderViewParams.height = 0;
				mHeaderLoadingView.setVisibility(View.GONE);
				mHeaderTextView.setText(mContext.getResources().getString(
						R.string.refresh_list_scroll));
				mHeaderViewDateView = (TextView) mHeaderView
						.findViewById(R.id.pulldown_header_date);
				mHeaderViewDateView.setVisibility(View.VISIBLE);
				mHeaderViewDateView.setText(mContext.getResources().getString(
						R.string.update_on)
						+ dateFormat.format(new Date(System.currentTimeMillis())));
				mHeaderArrowView.setVisibility(View.VISIBLE);
				// For example, with count 12 and pageNumber 20, noMore becomes true and
				// onListViewBottomAndPullUp stops asking for more.
				if (count >= pageNumber)
					showFooterView();
				else
					noMore = true;
				break;

			case WHAT_ON_REFRESH:
				mHeaderArrowView.clearAnimation();
				mHeaderArrowView.setVisibility(View.INVISIBLE);
				mHeaderLoadingView.setVisibility(View.VISIBLE);
				mHeaderLoadingView.setLayoutParams(layParams);
				// Runs on the handler thread, once ShowHeaderViewTask has settled the header at
				// full height.
				mOnPullDownListener.onRefresh();
				break;

			case WHAT_DID_REFRESH:
				noMore = false;
				mIsRefreshing = false;
				mHeaderViewState = HEADER_VIEW_STATE_IDLE;
				mHeaderArrowView.setVisibility(View.VISIBLE);
				mHeaderLoadingView.setVisibility(View.GONE);
				mHeaderViewDateView = (TextView) mHeaderView
						.findViewById(R.id.pulldown_header_date);
				mHeaderViewDateView.setVisibility(View.VISIBLE);
				mHeaderViewDateView.setText(mContext.getResources().getString(
						R.string.update_on)
						+ dateFormat.format(new Date(System.currentTimeMillis())));
				// Collapses the header after a refresh. State is already set to IDLE above, so the
				// next pull starts from the plain prompt.
				setHeaderHeight(0);
				if (count >= pageNumber)
					showFooterView();
				else
					noMore = true;
				break;

			case WHAT_SET_HEADER_HEIGHT:
				setHeaderHeight(mHeaderIncremental);
				break;

			case WHAT_DID_MORE:
				mIsFetchMoreing = false;
				// For example, 20 items before the fetch and 35 after, with pageNumber 20, gives
				// 15 < 20, so no further page is requested.
				if (count - totalItemCount < pageNumber)
					noMore = true;
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Call after the first load. The count decides whether paging stays open.
	 */
	public void notifyDidLoad(int count) {
		this.count = count;
		this.mUIHandler.sendEmptyMessage(WHAT_DID_LOAD_DATA);
	}

	public void notifyDidRefresh(int count) {
		this.count = count;
		this.mUIHandler.sendEmptyMessage(WHAT_DID_REFRESH);
	}

	public void notifyDidMore(int count) {
		this.count = count;
		this.mUIHandler.sendEmptyMessage(WHAT_DID_MORE);
	}

	public PullDownView(Context context) {
		super(context);
		initHeaderViewAndFooterViewAndListView(context);
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeaderViewAndFooterViewAndListView(context);
	}

	public void setOnPullDownListener(OnPullDownListener onPullDownListener) {
		mOnPullDownListener = onPullDownListener;
	}

	public ListView getListView() {
		return mListView;
	}

	/**
	 * The bottom position is passed to the list only when enabling, and disabling just clears the
	 * flag.
	 */
	public void enableAutoFetchMore(boolean enable, int index) {
		if (enable) {
			mListView.setBottomPosition(index);
		}
		mListView.setFooterDividersEnabled(false);
		mEnableAutoFetchMore = enable;
	}

	private void initHeaderViewAndFooterViewAndListView(Context context) {
		mContext = context;

		setOrientation(LinearLayout.VERTICAL);
		// Requires an Activity context, since the cast throws for any other Context.
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();

		if (display.getWidth() >= 1080) {
			DEFAULT_HEADER_VIEW_HEIGHT = 150;
		} else {
			DEFAULT_HEADER_VIEW_HEIGHT = 105;
		}
		
		// Layout applied to the loading indicator each time a refresh starts.
		layParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		layParams.setMargins(40, 13, 0, 0);

		mHeaderView = LayoutInflater.from(context).inflate(
				R.layout.pulldown_header, null);
		mHeaderViewParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mHeaderView, 0, mHeaderViewParams);
		mHeaderTextView = (TextView) mHeaderView
				.findViewById(R.id.pulldown_header_text);
		mHeaderArrowView = (ImageView) mHeaderView
				.findViewById(R.id.pulldown_header_arrow);
		mHeaderLoadingView = (View) mHeaderView
				.findViewById(R.id.pulldown_header_loading);

		// Hidden until a load finishes or a pull passes START_PULL_DEVIATION.
		mHeaderView.setVisibility(View.GONE);

		mRotate0To180Animation = new RotateAnimation(0, 180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mRotate0To180Animation.setDuration(250);
		mRotate0To180Animation.setFillAfter(true);

		mRotate180To0Animation = new RotateAnimation(180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mRotate180To0Animation.setDuration(250);
		mRotate180To0Animation.setFillAfter(true);

		mListView = new ScrollOverListView(context);
		mListView.setOverScrollMode(ScrollOverListView.OVER_SCROLL_NEVER);
		mListView.setOnScrollOverListener(this);
		mListView.setFooterDividersEnabled(false);
		mListView.setSelector(new ColorDrawable(0));
		mListView.setDividerHeight(0);
		mListView.setCacheColorHint(0);
		addView(mListView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		// No-op default so that onRefresh and onMore can be called before a real listener is set.
		mOnPullDownListener = new OnPullDownListener() {
			@Override
			public void onRefresh() {
			}
			
			@Override
			public void onMore() {
				
			}
		};
	}

	/**
	 * Crossing the full height switches to OVER_HEIGHT once and flips the arrow. Going back below
	 * only resets from OVER_HEIGHT, so a pull that never reached full height leaves the state IDLE
	 * and the text unchanged.
	 */
	private void checkHeaderViewState() {
		if (mHeaderViewParams.height >= DEFAULT_HEADER_VIEW_HEIGHT) {
			if (mHeaderViewState != HEADER_VIEW_STATE_OVER_HEIGHT) {
				mHeaderViewState = HEADER_VIEW_STATE_OVER_HEIGHT;
				mHeaderTextView.setText(mContext.getResources().getString(
						R.string.refresh_list_open));
				mHeaderArrowView.startAnimation(mRotate0To180Animation);
			}
		} else {
			if (mHeaderViewState != HEADER_VIEW_STATE_NOT_OVER_HEIGHT
					&& mHeaderViewState != HEADER_VIEW_STATE_IDLE) {
				mHeaderViewState = HEADER_VIEW_STATE_NOT_OVER_HEIGHT;
				mHeaderTextView.setText(mContext.getResources().getString(
						R.string.refresh_list_scroll));
				mHeaderArrowView.startAnimation(mRotate180To0Animation);
			}
		}
	}

	/**
	 * Keeps mHeaderIncremental and the layout height equal, which onMotionUp and the timer tasks
	 * rely on.
	 */
	private void setHeaderHeight(int height) {
		mHeaderIncremental = height;
		mHeaderViewParams.height = height;
		mHeaderView.setLayoutParams(mHeaderViewParams);
	}

	private void showFooterView() {
	}

	/**
	 * Worked case: first visible 0, last 9, one footer gives last 8 and 9 visible rows. With 15
	 * items, the screen counts as filled. It also records totalItemCount for WHAT_DID_MORE.
	 */
	private boolean isFillScreenItem() {
		boolean isFillScreen = false;
		int firstVisiblePosition = mListView.getFirstVisiblePosition();
		int lastVisiblePostion = mListView.getLastVisiblePosition()
				- mListView.getFooterViewsCount();
		totalItemCount = mListView.getCount()
				- mListView.getFooterViewsCount();
		int visibleItemCount = lastVisiblePostion - firstVisiblePosition + 1;
		if (visibleItemCount < totalItemCount || visibleItemCount == count) {
			isFillScreen = true;
		}
		return isFillScreen;
	}

	@Override
	public boolean onListViewTopAndPullDown(int delta) {
		// Refuses to grow the header while a refresh runs or when the list has no items besides
		// footers.
		if (!(!mIsRefreshing
				&& mListView.getCount() - mListView.getFooterViewsCount() != 0)) {
			return false;
		}

		delta = Math.abs(delta);
		// Halves the finger movement so the header trails it. For example, a delta of 7 grows the
		// header by ceil(3.5) = 4.
		int offSet = (int) Math.ceil(delta / 2.0);
		mHeaderIncremental += offSet;
		if (mHeaderIncremental >= 0) {
			setHeaderHeight(mHeaderIncremental);
			checkHeaderViewState();
		}

		return true;
	}

	@Override
	public boolean onListViewBottomAndPullUp() {
		// Only one load-more at a time. mIsFetchMoreing stays true until notifyDidMore or
		// setIsFetchMoreing clears it.
		if ((!mEnableAutoFetchMore) || mIsFetchMoreing) {
			return false;
		}
			
		if (!isFillScreenItem() || noMore){
			return false;
		}
		
		mIsFetchMoreing = true;
		mOnPullDownListener.onMore();
		return true;
	}

	@Override
	public boolean onMotionDown(MotionEvent ev) {
		mIsDown = true;
		// Resets the per-gesture flags. Down also stops a running timer task, since each task
		// checks mIsDown.
		mIsPullUpDone = false;
		mMotionDownLastY = ev.getRawY();
		return false;
	}

	@Override
	public boolean onMotionMove(MotionEvent ev, int delta) {
		// Once a drag has pushed the header back to zero, the rest of the gesture returns true
		// without touching the header.
		if (mIsPullUpDone) {
			return true;
		}
		int curMotionDeviation = (int) Math.abs(ev.getRawY()
				- mMotionDownLastY);
		// Small moves near the down point return true and leave the header alone.
		if (curMotionDeviation < START_PULL_DEVIATION) {
			return true;
		}
		int offSet = (int) Math.ceil(Math.abs(delta) / 2.0);
		
		showHeaderView();
		// Only an upward move (negative delta) with the header open shrinks it here. Other moves
		// return false.
		if (mHeaderViewParams.height > 0 && delta < 0) {
			mHeaderIncremental -= offSet;
			if (mHeaderIncremental > 0) {
				setHeaderHeight(mHeaderIncremental);
				checkHeaderViewState();
			} else {
				mHeaderViewState = HEADER_VIEW_STATE_IDLE;
				mHeaderIncremental = 0;
				setHeaderHeight(mHeaderIncremental);
				mIsPullUpDone = true;
			}
			return true;
		}
		return false;
	}

	/**
	 * Releasing with the header open picks an animation. Below full height it hides, and at or
	 * above it settles at full height and refreshes.
	 */
	@Override
	public boolean onMotionUp(MotionEvent ev) {
		mIsDown = false;
		if (mHeaderViewParams.height > 0) {
			// Cancels the previous timer so two tasks never step mHeaderIncremental at once.
			if (mTimer != null) {
				mTimer.cancel();
			}
			// A daemon timer, so it does not keep the process alive. Steps run every
			// AUTO_INCREMENTAL ms.
			mTimer = new Timer(true);
			if (mHeaderIncremental - DEFAULT_HEADER_VIEW_HEIGHT < 0) {
				mTimer.scheduleAtFixedRate(new HideHeaderViewTask(), 0,
						AUTO_INCREMENTAL);
			} else {
				mTimer.scheduleAtFixedRate(new ShowHeaderViewTask(), 0,
						AUTO_INCREMENTAL);
			}
			return true;
		}
		
		return false;
	}

	public void hiddenHeaderView() {
		mHeaderView.setVisibility(View.GONE);
	}
	
	public void showHeaderView() {
		mHeaderView.setVisibility(View.VISIBLE);
	}
	
	public void setHasMore(boolean has_more){
		noMore = !has_more;
	}
	
	public void setIsFetchMoreing(boolean mr){
		mIsFetchMoreing = mr;
	}
	/**
	 * Shrinks the header by AUTO_INCREMENTAL per tick down to DEFAULT_HEADER_VIEW_HEIGHT. For
	 * example, from 205 with 105: 195, 185 and so on down to 115, then it is clamped to 105,
	 * refresh is posted once, and the task cancels itself.
	 */
	class ShowHeaderViewTask extends TimerTask {
		@Override
		public void run() {
			// A new touch stops the animation and leaves the height where it is.
			if (mIsDown) {
				cancel();
				return;
			}

			mHeaderIncremental = mHeaderIncremental - AUTO_INCREMENTAL;

			if (mHeaderIncremental > DEFAULT_HEADER_VIEW_HEIGHT) {
				mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);
			} else {
				mHeaderIncremental = DEFAULT_HEADER_VIEW_HEIGHT;
				mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);
				// Guards against posting WHAT_ON_REFRESH twice while a refresh is already running.
				if (!mIsRefreshing) {
					mIsRefreshing = true;
					mUIHandler.sendEmptyMessage(WHAT_ON_REFRESH);
				}

				cancel();
			}
		}
	}

	/**
	 * Shrinks the header by AUTO_INCREMENTAL per tick until it reaches 0, clamping any overshoot
	 * to 0 before cancelling. It does not start a refresh.
	 */
	class HideHeaderViewTask extends TimerTask {
		@Override
		public void run() {
			if (mIsDown) {
				cancel();
				return;
			}

			mHeaderIncremental = mHeaderIncremental - AUTO_INCREMENTAL;

			if (mHeaderIncremental > 0) {
				mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);
			} else {
				mHeaderIncremental = 0;
				mUIHandler.sendEmptyMessage(WHAT_SET_HEADER_HEIGHT);
				cancel();
			}
		}
	};

}
