/*
 * Runs the chat input bar at the bottom of a room screen. It looks up the bar's views in the
 * fragment's room view and wires their listeners. It switches among the emoji panel, the "more"
 * panel, the target-user strip and the soft keyboard, so that opening one mostly closes the
 * others. Typed text, emoji spans and preset caitiao codes become Messages on a Handler, which
 * runs JavaScript in the room's chat WebView to send them as public or private messages.
 * chatToUserId, isSiLiaoChecked and chatTargetListData are shared by the listeners, the popups and
 * the handler, which reads them when a message is processed rather than when it was posted.
 */
package com.valrorio.baitu.activity.room;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.RoomFragment;
import com.valrorio.baitu.customview.AnimatedGifDrawable;
import com.valrorio.baitu.customview.AnimatedImageSpan;
import com.valrorio.baitu.customview.SlideShowViewNormal;
import com.valrorio.baitu.utils.OtherUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The room view must already exist when this is constructed, because the constructor looks up
 * every view in it and immediately attaches listeners to them.
 */
public class RoomWebWinChatInput {  
    public EditText inputEditText;
    public LinearLayout roomChatBottom;
    private ImageView roomChatFaceBtn;
    private ImageView roomChatMoreBtn;
    private LinearLayout roomMoreLinearLayout;
    private LinearLayout roomChatMoreSpeaker;  
    private LinearLayout roomChatMoreFlyscreen;
    public LinearLayout roomChatMoreCaitiao;

    private LinearLayout roomChatShowNickLinearLayout;
    private LinearLayout roomChatSiliaoLinearLayout;
    public ImageView roomChatSiliaoCheckbox;
    public TextView roomChatShowNick;
    private ListView chatTargetListView;
    private ChatTargetAdapter chatTargetAdapter;
    /**
     * Recently chosen chat targets shown in the target popup. The MESSAGE_Add_CHAT_TARGET_USER
     * path keeps the first two entries in place and caps the list at five, but AddChatTargetUser
     * appends with no such checks.
     */
    public ArrayList<ChatTargetUser> chatTargetListData = new ArrayList<ChatTargetUser>();
    /**
     * Private-chat mode. The handler sends privately only when this is true and the message's arg1
     * is a positive user id; otherwise it sends a public message.
     */
    public boolean isSiLiaoChecked = false;
    /**
     * Current recipient id, where 0 means none. sendMessage copies it into arg1, and a value of 0
     * also makes sendMessage switch to the public tab.
     */
    public int chatToUserId = 0;
    /**
     * Created during field initialisation with the no-argument Handler constructor, so it is bound
     * to the looper of the thread that constructs this object.
     */
    public Handler handler = new MyHandler();
    
    private LinearLayout biaoqing_page_linear1;
    private GridView biaoqing_gridv1;
    private ImageFaceAdapter biaoqing_adapter1;
    private LinearLayout biaoqing_page_linear2;
    private GridView biaoqing_gridv2;
    private ImageFaceAdapter biaoqing_adapter2;
    private LinearLayout biaoqing_linear;
    private SlideShowViewNormal biaoqing_pager;
    private LinearLayout biaoqing_pager_dot_linear;
    private ArrayList<View> bq_Views;
    
    /**
     * A single prebuilt DEL key-down event that deleteFace reuses for every simulated backspace.
     */
    private final KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
    
    private PopupWindow chatActionWin;
    private PopupWindow chatTargetWin;

    private RoomFragment roomFragment;

    /**
     * Forty resource ids indexed by face_id 0–39. Most are raw resources decoded as animated GIFs,
     * but index 34 is a drawable. The grid click checks the resource type name to choose between a
     * static ImageSpan and an animated span.
     */
    public static final int[] biaoqing_container = new int[] {
            R.raw.live_im_bq_1,R.raw.live_im_bq_2,R.raw.live_im_bq_3,R.raw.live_im_bq_4,R.raw.live_im_bq_5,R.raw.live_im_bq_6,R.raw.live_im_bq_7,R.raw.live_im_bq_8,
            R.raw.live_im_bq_9,R.raw.live_im_bq_10,R.raw.live_im_bq_11,R.raw.live_im_bq_12,R.raw.live_im_bq_13,R.raw.live_im_bq_14,R.raw.live_im_bq_15,R.raw.live_im_bq_16,
            R.raw.live_im_bq_17,R.raw.live_im_bq_18,R.raw.live_im_bq_19,R.raw.live_im_bq_20,R.raw.live_im_bq_21,R.raw.live_im_bq_22,R.raw.live_im_bq_23,R.raw.live_im_bq_24,
            R.raw.live_im_bq_25,R.raw.live_im_bq_26,R.raw.live_im_bq_27,R.raw.live_im_bq_28,R.raw.live_im_bq_29,R.raw.live_im_bq_30,R.raw.live_im_bq_31,R.raw.live_im_bq_32,
            R.raw.live_im_bq_33,R.raw.live_im_bq_34,R.drawable.live_im_bq_png_35,R.raw.live_im_bq_36,R.raw.live_im_bq_37,R.raw.live_im_bq_38,R.raw.live_im_bq_39,R.raw.live_im_bq_40,
    };

    // 表情
    public static final int[] biaoqing_png_container = new int[] {
        R.drawable.live_im_bq_png_1,R.drawable.live_im_bq_png_2,R.drawable.live_im_bq_png_3,R.drawable.live_im_bq_png_4,R.drawable.live_im_bq_png_5,R.drawable.live_im_bq_png_6,
        R.drawable.live_im_bq_png_7,R.drawable.live_im_bq_png_8,R.drawable.live_im_bq_png_9,R.drawable.live_im_bq_png_10,R.drawable.live_im_bq_png_11,R.drawable.live_im_bq_png_12,
        R.drawable.live_im_bq_png_13,R.drawable.live_im_bq_png_14,R.drawable.live_im_bq_png_15,R.drawable.live_im_bq_png_16,R.drawable.live_im_bq_png_17,R.drawable.live_im_bq_png_18,
        R.drawable.live_im_bq_png_19,R.drawable.live_im_bq_png_20,R.drawable.live_im_bq_png_21,R.drawable.live_im_bq_png_22,R.drawable.live_im_bq_png_23,R.drawable.live_im_bq_png_24,
        R.drawable.live_im_bq_png_25,R.drawable.live_im_bq_png_26,R.drawable.live_im_bq_png_27,R.drawable.live_im_bq_png_28,R.drawable.live_im_bq_png_29,R.drawable.live_im_bq_png_30,
        R.drawable.live_im_bq_png_31,R.drawable.live_im_bq_png_32,R.drawable.live_im_bq_png_33,R.drawable.live_im_bq_png_34,R.drawable.live_im_bq_png_35,R.drawable.live_im_bq_png_36,
        R.drawable.live_im_bq_png_37,R.drawable.live_im_bq_png_38,R.drawable.live_im_bq_png_39,R.drawable.live_im_bq_png_40,
    };

    /**
     * Looks up the bar's views first, then attaches listeners, then builds the two emoji pages and
     * hands them to the pager. Every listener below depends on the lookups done here.
     */
    public RoomWebWinChatInput(RoomFragment roomFragment) {
        this.roomFragment = roomFragment;
        inputEditText = (EditText) roomFragment.getRoomView().findViewById(R.id.inputEditText);
        roomChatFaceBtn = (ImageView) roomFragment.getRoomView().findViewById(R.id.roomChatFaceBtn);  
        roomChatMoreBtn = (ImageView) roomFragment.getRoomView().findViewById(R.id.roomChatMoreBtn);  
        roomMoreLinearLayout = (LinearLayout) roomFragment.getRoomView().findViewById(R.id.roomMoreLinearLayout);  
        roomChatMoreSpeaker = (LinearLayout) roomFragment.getRoomView().findViewById(R.id.roomChatMoreSpeaker);  
        roomChatMoreFlyscreen = (LinearLayout) roomFragment.getRoomView().findViewById(R.id.roomChatMoreFlyscreen);   
        roomChatMoreCaitiao = (LinearLayout) roomFragment.getRoomView().findViewById(R.id.roomChatMoreCaitiao); 
        roomChatShowNickLinearLayout = (LinearLayout) roomFragment.getRoomView().findViewById(R.id.roomChatShowNickLinearLayout);
        roomChatMoreSpeaker = (LinearLayout) roomFragment.getRoomView().findViewById(R.id.roomChatMoreSpeaker);
        roomChatMoreFlyscreen = (LinearLayout) roomFragment.getRoomView().findViewById(R.id.roomChatMoreFlyscreen);
        roomChatSiliaoLinearLayout = (LinearLayout) roomFragment.getRoomView().findViewById(R.id.roomChatSiliaoLinearLayout);
        roomChatSiliaoCheckbox = (ImageView) roomFragment.getRoomView().findViewById(R.id.roomChatSiliaoCheckbox);
        roomChatShowNick = (TextView) roomFragment.getRoomView().findViewById(R.id.roomChatShowNick);
        roomChatBottom = (LinearLayout) roomFragment.getRoomView().findViewById(R.id.roomChatBottom);

        // Returning true consumes every touch on the bar, so taps on its empty areas do not reach
        // views underneath.
        roomChatBottom.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        
        chatTargetAdapter = new ChatTargetAdapter();

        // The face and more buttons share the room object's click listener instead of having their
        // own; the text watcher restyles the send button as the text changes.
        roomChatFaceBtn.setOnClickListener(roomFragment.getRoomObject().OnRoomViewClicked());
        inputEditText.addTextChangedListener(watcher);
        roomChatMoreBtn.setOnClickListener(roomFragment.getRoomObject().OnRoomViewClicked());
        roomChatMoreSpeaker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the more panel before opening the web page, so it is not still open when
                // the user comes back.
                hideMorePain();
                IndexActivity activity = (IndexActivity) roomFragment.getActivity();
                if (activity != null) {
                    // mInterfaceHost is concatenated into the format string itself. The room id,
                    // uid, openid, version code and channel then fill the query parameters in that
                    // order.
                    activity.StartOpenUrlActivity(String.format(activity.mInterfaceHost+"/?c=mobile_web&a=room_send_laba&rid=%d&uid=%d&openid=%s&v=%d&channel=%s", roomFragment.getRoomObject().m_rid, activity.getUID(activity), activity.getOpenID(activity), activity.versionCode, activity.channelName), "发送喇叭");
                }
            }
        });
        roomChatMoreFlyscreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMorePain();
                IndexActivity activity = (IndexActivity) roomFragment.getActivity();
                if (activity != null) {
                    activity.StartOpenUrlActivity(String.format(activity.mInterfaceHost+"/?c=mobile_web&a=room_send_flyscreen&rid=%d&uid=%d&openid=%s&v=%d&channel=%s", roomFragment.getRoomObject().m_rid, activity.getUID(activity), activity.getOpenID(activity), activity.versionCode, activity.channelName), "发送飞屏");
                }
            }
        });
        // Toggles private mode. The flag, the chat tab (2 private, 1 public), the status view and
        // the checkbox image are changed together. Keep them in step, because the handler reads
        // only the flag.
        roomChatSiliaoLinearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSiLiaoChecked) {
                    roomFragment.getRoomObject().tabClick(1);
                    isSiLiaoChecked = false;
                    roomFragment.getRoomObject().siLiaoChatState_view.setVisibility(View.GONE);
                    roomChatSiliaoCheckbox.setImageResource(R.drawable.live_im_fuxuank);
                } else {
                    roomFragment.getRoomObject().tabClick(2);
                    isSiLiaoChecked = true;
                    roomFragment.getRoomObject().siLiaoChatState_view.setVisibility(View.VISIBLE);
                    roomChatSiliaoCheckbox.setImageResource(R.drawable.live_im_fuxuank2);
                }
            }
        });
        roomChatMoreCaitiao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the more panel first, then shows the caitiao popup, which also posts a
                // keyboard hide.
                hideMorePain();
                showCaitiaoPain();
            }
        });
        roomChatShowNickLinearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showChatTargetWin();
            }
        });
        

        // Both emoji pages inflate the same layout. Page 1's adapter shows faces 0–19 and page 2's
        // shows 20–39, each with a delete cell at position 20. The page number passed to the click
        // listener must match the adapter's.
        biaoqing_page_linear1 = (LinearLayout) roomFragment.getActivity().getLayoutInflater().inflate(R.layout.room_chat_biaoqing_pager, null);
        biaoqing_gridv1 = (GridView) biaoqing_page_linear1.findViewById(R.id.chat_biaoqing_gridv);
        biaoqing_adapter1 = new ImageFaceAdapter(roomFragment.getActivity(), 1);
        biaoqing_gridv1.setAdapter(biaoqing_adapter1);
        // A fully transparent selector so tapping a face cell shows no highlight.
        biaoqing_gridv1.setSelector(new ColorDrawable(0));
        biaoqing_gridv1.setOnItemClickListener(OnBQGridItemClicked(1));
        
        biaoqing_page_linear2 = (LinearLayout) roomFragment.getActivity().getLayoutInflater().inflate(R.layout.room_chat_biaoqing_pager, null);
        biaoqing_gridv2 = (GridView) biaoqing_page_linear2.findViewById(R.id.chat_biaoqing_gridv);
        biaoqing_adapter2 = new ImageFaceAdapter(roomFragment.getActivity(), 2);
        biaoqing_gridv2.setAdapter(biaoqing_adapter2);
        biaoqing_gridv2.setSelector(new ColorDrawable(0));
        biaoqing_gridv2.setOnItemClickListener(OnBQGridItemClicked(2));
        
        biaoqing_linear = (LinearLayout) roomFragment.getRoomView().findViewById(R.id.room_chat_biaoqing_linear);
        biaoqing_pager = (SlideShowViewNormal) roomFragment.getRoomView().findViewById(R.id.viewPager_bq);
        biaoqing_pager_dot_linear = (LinearLayout) roomFragment.getRoomView().findViewById(R.id.bq_dot_linear);
        
        bq_Views = new ArrayList<View>();
        bq_Views.add(biaoqing_page_linear1);
        bq_Views.add(biaoqing_page_linear2);
        // The pager receives both pages plus the container and item layout it uses for its
        // indicator dots.
        biaoqing_pager.start(roomFragment.getActivity(), bq_Views, biaoqing_pager_dot_linear, R.layout.ad_bottom_item, R.id.ad_item_v, 0);
    }

    /**
     * Toggles the emoji panel. Closing it also hides the target strip and restores the small chat
     * window. The gift button replaces the send button only when the input is empty, so typed text
     * keeps the send button available.
     */
    public void clickRoomChatFaceBtn() {
        if (biaoqing_linear.getVisibility() == View.VISIBLE) {
            hideFacePain();
            hideChatTarget();
            showSmallChatWin();
            // A null or empty Editable counts as empty.
            if (inputEditText.getText()==null || inputEditText.getText().length()==0) {
                roomFragment.getRoomObject().roomGiftBtn.setVisibility(View.VISIBLE);
                roomFragment.getRoomObject().roomSendChatBtn.setVisibility(View.GONE);
            }
        } else {
            showFacePain();
            showBigChatWin();
        }
    }
    /**
     * Toggles the more panel. Opening it first restores the small chat window and closes the emoji
     * panel and target strip.
     */
    public void clickRoomChatMoreBtn() {
        if (roomMoreLinearLayout.getVisibility() == View.VISIBLE) {
            hideMorePain();
        } else {
            showSmallChatWin();
            hideFacePain();
            hideChatTarget();
            showMorePain();
        }
    }

    /**
     * Posts the hide request instead of acting directly, so focus is cleared and the keyboard is
     * hidden only after the current event handler returns. MESSAGE_HIDE_KEYBOARD does the work.
     */
    public void hideKeyboard() {
        Message msg = Message.obtain();
        msg.what = MyHandler.MESSAGE_HIDE_KEYBOARD;
        handler.sendMessage(msg);
    }

    /**
     * Focus is requested first because showSoftInput applies to the view that has focus;
     * SHOW_FORCED opens the keyboard even without a user tap in the field.
     */
    private void showKeyboard() {
        inputEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) roomFragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputEditText, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Order matters here. showChatTarget calls hideFacePain when the target strip is hidden, so
     * biaoqing_linear must be made visible after that call or it would end up hidden. The send
     * button replaces the gift button whether or not there is text.
     */
    private void showFacePain() {
        hideKeyboard();  
        hideMorePain();
        showChatTarget();
        biaoqing_linear.setVisibility(View.VISIBLE);
        roomFragment.getRoomObject().roomGiftBtn.setVisibility(View.GONE);
        roomFragment.getRoomObject().roomSendChatBtn.setVisibility(View.VISIBLE);
    }
    public void hideFacePain() {
        biaoqing_linear.setVisibility(View.GONE);
    }
    public boolean facePainIsShow() {
        return biaoqing_linear.getVisibility() == View.VISIBLE;
    }

    /**
     * Closes the emoji panel and target strip and posts a keyboard hide before revealing the more
     * panel, so only one bottom pane is open.
     */
    private void showMorePain() {
        hideFacePain();  
        hideChatTarget();
        hideKeyboard();  // 并隐藏输入法
        roomMoreLinearLayout.setVisibility(View.VISIBLE);
    }
    /**
     * isShown also requires every ancestor to be visible. If the panel is VISIBLE under a hidden
     * parent, it is left VISIBLE.
     */
    public void hideMorePain() {
        if (roomMoreLinearLayout.isShown()) {
            roomMoreLinearLayout.setVisibility(View.GONE);
        }
    }
    public boolean morePainIsShow() {
        return roomMoreLinearLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Built on first use and then reused. Later calls only hide the keyboard and show it again.
     */
    private PopupWindow caitiao_window;
    protected void showCaitiaoPain() {
        if (caitiao_window == null) {
            View view = LayoutInflater.from(roomFragment.getActivity()).inflate(R.layout.room_chat_caitiao, null);
            // Its width is taken from the activity's outRect, so it spans that rectangle rather
            // than its own content.
            caitiao_window = new PopupWindow(view, ((IndexActivity)roomFragment.getActivity()).outRect.width(), ViewGroup.LayoutParams.WRAP_CONTENT);
            // A non-null background is set because PopupWindow needs one before outside touches
            // and the back key dismiss it on older Android versions.
            caitiao_window.setBackgroundDrawable(new BitmapDrawable());
            caitiao_window.setOutsideTouchable(true);
            caitiao_window.setFocusable(true);

            // Because the window is focusable, key events go to its content view. Back dismisses
            // the popup and is consumed; other keys return false and pass on.
            view.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean ret = false;  
                    if (keyCode == KeyEvent.KEYCODE_BACK) {  
                        caitiao_window.dismiss();
                        ret = true;
                    }  
                    return ret;
                }
            });

            view.findViewById(R.id.send_caitiao_close_img).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    caitiao_window.dismiss();
                }
            });
            // Every item gets its own listener from onCaitiaoItemClicked; the listener tells the
            // items apart by view id.
            view.findViewById(R.id.very_haoting_linear).setOnClickListener(onCaitiaoItemClicked());
            view.findViewById(R.id.good_linear).setOnClickListener(onCaitiaoItemClicked());
            view.findViewById(R.id.praise_linear).setOnClickListener(onCaitiaoItemClicked());
            view.findViewById(R.id.you_are_great_linear).setOnClickListener(onCaitiaoItemClicked());
            view.findViewById(R.id.bubble_up_linear).setOnClickListener(onCaitiaoItemClicked());
            view.findViewById(R.id.really_sounds_good_linear).setOnClickListener(onCaitiaoItemClicked());
            view.findViewById(R.id.too_moved_linear).setOnClickListener(onCaitiaoItemClicked());
            view.findViewById(R.id.come_on_linear).setOnClickListener(onCaitiaoItemClicked());
            view.findViewById(R.id.pa_pa_pa_linear).setOnClickListener(onCaitiaoItemClicked());
            view.findViewById(R.id.qiang_han_linear).setOnClickListener(onCaitiaoItemClicked());
        }
        hideKeyboard();
        // The keyboard hide is only posted, so the popup appears first and the keyboard closes
        // just after. It is anchored to the bottom of the baituLive view.
        caitiao_window.showAtLocation((View) roomFragment.getRoomView().findViewById(R.id.baituLive), Gravity.BOTTOM, 0, 0);
    }
    /**
     * Maps each caitiao view id to a code from 1 to 10, and an unmatched id stays 0. For example,
     * good_linear gives 8, which is sent as the text "[#imgcolor8#]". It also dismisses the popup
     * and the more panel.
     */
    private OnClickListener onCaitiaoItemClicked() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (caitiao_window!=null && caitiao_window.isShowing()) {
                    caitiao_window.dismiss();
                }
                hideMorePain();
                
                int caitiao_id = 0;
                switch (v.getId()) {
                case R.id.very_haoting_linear:
                    caitiao_id = 1;
                    break;
                case R.id.good_linear:
                    caitiao_id = 8;
                    break;
                case R.id.praise_linear:
                    caitiao_id = 9;
                    break;
                case R.id.you_are_great_linear:
                    caitiao_id = 2;
                    break;
                case R.id.bubble_up_linear:
                    caitiao_id = 3;
                    break;
                case R.id.really_sounds_good_linear:
                    caitiao_id = 10;
                    break;
                case R.id.too_moved_linear:
                    caitiao_id = 7;
                    break;
                case R.id.come_on_linear:
                    caitiao_id = 4;
                    break;
                case R.id.pa_pa_pa_linear:
                    caitiao_id = 5;
                    break;
                case R.id.qiang_han_linear:
                    caitiao_id = 6;
                    break;
                }

                Message msg = new Message();
                // With arg1 fixed at 0, the handler always takes the public sendMessage branch for
                // caitiao, even in private mode.
                msg.arg1 = 0; // 私密会话收件人
                msg.obj = "[#imgcolor"+caitiao_id+"#]";
                msg.what = MyHandler.MESSAGE_SEND_MSG;
                handler.sendMessage(msg);
            }
        };
    };

    /**
     * pageid 1 or 2 means a 21-cell page where position 20 is delete, and pageid 0 means a single
     * 41-cell grid where position 40 is delete. For page 2, face_id is position plus 20: position
     * 5 gives face_id 25, and the text is formatted with 26.
     */
    private android.widget.AdapterView.OnItemClickListener OnBQGridItemClicked(final int pageid) {
        return new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (pageid > 0 && position == 20) {
                    deleteFace();
                } else if (pageid == 0 && position==40) {
                    deleteFace();
                } else {
                    int face_id = position;
                    if (pageid==2) {
                        face_id += 20;
                    }

                    String face_txt = roomFragment.getActivity().getString(R.string.image_face_name);
                    // The image_face_name format string gets the 1-based face number. The span
                    // covers the whole placeholder, so the field shows an image while the text
                    // sent is the placeholder.
                    face_txt = String.format(face_txt, (face_id + 1));

                    SpannableString ss = new SpannableString(face_txt);
                    // The resource type decides the span: "drawable" gives a static ImageSpan,
                    // anything else is read as a raw GIF stream.
                    if(roomFragment.getActivity().getResources().getResourceTypeName(biaoqing_container[face_id]).equals("drawable")) {
                        Drawable dd = roomFragment.getActivity().getResources().getDrawable(biaoqing_container[face_id]);//找到表情资源的drawable id值
                        // Both kinds of span are sized to 25dp square so the face matches the text
                        // height.
                        dd.setBounds(0, 0, OtherUtils.dpToPx(25), OtherUtils.dpToPx(25));
                        //直接设置图像是不行的，必须设置大小，否则不显示。setBounds就是设置图像大小的函数。
                        ImageSpan span = new ImageSpan(dd);
                        ss.setSpan(span, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } 
                    else
                    {
                        // The stream from openRawResource goes to AnimatedGifDrawable. Its update
                        // callback invalidates the edit text so each new frame is redrawn.
                        InputStream is = roomFragment.getActivity().getResources().openRawResource(biaoqing_container[face_id]);
                        ss.setSpan(new AnimatedImageSpan(new AnimatedGifDrawable(is, new AnimatedGifDrawable.UpdateListener() {
                            @Override
                            public void update() {
                                inputEditText.postInvalidate();
                            }
                        }, OtherUtils.dpToPx(25), OtherUtils.dpToPx(25))), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    // Inserts at the cursor and moves the cursor past the span. With the cursor at
                    // 3 and a 6-character placeholder, the cursor ends at 9. setText triggers the
                    // text watcher, which restyles the send button.
                    Editable et = inputEditText.getText();//先获取输入框当前的内容
                    int start= inputEditText.getSelectionStart();
                    et.insert(start, ss);

                    inputEditText.setText(et);//将et添加到内容中
                    inputEditText.setSelection(start+ss.length());//将光标跟随移动到新的位置

                    // Inserting a face always makes the send button visible in place of the gift
                    // button.
                    roomFragment.getRoomObject().roomGiftBtn.setVisibility(View.GONE);
                    roomFragment.getRoomObject().roomSendChatBtn.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * Simulates one backspace through the edit text's own key handling. Nothing happens when the
     * cursor is at position 0, because there is nothing before it.
     */
    private void deleteFace() {
        int index = inputEditText.getSelectionStart(); 
        if(index!=0){
            inputEditText.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);  
        }
    }

    /**
     * Only afterTextChanged does work. The send button gets the active style and white text when
     * the field has any content, and the empty style and grey text otherwise. It runs for typing,
     * emoji insertion and programmatic setText alike.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            if(s.length()>0)
            {
                roomFragment.getRoomObject().roomSendChatBtn.setBackgroundResource(R.drawable.room_chat_btn_style); 
                roomFragment.getRoomObject().roomSendChatBtn.setTextColor(Color.parseColor("#ffffff")); 
            } else {
                roomFragment.getRoomObject().roomSendChatBtn.setBackgroundResource(R.drawable.room_chat_btn_empty_style);
                roomFragment.getRoomObject().roomSendChatBtn.setTextColor(Color.parseColor("#b7b7b7")); 
            }
        }
    };

    /**
     * Captures the recipient and text at call time but does not clear the field. The handler picks
     * the private or public route when it processes the message.
     */
    public void sendMessage() {
        // 通过handler向聊天WebView执行JS，以发送消息
        Message msg = new Message();
        msg.arg1 = chatToUserId; // 私密会话收件人
        msg.obj = inputEditText.getText().toString();
        msg.what = MyHandler.MESSAGE_SEND_MSG;
        handler.sendMessage(msg);

        // 未设置私密会话收件人时，切换到公聊tab显示
        if(chatToUserId == 0) {
            roomFragment.getRoomObject().tabClick(1);
        }
    }

    /**
     * Message codes for sending chat, recording a chat target, and showing or hiding the keyboard.
     * Every branch touches views, so messages must be handled on the UI thread.
     */
    public class MyHandler extends Handler {

        public static final int MESSAGE_SEND_MSG = 1;
        public static final int MESSAGE_Add_CHAT_TARGET_USER = 2;
        public static final int MESSAGE_SHOW_KEYBOARD = 3;
        public static final int MESSAGE_HIDE_KEYBOARD = 4;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SEND_MSG:
                    // 使用私聊模式，并且设置了私密会话收件人
                    if(isSiLiaoChecked && msg.arg1 > 0) {  
                        roomFragment.getRoomObject().tabClick(2);
                        // The text is escaped by parseStr before it is embedded in a single-quoted
                        // JavaScript string argument.
                        roomFragment.getRoomObject().roomChatWebView.loadUrl("javascript:sendPrivateMessage('"+msg.arg1+"', '"+parseStr((String)msg.obj)+"');");
                    } else { // 公聊模式||未设置时私密会话收件人
                        roomFragment.getRoomObject().tabClick(1);
                        roomFragment.getRoomObject().roomChatWebView.loadUrl("javascript:sendMessage('"+msg.arg1+"', '"+parseStr((String)msg.obj)+"');");
                    }
                    break;
                case MESSAGE_Add_CHAT_TARGET_USER:
                    // Integer.parseInt throws NumberFormatException if user_id is missing or not
                    // numeric. The nickname label is updated even when the id is 0 or less.
                    chatToUserId = Integer.parseInt(((HashMap<String, String>)msg.obj).get("user_id"));
                    roomChatShowNick.setText(((HashMap<String, String>)msg.obj).get("nickname"));

                    // 记录到列表，以便聊天用户选择的时候使用
                    if(chatToUserId > 0) {
                        // After the loop, i is the match index, or the list size when the id is
                        // absent. The lookup goes through the room object's room_win_chat_input,
                        // while the cap and append below use this instance's list.
                        boolean exists = false;
                        int i = 0;
                        for (i = 0; i<roomFragment.getRoomObject().room_win_chat_input.chatTargetListData.size(); i++) {
                            if(roomFragment.getRoomObject().room_win_chat_input.chatTargetListData.get(i).user_id == chatToUserId) {
                                exists = true;
                                break;
                            }
                        }
                        // 已存在的目标用户先移除，再添加到列表末尾
                        if(exists && i > 1) {
                            roomFragment.getRoomObject().room_win_chat_input.chatTargetListData.remove(i);
                        }
                        // 最多显示5个
                        if(exists && i > 1 || !exists) {
                            if(chatTargetListData.size() >= 5) {
                                chatTargetListData.remove(2);
                            }
                            ChatTargetUser user = new ChatTargetUser();
                            user.user_id = chatToUserId;
                            user.nick_name = ((HashMap<String, String>)msg.obj).get("nickname");
                            chatTargetListData.add(user);
                        }
                    }
                    break;
                case MESSAGE_SHOW_KEYBOARD:
                    showKeyboard();
                    break;
                case MESSAGE_HIDE_KEYBOARD:
                    // 强制隐藏键盘
                    inputEditText.clearFocus();
                    InputMethodManager inputManager = (InputMethodManager) roomFragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                    break;
            } 
        }
    }

    /**
     * The popup is built once, sized to the nickname bar's width at that moment, and never
     * resized. It is not focusable, so focus and typing stay with the input field while it is
     * open.
     */
    private void showChatTargetWin() {
        if(chatTargetWin == null) {
            View view = roomFragment.getActivity().getLayoutInflater().inflate(R.layout.activity_room_win_chat_target, null);
            chatTargetListView = (ListView) view.findViewById(R.id.roomChatTargetListView);
            chatTargetListView.setAdapter(chatTargetAdapter);

            int width = roomFragment.getRoomView().findViewById(R.id.roomChatShowNickLinearLayout).getWidth();
            chatTargetWin = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);

            chatTargetWin.setBackgroundDrawable(new BitmapDrawable());
            chatTargetWin.setOutsideTouchable(true);
            chatTargetWin.setFocusable(false);

            // 单击需要@的用户后，隐藏窗口
            chatTargetListView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    chatToUserId = chatTargetListData.get(i).user_id;
                    String nickname = chatTargetListData.get(i).nick_name;
                    roomChatShowNick.setText(nickname);
                    if (chatTargetWin.isShowing() && !roomFragment.getActivity().isFinishing()) {
                        chatTargetWin.dismiss();
                    } 
                }
            });
        }

        // The list is refreshed before every show because the handler may have changed
        // chatTargetListData since the last one.
        chatTargetAdapter.notifyDataSetChanged(); 
        chatTargetListView.postInvalidate();

        // 弹窗显示在昵称栏上方
        int margin_bottom = roomFragment.getRoomView().findViewById(R.id.roomChatTarget).getHeight() + chatTargetListView.getHeight() - OtherUtils.dpToPx(10);
        chatTargetWin.showAsDropDown(roomFragment.getRoomView().findViewById(R.id.roomChatShowNickLinearLayout),
            0 ,
            -margin_bottom);
    }
    
    /**
     * Closes the other bottom panes, then shows the per-user action popup. The popup is built
     * once, but every listener is reattached on each call so it captures this call's user_id and
     * nickname. The visibility of each row follows the given flags.
     */
    public void showActionWin(final String user_id, final String nickname, int shouhu, boolean user_is_live, int to_user_shouhu, boolean to_user_can_send_message) {
        hideChatTarget();
        hideKeyboard();
        hideFacePain();
        showSmallChatWin();

        if (chatActionWin == null) {
            IndexActivity activity = (IndexActivity) roomFragment.getActivity();
            if (activity !=null) {
                View view = activity.mInflater.inflate(R.layout.activity_room_win_action, null);
                chatActionWin = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                chatActionWin.setBackgroundDrawable(new BitmapDrawable());
                chatActionWin.setOutsideTouchable(true);
                chatActionWin.setFocusable(true);
            }
        }

        // The shouhu row is shown only when the tapped user is live.
        chatActionWin.getContentView().findViewById(R.id.roomChatActionShouhu).setVisibility(user_is_live?View.VISIBLE:View.GONE);

        TextView txt = (TextView) chatActionWin.getContentView().findViewById(R.id.nickname);
        txt.setText(nickname);

        chatActionWin.getContentView().findViewById(R.id.roomChatActionGift).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) { 
                if (chatActionWin != null && chatActionWin.isShowing() && !roomFragment.getActivity().isFinishing()) {
                    chatActionWin.dismiss();
                }

                roomFragment.getRoomObject().room_win_gift.show();
                roomFragment.getRoomObject().room_win_gift.setToUserinfo(user_id, nickname);
            }
        });
        chatActionWin.getContentView().findViewById(R.id.roomChatActionGongliao).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) { 
                // Public-to-user chat. It turns private mode off, posts a keyboard show, then
                // posts the target record. The handler processes them in that order, so
                // chatToUserId is set just after the keyboard opens.
                roomFragment.getRoomObject().tabClick(1);
                if (chatActionWin != null && chatActionWin.isShowing() && !roomFragment.getActivity().isFinishing()) {
                    chatActionWin.dismiss();
                }
                showChatTarget();

                // 强制显示键盘时，需要重置状态
                isSiLiaoChecked = false;
                roomChatSiliaoCheckbox.setImageResource(R.drawable.live_im_fuxuank);
                Message msg = Message.obtain();
                msg.what = MyHandler.MESSAGE_SHOW_KEYBOARD;
                handler.sendMessage(msg);

                HashMap<String, String> userinfo = new HashMap<String, String>();
                userinfo.put("user_id", user_id);
                userinfo.put("nickname", nickname);
                Message msg2 = new Message();
                msg2.obj = userinfo;
                msg2.what = MyHandler.MESSAGE_Add_CHAT_TARGET_USER;
                handler.sendMessage(msg2);
            }
        });
        chatActionWin.getContentView().findViewById(R.id.roomChatActionSiliao).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the public action, but in private mode with the private tab, so
                // later sends to this user go through sendPrivateMessage.
                roomFragment.getRoomObject().tabClick(2);

                if (chatActionWin != null && chatActionWin.isShowing() && !roomFragment.getActivity().isFinishing()) {
                    chatActionWin.dismiss();
                }

                showChatTarget();

                isSiLiaoChecked = true;
                roomChatSiliaoCheckbox.setImageResource(R.drawable.live_im_fuxuank2);
                Message msg2 = Message.obtain();
                msg2.what = MyHandler.MESSAGE_SHOW_KEYBOARD;
                handler.sendMessage(msg2);

                HashMap<String, String> userinfo = new HashMap<String, String>();
                userinfo.put("user_id", user_id);
                userinfo.put("nickname", nickname);
                Message msg = Message.obtain();
                msg.obj = userinfo;
                msg.what = MyHandler.MESSAGE_Add_CHAT_TARGET_USER;
                handler.sendMessage(msg);
            }
        });
        chatActionWin.getContentView().findViewById(R.id.roomChatActionShouhu).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) { 
                if (chatActionWin != null && chatActionWin.isShowing() && !roomFragment.getActivity().isFinishing()) {
                    chatActionWin.dismiss();
                }

                roomFragment.getRoomObject().OpenBuyShouhu();
            }
        });
        chatActionWin.getContentView().findViewById(R.id.roomChatActionJinyan).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ban and restore only forward the user id to the user list, and they leave the
                // popup open.
                roomFragment.getRoomObject().room_userlist.requestBanUserSendMessage(user_id);
            }
        });
        chatActionWin.getContentView().findViewById(R.id.roomChatActionAllowTalk ).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) { 
                roomFragment.getRoomObject().room_userlist.requestRestoreUserSendMessange(user_id);
            }
        });

        // 当前用户为房间守护，另一个用户不是守护用户才显示禁言按钮
        if(shouhu==3 && to_user_shouhu==0) {
            // Only a current user with shouhu 3 acting on a user whose to_user_shouhu is 0 sees
            // these rows, and then exactly one of ban and restore is visible.
            chatActionWin.getContentView().findViewById(R.id.roomChatActionJinyan).setVisibility(to_user_can_send_message?View.VISIBLE:View.GONE);
            chatActionWin.getContentView().findViewById(R.id.roomChatActionAllowTalk ).setVisibility(to_user_can_send_message?View.GONE:View.VISIBLE);
        } else {
            chatActionWin.getContentView().findViewById(R.id.roomChatActionJinyan).setVisibility(View.GONE);
            chatActionWin.getContentView().findViewById(R.id.roomChatActionAllowTalk ).setVisibility(View.GONE);
        }

        // Shown at the bottom of the window containing roomChatTarget, after the visibility of
        // each row has been set.
        chatActionWin.showAtLocation((View) roomFragment.getRoomView().findViewById(R.id.roomChatTarget), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Acts only when the target strip is hidden. It closes the more and emoji panels and shows the
     * send button in place of the gift button.
     */
    public void showChatTarget() {
        if(roomFragment.getRoomView().findViewById(R.id.roomChatTarget).getVisibility() != View.VISIBLE) {
            hideMorePain();
            hideFacePain();

            roomFragment.getRoomObject().roomGiftBtn.setVisibility(View.GONE);
            roomFragment.getRoomObject().roomSendChatBtn.setVisibility(View.VISIBLE);
            roomFragment.getRoomView().findViewById(R.id.roomChatTarget).setVisibility(View.VISIBLE);
        }
    }

    /**
     * A RelativeLayout rule anchored to 0 clears the BELOW rule, so webContent can grow over the
     * tab row. The page is told to scroll with the 'is_big_win' argument, and the paodao surface,
     * if present, is hidden.
     */
    public void showBigChatWin() {
        FrameLayout webContent = (FrameLayout) roomFragment.getRoomView().findViewById(R.id.webContent);
        RelativeLayout.LayoutParams lay = (RelativeLayout.LayoutParams) webContent.getLayoutParams();
        lay.addRule(RelativeLayout.BELOW, 0);
        webContent.setLayoutParams(lay);
        roomFragment.getRoomObject().roomChatWebView.loadUrl("javascript:toBottom('is_big_win')");
        if (roomFragment.getRoomObject().paodaoSurfaceView != null) {
            roomFragment.getRoomObject().paodaoSurfaceView.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the BELOW-tab rule, tells the page to scroll to the bottom without an argument, and
     * shows the paodao surface again.
     */
    public void showSmallChatWin() {
        FrameLayout webContent = (FrameLayout) roomFragment.getRoomView().findViewById(R.id.webContent);
        RelativeLayout.LayoutParams lay = (RelativeLayout.LayoutParams) webContent.getLayoutParams();
        lay.addRule(RelativeLayout.BELOW, R.id.tab);
        webContent.setLayoutParams(lay);
        roomFragment.getRoomObject().roomChatWebView.loadUrl("javascript:toBottom()");
        if (roomFragment.getRoomObject().paodaoSurfaceView != null) {
            roomFragment.getRoomObject().paodaoSurfaceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always hides the strip and dismisses the target popup. It brings the gift button back only
     * when the input is empty.
     */
    public void hideChatTarget() {
        roomFragment.getRoomView().findViewById(R.id.roomChatTarget).setVisibility(View.GONE);
        if(chatTargetWin != null) {
            chatTargetWin.dismiss();
        }
        if (inputEditText.getText()==null || inputEditText.getText().length()==0) {
            roomFragment.getRoomObject().roomGiftBtn.setVisibility(View.VISIBLE);
            roomFragment.getRoomObject().roomSendChatBtn.setVisibility(View.GONE);
        }
    }

    /**
     * First removes the sequences made of two backslashes followed by r, n or t. Then it doubles
     * each backslash and escapes each single quote, so it's becomes it\'s and a\b becomes a\\b.
     * Null or empty input is returned unchanged, and a null then concatenates as the word null.
     */
    private String parseStr(String s) {
        if(s!=null && s.length()>0) {
            String ss = s.replaceAll("\\\\\\\\r", "")
                    .replaceAll("\\\\\\\\n", "") // 两次转义时的正则两次\\n，所以必须四个\\\\
                    .replaceAll("\\\\\\\\t", "");
            return ss.replaceAll("\\\\", "\\\\\\\\")
                    .replaceAll("'", "\\\\'");
        } else {
            return s;
        }
    }

    /**
     * Appends directly, without the duplicate check or the five-entry cap that the handler
     * applies.
     */
    public void AddChatTargetUser(int uid, String nickname) {
        ChatTargetUser user = new ChatTargetUser();
        user.user_id = uid;
        user.nick_name = nickname;
        chatTargetListData.add(user);
    }

    class ChatTargetUser {
        int user_id;
        String nick_name;
    }

    /**
     * Rows are recycled through convertView. The click listener is reset on every bind so it reads
     * the row's current position and sets the recipient and nickname label.
     */
    class ChatTargetAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return chatTargetListData.size();
        }
        @Override
        public Object getItem(int position) {
            return chatTargetListData.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = ((IndexActivity)roomFragment.getActivity()).mInflater.inflate(R.layout.activity_room_win_chat_target_item, null);
            }
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) { 
                    chatToUserId = chatTargetListData.get(position).user_id;
                    String nickname = chatTargetListData.get(position).nick_name;
                    roomChatShowNick.setText(nickname);
                    if (chatTargetWin.isShowing() && !roomFragment.getActivity().isFinishing()) {
                        chatTargetWin.dismiss();
                    }         
                }
            });
            TextView txt = (TextView) convertView.findViewById(R.id.roomChatTargetItemTxt);
            txt.setText(chatTargetListData.get(position).nick_name);
            return convertView;
        }
    }
    
    /**
     * page_num 0 gives one grid of 40 faces plus delete, and page_num n greater than 0 gives faces
     * (n−1)*20 to (n−1)*20+19 plus delete. The cells show biaoqing_png_container images, while the
     * click handler inserts biaoqing_container resources at the same index.
     */
    class ImageFaceAdapter extends BaseAdapter {
        private Context mContext;
        private int page_num = 0; // 第几页，每页20个表情，手动添加一个删除图标

        public ImageFaceAdapter(Context c) {
            mContext = c;
        }
        public ImageFaceAdapter(Context c, int page) {
            mContext = c;
            page_num = page;
        }

        public int getCount() {
            // 21 cells per page, or 41 for the single-grid mode; the last cell is always delete.
            return page_num>0 ? 20+1 : 40+1;
        }
        public Object getItem(int position) {
            if (page_num > 0) {
                // For page 2, position 3 maps to png index 23, and position 20 returns the delete
                // icon.
                return position == 20 ? R.raw.face_del : biaoqing_png_container[(page_num-1)*20 + position];
            }
            return position == 40 ? R.raw.face_del : biaoqing_png_container[position];
        }
        public long getItemId(int position) {
            return position;
        }
        public View getView(int position, View convertView,ViewGroup parent) {
            if (convertView == null) {
                convertView = roomFragment.getActivity().getLayoutInflater().inflate(R.layout.room_chat_bq_grid_item, null);
            }
            // If setting the image fails, the exception is printed and a recycled cell keeps
            // whatever image it showed before.
            try {
                ImageView img = (ImageView) convertView.findViewById(R.id.bq_grid_item_img);
                if(page_num>0) {
                    if(position==20) {
                        img.setImageResource(R.raw.face_del); // 在最后一个位置加一个删除
                    } else {
                        img.setImageResource(biaoqing_png_container[(page_num-1)*20 + position]);
                    }
                } else {
                    if(position==40) {
                        img.setImageResource(R.raw.face_del); // 在最后一个位置加一个删除
                    } else {
                        img.setImageResource(biaoqing_png_container[position]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }
}
