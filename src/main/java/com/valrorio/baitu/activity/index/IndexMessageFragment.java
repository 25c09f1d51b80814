package com.valrorio.baitu.activity.index;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.index.adapter.MessageAdapter;
import com.valrorio.baitu.common.MyApplication;
import com.valrorio.baitu.entrys.MessageEntry;
import com.valrorio.baitu.entrys.MessageInfoEntry;
import com.valrorio.baitu.entrys.MessageLiveEntry;
import com.valrorio.baitu.utils.NetworkUtils;
import com.valrorio.baitu.utils.TimeCompare;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows one summary row per message category (system and activity), each built from its own
 * request, and opens SubMessageActivity with that category's full list when a row is tapped.
 */
public class IndexMessageFragment extends Fragment implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener {

	public static final String TYPE_SYSTEM = "message_system";
	public static final String TYPE_ACTIVITY = "message_activity";

	public static final String TYPE_WEB_ACTIVITY = "message_web_activity";

	public static final String TYPE_WEB_CAR = "message_web_car";

	public static final String TYPE_WEB_VIP = "message_web_vip";

	// 保存是否展示没有数据界面
	private boolean system_message_empty = false;
	private boolean activity_message_empty = false;

	public static final String[] MESSAGE_TYPE = new String[] {
			TYPE_WEB_ACTIVITY, TYPE_WEB_CAR, TYPE_WEB_VIP };

	private PullToRefreshListView mPullToRefreshListView;

	private ListView mMessageListView;

	private MessageAdapter mMessageAdapter;

	private List<MessageLiveEntry> mMessageList;

	public static final int MESSAGE_REQUEST_SYSTEM = 1;

	public static final int MESSAGE_REQUEST_ACTIVITY = 2;

	private ViewStub netErrorView;

	private ViewStub no_data_viewStub = null;

	private ImageView mLoading;

	/**
	 * True once the last system request has finished, by success, failed parsing or error.
	 */
	private boolean systemFlag;

	private boolean activityFlag;

	private IndexActivity mIndexActivity;

	private List<MessageInfoEntry> mSystemMessageList;

	private List<MessageInfoEntry> mActivityMessageList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run before initData, which sets the adapter on the list view found there.
		// The two responses can arrive in either order, and each appends its own summary row, so
		// row order follows arrival order.
		View v = inflater.inflate(R.layout.index_fragment_messages, null);
		initView(v);
		initData();
		getActivityMessageFromWeb();
		getSystemMessageFromWeb();
		return v;
	}

	private void initView(View v) {
		mPullToRefreshListView = (PullToRefreshListView) v
				.findViewById(R.id.pull_ssr);
		// A ViewStub can be inflated only once, so this runs only on the first pass. Later
		// visibility changes go through the stub, which forwards them to the inflated view.
		if (!NetworkUtils.isNetWorkAvailable(getActivity())
				&& netErrorView == null) {
			netErrorView = (ViewStub) v.findViewById(R.id.network_error);
			netErrorView.inflate();
			final View finalView = v;
			v.findViewById(R.id.network_error_reload).setOnClickListener(

			new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Rerunning initData replaces the lists and the adapter, so earlier rows are
					// dropped rather than duplicated.
					initView(finalView);
					initData();
					getActivityMessageFromWeb();
					getSystemMessageFromWeb();
				}
			});
		}
		mLoading = (ImageView) v.findViewById(R.id.loading);
		mLoading.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						// This runs before every draw. AnimationDrawable.start does nothing if the
						// animation is already running, and returning true lets the draw go ahead.
						AnimationDrawable animation = (AnimationDrawable) mLoading
								.getDrawable();
						animation.start();
						return true;
					}
				});

		mPullToRefreshListView.setOnLastItemVisibleListener(this);

		mPullToRefreshListView.setOnRefreshListener(this);

		mMessageListView = mPullToRefreshListView.getRefreshableView();

		// A transparent selector hides the press highlight on rows.
		mMessageListView.setSelector(new ColorDrawable(0));
		mIndexActivity = (IndexActivity) getActivity();
	}

	private void initData() {
		mMessageList = new ArrayList<MessageLiveEntry>();

		mSystemMessageList = new ArrayList<MessageInfoEntry>();

		mActivityMessageList = new ArrayList<MessageInfoEntry>();

		mMessageAdapter = new MessageAdapter(getActivity(), mMessageList);

		mMessageListView.setAdapter(mMessageAdapter);

		mMessageListView.setOnItemClickListener(this);

		mMessageListView.setFooterDividersEnabled(false);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onLastItemVisible() {
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		clearData();
		// Refetch only when neither request is still in flight. Otherwise just end the refresh
		// indicator.
		if (activityFlag && systemFlag) {
			getActivityMessageFromWeb();
			getSystemMessageFromWeb();
		} else {
			dropDown();
		}
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {
	}

	private void getNetWorkErrorOrSuccess() {
		// Does nothing unless the error stub was inflated because the network was unavailable at
		// startup.
		if (netErrorView != null) {
			if (!NetworkUtils.isNetWorkAvailable(getActivity())) {
				netErrorView.setVisibility(View.VISIBLE);
			} else {
				netErrorView.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void refreshData() {
		clearData();
		getSystemMessageFromWeb();
		getActivityMessageFromWeb();
	}

	private void getSystemMessageFromWeb() {
		getNetWorkErrorOrSuccess();
		systemFlag = false;

		JsonObjectRequest request = new JsonObjectRequest(
				getUrl(MESSAGE_REQUEST_SYSTEM), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject data_obj) {
						if (data_obj != null) {
							try {
								dropDown();

								JSONArray list = data_obj.getJSONArray("rows");
								for (int i = 0; i < list.length(); i++) {
									JSONObject object = list.getJSONObject(i);
									if (object.has("content_id")) {
										String temp = list.getString(i);
										Gson gson = new Gson();
										MessageEntry msg_entry_json = gson.fromJson(temp,
												MessageEntry.class);

										// A non-numeric content_id throws here. The catch below
										// then skips the remaining rows.
										int content_id = Integer.valueOf(object
												.getString("content_id"));

										MessageInfoEntry msg_entry = null;
										// A content_id that matches no case leaves msg_entry null,
										// and that row is dropped.
										switch (content_id) {
										case 7:
										case 19:
										case 20:
											msg_entry = new MessageInfoEntry(
													msg_entry_json);
											msg_entry
													.setShouhuObjectParse(object);
											break;
										case 10:
										case 17:
										case 18:
											msg_entry = new MessageInfoEntry(
													msg_entry_json);
											msg_entry.setVIPObjectParse(object);
											break;
										case 12:
										case 15:
										case 16:
											msg_entry = new MessageInfoEntry(
													msg_entry_json);
											msg_entry.setCarObjectParse(object);
											break;
										case 9:
											msg_entry = new MessageInfoEntry(
													msg_entry_json);
											// 系统消息直接显示即可
											break;
										}
										if (msg_entry != null) {
											mSystemMessageList.add(msg_entry);
										}
									}
								}

								clearAnimation();

								if (mSystemMessageList.size() > 0) {
									Collections.sort(mSystemMessageList,
											new TimeCompare());
									// The entry that sorts last under TimeCompare stands for the
									// whole category in the summary row.
									MessageLiveEntry messageLiveEntry = new MessageLiveEntry(
											mSystemMessageList
													.get(mSystemMessageList
															.size() - 1));
									if (data_obj.has("new_mail_count")) {
										// Counts above 99 show a resource string instead of the
										// number. For example, 150 shows the string and 42 shows
										// "42".
										if (Integer.parseInt(data_obj.getString("new_mail_count")) > 99) {
											messageLiveEntry
													.setNew_mail_count(getActivity()
															.getResources()
															.getString(
																	R.string.message_more_message));
										} else {
											messageLiveEntry
													.setNew_mail_count(data_obj
															.getString("new_mail_count"));
										}
									}
									messageLiveEntry
											.setMessage_type(TYPE_SYSTEM);
									mMessageList.add(messageLiveEntry);
									mMessageAdapter.setMessageList(mMessageList);
									mMessageAdapter.notifyDataSetChanged();

									system_message_empty = false;
									setNodataVisibility(View.GONE);

								} else {
									system_message_empty = true;
									if (activity_message_empty) {
										setNodataVisibility(View.VISIBLE);
									}
								}

								systemFlag = true;

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						systemFlag = true;

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						dropDown();
						systemFlag = true;

						// 两类消息都没有时才显示
						system_message_empty = true;
						if (activity_message_empty) {
							clearAnimation();
							setNodataVisibility(View.VISIBLE);
						}
					}
				});

		// 2000 ms timeout and one retry. With multiplier 1.0, Volley doubles the timeout, so the
		// retry waits 4000 ms.
		request.setRetryPolicy(new DefaultRetryPolicy(2000, 1, 1.0f));
		MyApplication.getInstance().getRequestQueue().add(request);
		MyApplication.getInstance().getRequestQueue().start();

	}

	private void getActivityMessageFromWeb() {
		getNetWorkErrorOrSuccess();

		activityFlag = false;

		JsonObjectRequest request = new JsonObjectRequest(
				getUrl(MESSAGE_REQUEST_ACTIVITY), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject data_obj) {
						try {
							if (data_obj != null) {

								dropDown();

								MessageEntry msg_entry_json = null;
								MessageInfoEntry msg_entry = null;
								JSONArray list = data_obj.getJSONArray("rows");
								for (int i = 0; i < list.length(); i++) {
									JSONObject object = list.getJSONObject(i);
									if (object.has("content_id")) {
										String temp = list.getString(i);
										Gson gson = new Gson();
										msg_entry_json = gson.fromJson(temp,
												MessageEntry.class);

										if (msg_entry_json != null) {
											msg_entry = new MessageInfoEntry(
													msg_entry_json);
											msg_entry
													.setActiveObjectParse(object);
											mActivityMessageList.add(msg_entry);
										}
									}
								}

								clearAnimation();

								if (mActivityMessageList.size() > 0) {
									Collections.sort(mActivityMessageList,
											new TimeCompare());
									MessageLiveEntry messageLiveEntry = new MessageLiveEntry(
											mActivityMessageList
													.get(mActivityMessageList
															.size() - 1));
									if (data_obj.has("new_mail_count")) {
										if (Integer.parseInt(data_obj.getString("new_mail_count")) > 99) {
											messageLiveEntry
													.setNew_mail_count(getActivity()
															.getResources()
															.getString(
																	R.string.message_more_message));
										} else {
											messageLiveEntry
													.setNew_mail_count(data_obj
															.getString("new_mail_count"));
										}
									}
									messageLiveEntry
											.setMessage_type(TYPE_ACTIVITY);
									mMessageList.add(messageLiveEntry);
									mMessageAdapter.setMessageList(mMessageList);
									mMessageAdapter.notifyDataSetChanged();

									activity_message_empty = false;
									setNodataVisibility(View.GONE);
								} else {
									activity_message_empty = true;
									if (system_message_empty) {
										setNodataVisibility(View.VISIBLE);
									}
								}

								activityFlag = true;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						activityFlag = true;
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						dropDown();
						activityFlag = true;

						activity_message_empty = true;
						if (system_message_empty) {
							clearAnimation();
							setNodataVisibility(View.VISIBLE);
						}
					}
				});

		request.setRetryPolicy(new DefaultRetryPolicy(2000, 1, 1.0f));
		MyApplication.getInstance().getRequestQueue().add(request);
		MyApplication.getInstance().getRequestQueue().start();

	}

	private void setNodataVisibility(int vistable) {
		if (NetworkUtils.isNetWorkAvailable(getActivity())) {
			// A GONE request before inflation does nothing. The first VISIBLE request inflates the
			// stub. After that, visibility is set through the stub. Nothing changes while the
			// network is unavailable.
			if (no_data_viewStub == null && vistable == View.VISIBLE) {
				no_data_viewStub = (ViewStub) getView().findViewById(
						R.id.no_data_stub);
				no_data_viewStub.inflate();
			} else if (no_data_viewStub != null) {
				no_data_viewStub.setVisibility(vistable);
			}
		}

	}

	private void dropDown() {
		if (mPullToRefreshListView != null) {
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	@SuppressWarnings("deprecation")
	private String getUrl(int request_type) {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer
				.append(mIndexActivity.mInterfaceHost)
				.append(String
						.format("/?c=mobile&a=get_mail&uid=%d&openid=%s&v=%d&page=%d&type=%d",
								PreferenceManager.getDefaultSharedPreferences(
										getActivity()).getInt(
										"baitu_login_user_uid", 0),
								PreferenceManager.getDefaultSharedPreferences(
										getActivity()).getString(
										"baitu_login_user_token_id", ""),
								mIndexActivity.versionCode, 1, // 直接默认拉取第一页
								request_type));
		return stringBuffer.toString();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		MessageLiveEntry messageLiveEntryList = (MessageLiveEntry) parent
				.getItemAtPosition(position);
		String type = messageLiveEntryList.getMessage_type();
		Intent intent = new Intent(getActivity(), SubMessageActivity.class);

		// The casts rely on initData creating both lists as ArrayList. A row of any other type
		// starts the activity without a list extra.
		if (type.equals(TYPE_SYSTEM)) {
			intent.putExtra("fragment_kind", TYPE_SYSTEM);
			intent.putParcelableArrayListExtra("list",
					(ArrayList<? extends Parcelable>) mSystemMessageList);
		} else if (type.equals(TYPE_ACTIVITY)) {
			intent.putExtra("fragment_kind", TYPE_ACTIVITY);
			intent.putParcelableArrayListExtra("list",
					(ArrayList<? extends Parcelable>) mActivityMessageList);
		}

		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// The clicked position is used as the request code, so onActivityResult can find the row
		// again.
		startActivityForResult(intent, position);
	}

	// 隐藏新消息提醒
	private void hideNewMessageCount(int position) {
		mMessageAdapter.changeMessageCount(position, "0");
		mMessageAdapter.notifyDataSetChanged();
	}

	private void clearAnimation() {
		// The visibility check makes this run only once, whichever response arrives first.
		if (mLoading.getVisibility() == View.VISIBLE) {
			mLoading.clearAnimation();
			mLoading.setVisibility(View.GONE);
		}
	}

	private void clearData() {
		// The adapter holds mMessageList itself, so clearing it also empties the adapter's data.
		mMessageList.clear();
		mActivityMessageList.clear();
		mSystemMessageList.clear();
		mMessageAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// PullToRefreshListView adds its own header row to the ListView, so click positions are
		// one higher than adapter indexes. For example, position 1 maps to index 0.
		hideNewMessageCount(requestCode - 1);
	}

}
