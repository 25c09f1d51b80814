/*
 * Shows one category of in-app messages, either activity or system, chosen by the "fragment_kind"
 * extra and seeded from the parcelable "list" extra that the adapter displays. On open it sends a
 * read request for that category to the server. Each pull-down fetches the next page with Volley,
 * parses the rows into MessageInfoEntry objects, prepends them to the shown list, sorts the result
 * with TimeCompare and rebinds the adapter. The back button and system back first remove a visible
 * message fragment and restore the category title, and only close the screen when none is showing.
 * showWebActivity opens message links, sending the two mall tags to the mall page and any other
 * tag to a plain URL viewer.
 */
package com.valrorio.baitu.activity.index;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.BaseActivity;
import com.valrorio.baitu.activity.MallWebActivity;
import com.valrorio.baitu.activity.OpenUrlWebActivity;
import com.valrorio.baitu.activity.index.adapter.MessageSubAdapter;
import com.valrorio.baitu.common.MyApplication;
import com.valrorio.baitu.entrys.MessageEntry;
import com.valrorio.baitu.entrys.MessageInfoEntry;
import com.valrorio.baitu.utils.TimeCompare;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubMessageActivity extends BaseActivity implements OnClickListener, OnRefreshListener2, OnLastItemVisibleListener {

	/**
	 * Sent as the "type" query parameter, which selects the system mail category on the server.
	 */
	public static final int MESSAGE_REQUEST_SYSTEM = 1;
	/**
	 * Sent as the "type" query parameter for the activity mail category.
	 */
	public static final int MESSAGE_REQUEST_ACTIVITY = 2;
	public static final String VIP = "vip";
	public static final String PROPS = "props";

	private TextView mTitle;
	private LinearLayout mBackBtn;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	/**
	 * Rebuilt on every successful system response to hold only that page's parsed rows, then
	 * merged with the shown list.
	 */
	private List<MessageInfoEntry> mSystemMessageList;
	private List<MessageInfoEntry> mActivityMessageList;
	/**
	 * The system list the adapter is showing; after each merge it points at the combined list.
	 */
	private List<MessageInfoEntry> mSystemFragmentList;
	private List<MessageInfoEntry> mActivityFragmentList;
	/**
	 * Page number for the next server fetch; raised before each pull-down request and lowered
	 * again if that request fails.
	 */
	private int page = 1;
	/**
	 * Either "message_activity" or "message_system", taken from the launching intent; selects
	 * title, URL type and which lists are used.
	 */
	private String tagType;
	private MessageSubAdapter adapter;
	private ImageView mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_fragment);
		initView();
		initData();
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.title);
		mBackBtn = (LinearLayout) findViewById(R.id.leftButton);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_ssr);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);

		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		mPullToRefreshListView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.message_isloading));
		mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(getResources().getString(R.string.message_isloading));
		mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.message_isloading));
		mPullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.message_isloading));
	}

	private void initData() {
		mBackBtn.setOnClickListener(this);
		Intent intent = getIntent();
		mSystemMessageList = new ArrayList<MessageInfoEntry>();
		mActivityMessageList = new ArrayList<MessageInfoEntry>();
		// Both extras must be present, otherwise no title or adapter is set and the list stays
		// empty.
		if (intent.getStringExtra("fragment_kind") != null && intent.getParcelableArrayListExtra("list") != null) {
			tagType = intent.getStringExtra("fragment_kind");
			if (tagType.equals("message_activity")) {
				mActivityFragmentList = intent.getParcelableArrayListExtra("list");
				// Marks this category read as soon as the screen opens, before any further pages
				// are fetched.
				sendMessageReaded(MESSAGE_REQUEST_ACTIVITY);
				mTitle.setText(getResources().getString(R.string.message_title_activity));
				adapter = new MessageSubAdapter(SubMessageActivity.this, mActivityFragmentList, this, tagType);
			} else if (tagType.equals("message_system")) {
				mSystemFragmentList = intent.getParcelableArrayListExtra("list");
				sendMessageReaded(MESSAGE_REQUEST_SYSTEM);
				mTitle.setText(getResources().getString(R.string.message_title_system));
				adapter = new MessageSubAdapter(SubMessageActivity.this, mSystemFragmentList, this, tagType);
			}
			mListView.setAdapter(adapter);
			mListView.setSelection(130);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			// Closes the screen only when no message fragment was removed; otherwise the tap just
			// dismisses the fragment.
			if (!backMessageFragment()) {
				finish();
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onLastItemVisible() {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// A null URL means there is no user id and no open id, so the refresh indicator is simply
		// stopped without a request.
		if (getUrl(page, MESSAGE_REQUEST_SYSTEM) == null) {
			dropDown();
		} else {
			// Incremented before the fetch so the request asks for the next page; the error
			// listeners undo this, so a failed page is requested again next time.
			page++;
			if (tagType.equals("message_activity")) {
				getActivityMessageFromWeb();
			} else if (tagType.equals("message_system")) {
				getSystemMessageFromWeb();
			}
		}

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {

	}

	/**
	 * Opens the mall page for "message_web_car" / "message_web_vip", otherwise the given url.
	 */
	public void showWebActivity(String tag, String url, String title) {
		Intent intent;
		String type = null;
		// Both mall tags build the same mall URL from uid, open id, version code and channel, and
		// differ only in the type extra, e.g. "message_web_vip" opens MallWebActivity with type
		// "vip".
		if (tag.equals("message_web_car")) {
			url = mInterfaceHost + "/?c=mobile_web&a=mall&uid=%d&openid=%s&v=%d&channel=%s";
			url = String.format(url, getUID(this), getOpenID(this), versionCode, channelName);
			type = PROPS;
			intent = new Intent(SubMessageActivity.this, MallWebActivity.class);
		} else if (tag.equals("message_web_vip")) {
			url = mInterfaceHost + "/?c=mobile_web&a=mall&uid=%d&openid=%s&v=%d&channel=%s";
			url = String.format(url, getUID(this), getOpenID(this), versionCode, channelName);
			type = VIP;
			intent = new Intent(SubMessageActivity.this, MallWebActivity.class);
		} else {
			// Any other tag opens the caller's url unchanged, and type stays null.
			intent = new Intent(SubMessageActivity.this, OpenUrlWebActivity.class);
		}
		intent.putExtra("link", url);
		intent.putExtra("type", type);
		intent.putExtra("title", title);
		startActivity(intent);
	}

	public void changeWebTitle(String title) {
		mTitle.setText(title);
	}

	/**
	 * Resets the title to the category name; used after a message fragment is removed.
	 */
	public void showTitle() {
		if (tagType.equals("message_activity")) {
			mTitle.setText(getResources().getString(R.string.message_title_activity));
		} else if (tagType.equals("message_system")) {
			mTitle.setText(getResources().getString(R.string.message_title_system));
		}
	}

	private void getSystemMessageFromWeb() {
		final JsonObjectRequest request = new JsonObjectRequest(getUrl(page, MESSAGE_REQUEST_SYSTEM), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject data_obj) {
				if (data_obj != null) {
					try {
						// Stops the refresh animation before parsing, so it stops even if parsing
						// throws.
						dropDown();
						JSONArray list = data_obj.getJSONArray("rows");
						MessageEntry msg_entry_json;
						MessageInfoEntry msg_entry;
						mSystemMessageList = new ArrayList<MessageInfoEntry>();
						for (int i = 0; i < list.length(); i++) {
							JSONObject object = list.getJSONObject(i);
							msg_entry = null;
							// Rows without "content_id" are skipped entirely.
							if (object.has("content_id")) {
								String temp = list.getString(i);
								Gson gson = new Gson();
								msg_entry_json = gson.fromJson(temp, MessageEntry.class);
								int content_id = Integer.valueOf(object.getString("content_id"));
								// Content_id Message 类型定义
								if (content_id == 7 || content_id == 19 || content_id == 20) {
									msg_entry = new MessageInfoEntry(msg_entry_json);
									msg_entry.setShouhuObjectParse(object);
								} else if (content_id == 10 || content_id == 17 || content_id == 18) {
									msg_entry = new MessageInfoEntry(msg_entry_json);
									msg_entry.setVIPObjectParse(object);
								} else if (content_id == 12 || content_id == 15 || content_id == 16) {
									msg_entry = new MessageInfoEntry(msg_entry_json);
									msg_entry.setCarObjectParse(object);
								} else if (content_id == 9) {
									msg_entry = new MessageInfoEntry(msg_entry_json);
								}
								if (msg_entry != null) {
									mSystemMessageList.add(msg_entry);
								}

							}
						}

						// An empty page leaves the shown list and scroll position untouched.
						if (mSystemMessageList.size() > 0) {
							// One more than the number of new rows, e.g. 5 new rows give position
							// 6, so the list scrolls to just after the newly added block.
							int refresh_size = mSystemMessageList.size() + 1;
							List<MessageInfoEntry> l = mSystemFragmentList;
							// Old rows are appended after the new page, and the combined list
							// becomes the shown list before sorting.
							mSystemMessageList.addAll(l);
							mSystemFragmentList = mSystemMessageList;
							// 排序
							Collections.sort(mSystemMessageList, new TimeCompare());
							adapter.setUpdataMessageList(mSystemFragmentList);
							adapter.notifyDataSetChanged();
							mListView.setSelection(refresh_size);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Reverts the page increment done in onPullDownToRefresh.
				page--;
				dropDown();
			}
		});
		// 2000 ms timeout, one retry, backoff multiplier 1.0.
		request.setRetryPolicy(new DefaultRetryPolicy(2000, 1, 1.0f));
		MyApplication.getInstance().getRequestQueue().add(request);
		// The app's one queue is already running: this start() does nothing (MyApplication.getRequestQueue).
		MyApplication.getInstance().getRequestQueue().start();

	}

	private void getActivityMessageFromWeb() {
		final JsonObjectRequest request = new JsonObjectRequest(getUrl(page, MESSAGE_REQUEST_ACTIVITY), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject data_obj) {
				if (data_obj != null) {
					try {
						dropDown();
						JSONArray list = data_obj.getJSONArray("rows");
						MessageEntry msg_entry_json;
						MessageInfoEntry msg_entry;
						mActivityMessageList = new ArrayList<MessageInfoEntry>();
						for (int i = 0; i < list.length(); i++) {
							JSONObject object = list.getJSONObject(i);
							if (object.has("content_id")) {
								String temp = list.getString(i);
								Gson gson = new Gson();
								msg_entry_json = gson.fromJson(temp, MessageEntry.class);
								// Unlike the system path, every row with a content_id and a
								// non-null Gson result is kept, with no filtering by id.
								if (msg_entry_json != null) {
									msg_entry = new MessageInfoEntry(msg_entry_json);
									msg_entry.setActiveObjectParse(object);
									mActivityMessageList.add(msg_entry);
								}

							}
						}
						if (mActivityMessageList.size() > 0) {
							// Same scroll target as the system path: new row count plus one.
							int refresh_size = mActivityMessageList.size() + 1;
							List<MessageInfoEntry> l = mActivityFragmentList;
							mActivityMessageList.addAll(l);
							mActivityFragmentList = mActivityMessageList;
							// 排序
							Collections.sort(mActivityMessageList, new TimeCompare());
							adapter.setUpdataMessageList(mActivityFragmentList);
							adapter.notifyDataSetChanged();
							mListView.setSelection(refresh_size);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Reverts the page increment so the same page is fetched on the next pull.
				page--;
				dropDown();
			}
		});
		request.setRetryPolicy(new DefaultRetryPolicy(2000, 1, 1.0f));
		MyApplication.getInstance().getRequestQueue().add(request);
		MyApplication.getInstance().getRequestQueue().start();

	}

	/**
	 * Ends the pull-to-refresh animation; the null check covers calls before initView has run.
	 */
	private void dropDown() {
		if (mPullToRefreshListView != null)
			mPullToRefreshListView.onRefreshComplete();
	}

	/**
	 * Returns null when the user id is 0 and the open id is empty; otherwise a get_mail URL for
	 * the given page and type with read=1.
	 */
	private String getUrl(int page, int type) {
		StringBuffer stringBuffer = new StringBuffer();
		if (getUID(this) == 0 && getOpenID(this).equals("")) {
			return null;
		} else {
			stringBuffer.append(mInterfaceHost).append(String.format("/?c=mobile&a=get_mail&uid=%d&openid=%s&v=%d&page=%d&type=%d&read=1", getUID(this), getOpenID(this), versionCode, page, type));
			return stringBuffer.toString();
		}
	}

	/* 已读的无刷新 */
	private String getUrlReaded(int type) {
		StringBuffer stringBuffer = new StringBuffer();
		if (getUID(this) == 0 && getOpenID(this).equals("")) {
			return null;
		} else {
			stringBuffer.append(mInterfaceHost).append(String.format("/?c=mobile&a=get_mail&uid=%d&openid=%s&v=%d&page=%d&type=%d&read=1", getUID(this), getOpenID(this), versionCode, 0, type));
			return stringBuffer.toString();
		}
	}

	/**
	 * Fire-and-forget request: both the response and the error are ignored, so the read state is
	 * not confirmed here.
	 */
	private void sendMessageReaded(int type) {
		final JsonObjectRequest request = new JsonObjectRequest(getUrlReaded(type), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {

			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}
		});
		request.setRetryPolicy(new DefaultRetryPolicy(2000, 1, 1.0f));
		MyApplication.getInstance().getRequestQueue().add(request);
		MyApplication.getInstance().getRequestQueue().start();
	}

	/**
	 * Checks the IndexMessageFragment.MESSAGE_TYPE tags in order and removes only the first
	 * visible fragment found, returning true; the transaction is committed only in that case, and
	 * false means nothing was visible.
	 */
	public boolean backMessageFragment() {
		FragmentManager fManager = getSupportFragmentManager();
		FragmentTransaction ft = fManager.beginTransaction();
		Fragment fragment;
		for (int i = 0; i < IndexMessageFragment.MESSAGE_TYPE.length; i++) {
			fragment = fManager.findFragmentByTag(IndexMessageFragment.MESSAGE_TYPE[i]);
			if (fragment != null && fragment.isVisible()) {
				ft.remove(fragment);
				ft.commit();
				showTitle();
				return true;
			}
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		if (!backMessageFragment()) {
			// Requests no transition animation before the default back handling closes the screen.
			overridePendingTransition(0, 0);
			super.onBackPressed();
		}
	}

}
