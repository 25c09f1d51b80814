/*
 * Runs the in-game chat of a GameActivity: it wires the input box, emoticon popup and message
 * list, and turns text into styled lines. send() wraps typed text in TextFlow markup, rewrites
 * [#faceN#] tokens into img tags, URL-encodes it and writes a JSON chat command to the activity's
 * socket on a worker thread. showChat() reverses those steps for the text it is given: it decodes,
 * strips the markup and draws emoticon images over img tags. showChat() and addSysMsg() post
 * finished entries to the activity's handler rather than touching the list.
 */
package com.valrorio.baitu.activity.game;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.GameActivity;
import com.valrorio.baitu.entrys.GameChatEntry;
import com.valrorio.baitu.utils.DialogUtils;
import com.valrorio.baitu.utils.OtherUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class GameChat {
	//可用聊天表情资源
	public final static int[] biaoqing_png_container = {
		R.drawable.shuiguo_bq_1,R.drawable.shuiguo_bq_2,R.drawable.shuiguo_bq_3,
		R.drawable.shuiguo_bq_4,R.drawable.shuiguo_bq_5,R.drawable.shuiguo_bq_6,
		R.drawable.shuiguo_bq_7,R.drawable.shuiguo_bq_8,R.drawable.shuiguo_bq_9,
		R.drawable.shuiguo_bq_10,R.drawable.shuiguo_bq_11,R.drawable.shuiguo_bq_12,
		R.drawable.shuiguo_bq_13,R.drawable.shuiguo_bq_14,R.drawable.shuiguo_bq_15,
		R.drawable.shuiguo_bq_16,R.drawable.shuiguo_bq_17,R.drawable.shuiguo_bq_18,
		R.drawable.shuiguo_bq_19,R.drawable.shuiguo_bq_20,R.drawable.shuiguo_bq_21,
		R.drawable.shuiguo_bq_22,R.drawable.shuiguo_bq_23,R.drawable.shuiguo_bq_24,
		R.drawable.shuiguo_bq_25,R.drawable.shuiguo_bq_26,R.drawable.shuiguo_bq_27,
		R.drawable.shuiguo_bq_28,R.drawable.shuiguo_bq_29,R.drawable.shuiguo_bq_30,
		R.drawable.shuiguo_bq_31,R.drawable.shuiguo_bq_32,R.drawable.shuiguo_bq_33,
		R.drawable.shuiguo_bq_34,R.drawable.shuiguo_bq_35,
	};
	
	//游戏聊天历史记录列表
	public ArrayList<GameChatEntry> chat_list = new ArrayList<GameChatEntry>();
	
	//输入框
	public EditText chat_edit_txt;
	
	//表情框
	public GridView game_face_ListView;
	
	//Activity
	private GameActivity activity;
	
	//IMAdapter
	public GameChatAdapter adapter;
	
	//聊天框ListView
	public ListView chatlist;
	
	//表情popupWindow
	private PopupWindow faceWindow;
	
	/**
	 * The activity's layout must already be set, since every view is looked up by id here; the
	 * welcome notice goes straight into chat_list, so it is the first entry.
	 */
	public GameChat(GameActivity act) {
		this.activity = act;
		
		//输入框
		chat_edit_txt = (EditText)activity.findViewById(R.id.game_chat_edit);
		chat_edit_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				// Either the keyboard's send action or an Enter key event triggers send(); any
				// other action returns false and is left to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEND 
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					//各种回车都作效
					send();
					return true;
				} else {
					//其它的不作效
					return false;
				}
			}
		});
		
		//adapter and list
		adapter = new GameChatAdapter(activity,this);
		chatlist = (ListView) activity.findViewById(R.id.chat_list);
		chatlist.setAdapter(adapter);
		
		//添加欢迎消息公告
		GameChatEntry msg = new GameChatEntry();
		msg.content = new SpannableString("【公告】欢迎光临！");
		msg.type = 1;
		chat_list.add(msg);
	}
	
	/**
	 * 添加一条聊天信息
	 * @param sender	发送者昵称
	 * @param content 	发送的内容
	 * @param msg_type 	信息类型 0：普通消息 1:公告 2:系统消息
	 */
	public void showChat(String sender,String content,int msg_type) {
		try {
			content = URLDecoder.decode(content,"utf-8");
			// Only the TextFlow, p and span wrappers are removed; img tags stay so the emoticon
			// pass below can find them and cover their raw text with images.
			content = content.replaceAll("<TextFlow.*?>", "").replaceAll("</TextFlow>","").replaceAll("<p>", "").replaceAll("</p>", "").replaceAll("<span>", "").replaceAll("</span>", ""); //convert html tag
			
			//if has emotion start
			SpannableString spanText = null;
			switch(msg_type) {
				case 0: //normal
					content = "【" + sender + "】:" + content;
					spanText = new SpannableString(content);
					// The colour covers only the bracketed sender name: for sender "A" and text
					// "hi" the line is "【A】:hi" and the span runs from 0 to 3.
					spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#dba51f")), 0, ("【" + sender + "】").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					break;
					
				case 1: //welcome
					spanText = new SpannableString(content);
					break;
					
				case 2: //system
					content = "【系统】" + content;
					spanText = new SpannableString(content);
					break;
			}
			
			// 正则获取图形字符串，构造处理成相应表情的内容
			Pattern pattern = Pattern.compile("<img.*?emotions.*?(\\d+)\\.swf.*?>"); 
			// The matcher runs over content after the type prefix was added, so its offsets match
			// spanText and serve directly as span bounds.
			Matcher matcher = pattern.matcher(content);
	        while(matcher.find()) {
	            int face_index;
	            try {
	                // Numbers in the markup are 1-based and zero-padded, so 012 parses as 12 and
	                // selects index 11.
	                face_index = Integer.parseInt(matcher.group(1)) - 1;
	            } catch (NumberFormatException e) {
	                continue;
	            }
	            // A number of 0 or above 35 has no image, so that tag is left as raw text.
	            if (face_index < 0 || face_index >= biaoqing_png_container.length) {
	                continue;
	            }
	            int res_id = biaoqing_png_container[face_index];
	            Drawable drawable = activity.getResources().getDrawable(res_id);  
	            drawable.setBounds(0, 0, 30,30);        // 设置表情图片的显示大小  
	            ImageSpan span = new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE);
	            spanText.setSpan(span,matcher.start(),matcher.end(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        }
	        
	        //add to main thread
	        GameChatEntry gmsg = new GameChatEntry();
	        gmsg.content = spanText;
	        Message msg = new Message();
	        msg.obj = gmsg;
			msg.what = GameHandler._WHAT_REFRESH_CHATLIST;
			// Adding the entry to the list and refreshing it are left to the handler; nothing here
			// changes chat_list.
			activity.myhandler.sendMessage(msg);
	        //add to main thread end
		} catch (UnsupportedEncodingException e) {e.printStackTrace();}
	}
	
	/**
	 * 聊天表情预览框
	 */
	public void showFaceWindow() {
		if(null == faceWindow) {
			View view = activity.mInflater.inflate(R.layout.game_face_window, null);
			faceWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        	faceWindow.setBackgroundDrawable(new BitmapDrawable());
        	faceWindow.setFocusable(true);
        	faceWindow.setOutsideTouchable(true);
        	
        	game_face_ListView = (GridView)faceWindow.getContentView().findViewById(R.id.game_face_List);
    		game_face_ListView.setAdapter(new ImageFaceAdapter());
    		game_face_ListView.setOnItemClickListener(OnBQGridItemClicked());	
		}
		
		// Does nothing while already visible or once the activity is finishing; otherwise the
		// popup sits 5dp from the left, raised by the linearLayout height plus 5dp.
		if(!faceWindow.isShowing() && !activity.isFinishing()) faceWindow.showAtLocation((View) activity.findViewById(R.id.left_bottom), Gravity.BOTTOM|Gravity.LEFT, OtherUtils.dpToPx(5), activity.findViewById(R.id.linearLayout).getHeight() + OtherUtils.dpToPx(5));
	}
	
	private AdapterView.OnItemClickListener OnBQGridItemClicked() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Grid position 0 is emoticon 1, hence position+1 in the formatted name.
				String face_txt = activity.getString(R.string.fruitgame_image_face_name);
				face_txt = String.format(face_txt, position+1);
				face_txt = " " + face_txt;
				SpannableString ss = new SpannableString(face_txt);
				Drawable dd = activity.getResources().getDrawable(biaoqing_png_container[position]);
				dd.setBounds(0, 0, OtherUtils.dpToPx(20), OtherUtils.dpToPx(20));
				// The ImageSpan starts at 1, leaving the leading space unspanned, and covers the
				// whole name, so the name text still reaches send() while the box shows the image.
				ss.setSpan(new ImageSpan(dd), 1, ss.length(),  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				Editable et = chat_edit_txt.getText();
				int start = chat_edit_txt.getSelectionStart();
				// Inserted at the cursor, which then moves past the insertion: inserting 10
				// characters at 4 puts the cursor at 14.
				et.insert(start, ss);
				chat_edit_txt.setText(et);
				chat_edit_txt.setSelection(ss.length() + start);
			}
		};
	}
	
	/**
	 * 发送聊天消息
	 */
	public void send() {
		try {
			String content = String.valueOf(chat_edit_txt.getText());
			
			if(0 == content.length()) {
				DialogUtils.showCustomToastNoImg(activity.toast,activity,R.id.toast_show_text,"请输入消息内容",false);
			} else {
				content = "<TextFlow whiteSpaceCollapse=\"preserve\" version=\"2.0.0\" xmlns=\"http://ns.adobe.com/textLayout/2008\"><p>" + content + "</p></TextFlow>";
				
				//convert emotion start
				Pattern pattern = Pattern.compile("\\[#face(\\d+)#\\]"); 
				Matcher matcher = pattern.matcher(content);
				while(matcher.find()) {
					String face_id = "";
					
					// Pads the face number to three digits: 5 becomes 005 and 12 becomes 012, the
					// form showChat() reads back as emoticon 5 or 12.
					if(Integer.parseInt(matcher.group(1)) < 10) {
						face_id = "00" + Integer.parseInt(matcher.group(1));
					} else {
						face_id = "0" + Integer.parseInt(matcher.group(1));
					}
					
					// replace() swaps every copy of this exact token at once, shifting later
					// offsets, so the matcher is rebuilt on the new string and searches again from
					// the start.
					content = content.replace(content.substring(matcher.start(),matcher.end()),"<img height=\"20\" width=\"20\" source=\"http://chat-assets.example/flash/assets/image/chat/emotions/" + face_id + ".swf\"/>");
					matcher = pattern.matcher(content);
				}
		        //convert emotion end
				
				//encode chat content
				content = URLEncoder.encode(content,"utf-8").replace("+"," ");
				
				// URL encoding turned spaces into +, which were put back as literal spaces; a
				// typed + was already encoded as %2B. With no connected socket the message is
				// silently not sent and the input is kept.
				if(activity.socket != null && activity.socket.isConnected()) {
					final String txt = content;
					// Socket writes may not run on the main thread; the field is cleared back on it.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// writeUTF sends a two-byte length prefix and then modified UTF-8,
								// so JSON longer than 65535 encoded bytes throws an IOException
								// that is only printed.
								DataOutputStream ou = new DataOutputStream(activity.socket.getOutputStream());
								long timeStamp = OtherUtils.getTimeStamp();
								
								JSONObject cmd = new JSONObject();
								cmd.put("cmd",GameCommand.COMMAND_REQUEST_CHAT);
								cmd.put("uin",activity.gameUin);
								cmd.put("sid",0);
								// The token is an MD5 over a fixed key, the uin and the timestamp;
								// the same timeStamp value also goes into the timestamp field.
								cmd.put("token",OtherUtils.md5_code("GAME_CHAT_KEY_PLACEHOLDER" + String.valueOf(activity.gameUin) + String.valueOf(timeStamp)));
								cmd.put("txt",txt);
								cmd.put("timestamp",String.valueOf(timeStamp));
								
								ou.writeUTF(cmd.toString());
								ou.flush();
								// The input is cleared and the keyboard hidden only after write
								// and flush succeed, so a failed send keeps the typed text.
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										chat_edit_txt.setText("");
										
										//hide soft keyboard
										InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
										if (imm != null) imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
									}
								});
							} catch (JSONException e) {e.printStackTrace();} catch (IOException e) {e.printStackTrace();}
						}
					}).start();
				}
			}
		} catch (UnsupportedEncodingException e) {e.printStackTrace();}
	}
	
	/**
	 * 添加系统消息
	 * @param msg_content
	 */
	public void addSysMsg(String msg_content) {
		// Unlike showChat(), the text is used as is, with no URL decoding, tag stripping or
		// emoticon images, and the type is set to 2.
		GameChatEntry gmsg = new GameChatEntry();
		gmsg.content = new SpannableString("【系统】" + msg_content);
		gmsg.type = 2; //system msg
		Message msg = new Message();
		msg.obj = gmsg;
		msg.what = GameHandler._WHAT_REFRESH_CHATLIST;
		activity.myhandler.sendMessage(msg);
	}
	
	//聊天表情适配器
	class ImageFaceAdapter extends BaseAdapter  {  
        private Context mContext;  
        private int page_num = 1;
        
		@Override
		public int getCount() {
			// One grid cell per image, 35 in all, in the order that emoticon numbers index.
			return biaoqing_png_container.length;
		}

		@Override
		public Object getItem(int pos) {
			return biaoqing_png_container[pos];
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup group) {
			if(null == convertView) {
        		convertView = activity.mInflater.inflate(R.layout.game_chat_face_item, null);
        	}
			
			ImageView bq_img = (ImageView)convertView.findViewById(R.id.bq_grid_item_img);
			bq_img.setImageResource(biaoqing_png_container[pos]);
			return convertView;	
		}
	}
}
