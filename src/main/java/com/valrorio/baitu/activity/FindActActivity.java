/*
 * Shows a paged list of activity messages fetched from the server, with pull-down to reload and
 * more pages loaded when the last row becomes visible. onCreate builds the views and, when the
 * network is up, initData creates the list and adapter and asks for page 1.
 * getActivityMessageFromWeb sends a Volley request to the address built by getUrl. Its callback
 * either replaces the list (page 1) or appends to it, then hands it to the adapter. The page
 * counter, a request sequence number and a pending flag are shared by the scroll, refresh and
 * callback code, so that only the newest answer counts and a failed load rolls the page back.
 */
package com.valrorio.baitu.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.index.IndexMessageFragment;
import com.valrorio.baitu.activity.index.adapter.FindActAdapter;
import com.valrorio.baitu.common.MyApplication;
import com.valrorio.baitu.entrys.MessageEntry;
import com.valrorio.baitu.entrys.MessageInfoEntry;
import com.valrorio.baitu.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindActActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2, PullToRefreshBase.OnLastItemVisibleListener {
	private Activity activity;
	
	private LinearLayout mBackBtn;
	private TextView mTitle;
	
	public static final int MESSAGE_REQUEST_SYSTEM = 1; // 获取系统消息列表
	public static final String MESSAGE_CONTENT_FRAGMENT = "message_activity";
	public static final int MESSAGE_REQUEST_ACTIVITY = 2; // 活动消息
	
	private List<MessageInfoEntry> mActivityMessageList; // 活动消息
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private FindActAdapter adapter;
	/**
	 * Page of the next or latest request, starting at 1. onLastItemVisible raises it, pull-down
	 * resets it to 1, and a failed or skipped later page lowers it again.
	 */
	private int page = 1;  
	private int requestSeq; // only the latest request's result is applied
	private boolean mRequesting; // true while the latest request is pending
	private String tagType;
	private ImageView mLoading;
	
	/**
	 * Stays null until setNetworkError inflates the stub. getNetWorkErrorOrSuccess relies on that
	 * null to skip its own network check.
	 */
	public ViewStub networkError = null; //网络异常

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_activity_layout);
		activity = this;
		initView();
		// Without a network the list is never created here. Instead initView has inflated the
		// error layout, whose reload button calls initData later.
		if (NetworkUtils.isNetWorkAvailable(activity)) {
			initData();
		}
	}

	private void initView() {
		mTitle = (TextView) this.findViewById(R.id.title);
		mTitle.setText(getResources().getString(R.string.find_activity_title));
		mBackBtn = (LinearLayout) this.findViewById(R.id.leftButton);
		mBackBtn.setOnClickListener(this);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.findact_pull_to_refresh_listview);
		setNetworkError();
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
        mPullToRefreshListView.setOnRefreshListener(this);
		mListView = mPullToRefreshListView.getRefreshableView();	
		// A fully transparent selector, so tapped rows get no highlight.
		mListView.setSelector(new ColorDrawable(0)); 
	}
	
	private void initData() {
		// The adapter starts with this empty list; rows appear only once the response callback
		// hands it a filled one.
		mActivityMessageList = new ArrayList<MessageInfoEntry>();
		tagType = MESSAGE_CONTENT_FRAGMENT;
		getActivityMessageFromWeb(); 
		adapter = new FindActAdapter(this, mActivityMessageList, this, tagType);
		mListView.setAdapter(adapter);
		mListView.setSelection(adapter.getCount() - 1);
		
	}
	
	public void setNetworkError() {
		// The available branch does nothing. The error layout is inflated only when the network is
		// down, and only once because of the null check.
		if (NetworkUtils.isNetWorkAvailable(activity)) {
			
		} else {
			if (networkError == null) {
				networkError = (ViewStub) activity
						.findViewById(R.id.find_activity_network_error);
				networkError.inflate();
				View netErrorReload = activity
						.findViewById(R.id.network_error_reload);
				netErrorReload.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (NetworkUtils.isNetWorkAvailable(activity)) {
							// A reload rebuilds the list and adapter through initData, but only if
							// the network has come back; otherwise the tap has no effect.
							initData();
						}
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton: // 左上角图标，返回按钮
			// backToFindFragment first closes a visible message fragment; only when none is shown
			// does the button close the activity.
			if (!backToFindFragment()) {
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onLastItemVisible() {
		// getUrl is called here only to check for a user identity. It returns null when the UID is
		// 0 and the open ID is empty, and then the refresh indicator is just stopped.
		if(getUrl(page, MESSAGE_REQUEST_SYSTEM) == null){
			dropDown();
		}else if(!mRequesting){
			page += 1;
			if(MESSAGE_CONTENT_FRAGMENT.equals(tagType)){
				getActivityMessageFromWeb();
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		if(getUrl(page, MESSAGE_REQUEST_SYSTEM) == null){
			dropDown();
		}else{
			// Back to page 1, whose response replaces the whole list instead of appending to it.
			page = 1;
			if(MESSAGE_CONTENT_FRAGMENT.equals(tagType)){
				getActivityMessageFromWeb();
			}else{
				dropDown();
			}
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {

	}

	/**
	 * 跳转到webview页面
	 * @param tag 跳转的类别
	 * @param url 跳转的url
	 */
	public void showWebActivity(String tag, String url, String title) {
		// For the two mall tags the passed url is ignored and replaced by a mall address built
		// from UID, open ID, version code and channel; any other tag opens url as given.
		if(tag.equals("message_web_car")){
			url = mInterfaceHost
					+ "/?c=mobile_web&a=mall&uid=%d&openid=%s&v=%d&channel=%s";
			url = String.format(url, getUID(this), getOpenID(this),
					versionCode, channelName);
		}else if(tag.equals("message_web_vip")){
			url = mInterfaceHost
					+ "/?c=mobile_web&a=mall&uid=%d&openid=%s&v=%d&channel=%s";
			url = String.format(url, getUID(this), getOpenID(this),
					versionCode, channelName);
		}
		Intent intent = new Intent(this, OpenUrlWebActivity.class);
		intent.putExtra("link", url);
		intent.putExtra("title", title);
		startActivity(intent);
	}
	
	/**
	 * 更改webview页面标题
	 */
	public void changeWebTitle(String title) {
		mTitle.setText(title);
	}
	
	/**
	 * 根据当前页面改变顶部标题
	 */
	public void showTitle(){
		if(tagType.equals(MESSAGE_CONTENT_FRAGMENT)){
			mTitle.setText(getResources().getString(R.string.message_title_activity));
		}
	}
	
	/**
	 * 检测网络是否正常
	 * @return
	 */
	private boolean getNetWorkErrorOrSuccess(){
		// When the error stub was never inflated, the method reports success without checking the
		// network. Once it is inflated, the method shows or hides the error view to match the
		// current state and reports that state.
		boolean isSeccess = false;
		
		if(networkError != null){
			if(!NetworkUtils.isNetWorkAvailable(this)){
				networkError.setVisibility(View.VISIBLE);
			}else{
				networkError.setVisibility(View.INVISIBLE);
				isSeccess = true;
			}
		}
		else{
			isSeccess = true;
		}
		return isSeccess;
	}
	
	/**
	 * 获取活动消息
	 */
	private void getActivityMessageFromWeb(){
		// Numbering each request lets callbacks of superseded requests return early. Example: a
		// scroll sends request 4 for page 3, then a pull-down sends request 5 for page 1. When
		// request 4's answer arrives, seq 4 differs from requestSeq 5, so it is dropped.
		final int seq = ++requestSeq;
		// The page is captured now because page may change before the callback runs; the callback
		// decides between replacing and appending from this value.
		final int requestPage = page;
		if(getNetWorkErrorOrSuccess()){
			JsonObjectRequest msgObjectRequest = new JsonObjectRequest(
					getUrl(page, MESSAGE_REQUEST_ACTIVITY), null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject data_obj) {
							if (seq != requestSeq) {
								return;
							}
							mRequesting = false;
							try {
								if (data_obj != null) {
									dropDown();
									JSONArray list = data_obj
											.getJSONArray("rows");
									List<MessageInfoEntry> entryList = new ArrayList<MessageInfoEntry>();
									for (int i = 0; i < list.length(); i++) {
										JSONObject object = list
												.getJSONObject(i);
										// Rows without a content_id are skipped. Each other row is
										// read twice: Gson parses its text into a MessageEntry,
										// and setActiveObjectParse on the wrapper gets the raw
										// JSONObject.
										if (object.has("content_id")) {
											String temp = list.getString(i);
											Gson gson = new Gson();
											MessageEntry msg_entry_json = gson
													.fromJson(temp,
															MessageEntry.class);
											if (msg_entry_json != null) {
												MessageInfoEntry msg = new MessageInfoEntry(
														msg_entry_json);
												msg.setActiveObjectParse(object);
												entryList.add(msg);
											}
										}
									}
									// Page 1 swaps in a new list object, which is why the next
									// step passes the list to the adapter again instead of relying
									// on the reference it got in initData.
									if (1 == requestPage) {
										mActivityMessageList = entryList;
									} else {
										for (int i = 0; i < entryList.size(); i++) {
											mActivityMessageList.add(entryList
													.get(i));
										}
									}
									adapter.setUpdataMessageList(mActivityMessageList);
									adapter.notifyDataSetChanged();
								}
							} catch (Exception e) {
								// A malformed response, such as one without a rows array, ends
								// here. The pending flag was already cleared, so later scrolls can
								// still load.
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							if (seq != requestSeq) {
								return;
							}
							mRequesting = false;
							// Undoes the increment from onLastItemVisible so the same page is
							// requested next time; e.g. loading page 3 fails and page returns to
							// 2.
							if (requestPage > 1) {
								page = requestPage - 1;
							}
							dropDown();
						}
					});
			msgObjectRequest
					.setRetryPolicy(new DefaultRetryPolicy(2000, 1, 1.0f));
			mRequesting = true;
			MyApplication.getInstance().getRequestQueue()
					.add(msgObjectRequest);
			MyApplication.getInstance().getRequestQueue().start();
		}else{
			// With no network nothing is sent, so the page increment is undone as in the error
			// callback and the refresh indicator is stopped.
			mRequesting = false;
			if (page > 1) {
				page -= 1;
			}
			dropDown();
		}
	}
	
	/**
	 * 结束下拉刷新
	 */
	private void dropDown() {
		if (mPullToRefreshListView != null)
			mPullToRefreshListView.onRefreshComplete();
	}
	
	private String getUrl(int page, int type) {
		StringBuffer stringBuffer = new StringBuffer();
		String url = null;

		// Returns null when the UID is 0 and the open ID is empty; callers treat null as having no
		// user to ask for.
		if (getUID(this) == 0 && getOpenID(this).equals("")) {

		} else {
			stringBuffer
					.append(mInterfaceHost)
					.append(String
							.format("/?c=mobile&a=get_mail&uid=%d&openid=%s&v=%d&page=%d&type=%d&read=1",
									getUID(this), getOpenID(this), versionCode,
									page, type));
			url = stringBuffer.toString();
		}
		return url;
	}
	
	/**
	 * Same address as getUrl except that the page parameter is fixed at 0.
	 */
	private String getUrlReaded(int type) {
		StringBuffer stringBuffer = new StringBuffer();
		String url = null;

		if (getUID(this) == 0 && getOpenID(this).equals("")) {

		} else {
			stringBuffer
					.append(mInterfaceHost)
					.append(String
							.format("/?c=mobile&a=get_mail&uid=%d&openid=%s&v=%d&page=%d&type=%d&read=1",
									getUID(this), getOpenID(this), versionCode,
									0, type));
			url = stringBuffer.toString();
		}
		return url;
	}
	
	/**
	 * 标记未读消息，为已读
	 * @param type
	 */
	private void sendMessageReaded(int type){
		JsonObjectRequest msgObjectRequest = new JsonObjectRequest(
				getUrlReaded(type), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject data_obj) {
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						
					}
				});
		msgObjectRequest
				.setRetryPolicy(new DefaultRetryPolicy(2000, 1, 1.0f));
		MyApplication.getInstance().getRequestQueue()
				.add(msgObjectRequest);
		MyApplication.getInstance().getRequestQueue().start();

	}
	
	/**
	 * 跳转回发现fragment
	 */
	public boolean backToFindFragment(){
		FragmentManager fragmentManager = this.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		
		// Only the first visible fragment among the tags in IndexMessageFragment.MESSAGE_TYPE is
		// removed, and showTitle restores the title. A false result means none was visible.
		for (int i = 0; i < IndexMessageFragment.MESSAGE_TYPE.length; i++) {
			Fragment fragment = fragmentManager
					.findFragmentByTag(IndexMessageFragment.MESSAGE_TYPE[i]);
			if ((fragment != null) && (fragment.isVisible())) {
				fragmentTransaction.remove(fragment);
				fragmentTransaction.commit();
				showTitle();
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public void onBackPressed() {
		if(!backToFindFragment()){
			// Requests no transition animation for closing the activity.
			this.overridePendingTransition(0, 0);
			super.onBackPressed();
		}
	}
	
}
