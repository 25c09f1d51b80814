/*
 * Shows a full-screen daily check-in popup whose contents come from one server request. show()
 * builds the window once, resets the day list and the button, starts requestDays() and displays
 * the window. The request callback parses the JSON, refills the shared daysArr and posts messages
 * with what codes 1 to 5. The Handler applies those messages to the window's views. The grid
 * adapter renders daysArr and also switches the button to its signed state when it draws a signed
 * day matching today's day of month. close() dismisses the window and, depending on the flag given
 * to show(), reopens the task list.
 */
package com.valrorio.baitu.usertask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.syncTask.HttpTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTaskQiandao {

	/**
	 * Created lazily on the first show() and reused afterwards; every handler case dereferences
	 * it, so messages are only handled correctly once show() has run at least once.
	 */
	private PopupWindow win;
	private GridView daysView;
	/**
	 * Each row holds a "show" label and a "status" string that getView parses as an int. show()
	 * replaces this list, and the request callback clears and refills it before asking the grid to
	 * refresh.
	 */
	private ArrayList<HashMap<String, String>> daysArr = new ArrayList<HashMap<String, String>>();
	private IndexActivity activity;

	private DaysAdapter adapter;

	/**
	 * The "d" pattern gives the day of month without a leading zero, e.g. "5" on the fifth and
	 * "23" on the twenty-third. getView compares it with a row's "show" label to find today's
	 * signed entry.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("d");

	/**
	 * Message codes shared by the request callback and handleMessage; they must stay distinct
	 * because the handler switches on them.
	 */
	private final int WHAT_SET_DATE = 1;
	private final int WHAT_SET_LOST_AND_FINISH_DAYS = 2;
	private final int WHAT_SET_AWARD = 3;
	private final int WHAT_SET_DAYS = 4;
	private final int WHAT_SET_LINE = 5;
	
	/**
	 * Set by each show() call and read by close() to decide whether the task list comes back after
	 * dismissal.
	 */
	private boolean from_tasklist = true;

	public UserTaskQiandao(IndexActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Safe to call repeatedly in the sense that view setup only happens while win is null; every
	 * call still resets the button, refetches the data and shows the window.
	 */
	public void show(boolean from_tasklist) {
		
		this.from_tasklist = from_tasklist;
		
		if (win == null) {
			View view = activity.mInflater.inflate(
					R.layout.activity_task_qiandao_win, null);

			// 创建PopupWindow对象
			win = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// Gives the popup a non-null background; on older platform versions PopupWindow needs
			// one before outside touches and the back key can dismiss it.
			win.setBackgroundDrawable(new BitmapDrawable());

			win.setOutsideTouchable(true);
			win.setFocusable(true);

			// Sizes the title row to the pixel width of the decoded title image so the header
			// matches its artwork. For example, a 600 px wide decoded bitmap makes titleLine 600
			// px wide.
			RelativeLayout titleLine = (RelativeLayout) win.getContentView()
					.findViewById(R.id.titleLine);
			FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) titleLine
					.getLayoutParams();
			Bitmap bitmap = BitmapFactory.decodeResource(
					activity.getResources(),
					R.drawable.channel_renwu_qiandao_title);
			layout.width = bitmap.getWidth();
			titleLine.setLayoutParams(layout);
			// Same sizing for the content block, using the width of the top background image.
			LinearLayout content = (LinearLayout) win.getContentView()
					.findViewById(R.id.content);
			LinearLayout.LayoutParams layout2 = (LinearLayout.LayoutParams) content
					.getLayoutParams();
			Bitmap bitmap2 = BitmapFactory.decodeResource(
					activity.getResources(),
					R.drawable.channel_renwu_qiandao_topbg);
			layout2.width = bitmap2.getWidth();
			content.setLayoutParams(layout2);

			// The adapter is created and bound only once; later data changes reach the grid
			// through notifyDataSetChanged in the WHAT_SET_DAYS case.
			adapter = new DaysAdapter();

			daysView = (GridView) win.getContentView().findViewById(R.id.days);
			daysView.setAdapter(adapter);
		}

		// getCount and getView read the outer field on every call, so the adapter follows this
		// replacement. The callback then clears and fills this same list.
		daysArr = new ArrayList<HashMap<String, String>>();

		// Restores the active background, label and click action on every showing, because getView
		// may have switched the button to its signed state during an earlier showing.
		win.getContentView().findViewById(R.id.btn)
				.setBackgroundResource(R.drawable.task_qiandao_btn_bg);
		((TextView) win.getContentView().findViewById(R.id.btn)).setText("签到领奖");
		win.getContentView().findViewById(R.id.btn)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Passes 2000000 to the finish window's requestUserTask, then closes this
						// popup, which may reopen the task list.
						activity.userTaskFinishWin
								.requestUserTask(2000000);
						close();
					}
				});

		// The request only starts here, and its results arrive later through the handler; the
		// window below is shown with whatever the views held before.
		requestDays();

		// Centered over the activity's decor view with no offset.
		win.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER,
				0, 0);

	}

	public void close() {
		// Does nothing when the window was never built, is already hidden or the activity is
		// finishing; in those cases the task list is not reopened either.
		if (win != null && win.isShowing() && !activity.isFinishing()) {
			win.dismiss();
			
			// Only a popup opened with from_tasklist true returns the user to the task list.
			if (from_tasklist) {
				activity.userTasklist.show();
			}
		}
	}

	/**
	 * An inner class, so it reads the outer daysArr field on each call instead of holding its own
	 * copy.
	 */
	class DaysAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return daysArr != null ? daysArr.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return daysArr != null ? daysArr.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Returns 0 for every row.
			return 0;
		}

		/**
		 * Caches a row's icon and text views so recycled rows skip findViewById.
		 */
		class ViewHolder {
			public ImageView icon;
			public TextView num;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// A null convertView means a fresh row is inflated and tagged with its holder;
			// otherwise the recycled row's holder is reused.
			if (convertView == null) {

				holder = new ViewHolder();

				convertView = activity.mInflater.inflate(
						R.layout.activity_task_qiandao_win_item, null);

				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.num = (TextView) convertView.findViewById(R.id.num);

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			HashMap<String, String> dayInfo = daysArr.get(position);
			
			if (dayInfo != null) {
				// A status outside 0–3 matches no case, so a recycled row keeps the icon and text
				// color of whatever row it showed before.
				switch (Integer.parseInt(dayInfo.get("status").toString())) {
					case 0:// 未签到，下次签到
					{
						holder.icon.setImageResource(R.drawable.channel_renwu_qiandao_data_next);
						holder.num.setTextColor(Color.parseColor("#dfdfdf"));
					}
						break;
					case 1:// 已经签到
					{
						// A signed day whose label equals today's day of month ("23" on the
						// twenty-third) switches the button to the signed background and label and
						// replaces its click action with one that does nothing. Because this runs
						// while rows are drawn, the button changes only after the grid renders
						// that row.
						if (dayInfo.get("show").equals(sdf.format(new Date()))) {
							win.getContentView()
									.findViewById(R.id.btn)
									.setBackgroundResource(
											R.drawable.task_qiandao_btn_bg2);
							((TextView) win.getContentView().findViewById(R.id.btn))
									.setText("已签到");
							win.getContentView().findViewById(R.id.btn)
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
										}
									});
						}

						holder.icon.setImageResource(R.drawable.channel_renwu_qiandao_data_yes);
						holder.num.setTextColor(Color.parseColor("#fcea07"));
					}
						break;
					case 2:// 今天
					{
						// Status 2 uses the today icon.
						holder.icon.setImageResource(R.drawable.channel_renwu_qiandao_data_jintian);
						holder.num.setTextColor(Color.parseColor("#fcea07"));
					}
						break;
					case 3:// 漏签
					{
						holder.icon.setImageResource(R.drawable.channel_renwu_qiandao_data_no);
						holder.num.setTextColor(Color.parseColor("#9f9f9f"));
					}
						break;
				}
			}

			// The label is written for every row whatever its status, so recycled rows never keep
			// an old day number.
			holder.num.setText(dayInfo.get("show"));

			return convertView;
		}

	}

	/**
	 * The uid and version are formatted with %d, so getUID and versionCode must yield integral
	 * values. The openid and channel are inserted as plain text.
	 */
	private void requestDays() {

		String url = String
				.format(activity.mInterfaceHost
						+ "/?c=mobile&a=get_qiandao_info&uid=%d&openid=%s&v=%d&channel=%s",
						activity.getUID(activity),
						activity.getOpenID(activity), activity.versionCode,
						activity.channelName);

		// Same request task with its progress dialog turned off.
		final HttpTask httpTask = new HttpTask(activity, url) {
			@Override
			protected boolean isShowProgressDialog() {
				return false;
			}
		};

		// execute receives two Runnables. The first parses httpTask.result and posts the messages;
		// the second does nothing.
		httpTask.execute(new Runnable[] {

				new Runnable() {
					@Override
					public void run() {
						try {
							// Malformed response text throws JSONException here; it is caught at
							// the end, so none of the messages are sent.
							JSONObject data = new JSONObject(httpTask.result);

							// An empty object sends no message at all, so the window keeps its
							// earlier contents.
							if (data != null && data.length() > 0) {
								if (data.has("date")) {
									Message msg = new Message();
									msg.obj = data.getString("date");
									msg.what = WHAT_SET_DATE;
									handler.sendMessage(msg);
								}
								// Both counters must be present; if either key is missing, no
								// counter message is sent.
								if (data.has("lost_days")
										&& data.has("finish_days")) {
									Message msg = new Message();
									msg.arg1 = data.getInt("lost_days");
									msg.arg2 = data.getInt("finish_days");
									msg.what = WHAT_SET_LOST_AND_FINISH_DAYS;
									handler.sendMessage(msg);
								}

								// Keys are built as award_<N>day_<field>. Within each tier coins
								// win over gift, and gift wins over car. Coins are stored as an
								// Integer; gift and car fields are stored as Strings. Only the
								// first entry of a gift array is read.
								HashMap<String, Object> awardInfo = new HashMap<String, Object>();
								if (data.has("award_1day")) {
									JSONObject award_1day = data
											.getJSONObject("award_1day");

									if (award_1day.has("coins")) {
										awardInfo.put("award_1day_coins",
												award_1day.getInt("coins"));
									} else if (award_1day.has("gift")) {
										// An empty gift array makes getJSONObject(0) throw. The
										// catch then skips the award, days and line messages,
										// while the date and counter messages already sent still
										// apply.
										awardInfo
												.put("award_1day_gid",
														award_1day
																.getJSONArray(
																		"gift")
																.getJSONObject(
																		0)
																.getString(
																		"gid"));
										awardInfo
												.put("award_1day_gname",
														award_1day
																.getJSONArray(
																		"gift")
																.getJSONObject(
																		0)
																.getString(
																		"name"));
										awardInfo
												.put("award_1day_gnum",
														award_1day
																.getJSONArray(
																		"gift")
																.getJSONObject(
																		0)
																.getString(
																		"num"));

									} else if (award_1day.has("car")) {
										awardInfo.put("award_1day_carid",
												award_1day.getJSONObject("car")
														.getString("id"));
										awardInfo.put("award_1day_carname",
												award_1day.getJSONObject("car")
														.getString("name"));
										awardInfo.put("award_1day_carday",
												award_1day.getJSONObject("car")
														.getString("day"));
									}
								}
								if (data.has("award_3day")) {
									JSONObject award_3day = data
											.getJSONObject("award_3day");
									if (award_3day.has("coins")) {
										awardInfo.put("award_3day_coins",
												award_3day.getInt("coins"));
									} else if (award_3day.has("gift")) {
										awardInfo
												.put("award_3day_gid",
														award_3day
																.getJSONArray(
																		"gift")
																.getJSONObject(
																		0)
																.getString(
																		"gid"));
										awardInfo
												.put("award_3day_gname",
														award_3day
																.getJSONArray(
																		"gift")
																.getJSONObject(
																		0)
																.getString(
																		"name"));
										awardInfo
												.put("award_3day_gnum",
														award_3day
																.getJSONArray(
																		"gift")
																.getJSONObject(
																		0)
																.getString(
																		"num"));
									} else if (award_3day.has("car")) {
										awardInfo.put("award_3day_carid",
												award_3day.getJSONObject("car")
														.getString("id"));
										awardInfo.put("award_3day_carname",
												award_3day.getJSONObject("car")
														.getString("name"));
										awardInfo.put("award_3day_carday",
												award_3day.getJSONObject("car")
														.getString("day"));
									}
								}
								if (data.has("award_7day")) {
									JSONObject award_7day = data
											.getJSONObject("award_7day");
									if (award_7day.has("coins")) {
										awardInfo.put("award_7day_coins",
												award_7day.getInt("coins"));
									} else if (award_7day.has("gift")) {
										awardInfo
												.put("award_7day_gid",
														award_7day
																.getJSONArray(
																		"gift")
																.getJSONObject(
																		0)
																.getString(
																		"gid"));
										awardInfo
												.put("award_7day_gname",
														award_7day
																.getJSONArray(
																		"gift")
																.getJSONObject(
																		0)
																.getString(
																		"name"));
										awardInfo
												.put("award_7day_gnum",
														award_7day
																.getJSONArray(
																		"gift")
																.getJSONObject(
																		0)
																.getString(
																		"num"));
									} else if (award_7day.has("car")) {
										awardInfo.put("award_7day_carid",
												award_7day.getJSONObject("car")
														.getString("id"));
										awardInfo.put("award_7day_carname",
												award_7day.getJSONObject("car")
														.getString("name"));
										awardInfo.put("award_7day_carday",
												award_7day.getJSONObject("car")
														.getString("day"));
									}
								}
								if (data.has("award_15day")) {
									JSONObject award_15day = data
											.getJSONObject("award_15day");
									if (award_15day.has("coins")) {
										awardInfo.put("award_15day_coins",
												award_15day.getInt("coins"));
									} else if (award_15day.has("gift")) {
										awardInfo
												.put("award_15day_gid",
														award_15day
																.getJSONArray(
																		"gift")
																.getJSONObject(
																		0)
																.getString(
																		"gid"));
										awardInfo
												.put("award_15day_gname",
														award_15day
																.getJSONArray(
																		"gift")
																.getJSONObject(
																		0)
																.getString(
																		"name"));
										awardInfo
												.put("award_15day_gnum",
														award_15day
																.getJSONArray(
																		"gift")
																.getJSONObject(
																		0)
																.getString(
																		"num"));
									} else if (award_15day.has("car")) {
										awardInfo.put("award_15day_carid",
												award_15day.getJSONObject("car")
														.getString("id"));
										awardInfo.put("award_15day_carname",
												award_15day.getJSONObject("car")
														.getString("name"));
										awardInfo.put("award_15day_carday",
												award_15day.getJSONObject("car")
														.getString("day"));
									}
								}
								if (data.has("award_30day")) {
									JSONObject award_30day = data
											.getJSONObject("award_30day");
									if (award_30day.has("coins")) {
										awardInfo.put("award_30day_coins",
												award_30day.getInt("coins"));
									} else if (award_30day.has("gift")) {
										awardInfo
												.put("award_30day_gid",
														award_30day
																.getJSONArray(
																		"gift")
																.getJSONObject(
																		0)
																.getString(
																		"gid"));
										awardInfo
												.put("award_30day_gname",
														award_30day
																.getJSONArray(
																		"gift")
																.getJSONObject(
																		0)
																.getString(
																		"name"));
										awardInfo
												.put("award_30day_gnum",
														award_30day
																.getJSONArray(
																		"gift")
																.getJSONObject(
																		0)
																.getString(
																		"num"));
									} else if (award_30day.has("car")) {
										awardInfo.put("award_30day_carid",
												award_30day.getJSONObject("car")
														.getString("id"));
										awardInfo.put("award_30day_carname",
												award_30day.getJSONObject("car")
														.getString("name"));
										awardInfo.put("award_30day_carday",
												award_30day.getJSONObject("car")
														.getString("day"));
									}
								}

								// Sent even when no award key exists; the handler then finds no
								// keys and leaves every award slot as it was.
								Message msg = new Message();
								msg.obj = awardInfo;
								msg.what = WHAT_SET_AWARD;
								handler.sendMessage(msg);

								if (data.has("days")) {
									// The list is cleared before parsing, so a response containing
									// "days" replaces the grid's rows entirely.
									daysArr.clear();
									JSONArray days = data.getJSONArray("days");
									// An empty days array leaves the list cleared but sends no
									// WHAT_SET_DAYS, so the grid is not told to refresh.
									if (days != null && days.length() > 0) {
										for (int i = 0; i < days.length(); i++) {
											HashMap<String, String> dayInfo = new HashMap<String, String>();
											dayInfo.put("show", days
													.getJSONObject(i)
													.getString("show"));
											dayInfo.put("status", days
													.getJSONObject(i)
													.getString("status"));
											daysArr.add(dayInfo);
										}

										Message msg2 = new Message();
										// The WHAT_SET_DAYS handler reads neither arg; a missing
										// key gives 0.
										msg2.arg1 = data.optInt("lost_days");
										msg2.arg2 = data.optInt("finish_days");
										msg2.what = WHAT_SET_DAYS;
										handler.sendMessage(msg2);
									}
								}
								
								// All four lines start false and only a value whose string form
								// equals "true" sets one; a missing key or any other value keeps
								// false. The map always carries all four keys, which the handler
								// relies on when unboxing.
								HashMap<String, Boolean> linesInfo = new HashMap<String, Boolean>();
								linesInfo.put("3", false);
								linesInfo.put("7", false);
								linesInfo.put("15", false);
								linesInfo.put("30", false);
								
								if (data.has("is_award_3day") && data.getString("is_award_3day").equals("true")) {
									linesInfo.put("3", true);
								}
								if (data.has("is_award_7day") && data.getString("is_award_7day").equals("true")) {
									linesInfo.put("7", true);
								}
								if (data.has("is_award_15day") && data.getString("is_award_15day").equals("true")) {
									linesInfo.put("15", true);
								}
								if (data.has("is_award_30day") && data.getString("is_award_30day").equals("true")) {
									linesInfo.put("30", true);
								}
								Message msg3 = new Message();
								msg3.obj = linesInfo;
								msg3.what = WHAT_SET_LINE;
								handler.sendMessage(msg3);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Runnable() {
					@Override
					public void run() {
					}
				} });

	}
	
	/**
	 * Built with no Looper argument, so it runs on the thread that constructs this object; the
	 * view updates in it expect that thread to be the UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_SET_DATE: {
				// 日期
				TextView date = (TextView) win.getContentView().findViewById(
						R.id.date);
				// The server's date text is shown exactly as received.
				date.setText(msg.obj.toString());
			}
				break;
			// arg1 carries the missed-day count and arg2 the completed count. With arg1 = 2 and
			// arg2 = 5, finish_days shows "5", lost_days shows "2", and txt2 and txt3 are set for
			// the missed-day wording. With arg1 = 0, lost_days and txt3 are hidden and txt2 gets
			// the short suffix.
			case WHAT_SET_LOST_AND_FINISH_DAYS: {
				TextView finish_days = (TextView) win.getContentView()
						.findViewById(R.id.finish_days);
				finish_days.setText(String.valueOf(msg.arg2));
				
				if (msg.arg1 > 0) {
					((TextView) win.getContentView()
							.findViewById(R.id.lost_days)).setText(String
							.valueOf(msg.arg1));
					win.getContentView().findViewById(R.id.lost_days)
							.setVisibility(View.VISIBLE);
					((TextView) win.getContentView().findViewById(R.id.txt2))
							.setText("次，漏签");
					win.getContentView().findViewById(R.id.txt3)
							.setVisibility(View.VISIBLE);
				} else {
					win.getContentView().findViewById(R.id.lost_days)
							.setVisibility(View.GONE);
					((TextView) win.getContentView().findViewById(R.id.txt2))
							.setText("次");
					win.getContentView().findViewById(R.id.txt3)
							.setVisibility(View.GONE);
				}
			}
				break;

			// Each of the five tier slots is filled on its own, in the same coins, gift, car order
			// as the parsing. Coins use the local drawable, the fixed name and "X" plus the
			// amount, e.g. 50 shows "X50". Gifts load an image by gid and show "X" plus the count.
			// Cars load an image by id and show the day count followed by the day suffix. A tier
			// without keys keeps its previous contents.
			case WHAT_SET_AWARD: {
				HashMap<String, Object> awardInfo = (HashMap<String, Object>) msg.obj;

				// 奖励信息
				if (awardInfo.get("award_1day_coins") != null) {// 1天连续签到奖励-金币
					// 图标
					((ImageView) win.getContentView().findViewById(
							R.id.img_day1))
							.setImageResource(R.drawable.live_jinbi);
					// 名字
					((TextView) win.getContentView()
							.findViewById(R.id.name_day1)).setText("贝壳");
					// 数量
					((TextView) win.getContentView().findViewById(
							R.id.num_day1)).setText("X"
							+ awardInfo.get("award_1day_coins").toString());
				} else if (awardInfo.get("award_1day_gid") != null) {// 1天连续签到奖励-礼物
					// 图标
					activity.mImageLoader
							.DisplayImage(
									String.format(
											"http://203.0.113.10/muploads/gift/mobile1gift%s.png",
											awardInfo.get("award_1day_gid")
													.toString()),
									(ImageView) win.getContentView()
											.findViewById(R.id.img_day1), null,
									false);
					// 名字
					((TextView) win.getContentView()
							.findViewById(R.id.name_day1)).setText(awardInfo
							.get("award_1day_gname").toString());
					// 数量
					((TextView) win.getContentView().findViewById(
							R.id.num_day1)).setText("X"
							+ awardInfo.get("award_1day_gnum").toString());
				} else if (awardInfo.get("award_1day_carid") != null) {// 1天连续签到奖励-座驾
					// 图标
					activity.mImageLoader
							.DisplayImage(
									String.format(
											"http://203.0.113.10/img/cars/car_%s.png",
											awardInfo.get("award_1day_carid")
													.toString()),
									(ImageView) win.getContentView()
											.findViewById(R.id.img_day1), null,
									false);
					// 名字
					((TextView) win.getContentView()
							.findViewById(R.id.name_day1)).setText(awardInfo
							.get("award_1day_carname").toString());
					// 数量
					((TextView) win.getContentView().findViewById(
									R.id.num_day1)).setText(awardInfo
							.get("award_1day_carday").toString() + "天");
				}
				// The 3-day slot follows the same rules with the award_3day_ keys and the *_day3
				// views.
				if (awardInfo.get("award_3day_coins") != null) {// 3天连续签到奖励-金币
					// 图标
					((ImageView) win.getContentView().findViewById(
							R.id.img_day3))
							.setImageResource(R.drawable.live_jinbi);
					// 名字
					((TextView) win.getContentView()
							.findViewById(R.id.name_day3)).setText("贝壳");
					// 数量
					((TextView) win.getContentView().findViewById(
							R.id.num_day3)).setText("X"
							+ awardInfo.get("award_3day_coins").toString());
				} else if (awardInfo.get("award_3day_gid") != null) {// 3天连续签到奖励-礼物
					Log.e("",
							String.format(
									"http://203.0.113.10/muploads/gift/mobile1gift%s.png",
									awardInfo.get("award_3day_gid").toString()));
					// 图标
					activity.mImageLoader
							.DisplayImage(
									String.format(
											"http://203.0.113.10/muploads/gift/mobile1gift%s.png",
											awardInfo.get("award_3day_gid")
													.toString()),
									(ImageView) win.getContentView()
											.findViewById(R.id.img_day3), null,
									false);
					// 名字
					((TextView) win.getContentView()
							.findViewById(R.id.name_day3)).setText(awardInfo
							.get("award_3day_gname").toString());
					// 数量
					((TextView) win.getContentView().findViewById(
							R.id.num_day3)).setText("X"
							+ awardInfo.get("award_3day_gnum").toString());
				} else if (awardInfo.get("award_3day_carid") != null) {// 3天连续签到奖励-座驾
					// 图标
					activity.mImageLoader
							.DisplayImage(
									String.format(
											"http://203.0.113.10/img/cars/car_%s.png",
											awardInfo.get("award_3day_carid")
													.toString()),
									(ImageView) win.getContentView()
											.findViewById(R.id.img_day3), null,
									false);
					// 名字
					((TextView) win.getContentView()
							.findViewById(R.id.name_day3)).setText(awardInfo
							.get("award_3day_carname").toString());
					// 数量
					((TextView) win.getContentView().findViewById(
									R.id.num_day3)).setText(awardInfo
							.get("award_3day_carday").toString() + "天");
				}
				// The 7-day slot follows the same rules with the award_7day_ keys and the *_day7
				// views.
				if (awardInfo.get("award_7day_coins") != null) {// 7天连续签到奖励-金币
					// 图标
					((ImageView) win.getContentView().findViewById(
							R.id.img_day7))
							.setImageResource(R.drawable.live_jinbi);
					// 名字
					((TextView) win.getContentView()
							.findViewById(R.id.name_day7)).setText("贝壳");
					// 数量
					((TextView) win.getContentView()
							.findViewById(R.id.num_day7)).setText("X"
							+ awardInfo.get("award_7day_coins").toString());
				} else if (awardInfo.get("award_7day_gid") != null) {// 7天连续签到奖励-礼物
					// 图标
					activity.mImageLoader
							.DisplayImage(
									String.format(
											"http://203.0.113.10/muploads/gift/mobile1gift%s.png",
											awardInfo.get("award_7day_gid")
													.toString()),
									(ImageView) win.getContentView()
											.findViewById(R.id.img_day7), null,
									false);
					// 名字
					((TextView) win.getContentView()
							.findViewById(R.id.name_day7)).setText(awardInfo
							.get("award_7day_gname").toString());
					// 数量
					((TextView) win.getContentView().findViewById(
							R.id.num_day7)).setText("X"
							+ awardInfo.get("award_7day_gnum").toString());
				} else if (awardInfo.get("award_7day_carid") != null) {// 7天连续签到奖励-座驾
					// 图标
					activity.mImageLoader
							.DisplayImage(
									String.format(
											"http://203.0.113.10/img/cars/car_%s.png",
											awardInfo.get("award_7day_carid")
													.toString()),
									(ImageView) win.getContentView()
											.findViewById(R.id.img_day7), null,
									false);
					// 名字
					((TextView) win.getContentView()
							.findViewById(R.id.name_day7)).setText(awardInfo
							.get("award_7day_carname").toString());
					// 数量
					((TextView) win.getContentView().findViewById(
							R.id.num_day7)).setText(awardInfo
							.get("award_7day_carday").toString() + "天");
				}
				// The 15-day slot follows the same rules with the award_15day_ keys and the
				// *_day15 views.
				if (awardInfo.get("award_15day_coins") != null) {// 15天连续签到奖励-金币
					// 图标
					((ImageView) win.getContentView().findViewById(
							R.id.img_day15)).setImageResource(R.drawable.live_jinbi);
					// 名字
					((TextView) win.getContentView()
							.findViewById(R.id.name_day15)).setText("贝壳");
					// 数量
					((TextView) win.getContentView()
							.findViewById(R.id.num_day15)).setText("X"
							+ awardInfo.get("award_15day_coins").toString());
				} else if (awardInfo.get("award_15day_gid") != null) {// 15天连续签到奖励-礼物
					// 图标
					activity.mImageLoader
							.DisplayImage(
									String.format(
											"http://203.0.113.10/muploads/gift/mobile1gift%s.png",
											awardInfo.get("award_15day_gid")
													.toString()),
									(ImageView) win.getContentView()
											.findViewById(R.id.img_day15), null,
									false);
					// 名字
					((TextView) win.getContentView()
							.findViewById(R.id.name_day15)).setText(awardInfo
							.get("award_15day_gname").toString());
					// 数量
					((TextView) win.getContentView().findViewById(
							R.id.num_day15)).setText("X"
							+ awardInfo.get("award_15day_gnum").toString());
				} else if (awardInfo.get("award_15day_carid") != null) {// 15天连续签到奖励-座驾
					// 图标
					activity.mImageLoader
							.DisplayImage(
									String.format(
											"http://203.0.113.10/img/cars/car_%s.png",
											awardInfo.get("award_15day_carid")
													.toString()),
									(ImageView) win.getContentView()
											.findViewById(R.id.img_day15), null,
									false);
					// 名字
					((TextView) win.getContentView()
							.findViewById(R.id.name_day15)).setText(awardInfo
							.get("award_15day_carname").toString());
					// 数量
					((TextView) win.getContentView().findViewById(
							R.id.num_day15)).setText(awardInfo
							.get("award_15day_carday").toString() + "天");
				}
				// The 30-day slot follows the same rules with the award_30day_ keys and the
				// *_day30 views.
				if (awardInfo.get("award_30day_coins") != null) {// 30天连续签到奖励-金币
					// 图标
					((ImageView) win.getContentView().findViewById(
							R.id.img_day30))
							.setImageResource(R.drawable.live_jinbi);
					// 名字
					((TextView) win.getContentView()
							.findViewById(R.id.name_day30)).setText("贝壳");
					// 数量
					((TextView) win.getContentView()
							.findViewById(R.id.num_day30)).setText("X"
							+ awardInfo.get("award_30day_coins").toString());
				} else if (awardInfo.get("award_30day_gid") != null) {// 30天连续签到奖励-礼物
					// 图标
					activity.mImageLoader
							.DisplayImage(
									String.format(
											"http://203.0.113.10/muploads/gift/mobile1gift%s.png",
											awardInfo.get("award_30day_gid")
													.toString()),
									(ImageView) win.getContentView()
											.findViewById(R.id.img_day30), null,
									false);
					// 名字
					((TextView) win.getContentView()
							.findViewById(R.id.name_day30)).setText(awardInfo
							.get("award_30day_gname").toString());
					// 数量
					((TextView) win.getContentView().findViewById(
							R.id.num_day30)).setText("X"
							+ awardInfo.get("award_30day_gnum").toString());
				} else if (awardInfo.get("award_30day_carid") != null) {// 30天连续签到奖励-座驾
					// 图标
					activity.mImageLoader
							.DisplayImage(
									String.format(
											"http://203.0.113.10/img/cars/car_%s.png",
											awardInfo.get("award_30day_carid")
													.toString()),
									(ImageView) win.getContentView()
											.findViewById(R.id.img_day30), null,
									false);
					// 名字
					((TextView) win.getContentView()
							.findViewById(R.id.name_day30)).setText(awardInfo
							.get("award_30day_carname").toString());
					// 数量
					((TextView) win.getContentView().findViewById(
							R.id.num_day30)).setText(awardInfo
							.get("award_30day_carday").toString() + "天");
				}
			}
				break;

			case WHAT_SET_DAYS: {
				// Makes the grid call getView again for the refilled list; this is also the point
				// where the button can switch to its signed state.
				adapter.notifyDataSetChanged();
			}
				break;
				
			case WHAT_SET_LINE: {
				HashMap<String, Boolean> linesInfo = (HashMap<String, Boolean>) msg.obj;
				if (linesInfo != null) {
					// get returns a Boolean that is unboxed, which works because the callback
					// always puts all four keys. A reached milestone line gets the first color;
					// any other line gets the second.
					if (linesInfo.get("3")) {
						win.getContentView().findViewById(R.id.line3).setBackgroundColor(Color.parseColor("#f99780"));
					} else {
						win.getContentView().findViewById(R.id.line3).setBackgroundColor(Color.parseColor("#e9e9e9"));
					}
					if (linesInfo.get("7")) {
						win.getContentView().findViewById(R.id.line7).setBackgroundColor(Color.parseColor("#f99780"));
					} else {
						win.getContentView().findViewById(R.id.line7).setBackgroundColor(Color.parseColor("#e9e9e9"));
					}
					if (linesInfo.get("15")) {
						win.getContentView().findViewById(R.id.line15).setBackgroundColor(Color.parseColor("#f99780"));
					} else {
						win.getContentView().findViewById(R.id.line15).setBackgroundColor(Color.parseColor("#e9e9e9"));
					}
					if (linesInfo.get("30")) {
						win.getContentView().findViewById(R.id.line30).setBackgroundColor(Color.parseColor("#f99780"));
					} else {
						win.getContentView().findViewById(R.id.line30).setBackgroundColor(Color.parseColor("#e9e9e9"));
					}
				}
			}
				break;
			}
		}
	};
}
