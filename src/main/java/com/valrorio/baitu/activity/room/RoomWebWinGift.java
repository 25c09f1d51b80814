/*
 * Runs the in-room gift panel. It downloads gift categories and the user's own package from the
 * server, shows them as a row of category tabs above a swipeable pager of grid pages with eight
 * gifts each, and tracks the chosen gift, recipient and count. It also posts the send, buy and
 * egg-break requests. Network callbacks only change mGiftCategoryList and then post a message to
 * MyHandler, whose handleMessage rebuilds the tabs and pages. So requestGiftList has to finish a
 * full load before tab clicks, page swipes or package updates have anything to index. The locally
 * built package category is keyed to sort last, and mViews holds pages category by category.
 */
package com.valrorio.baitu.activity.room;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.BaseActivity;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.RoomFragment;
import com.valrorio.baitu.customview.BadgeView;
import com.valrorio.baitu.customview.CircleImageView;
import com.valrorio.baitu.customview.SlideShowViewNormal;
import com.valrorio.baitu.syncTask.HttpTask;
import com.valrorio.baitu.utils.DialogUtils;
import com.valrorio.baitu.utils.OtherUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tab clicks, page swipes, grid taps, the adapter's getView and the request methods all share the
 * selection state held here. They read and write gift_send_gid, gift_send_is_package and
 * gift_send_is_goldegg directly, so whichever of them ran last decides what the next send or buy
 * request posts.
 */
public class RoomWebWinGift {
    private RoomFragment roomFragment;
    /**
     * view is the gift layer inside the room layout. viewTarget and viewNum are the contents of
     * the recipient and count popups; they are inflated once in the constructor and reused every
     * time a popup is opened.
     */
    private View view, viewTarget, viewNum;
    private View gift_linear, go_to_recharge;
    private LinearLayout dot_linear;
    private SlideShowViewNormal slide_gift_view;
    private LinearLayout room_gift_category_linear;
    /**
     * Pager pages in display order. Every category contributes one or more consecutive pages, and
     * the package category's pages come last.
     */
    private ArrayList<View> mViews = new ArrayList<View>();
    /**
     * Maps a category's position (its valueAt index, not its server id) to the index of its first
     * page in mViews. Tab clicks use it to jump, and the rebuild of the package pages uses it to
     * find where to cut.
     */
    private SparseArray<Integer> gift_index_pageNum = new SparseArray<Integer>();
    /**
     * Position of the selected tab. It is used with valueAt, so it must stay below
     * mGiftCategoryList.size().
     */
    private int mCategoryIndex = 0;
    /**
     * Compared as a string with each gift map's "gid" value, both to highlight the selected item
     * and to choose the request in sendGift.
     */
    private String gift_send_gid = "0";// 0为表示没选中礼物,101，,103,礼物的id
    /**
     * Sent as is_package. It comes from the selected entry's "is_package" field, which is "1" for
     * package entries and "0" for catalog gifts.
     */
    private int gift_send_is_package = 0;
    //是否是金蛋
    private int gift_send_is_goldegg = 0;
    /**
     * Set by setToUserinfo or by a pick in the recipient popup, and sent as to_user_id.
     */
    public int gift_send_to_uid = 0;// 送礼物给谁
    /**
     * Created in the constructor and shared with the HTTP callbacks, which only post WHAT_* codes
     * to it; all view rebuilding happens in handleMessage.
     */
    public Handler handler;
    /**
     * Recipients in popup order. GiftTargetAdapter reads this list directly, so changes show up
     * the next time the popup refreshes.
     */
    public ArrayList<TargetUserInfo> targetArr = new ArrayList<TargetUserInfo>();
    private GiftTargetAdapter giftTargetAdapter = new GiftTargetAdapter();
    /**
     * Keyed by category id. SparseArray keeps keys sorted, so valueAt walks categories in
     * ascending id order whatever order the server sent them in. requestGiftList replaces the
     * whole object on every load.
     */
    public SparseArray<GiftCategory> mGiftCategoryList = new SparseArray<GiftCategory>();
    /**
     * Each popup is created on first use and then kept for reuse.
     */
    private PopupWindow winTarget, winNum, caidanWin, caidanAwardWin;
    private RelativeLayout giftTargetRelativeLayout, giftNumRelativeLayout;
    private LinearLayout giftNum1, giftNum99, giftNum520, giftNum1314, giftNum3344, giftNum9999, back;
    TextView roomGiftShowNick, roomGiftShowNum;
    /**
     * Created on the last tab when the tabs are built, so it stays null until the first full gift
     * list load has been handled.
     */
    public BadgeView pack_badge;
    private TextView give_gift_buylibao_linear, give_btn_txt, userCoins;
    private EditText giftLibaoNum;

    /**
     * Binds to the gift_layer view inside the room fragment's view and wires every button. The
     * room view must already be inflated when this runs, because each findViewById here depends on
     * it.
     */
    public RoomWebWinGift(RoomFragment act) {
        roomFragment = act;
        view = roomFragment.getRoomView().findViewById(R.id.gift_layer);
        // A clickable layer consumes touches, so taps on empty parts of the panel do not fall
        // through to the room view underneath.
        view.setClickable(true);
        viewTarget = roomFragment.getActivity().getLayoutInflater().inflate(R.layout.activity_room_gift_target, null);
        viewNum = roomFragment.getActivity().getLayoutInflater().inflate(R.layout.activity_room_gift_num, null);
        gift_linear = view.findViewById(R.id.room_gift_linear);
        dot_linear = (LinearLayout) gift_linear.findViewById(R.id.gift_dot_linear);
        slide_gift_view = (SlideShowViewNormal) gift_linear.findViewById(R.id.viewPager_gift);
        // Called when the pager settles on a page. It syncs the tab highlight, the bottom bar mode
        // and the gift selection to the category that owns that page.
        slide_gift_view.SetPageSelectedCallback(new SlideShowViewNormal.IPageSeletedCallback() {

            @Override
            public void onSelected(int index) {

                // Every page view is tagged with its category position in addGift, so the tag
                // turns a page index into a tab index. Example: with categories of 2, 1 and 3
                // pages, page 3 carries tag 2.
                int cur_index = (Integer) slide_gift_view.getView(index).getTag();
                mCategoryIndex = cur_index;
                for (int i = 0; i < room_gift_category_linear.getChildCount(); i++) {
                    if (i == cur_index) {
                        ((TextView) room_gift_category_linear.getChildAt(i).findViewById(R.id.name)).setTextColor(Color.parseColor("#ffa60b"));
                        room_gift_category_linear.getChildAt(i).findViewById(R.id.line).setVisibility(View.VISIBLE);
                        // The size check keeps valueAt within bounds when the category list holds
                        // fewer entries than the tab row.
                        if (mGiftCategoryList.size() > cur_index) {
                            // A category whose id is 1000 switches the bottom bar into buy mode;
                            // every other category keeps the send controls.
                            showBuyLiBaoLinear(mGiftCategoryList.valueAt(mCategoryIndex).id == 1000);
                        }
                    } else {
                        ((TextView) room_gift_category_linear.getChildAt(i).findViewById(R.id.name)).setTextColor(Color.parseColor("#444444"));
                        room_gift_category_linear.getChildAt(i).findViewById(R.id.line).setVisibility(View.GONE);
                    }
                }

                // A blank page built for an empty category has a grid but no adapter, so the null
                // check skips the selection logic for it.
                GridView gfitlist = (GridView) slide_gift_view.getView(slide_gift_view.getCurIndex()).findViewById(R.id.giftListGridView);
                if (null != gfitlist && null != gfitlist.getAdapter()) {
                    boolean selected = false;
                    // If the selected gift is on this page, the selection is kept and only the
                    // highlight is redrawn.
                    for (int j = 0; j < gfitlist.getAdapter().getCount(); j++) {
                        if (((HashMap<String, String>) gfitlist.getAdapter().getItem(j)).get("gid").equals(gift_send_gid)) {
                            selected = true;
                            break;
                        }
                    }
                    // Otherwise the first gift on the page becomes the selection, along with its
                    // giftbag_type.
                    if (!selected && gfitlist.getAdapter().getCount() > 0) {
                        HashMap<String, String> gift = (HashMap<String, String>) gfitlist.getAdapter().getItem(0);
                        gift_send_gid = gift.get("gid");
                        gift_send_is_goldegg = Integer.parseInt(gift.get("giftbag_type"));
                        // On the package tab's first page, items 0 and 1 are the VIP and guard
                        // pack entries added at load, and tapping them only opens windows. So the
                        // selection moves to item 2, the first owned gift. getItem returns null
                        // past the end, which clears the selection to "0". Example: a package
                        // holding only the two packs gives gid "0". getView later overwrites
                        // gift_send_is_package from the highlighted item's own field.
                        if (mCategoryIndex == (room_gift_category_linear.getChildCount() - 1)
                                && gift_send_gid.contains("libao")) {
                            HashMap<String, String> gift1 = (HashMap<String, String>) gfitlist.getAdapter().getItem(2);
                            if (gift1 != null) {
                                gift_send_gid = gift1.get("gid");
                                gift_send_is_goldegg = Integer.parseInt(gift1.get("giftbag_type"));
                            } else {
                                gift_send_gid = "0";
                                gift_send_is_goldegg = 0;
                            }
                            gift_send_is_package = 1;
                        } else {
                            gift_send_is_package = 0;
                        }
                    }
                    ((GiftAdapter) gfitlist.getAdapter()).notifyDataSetChanged();
                }
            }
        });

        // The tab row. onSelected and catClick both expect its child order to match the valueAt
        // order of mGiftCategoryList.
        room_gift_category_linear = (LinearLayout) view.findViewById(R.id.room_gift_category_linear);
        giftTargetRelativeLayout = (RelativeLayout) view.findViewById(R.id.giftTargetRelativeLayout);
        giftNumRelativeLayout = (RelativeLayout) view.findViewById(R.id.giftNumRelativeLayout);
        roomGiftShowNick = (TextView) view.findViewById(R.id.roomGiftShowNick);
        roomGiftShowNum = (TextView) view.findViewById(R.id.roomGiftShowNum);
        give_gift_buylibao_linear = (TextView) view.findViewById(R.id.give_gift_buylibao_linear);
        give_btn_txt = (TextView) view.findViewById(R.id.give_btn_txt);
        userCoins = (TextView) view.findViewById(R.id.userCoins);
        giftLibaoNum = (EditText) view.findViewById(R.id.giftLibaoNum);
        go_to_recharge = view.findViewById(R.id.textView_recharge);
        back = (LinearLayout) view.findViewById(R.id.back);
        // Recharge is handed to the room object's more-menu component.
        go_to_recharge.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                roomFragment.getRoomObject().room_more.showRechargeWindow();
            }
        });
        // Back only hides the panel; the selected gift, recipient and count are kept for the next
        // show().
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                view.setVisibility(View.GONE);
            }
        });
        // The recipient and count controls each open a lazily created popup anchored above the
        // panel's bottom bar.
        giftTargetRelativeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                showTarget();
            }
        });
        giftNumRelativeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                showNum();
            }
        });
        // The send button and the buy button (179) are shown one at a time by showBuyLiBaoLinear,
        // depending on the category.
        give_btn_txt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                sendGift();
            }
        });
        give_gift_buylibao_linear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                buyLibao();
            }
        });
        // Handler() binds to the Looper of the thread running this constructor, so messages posted
        // from request callbacks are handled on that thread. The constructor must therefore run on
        // a thread that has a Looper, such as the main thread.
        handler = new MyHandler();
    }

    /**
     * True only when the gift layer itself is VISIBLE, not when it is INVISIBLE or GONE.
     */
    public boolean isVisible() {
        return view.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        view.setVisibility(View.GONE);

    }

    /**
     * Shows the panel. On the first open after install it also shows the package badge, but only
     * if the tabs (and so pack_badge) already exist.
     */
    public void show() {
        view.setVisibility(View.VISIBLE);
        // The preference defaults to true, so the badge appears the first time. The flag is then
        // written as false, so later opens skip this branch.
        if (pack_badge != null && PreferenceManager.getDefaultSharedPreferences(roomFragment.getActivity()).getBoolean("_tab_first_show_gift", true)) {
            pack_badge.setVisibility(View.VISIBLE);
            // commit writes synchronously, so the flag is stored before show() returns.
            PreferenceManager.getDefaultSharedPreferences(roomFragment.getActivity()).edit().putBoolean("_tab_first_show_gift", false).commit();
        }
    }

    /**
     * Makes the given user the send target, adds or moves them in the recipient list, and shows
     * their nickname on the target control.
     */
    public void setToUserinfo(String user_id, String nickname) {
        // Integer.parseInt throws NumberFormatException for a non-numeric id, and nothing below
        // runs then.
        int uid = Integer.parseInt(user_id);
        if (uid > 0) {
            boolean exists = false;
            int i = 0;
            // After the loop, i is the index of the match, or targetArr.size() when there is none.
            for (i = 0; i < targetArr.size(); i++) {
                TargetUserInfo info = targetArr.get(i);
                if (info.userid == uid) {
                    exists = true;
                    break;
                }
            }
            // A match at position 0 stays where it is. A match anywhere else is removed and then
            // appended at the end, and a new user is appended. Example: with [A, B, C], choosing B
            // gives [A, C, B], while choosing A leaves the list unchanged.
            if (exists && i > 0)// 删除，再重新添加
            {
                targetArr.remove(i);
            }
            // 添加
            if ((exists && i > 0) || !exists) {
                TargetUserInfo user = new TargetUserInfo();
                user.userid = uid;
                user.nick_name = nickname;
                targetArr.add(user);
            }
        }
        // An id of zero or less is still made the target and shown, but it is never added to the
        // recipient list.
        roomGiftShowNick.setText(nickname);
        gift_send_to_uid = uid;
    }

    /**
     * Fetches categories, catalog gifts and the user's package, then posts either a full rebuild
     * or, when just_refresh_package is true, a rebuild of only the package pages. It does nothing
     * if the fragment is detached from its activity.
     */
    public void requestGiftList(boolean just_refresh_package) {
        if (roomFragment.getActivity() != null) {

            final BaseActivity activity = (BaseActivity) roomFragment.getActivity();
            // The room id, uid, openid, version code and channel go into the query string; the uid
            // is also repeated as a parameter.
            String url = String.format(activity.mInterfaceHost + "/?c=mobile&a=get_gift_list&rid=%d&uid=%d&openid=%s&v=%d&channel=%s",
                    roomFragment.getRoomObject().m_rid, activity.getUID(activity), activity.getOpenID(activity), activity.versionCode,
                    activity.channelName);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("uid", activity.getUID(activity));

            // The progress dialog is disabled, so the load runs without blocking the room UI.
            final HttpTask httpTask = new HttpTask(activity, url, params) {

                @Override
                protected boolean isShowProgressDialog() {
                    return false;
                }
            };

            // The first runnable parses httpTask.result. The second runnable, which other requests
            // in this class use for a failure toast, is empty here, so a failed load leaves the
            // panel unchanged.
            httpTask.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The list is replaced before parsing. If parsing throws partway, no
                        // message is posted, the tabs already on screen stay, and this field keeps
                        // whatever had been parsed so far.
                        mGiftCategoryList = new SparseArray<GiftCategory>();
                        JSONObject giftInfo = new JSONObject(httpTask.result);
                        if (null != giftInfo && giftInfo.length() != 0) {
                            // 礼物分类
                            JSONArray gift_category_list = giftInfo.getJSONArray("type");
                            if (null != gift_category_list && gift_category_list.length() != 0) {
                                int i;
                                for (i = 0; i < gift_category_list.length(); i++) {
                                    GiftCategory gift_category = new GiftCategory();
                                    // Categories are keyed by their "gifttype". Because
                                    // SparseArray sorts by key, tab order follows ascending id
                                    // order, not the order of the server's "type" array.
                                    gift_category.id = gift_category_list.getJSONObject(i).getInt("gifttype");
                                    gift_category.name = gift_category_list.getJSONObject(i).getString("typename");
                                    mGiftCategoryList.append(gift_category.id, gift_category);
                                }
                                JSONObject gift_list = giftInfo.getJSONObject("gifts");
                                if (null != gift_list && gift_list.length() != 0) {
                                    // Gifts sit under "gifts", keyed by the category id as a
                                    // string. A missing key yields an empty array and so a
                                    // category with no gifts, which addGift turns into one blank
                                    // page.
                                    for (i = 0; i < mGiftCategoryList.size(); i++) {
                                        int id = mGiftCategoryList.valueAt(i).id;
                                        JSONArray one_gift_list = new JSONArray();
                                        if (gift_list.has(String.valueOf(id))) {
                                            one_gift_list = gift_list.getJSONArray(String.valueOf(id));
                                        }
                                        if (null != gift_category_list && gift_category_list.length() != 0) {
                                            for (int j = 0; j < one_gift_list.length(); j++) {
                                                HashMap<String, String> gift_obj = new HashMap<String, String>();
                                                gift_obj.put("gid", one_gift_list.getJSONObject(j).getString("gid"));
                                                gift_obj.put("giftname", one_gift_list.getJSONObject(j).getString("giftname"));
                                                gift_obj.put("title", one_gift_list.getJSONObject(j).getString("title"));
                                                gift_obj.put("gifttype", one_gift_list.getJSONObject(j).getString("gifttype"));
                                                // giftbag_type defaults to "0" when the key is
                                                // absent or holds JSON null (org.json's getString
                                                // renders null as the text "null"), so later
                                                // Integer.parseInt calls get a number.
                                                gift_obj.put("giftbag_type", one_gift_list.getJSONObject(j).has("giftbag_type")
                                                        && !one_gift_list.getJSONObject(j).getString("giftbag_type").equals("null") ? one_gift_list
                                                        .getJSONObject(j).getString("giftbag_type") : "0");
                                                gift_obj.put("week_star", one_gift_list.getJSONObject(j).getString("week_star"));
                                                String price = one_gift_list.getJSONObject(j).getString("price");
                                                gift_obj.put("price", price);
                                                // Catalog gifts are marked "0" so that selecting
                                                // them sends is_package 0.
                                                gift_obj.put("is_package", "0");
                                                mGiftCategoryList.get(id).mGiftList.add(gift_obj);
                                            }
                                        }
                                    }

                                    // 在最后加一个我的礼包
                                    GiftCategory my_pack = new GiftCategory();
                                    my_pack.name = roomFragment.getActivity().getResources().getString(R.string.my_package);
                                    // The package category takes the largest existing id plus one,
                                    // so it is the largest key and sorts last. Example: types 1, 2
                                    // and 5 give the package id 6. Every valueAt(size() - 1) in
                                    // this class relies on this. It also needs at least one server
                                    // category, or valueAt(-1) throws.
                                    my_pack.id = mGiftCategoryList.valueAt(mGiftCategoryList.size() - 1).id + 1;
                                    mGiftCategoryList.append(my_pack.id, my_pack);

                                    // 加vip礼包，被守护礼包
                                    HashMap<String, String> gift_obj = new HashMap<String, String>();
                                    gift_obj.put("gid", "libao_vip");
                                    gift_obj.put("giftname", "VIP礼包");
                                    gift_obj.put("title", "");
                                    gift_obj.put("gifttype", "");
                                    gift_obj.put("price", "");
                                    gift_obj.put("is_package", "1");
                                    gift_obj.put("giftbag_type", "0");
                                    gift_obj.put("week_star", "0");
                                    mGiftCategoryList.valueAt(mGiftCategoryList.size() - 1).mGiftList.add(gift_obj);
                                    HashMap<String, String> gift_obj1 = new HashMap<String, String>();
                                    gift_obj1.put("gid", "libao_shouhu");
                                    gift_obj1.put("giftname", "守护礼包");
                                    gift_obj1.put("title", "");
                                    gift_obj1.put("gifttype", "");
                                    gift_obj1.put("price", "");
                                    gift_obj1.put("is_package", "1");
                                    gift_obj1.put("giftbag_type", "0");
                                    gift_obj1.put("week_star", "0");
                                    mGiftCategoryList.valueAt(mGiftCategoryList.size() - 1).mGiftList.add(gift_obj1);

                                    // 自己的礼品包
                                    JSONArray arrPackage = giftInfo.getJSONArray("arrPackage");
                                    if (null != arrPackage && arrPackage.length() > 0) {
                                        for (int j = 0; j < arrPackage.length(); j++) {
                                            HashMap<String, String> gift_obj2 = new HashMap<String, String>();
                                            gift_obj2.put("gid", arrPackage.getJSONObject(j).getString("gid"));
                                            gift_obj2.put("giftname", arrPackage.getJSONObject(j).getString("giftname"));
                                            gift_obj2.put("title", arrPackage.getJSONObject(j).getString("title"));
                                            gift_obj2.put("gifttype", arrPackage.getJSONObject(j).getString("gifttype"));
                                            gift_obj2.put("price", arrPackage.getJSONObject(j).getString("price"));
                                            gift_obj2.put("is_package", "1");
                                            gift_obj2.put("giftbag_type",
                                                    arrPackage.getJSONObject(j).has("giftbag_type")
                                                            && !arrPackage.getJSONObject(j).getString("giftbag_type").equals("null") ? arrPackage
                                                            .getJSONObject(j).getString("giftbag_type") : "0");
                                            // The server's "count" is stored as package_num. The
                                            // presence of this key makes getView show a count
                                            // badge instead of a price.
                                            gift_obj2.put("package_num", arrPackage.getJSONObject(j).getString("count"));
                                            gift_obj2.put("week_star", "0");
                                            mGiftCategoryList.valueAt(mGiftCategoryList.size() - 1).mGiftList.add(gift_obj2);
                                        }
                                    }

                                    // Both messages are posted only when the response has
                                    // non-empty "type" and "gifts"; otherwise the handler is never
                                    // told.
                                    if (just_refresh_package) {
                                        handler.sendEmptyMessage(MyHandler.WHAT_UPDATE_PACKAGE);
                                    } else {
                                        handler.sendEmptyMessage(MyHandler.WHAT_DID_LOAD_GIFT);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Parse errors are only logged and the panel is left unchanged.
                        e.printStackTrace();
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    /**
     * Builds one tab for the category at position i. The tab's tag is the category id, while its
     * click handler passes the position i to catClick.
     */
    private View addGiftCategoryLinear(final int i, GiftCategory category) {
        final View category_linear = roomFragment.getActivity().getLayoutInflater().inflate(R.layout.activity_room_gift_cat_item, null);
        category_linear.setBackgroundDrawable(roomFragment.getActivity().getResources().getDrawable(R.drawable.room_chat_type));
        // This tag holds the server id, while page views are tagged with the position; the two
        // only coincide when ids happen to equal positions.
        category_linear.setTag(category.id);

        TextView category_name = (TextView) category_linear.findViewById(R.id.name);
        category_name.setText(category.name);
        room_gift_category_linear.addView(category_linear);
        // The last position is the package tab, which gets the badge.
        if (i == (mGiftCategoryList.size() - 1)) {
            // The badge is attached to the tab's name text. It is drawn once and then hidden,
            // until show() or a package addition makes it visible.
            pack_badge = new BadgeView(roomFragment.getActivity(), category_name, true);
            pack_badge.setBadgePosition(2);
            pack_badge.setBadgeMargin(OtherUtils.dpToPx(2), 0);
            pack_badge.show();
            pack_badge.setVisibility(View.GONE);

        }
        // A weight of 1 with MATCH_PARENT width makes all tabs share the row's width equally.
        category_linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        category_linear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                catClick(i);
            }
        });
        return category_linear;
    }

    /**
     * Splits a category's gifts into grid pages of eight and appends them to mViews. Example: 19
     * gifts give pages with items 0–7, 8–15 and 16–18. Each page is tagged with the category
     * position.
     */
    private void addGift(int index, GiftCategory cat) {
        // Records the page index before adding pages, so it points at this category's first page.
        // When updatePackage calls again with the last position, append on the existing largest
        // key replaces the old value.
        gift_index_pageNum.append(index, mViews.size());
        ArrayList<HashMap<String, String>> giftPageArr = new ArrayList<HashMap<String, String>>();
        if (null != cat && cat.mGiftList.size() > 0) {
            for (int i = 0; i < cat.mGiftList.size(); i++) {
                // At every multiple of eight except zero, the page collected so far is emitted and
                // a new one is started.
                if (i % 8 == 0) {
                    if (i != 0) {// 第一次不往外加
                        View v = roomFragment.getActivity().getLayoutInflater().inflate(R.layout.activity_room_gift_part, null);
                        v.setTag(index);
                        GridView giftListGridView = (GridView) v.findViewById(R.id.giftListGridView);
                        // GiftAdapter copies the list, so reassigning giftPageArr afterwards does
                        // not change pages already built.
                        giftListGridView.setAdapter(new GiftAdapter(giftPageArr));
                        giftListGridView.setOnItemClickListener(OnGiftItemClicked());
                        ((GiftAdapter) giftListGridView.getAdapter()).notifyDataSetChanged();
                        mViews.add(v);
                    }
                    giftPageArr = new ArrayList<HashMap<String, String>>();
                }
                giftPageArr.add(cat.mGiftList.get(i));
            }
            // Emits the final partial page, or the only page for a category with eight gifts or
            // fewer.
            if (giftPageArr.size() > 0) {
                View v = roomFragment.getActivity().getLayoutInflater().inflate(R.layout.activity_room_gift_part, null);
                v.setTag(index);
                GridView giftListGridView = (GridView) v.findViewById(R.id.giftListGridView);
                giftListGridView.setAdapter(new GiftAdapter(giftPageArr));
                giftListGridView.setOnItemClickListener(OnGiftItemClicked());
                ((GiftAdapter) giftListGridView.getAdapter()).notifyDataSetChanged();
                mViews.add(v);
            }
        } else {
            View v = roomFragment.getActivity().getLayoutInflater().inflate(R.layout.activity_room_gift_part, null);
            v.setTag(index);
            mViews.add(v);
        }
    }

    /**
     * Sets or adds to the count of a package gift, removes it, or creates it, and then rebuilds
     * the package pages. It expects the tabs to exist, because a new entry touches pack_badge.
     */
    public void updatePackage(String gid, int num, String giftName, boolean isAdd) {
        // The gid must parse as an integer. A non-numeric gid throws NumberFormatException, and
        // ids of zero or less are ignored.
        if (null == gid || Integer.parseInt(gid) <= 0) {
            return;
        }
        boolean exists = false;
        // Only the last category, the package, is searched.
        for (int i = 0; i < mGiftCategoryList.valueAt(mGiftCategoryList.size() - 1).mGiftList.size(); i++) {
            HashMap<String, String> gift = mGiftCategoryList.valueAt(mGiftCategoryList.size() - 1).mGiftList.get(i);
            if (gift.get("gid").equals(gid)) {
                if (num > 0) {
                    if (isAdd) {
                        // With isAdd, num is added to the stored count, or to 0 when none is
                        // stored. Example: stored 5 and num 10 give "15". Without isAdd, num
                        // replaces the stored count.
                        gift.put("package_num", String.valueOf(num + (gift.get("package_num") == null ? 0 : Integer.parseInt(gift.get("package_num")))));
                    } else {
                        gift.put("package_num", String.valueOf(num));
                    }
                    mGiftCategoryList.valueAt(mGiftCategoryList.size() - 1).mGiftList.set(i, gift);
                } else {
                    // A num of zero or less removes the entry. The loop breaks right after, so the
                    // index shift from the removal does no harm.
                    mGiftCategoryList.valueAt(mGiftCategoryList.size() - 1).mGiftList.remove(i);
                }
                exists = true;
                // Rebuilds the package pages right away, on the calling thread.
                updatePackage();
                break;
            }
        }
        // 未找到,则添加
        if (!exists && num != 0) {
            pack_badge.setVisibility(View.VISIBLE);
            HashMap<String, String> gift_obj = new HashMap<String, String>();
            gift_obj.put("gid", gid);
            gift_obj.put("giftname", giftName);
            gift_obj.put("price", "");
            gift_obj.put("package_num", String.valueOf(num));
            gift_obj.put("giftbag_type", "0");
            gift_obj.put("is_package", "1");
            mGiftCategoryList.valueAt(mGiftCategoryList.size() - 1).mGiftList.add(gift_obj);
            pack_badge.setVisibility(View.VISIBLE);
            updatePackage();
        }
    }

    /**
     * Rebuilds only the package category's pages and restarts the pager. It needs a completed full
     * load, which the two size checks test for.
     */
    private void updatePackage() {
        if (gift_index_pageNum != null && gift_index_pageNum.size() > 0) {
            if (null != mGiftCategoryList && mGiftCategoryList.size() > 0) {
                // The package's pages are the last ones in mViews, so removing from its first page
                // to the end removes exactly those. Example: with 10 pages and the package
                // starting at page 8, pages 8 and 9 go and are then rebuilt.
                int first_page = gift_index_pageNum.get(mGiftCategoryList.size() - 1);
                while (first_page <= mViews.size() - 1) {
                    mViews.remove(first_page);
                }
                // addGift records the same first page again and appends the fresh pages after the
                // catalog pages.
                addGift(mGiftCategoryList.size() - 1, mGiftCategoryList.valueAt(mGiftCategoryList.size() - 1));
                int cur_page = slide_gift_view.getCurIndex();
                // Clamps the current page when the package has shrunk. Example: the pager is on
                // page 9 but only 9 pages remain, so it moves to page 8.
                if (cur_page > mViews.size() - 1) {
                    cur_page = mViews.size() - 1;
                }
                // The pager is restarted with the rebuilt page list and keeps its position where
                // possible.
                slide_gift_view.start(roomFragment.getActivity(), mViews, dot_linear, R.layout.ad_bottom_item, R.id.ad_item_v, cur_page);
                slide_gift_view.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Selects the tab at position index. It highlights the tab, jumps the pager to that category's
     * first page, sets the bottom bar mode and makes sure a gift on that page is selected.
     */
    private void catClick(int index) {
        mCategoryIndex = index;
        for (int i = 0; i < room_gift_category_linear.getChildCount(); i++) {
            if (i == index) {
                ((TextView) room_gift_category_linear.getChildAt(i).findViewById(R.id.name)).setTextColor(Color.parseColor("#ffa60b"));
                room_gift_category_linear.getChildAt(i).findViewById(R.id.line).setVisibility(View.VISIBLE);
            } else {
                ((TextView) room_gift_category_linear.getChildAt(i).findViewById(R.id.name)).setTextColor(Color.parseColor("#444444"));
                room_gift_category_linear.getChildAt(i).findViewById(R.id.line).setVisibility(View.GONE);
            }
        }
        // gift_index_pageNum.get returns null for a position that was never recorded, and unboxing
        // that null would throw, so this needs the tabs from a completed load.
        slide_gift_view.setCurrentItem(gift_index_pageNum.get(index));
        // Category id 1000 switches the bottom bar into buy mode.
        if (mGiftCategoryList.valueAt(mCategoryIndex).id == 1000) {
            showBuyLiBaoLinear(true);
        } else {
            showBuyLiBaoLinear(false);
        }

        // Looks at the grid of the category's first page, which is the page the pager was just
        // moved to.
        GridView gfitlist = (GridView) slide_gift_view.getView(gift_index_pageNum.get(index)).findViewById(R.id.giftListGridView);
        if (null != gfitlist && null != gfitlist.getAdapter()) {
            boolean selected = false;
            for (int j = 0; j < gfitlist.getAdapter().getCount(); j++) {
                if (((HashMap<String, String>) gfitlist.getAdapter().getItem(j)).get("gid").equals(gift_send_gid)) {
                    selected = true;
                    break;
                }
            }
            // Keeps a selection that is already on this page; otherwise it takes item 0.
            if (!selected && gfitlist.getAdapter().getCount() > 0) {
                HashMap<String, String> gift = (HashMap<String, String>) gfitlist.getAdapter().getItem(0);
                gift_send_gid = gift.get("gid");
                gift_send_is_goldegg = Integer.parseInt(gift.get("giftbag_type"));
                // On the package tab, unlike onSelected, item 2 is always taken, skipping the two
                // fixed pack entries. A package holding only those packs gets null from getItem,
                // which clears the selection to "0".
                if (mCategoryIndex == room_gift_category_linear.getChildCount() - 1) {
                    HashMap<String, String> gift1 = (HashMap<String, String>) gfitlist.getAdapter().getItem(2);
                    if (gift1 != null) {
                        gift_send_gid = gift1.get("gid");
                        gift_send_is_goldegg = Integer.parseInt(gift1.get("giftbag_type"));
                    } else {
                        gift_send_gid = "0";
                        gift_send_is_goldegg = 0;
                    }
                    gift_send_is_package = 1;
                } else {
                    gift_send_is_package = 0;
                }
            }
            ((GiftAdapter) gfitlist.getAdapter()).notifyDataSetChanged();
        }

        // 取消礼包小红点
        if (index == room_gift_category_linear.getChildCount() - 1) {
            pack_badge.setVisibility(View.GONE);
        }
    }

    /**
     * Buy mode hides the target picker, the count picker and the send button, and shows the buy
     * button and the quantity field used by buyLibao. Normal mode does the reverse.
     */
    private void showBuyLiBaoLinear(boolean bshow) {
        if (bshow) {
            view.findViewById(R.id.give_gift_txt).setVisibility(View.GONE);
            view.findViewById(R.id.giftTargetRelativeLayout).setVisibility(View.GONE);
            view.findViewById(R.id.give_btn_txt).setVisibility(View.GONE);
            view.findViewById(R.id.give_gift_buylibao_linear).setVisibility(View.VISIBLE);
            giftLibaoNum.setVisibility(View.VISIBLE);
            giftNumRelativeLayout.setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.give_gift_txt).setVisibility(View.VISIBLE);
            view.findViewById(R.id.giftTargetRelativeLayout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.give_btn_txt).setVisibility(View.VISIBLE);
            view.findViewById(R.id.give_gift_buylibao_linear).setVisibility(View.GONE);
            giftLibaoNum.setVisibility(View.GONE);
            giftNumRelativeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adapter for one grid page of at most eight gift maps.
     */
    class GiftAdapter extends BaseAdapter {
        private ArrayList<HashMap<String, String>> giftPageArr = new ArrayList<HashMap<String, String>>();

        public GiftAdapter(ArrayList<HashMap<String, String>> giftPageArr) {
            // The list is copied but the maps inside are shared, so in-place changes to
            // package_num appear when the grid redraws, while adding or removing gifts needs a
            // page rebuild.
            this.giftPageArr = new ArrayList<HashMap<String, String>>(giftPageArr);
        }

        @Override
        public int getCount() {
            return giftPageArr != null ? giftPageArr.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null past the end instead of throwing; the getItem(2) checks in the
            // selection logic depend on this.
            return giftPageArr.size() > position ? giftPageArr.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder {
            public CircleImageView gift_item_image;
            public TextView gift_item_title, gift_item_price, package_num;
            public LinearLayout package_num_linearlayout, gift_image_bg;
            public ImageView weekstar;
        }

        /**
         * Binds one gift cell and reuses its ViewHolder through the view tag. It also syncs
         * gift_send_is_package when it draws the selected gift.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = roomFragment.getActivity().getLayoutInflater().inflate(R.layout.activity_room_gift_part_item, null);
                CircleImageView item_img = (CircleImageView) convertView.findViewById(R.id.gift_image);
                TextView item_name = (TextView) convertView.findViewById(R.id.textView_room_gift_name);
                TextView item_price = (TextView) convertView.findViewById(R.id.textView_room_gift_price);
                LinearLayout package_num_linearlayout = (LinearLayout) convertView.findViewById(R.id.package_num_linearlayout);
                TextView package_num = (TextView) convertView.findViewById(R.id.package_num);
                LinearLayout gift_image_bg = (LinearLayout) convertView.findViewById(R.id.gift_image_bg);
                holder.weekstar = (ImageView) convertView.findViewById(R.id.weekstar);
                holder.gift_item_image = item_img;
                holder.gift_item_title = item_name;
                holder.gift_item_price = item_price;
                holder.package_num_linearlayout = package_num_linearlayout;
                holder.package_num = package_num;
                holder.gift_image_bg = gift_image_bg;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HashMap<String, String> gift_data = giftPageArr.get(position);

            // The two fixed pack entries use bundled drawables. Every other gift's image is loaded
            // through the activity's image loader, using a path built from its gid.
            if (gift_data.get("gid").equals("libao_vip"))
                holder.gift_item_image.setImageResource(R.drawable.live_im_baoguo_vip_libao);
            else if (gift_data.get("gid").equals("libao_shouhu"))
                holder.gift_item_image.setImageResource(R.drawable.live_im_baoguo_shouhu_libao);
            else
                ((IndexActivity) roomFragment.getActivity()).mImageLoader.DisplayImage(String.format("http://203.0.113.10/muploads/gift/mobile1gift%s.png", gift_data.get("gid")), holder.gift_item_image, null, false);
            holder.gift_item_title.setText(gift_data.get("giftname"));
            // The price text is followed by the app's currency name string.
            holder.gift_item_price.setText(gift_data.get("price") + roomFragment.getActivity().getResources().getString(R.string.money_name));
            // Package items show their count and hide both the price and the week-star marker.
            if (gift_data.get("package_num") != null) {
                holder.package_num_linearlayout.setVisibility(View.VISIBLE);
                holder.gift_item_price.setVisibility(View.GONE);
                holder.package_num.setText(gift_data.get("package_num"));
                holder.weekstar.setVisibility(View.GONE);
            } else {
                holder.package_num_linearlayout.setVisibility(View.GONE);
                // Entries whose gid contains "libao" hide their empty price.
                if (gift_data.get("gid").contains("libao"))// 对于礼包隐藏钱
                    holder.gift_item_price.setVisibility(View.GONE);
                else
                    holder.gift_item_price.setVisibility(View.VISIBLE);

                // A week_star value of "1" shows the marker. Every entry that reaches this branch
                // needs a week_star key; entries added later to the package always carry
                // package_num, so they never get here.
                if (gift_data.get("week_star").equals("1"))// 是周明星礼物
                    holder.weekstar.setVisibility(View.VISIBLE);
                else
                    holder.weekstar.setVisibility(View.GONE);
            }

            // Highlights the selected gift. It also copies that gift's is_package into
            // gift_send_is_package, so any redraw after a selection change keeps the package flag
            // in line.
            if (gift_send_gid.equals(gift_data.get("gid"))) {// 已经选中过的
                gift_send_is_package = Integer.parseInt(gift_data.get("is_package"));
                holder.gift_image_bg.setBackgroundResource(R.drawable.room_giftwin_image_selected_bg);
            } else {
                holder.gift_image_bg.setBackgroundResource(R.drawable.room_giftwin_image_bg);
            }

            return convertView;
        }
    }

    /**
     * Returns a new listener for each grid. It maps the tapped cell to its index in the category's
     * full list and either opens a pack window or makes that gift the selection.
     */
    private OnItemClickListener OnGiftItemClicked() {
        return new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int cur_page = slide_gift_view.getCurIndex();

                int cat_index = (Integer) slide_gift_view.getView(cur_page).getTag();
                int fist_page = gift_index_pageNum.get(cat_index);
                // Cell position plus eight for every page past the category's first. Example:
                // first page 4, current page 6 and position 2 give 2 + 2 × 8 = 18.
                int giftIndex = position + (cur_page - fist_page) * 8;
                // The list is read through mCategoryIndex, the last tab chosen by click or swipe,
                // rather than through cat_index.
                if (null != mGiftCategoryList.valueAt(mCategoryIndex).mGiftList && mGiftCategoryList.valueAt(mCategoryIndex).mGiftList.size() > giftIndex) {
                    // The two pack entries only open the room's pack windows and leave the current
                    // selection unchanged.
                    if (mGiftCategoryList.valueAt(mCategoryIndex).mGiftList.get(giftIndex).get("gid").equals("libao_vip")) {// 点击了礼包
                        roomFragment.getRoomObject().room_libao.showLibaoVipWin();
                    } else if (mGiftCategoryList.valueAt(mCategoryIndex).mGiftList.get(giftIndex).get("gid").equals("libao_shouhu")) {// 点击了礼包
                        roomFragment.getRoomObject().room_libao.showLibaoShouhuWin();
                    } else {
                        gift_send_gid = mGiftCategoryList.valueAt(mCategoryIndex).mGiftList.get(giftIndex).get("gid");
                        gift_send_is_goldegg = Integer
                                .parseInt(mGiftCategoryList.valueAt(mCategoryIndex).mGiftList.get(giftIndex).get("giftbag_type"));
                        // Gift id, egg flag and package flag are all taken from the tapped entry,
                        // so sendGift sees a consistent selection.
                        gift_send_is_package = Integer.parseInt(mGiftCategoryList.valueAt(mCategoryIndex).mGiftList.get(giftIndex).get("is_package"));
                        // Choosing gid 100063 also triggers user task 1000300 through the
                        // activity's task window.
                        if (gift_send_gid.equals("100063")) {
                            IndexActivity activity = (IndexActivity) roomFragment.getActivity();
                            activity.userTaskFinishWin.requestUserTask(1000300);
                        }

                        // Repaints the highlight straight on the visible cells instead of
                        // rebinding the grid. Each child's tag is the ViewHolder set in getView.
                        GiftAdapter.ViewHolder holder = (GiftAdapter.ViewHolder) view.getTag();
                        for (int i = 0; i < parent.getChildCount(); i++) {
                            View child = parent.getChildAt(i);
                            GiftAdapter.ViewHolder h = (GiftAdapter.ViewHolder) child.getTag();
                            h.gift_image_bg.setBackgroundResource(R.drawable.room_giftwin_image_bg);
                        }
                        holder.gift_image_bg.setBackgroundResource(R.drawable.room_giftwin_image_selected_bg);
                    }
                } else {
                    // An index past the list end clears the whole selection, so a send then posts
                    // gid "0".
                    gift_send_gid = "0";
                    gift_send_is_package = 0;
                    gift_send_is_goldegg = 0;

                }
            }
        };
    }

    /**
     * Returns a listener that fixes the count to num. The count lives only in roomGiftShowNum's
     * text, which sendGift and clickCaidan post as "count".
     */
    public View.OnClickListener giftNumClick(final int num) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses only a showing popup while the activity is still alive, which avoids
                // dismissing a window that belongs to a finishing activity.
                if (winNum.isShowing() && !roomFragment.getActivity().isFinishing()) {
                    winNum.dismiss();
                }
                roomGiftShowNum.setText(String.valueOf(num));
            }
        };
    }

    /**
     * Recipient adapter that reads targetArr live rather than copying it, so notifyDataSetChanged
     * picks up setToUserinfo changes.
     */
    class GiftTargetAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return targetArr.size();
        }

        @Override
        public Object getItem(int position) {
            return targetArr.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused and only the nickname is rebound.
            if (convertView == null) {
                convertView = roomFragment.getActivity().getLayoutInflater().inflate(R.layout.activity_room_gift_target_item, null);
            }
            TargetUserInfo data = targetArr.get(position);
            TextView txt = (TextView) convertView.findViewById(R.id.roomChatTargetItemTxt);
            txt.setText(data.nick_name);

            return convertView;
        }
    }

    /**
     * Opens the recipient popup, building it and its list on the first call. Picking a row sets
     * gift_send_to_uid and the shown nickname but does not reorder targetArr.
     */
    public void showTarget() {
        if (winTarget == null && winTarget == null) {
            // The popup is 120dp wide and as tall as its list.
            winTarget = new PopupWindow(viewTarget, OtherUtils.dpToPx(120), ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable together with outside-touchable and focusable lets a tap
            // outside the popup or the back key dismiss it.
            winTarget.setBackgroundDrawable(new BitmapDrawable());
            winTarget.setOutsideTouchable(true);
            winTarget.setFocusable(true);
            ListView list = (ListView) winTarget.getContentView().findViewById(R.id.roomChatTargetListView);
            list.setAdapter(giftTargetAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (winTarget.isShowing() && !roomFragment.getActivity().isFinishing()) {
                        winTarget.dismiss();
                    }
                    gift_send_to_uid = targetArr.get(i).userid;
                    String nickname = targetArr.get(i).nick_name;
                    roomGiftShowNick.setText(nickname);
                }
            });
        }
        // Refreshes the list on every open so recipients added since the last time appear.
        giftTargetAdapter.notifyDataSetChanged();
        // x offset = the control's center minus half the display width. Example: left 100, width
        // 200 and a 1080 px display give 200 − 540 = −340.
        int left = giftTargetRelativeLayout.getLeft() + giftTargetRelativeLayout.getWidth() / 2 - roomFragment.getActivity().getWindowManager().getDefaultDisplay().getWidth() / 2;
        // The y offset is the height of the panel's gift_bottom bar, so the popup opens just above
        // that bar.
        winTarget.showAtLocation((View) roomFragment.getRoomView().findViewById(R.id.baituLive), Gravity.BOTTOM, left, view.findViewById(R.id.gift_bottom)
                .getHeight());
    }

    /**
     * Opens the count popup, building it on the first call with six preset buttons (1, 99, 520,
     * 1314, 3344 and 9999), each wired through giftNumClick.
     */
    public void showNum() {
        if (winNum == null && winNum == null) {
            winNum = new PopupWindow(viewNum, OtherUtils.dpToPx(120), ViewGroup.LayoutParams.WRAP_CONTENT);
            winNum.setBackgroundDrawable(new BitmapDrawable());
            winNum.setOutsideTouchable(true);
            winNum.setFocusable(true);
            giftNum1 = (LinearLayout) viewNum.findViewById(R.id.giftNum1);
            giftNum99 = (LinearLayout) viewNum.findViewById(R.id.giftNum99);
            giftNum520 = (LinearLayout) viewNum.findViewById(R.id.giftNum520);
            giftNum1314 = (LinearLayout) viewNum.findViewById(R.id.giftNum1314);
            giftNum3344 = (LinearLayout) viewNum.findViewById(R.id.giftNum3344);
            giftNum9999 = (LinearLayout) viewNum.findViewById(R.id.giftNum9999);

            giftNum1.setOnClickListener(giftNumClick(1));
            giftNum99.setOnClickListener(giftNumClick(99));
            giftNum520.setOnClickListener(giftNumClick(520));
            giftNum1314.setOnClickListener(giftNumClick(1314));
            giftNum3344.setOnClickListener(giftNumClick(3344));
            giftNum9999.setOnClickListener(giftNumClick(9999));
        }
        // Horizontal placement uses the same center-minus-half-display arithmetic as showTarget.
        int left = giftNumRelativeLayout.getLeft() + giftNumRelativeLayout.getWidth() / 2 - roomFragment.getActivity().getWindowManager().getDefaultDisplay().getWidth() / 2;
        winNum.showAtLocation((View) roomFragment.getActivity().findViewById(R.id.baituLive), Gravity.BOTTOM, left, view.findViewById(R.id.gift_bottom)
                .getHeight());
    }

    /**
     * 更新余额
     *
     * @param cions
     * @param is_add 0: 替换，1：增加
     */
    public void updateCoins(long cions, int is_add) {
        // With is_add 0 the balance text is replaced. With any positive is_add, the current text
        // is parsed and added. Example: shown 250 and cions 100 give 350. The label must then hold
        // a plain integer, or Long.parseLong throws.
        long l = cions;
        if (is_add > 0) {
            l += Long.parseLong(userCoins.getText().toString());
        }
        userCoins.setText(String.valueOf(l));
    }

    /**
     * Fetches the user's info and replaces the shown balance with "usercoins". Errors are only
     * logged, and the second runnable is empty.
     */
    public void requestCoins() {
        final BaseActivity activity = (BaseActivity) roomFragment.getActivity();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", activity.getUID(activity));
        // The token is the MD5 of the uid followed by the action name and a fixed suffix; the send
        // and buy requests below follow the same pattern.
        params.put("token", OtherUtils.md5_code(activity.getUID(activity) + "get_userinfoYOUR_TOKEN_SALT"));
        params.put("v", activity.versionCode);
        params.put("channel", activity.channelName);
        final HttpTask httpTask = new HttpTask(activity, activity.mInterfaceHost + "/?c=mobile&a=get_userinfo", params) {
            @Override
            protected boolean isShowProgressDialog() {
                return false;
            }
        };
        httpTask.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    JSONObject result = new JSONObject(httpTask.result);
                    if (result != null && result.has("usercoins")) {
                        updateCoins(result.getLong("usercoins"), 0);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Runnable() {

            @Override
            public void run() {

            }
        });
    }

    /**
     * Sends the selected gift to gift_send_to_uid with the count shown on the label. Gid 100071
     * goes to the sendFireworks action, gid 100075 to sendLipao, and every other gift to sendGift,
     * except egg gifts, which open the egg popup and post nothing.
     */
    public void sendGift() {
        final BaseActivity activity = (BaseActivity) roomFragment.getActivity();
        if (null != activity) {
            String url = "";
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("is_mobile", 1);
            params.put("rid", roomFragment.getRoomObject().m_rid);
            params.put("uid", activity.getUID(activity));
            params.put("to_user_id", gift_send_to_uid);
            params.put("is_package", gift_send_is_package);
            // HashMap.put replaces the earlier integer 1, so is_mobile is sent as "true".
            params.put("is_mobile", "true");
            params.put("gid", gift_send_gid);
            params.put("count", roomGiftShowNum.getText());
            // The login token is read from default preferences and is null when none was ever
            // stored.
            params.put("open_id", PreferenceManager.getDefaultSharedPreferences(activity).getString("baitu_login_user_token_id", null));
            if (gift_send_gid.equals("100071")) {
                url = activity.mInterfaceHost + "/?c=baitu&a=sendFireworks";
                params.put("token", OtherUtils.md5_code(activity.getUID(activity) + "sendFireworksYOUR_TOKEN_SALT"));
                params.put("v", activity.versionCode);
                params.put("channel", activity.channelName);
            } else if (gift_send_gid.equals("100075")) {
                url = activity.mInterfaceHost + "/?c=baitu&a=sendLipao";
                params.put("token", OtherUtils.md5_code(activity.getUID(activity) + "sendLipaoYOUR_TOKEN_SALT"));
                params.put("v", activity.versionCode);
                params.put("channel", activity.channelName);
            } else {
                // For egg gifts the request is made later, by clickCaidan, when an egg is tapped.
                if (gift_send_is_goldegg > 0) {
                    showCaidanWin();
                    return;
                }
                url = activity.mInterfaceHost + "/?c=baitu&a=sendGift";
                params.put("token", OtherUtils.md5_code(activity.getUID(activity) + "sendGiftYOUR_TOKEN_SALT"));
                params.put("v", activity.versionCode);
                params.put("channel", activity.channelName);
            }
            HttpTask _httpTask = new HttpTask(activity, url, params) {
                @Override
                protected boolean isShowProgressDialog() {
                    return false;
                }
            };
            final HttpTask httpTask = _httpTask;
            final IndexActivity indexActivity = ((IndexActivity) roomFragment.getActivity());
            // The callbacks use IndexActivity for the toast and the task window, so nothing is
            // sent when that cast yields null.
            if (null != indexActivity) {
                httpTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject result = new JSONObject(httpTask.result);
                            if (null != result && result.length() != 0) {
                                // An "error" result always shows the server's "msg". Code 106 also
                                // removes the selected gid from the package list and posts a
                                // package rebuild.
                                if (result.has("result") && result.getString("result").equals("error")) {
                                    if (result.has("code")) {
                                        switch (result.getInt("code")) {
                                            case 106: {
                                                // Only the first matching package entry is removed,
                                                // and the loop stops there.
                                                for (int j = 0; j < mGiftCategoryList.valueAt(mGiftCategoryList.size() - 1).mGiftList.size(); j++) {
                                                    if (mGiftCategoryList.valueAt(mGiftCategoryList.size() - 1).mGiftList.get(j).get("gid").equals(gift_send_gid)) {
                                                        mGiftCategoryList.valueAt(mGiftCategoryList.size() - 1).mGiftList.remove(j);
                                                        break;
                                                    }
                                                }
                                                Message msg = new Message();
                                                msg.what = MyHandler.WHAT_UPDATE_PACKAGE;
                                                handler.sendMessage(msg);
                                            }
                                            break;
                                            default:
                                                break;
                                        }
                                    }
                                    DialogUtils.showCustomToastNoImg(indexActivity.toast, indexActivity, R.id.toast_show_text, result.getString("msg"), false);

                                }
                                // usercoins and task_id are handled whether the result was an
                                // error or not.
                                if (result.has("usercoins")) {
                                    updateCoins(result.getLong("usercoins"), 0);
                                }
                                if (result.has("task_id")) {
                                    // A returned task id opens the activity's task window for that
                                    // task.
                                    indexActivity.userTaskFinishWin.show(result.getInt("task_id"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Runnable() {
                    // The second runnable shows a retry toast.
                    @Override
                    public void run() {
                        DialogUtils.showCustomToastNoImg(indexActivity.toast, roomFragment.getActivity(),
                                R.id.toast_show_text, "发送失败，请重试", false);
                    }
                });
            }
        }
    }

    /**
     * Opens the full-screen egg popup, built on first use. The three eggs share one handler, so
     * whichever egg is tapped sends the same request.
     */
    public void showCaidanWin() {
        if (caidanWin == null) {
            final View view = roomFragment.getActivity().getLayoutInflater().inflate(R.layout.activity_room_caidan_win, null);
            caidanWin = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            caidanWin.setBackgroundDrawable(new BitmapDrawable());
            caidanWin.setOutsideTouchable(true);
            caidanWin.setFocusable(true);
            caidanWin.getContentView().findViewById(R.id.egg1).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickCaidan();
                }
            });
            caidanWin.getContentView().findViewById(R.id.egg2).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickCaidan();
                }
            });
            caidanWin.getContentView().findViewById(R.id.egg3).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickCaidan();
                }
            });
        }
        // Anchored to the activity's decor view and centered, independent of where the gift panel
        // sits.
        caidanWin.showAtLocation(roomFragment.getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Closes the egg popup only when it exists and is showing, and only while the activity is not
     * finishing.
     */
    public void closeCaidanWin() {
        if (caidanWin != null
                && caidanWin.isShowing() && !roomFragment.getActivity().isFinishing()) {
            caidanWin.dismiss();
        }
    }

    /**
     * Breaks an egg through the buggiftbag action with is_package and is_break_egg set to 1. The
     * count comes from the label, not from the quantity field, and the recipient is sent too.
     */
    public void clickCaidan() {
        if (roomFragment.getActivity() != null) {
            final BaseActivity activity = (BaseActivity) roomFragment.getActivity();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("is_mobile", 1);
            params.put("rid", roomFragment.getRoomObject().m_rid);
            params.put("uid", activity.getUID(activity));
            params.put("to_user_id", gift_send_to_uid);
            params.put("is_package", 1);
            params.put("is_mobile", "true");
            params.put("gid", gift_send_gid);
            params.put("count", roomGiftShowNum.getText());
            params.put("open_id", PreferenceManager.getDefaultSharedPreferences(activity).getString("baitu_login_user_token_id", null));
            String url = activity.mInterfaceHost + "/?c=baitu&a=buggiftbag";
            params.put("token", OtherUtils.md5_code(activity.getUID(activity) + "buggiftbagYOUR_TOKEN_SALT"));
            // 金蛋的话
            params.put("is_break_egg", 1);
            params.put("v", activity.versionCode);
            params.put("channel", activity.channelName);
            final HttpTask httpTask = new HttpTask(activity, url, params) {
                @Override
                protected boolean isShowProgressDialog() {
                    return false;
                }
            };
            httpTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject result = new JSONObject(httpTask.result);
                        if (result != null && result.length() != 0) {

                            // Success is code "100". getString turns a numeric code into text, so
                            // both a number and a string match.
                            if (result.has("code") && result.getString("code").equals("100")) {
                                if (result.has("data")) {
                                    JSONObject data = result.getJSONObject("data");
                                    if (data.has("usercoins")) {
                                        // The balance is replaced here with getInt, while buyLibao
                                        // uses getLong.
                                        updateCoins(data.getInt("usercoins"), 0);
                                    }

                                    // Each awarded gift is merged into the package. Example: a
                                    // stored package_num of 3 plus a giftnum of 2 gives "5". Gifts
                                    // not already present are appended and the badge is shown.
                                    if (data.has("giftlist")) {
                                        JSONArray gift_list = data.getJSONArray("giftlist");
                                        if (null != gift_list && gift_list.length() > 0) {
                                            Boolean isChanged = false;
                                            for (int i = 0; i < gift_list.length(); i++) {
                                                Boolean exists = false;
                                                for (int j = 0; j < mGiftCategoryList.valueAt(mGiftCategoryList.size() - 1).mGiftList.size(); j++) {
                                                    HashMap<String, String> gift = mGiftCategoryList.valueAt(mGiftCategoryList.size() - 1).mGiftList.get(j);
                                                    if (gift != null && gift.get("gid").equals(gift_list.getJSONObject(i).getString("gid"))) {
                                                        gift.put("package_num", String.valueOf(gift_list.getJSONObject(i).getInt("giftnum")
                                                                + Integer.parseInt(gift.get("package_num"))));
                                                        mGiftCategoryList.valueAt(mGiftCategoryList.size() - 1).mGiftList.set(j, gift);
                                                        exists = true;
                                                        break;
                                                    }
                                                }

                                                if (!exists) {
                                                    pack_badge.setVisibility(View.VISIBLE);
                                                    HashMap<String, String> gift_obj = new HashMap<String, String>();
                                                    gift_obj.put("gid", gift_list.getJSONObject(i).getString("gid"));
                                                    gift_obj.put("giftname", gift_list.getJSONObject(i).getString("giftname"));
                                                    gift_obj.put("price", gift_list.getJSONObject(i).getString("price"));
                                                    gift_obj.put("package_num", gift_list.getJSONObject(i).getString("giftnum"));
                                                    gift_obj.put(
                                                            "giftbag_type",
                                                            gift_list.getJSONObject(i).has("giftbag_type")
                                                                    && !gift_list.getJSONObject(i).getString("giftbag_type").equals("null") ? gift_list
                                                                    .getJSONObject(i).getString("giftbag_type") : "0");
                                                    gift_obj.put("is_package", "1");

                                                    mGiftCategoryList.valueAt(mGiftCategoryList.size() - 1).mGiftList.add(gift_obj);
                                                }
                                            }
                                            // Posts a package rebuild rather than rebuilding in
                                            // the callback, then swaps the egg popup for the award
                                            // popup.
                                            handler.sendEmptyMessage(MyHandler.WHAT_UPDATE_PACKAGE);

                                            closeCaidanWin();
                                            showCaidanAwardWin(gift_list);
                                        }
                                    }
                                    // When the response carries package_num and giftname, the
                                    // selected gid's count is replaced with that value. This runs
                                    // after the merge, so it wins for that gid.
                                    if (data.has("package_num") && data.has("giftname")) {
                                        updatePackage(gift_send_gid, data.getInt("package_num"), data.get("giftname").toString(), false);
                                    }
                                }
                            } else if (result.has("code")) {
                                // A failure with a code shows the server's "message"; a response
                                // with no code at all shows a generic purchase-failed toast.
                                DialogUtils.showCustomToastNoImg(activity.toast, activity, R.id.toast_show_text, result.getString("message"), false);
                            } else {
                                DialogUtils.showCustomToastNoImg(activity.toast, activity, R.id.toast_show_text, "礼包购买失败请重试", false);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Runnable() {

                @Override
                public void run() {
                    // The second runnable shows a retry toast.
                    DialogUtils.showCustomToastNoImg(activity.toast, activity, R.id.toast_show_text, "购买失败，请重试", false);
                }
            });
        }
    }

    /**
     * Shows what an egg break awarded: up to three gift images, with the first gift's name and
     * count. An empty or null list shows a single default image instead.
     */
    public void showCaidanAwardWin(JSONArray gift_list) {
        IndexActivity indexActivity = ((IndexActivity) roomFragment.getActivity());
        if (indexActivity == null) {
            return;
        }
        if (caidanAwardWin == null) {
            final View view = roomFragment.getActivity().getLayoutInflater().inflate(R.layout.activity_room_caidan_award_win, null);
            caidanAwardWin = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            caidanAwardWin.setBackgroundDrawable(new BitmapDrawable());
            caidanAwardWin.setOutsideTouchable(true);
            caidanAwardWin.setFocusable(true);
            caidanAwardWin.getContentView().findViewById(R.id.btn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeCaidanAwardWin();
                }
            });
        }
        // All three rows are made visible first, then rows without a matching award are hidden.
        // Example: two awards hide only row 3.
        if (gift_list != null && gift_list.length() > 0) {
            caidanAwardWin.getContentView().findViewById(R.id.img1LinerLayout).setVisibility(View.VISIBLE);
            caidanAwardWin.getContentView().findViewById(R.id.img2LinerLayout).setVisibility(View.VISIBLE);
            caidanAwardWin.getContentView().findViewById(R.id.img3LinerLayout).setVisibility(View.VISIBLE);
            try {
                ((IndexActivity) roomFragment.getActivity()).mImageLoader.DisplayImage(String.format("http://203.0.113.10/muploads/gift/mobile1gift%s.png", gift_list.getJSONObject(0).getString("gid")), (ImageView) caidanAwardWin.getContentView().findViewById(R.id.img1), null, false);
                ((TextView) caidanAwardWin.getContentView().findViewById(R.id.txt1)).setText(gift_list.getJSONObject(0).getString("giftname") + "X" + gift_list.getJSONObject(0).getString("giftnum"));
                if (gift_list.length() >= 2) {
                    caidanAwardWin.getContentView().findViewById(R.id.img2).setVisibility(View.VISIBLE);
                    ((IndexActivity) roomFragment.getActivity()).mImageLoader.DisplayImage(String.format("http://203.0.113.10/muploads/gift/mobile1gift%s.png", gift_list.getJSONObject(1).getString("gid")), (ImageView) caidanAwardWin.getContentView().findViewById(R.id.img2), null, false);
                } else {
                    caidanAwardWin.getContentView().findViewById(R.id.img2LinerLayout).setVisibility(View.GONE);
                    caidanAwardWin.getContentView().findViewById(R.id.img2).setVisibility(View.GONE);
                }
                if (gift_list.length() >= 3) {
                    ((IndexActivity) roomFragment.getActivity()).mImageLoader.DisplayImage(String.format("http://203.0.113.10/muploads/gift/mobile1gift%s.png", gift_list.getJSONObject(2).getString("gid")), (ImageView) caidanAwardWin.getContentView().findViewById(R.id.img3), null, false);
                } else {
                    caidanAwardWin.getContentView().findViewById(R.id.img3LinerLayout).setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            caidanAwardWin.getContentView().findViewById(R.id.img1LinerLayout).setVisibility(View.GONE);
            caidanAwardWin.getContentView().findViewById(R.id.img2LinerLayout).setVisibility(View.GONE);
            caidanAwardWin.getContentView().findViewById(R.id.img3LinerLayout).setVisibility(View.GONE);
            ((IndexActivity) roomFragment.getActivity()).mImageLoader.DisplayImage(String.format("http://203.0.113.10/muploads/gift/mobile1gift%s.png", "101"), (ImageView) caidanAwardWin.getContentView().findViewById(R.id.img), null, false);
        }
        // Closes the egg popup first so the two full-screen popups never stack, and skips showing
        // while the activity is finishing.
        closeCaidanWin();
        if (!roomFragment.getActivity().isFinishing())
            caidanAwardWin.showAtLocation(((IndexActivity) roomFragment.getActivity()).getWindow().getDecorView(), Gravity.CENTER, 0, 0);

    }

    public void closeCaidanAwardWin() {
        if (caidanAwardWin != null
                && caidanAwardWin.isShowing() && !roomFragment.getActivity().isFinishing()) {
            caidanAwardWin.dismiss();
        }
    }

    /**
     * Buys the selected gift via the buggiftbag action. The amount comes from the quantity field
     * shown in buy mode, and no recipient is sent.
     */
    public void buyLibao() {
        if (roomFragment.getActivity() != null) {
            final BaseActivity activity = (BaseActivity) roomFragment.getActivity();
            String url = activity.mInterfaceHost + "/?c=baitu&a=buggiftbag";
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("is_mobile", 1);
            params.put("rid", roomFragment.getRoomObject().m_rid);
            params.put("uid", activity.getUID(activity));
            params.put("is_package", gift_send_is_package);
            params.put("is_mobile", "true");
            params.put("gid", gift_send_gid);
            // The EditText's text is posted as it is typed; nothing here checks that it is a
            // number.
            params.put("giftnum", giftLibaoNum.getText());
            params.put("open_id", PreferenceManager.getDefaultSharedPreferences(activity).getString("baitu_login_user_token_id", null));
            params.put("token", OtherUtils.md5_code(activity.getUID(activity) + "buggiftbagYOUR_TOKEN_SALT"));
            params.put("v", activity.versionCode);
            params.put("channel", activity.channelName);
            final HttpTask httpTask = new HttpTask(activity, url, params) {
                @Override
                protected boolean isShowProgressDialog() {
                    return false;
                }
            };

            httpTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject result = new JSONObject(httpTask.result);
                        if (result != null && result.length() != 0) {

                            // The success toast is shown as soon as the code is "100", before the
                            // data is parsed.
                            if (result.has("code") && result.getString("code").equals("100")) {
                                DialogUtils.showCustomToastNoImg(activity.toast, activity, R.id.toast_show_text, "礼包购买成功", false);
                                if (result.has("data")) {
                                    JSONObject data = result.getJSONObject("data");
                                    if (data.has("usercoins")) {
                                        updateCoins(data.getLong("usercoins"), 0);
                                    }
                                    // Merges purchased gifts into the package the same way
                                    // clickCaidan does, adding giftnum to any stored count.
                                    if (data.has("giftlist")) {
                                        JSONArray gift_list = data.getJSONArray("giftlist");
                                        if (null != gift_list && gift_list.length() > 0) {
                                            Boolean isChanged = false;
                                            for (int i = 0; i < gift_list.length(); i++) {
                                                Boolean exists = false;
                                                for (int j = 0; j < mGiftCategoryList.valueAt(mGiftCategoryList.size() - 1).mGiftList.size(); j++) {
                                                    HashMap<String, String> gift = mGiftCategoryList.valueAt(mGiftCategoryList.size() - 1).mGiftList.get(j);
                                                    if (gift != null && gift.get("gid").equals(gift_list.getJSONObject(i).getString("gid"))) {
                                                        gift.put("package_num", String.valueOf(gift_list.getJSONObject(i).getInt("giftnum")
                                                                + Integer.parseInt(gift.get("package_num"))));
                                                        mGiftCategoryList.valueAt(mGiftCategoryList.size() - 1).mGiftList.set(j, gift);
                                                        exists = true;
                                                        break;
                                                    }
                                                }

                                                if (!exists) {
                                                    pack_badge.setVisibility(View.VISIBLE);
                                                    HashMap<String, String> gift_obj = new HashMap<String, String>();
                                                    gift_obj.put("gid", gift_list.getJSONObject(i).getString("gid"));
                                                    gift_obj.put("giftname", gift_list.getJSONObject(i).getString("giftname"));
                                                    gift_obj.put("price", gift_list.getJSONObject(i).getString("price"));
                                                    gift_obj.put("package_num", gift_list.getJSONObject(i).getString("giftnum"));
                                                    // New entries all take their giftbag_type from the
                                                    // response's shared "type" field, whereas
                                                    // clickCaidan reads it from each awarded gift.
                                                    gift_obj.put("giftbag_type", data.has("type") && !data.getString("type").equals("null") ? data
                                                            .getString("type") : "0");
                                                    gift_obj.put("is_package", "1");

                                                    mGiftCategoryList.valueAt(mGiftCategoryList.size() - 1).mGiftList.add(gift_obj);
                                                }
                                            }
                                            // The package pages are rebuilt on the handler's
                                            // thread.
                                            handler.sendEmptyMessage(MyHandler.WHAT_UPDATE_PACKAGE);
                                        }
                                    }
                                }
                            } else if (result.has("code")) {
                                DialogUtils.showCustomToastNoImg(activity.toast, activity, R.id.toast_show_text, result.getString("message"), false);
                            } else {
                                DialogUtils.showCustomToastNoImg(activity.toast, activity, R.id.toast_show_text, "礼包购买失败请重试", false);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Runnable() {

                @Override
                public void run() {
                    DialogUtils.showCustomToastNoImg(activity.toast, activity, R.id.toast_show_text, "购买失败，请重试", false);
                }
            });
        }
    }

    /**
     * Adds ten of gid 101 to the package. Example: a stored count of 5 becomes 15; with no stored
     * entry a new one with 10 is created.
     */
    public void addFreeFlowser() {
        updatePackage("101", 10, "小红花", true);
    }

    /**
     * Applies the request results to the views on the handler's thread. It rebuilds everything for
     * WHAT_DID_LOAD_GIFT and only the package pages for WHAT_UPDATE_PACKAGE.
     */
    public class MyHandler extends Handler {
        public static final int WHAT_DID_LOAD_GIFT = 1;
        public static final int WHAT_UPDATE_PACKAGE = 2;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_DID_LOAD_GIFT:
                    // Clears tabs, pages and the page map together; they are rebuilt side by side
                    // below, so they must start empty together.
                    room_gift_category_linear.removeAllViews();
                    mViews.clear();
                    gift_index_pageNum.clear();
                    // Tabs and pages are built in the same valueAt order. Tab i therefore matches
                    // the pages starting at gift_index_pageNum.get(i), and the package tab is
                    // built last.
                    for (int i = 0; i < mGiftCategoryList.size(); i++) {
                        GiftCategory category = mGiftCategoryList.valueAt(i);
                        addGiftCategoryLinear(i, category);
                        addGift(i, category);
                    }

                    // Keeps the pager near its old page while clamping to the new page count.
                    int cur_page = slide_gift_view.getCurIndex();
                    if (cur_page > mViews.size() - 1) {
                        cur_page = mViews.size() - 1;
                    }
                    slide_gift_view.start(roomFragment.getActivity(), mViews, dot_linear, R.layout.ad_bottom_item, R.id.ad_item_v, cur_page);
                    // Selects the first tab and one of its gifts after every full load, which also
                    // creates the initial selection.
                    catClick(0);// 默认选中第一类
                    break;
                case WHAT_UPDATE_PACKAGE: {
                    // Rebuilds only the package pages. It does nothing before a full load has
                    // filled gift_index_pageNum.
                    updatePackage();
                    break;
                }
                default: {
                    break;
                }
            }
        }

    }

    /**
     * One recipient entry: a user id and the nickname shown in the popup.
     */
    class TargetUserInfo {
        int userid;
        String nick_name;
    }

    /**
     * A category: a server gifttype id (or the largest id plus one for the package), a tab title,
     * and gift maps keyed by gid, giftname, price, is_package, giftbag_type and, depending on the
     * source, title, gifttype, week_star and package_num.
     */
    class GiftCategory {
        public int id;
        public String name;
        public ArrayList<HashMap<String, String>> mGiftList = new ArrayList<HashMap<String, String>>();
    }
}
