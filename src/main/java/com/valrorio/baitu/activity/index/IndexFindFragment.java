/*
 * Shows the "发现" tab: seven entries that open search, game list, activities, radio, mall, exchange
 * shop and rankings, each with a red-dot badge on its label. The badges come from the hosting
 * IndexActivity's notice info, plus a 24-hour rule for games, read from default SharedPreferences.
 * A click hides the badge, writes the current notice value under a "notice_*" key and then opens
 * the target screen. A server call may hide the game entry. If the fragment is shown again more
 * than five minutes after the last badge update, it asks IndexActivity to fetch red-dot state
 * again.
 */
package com.valrorio.baitu.activity.index;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.BaseActivity;
import com.valrorio.baitu.activity.FindActActivity;
import com.valrorio.baitu.activity.GameListActivity;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.MallWebActivity;
import com.valrorio.baitu.activity.RadioActivity;
import com.valrorio.baitu.activity.RankListActivity;
import com.valrorio.baitu.activity.SearchWebActivity;
import com.valrorio.baitu.activity.index.findFragmet.FmPlayerFragment;
import com.valrorio.baitu.common.GsonRequest;
import com.valrorio.baitu.common.MyApplication;
import com.valrorio.baitu.customview.BadgeView;
import com.valrorio.baitu.utils.NetworkUtils;

/**
 * getActivity() is cast to IndexActivity and BaseActivity throughout, so this fragment only works
 * inside IndexActivity.
 */
public class IndexFindFragment extends Fragment implements OnClickListener{
	
	private View game_linear;
	private View activity_lienar;
	private View fm_lienar;
	private View search_linear;
	private View mall_linear;
	private View exchange_mall_linear;
	private View rank_linear;
	private FmPlayerFragment fmPlayerFragment = null;
	private BadgeView game_badge;
	private BadgeView activity_badge;
	private BadgeView fm_badge;
	private BadgeView mall_badge;
	private BadgeView exchange_badge;
	private BadgeView rank_badge;
	private TextView title_txt;
	private LinearLayout back_linear;
	private long save_time = 0;//保存显示红点的时间，当Fragment重新到前台之后，5分钟无红点操作，重新提交获取服务器返回红点信息
	private TextView game_textView;
	private TextView activity_textView;
	private TextView fm_textView;
	private TextView mall_textView;
	private TextView exchange_textView;
	private TextView rank_textView;
	
	
	@Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  
            Bundle savedInstanceState) {  
		View v;
			// Inflating with a null parent means the root view's layout_* attributes get no parent
			// to apply to.
			v = inflater.inflate(R.layout.index_fragment_find, null);
			initView(v);
		return v;
    }
	
	private void initView(View v){
		
		title_txt = (TextView)v.findViewById(R.id.title);
		back_linear = (LinearLayout)v.findViewById(R.id.leftButton);
		back_linear.setVisibility(View.GONE);
		title_txt.setText("发现");
		
		search_linear = v.findViewById(R.id.search_room_linear);
		game_linear = v.findViewById(R.id.all_game_linear);
		activity_lienar = v.findViewById(R.id.all_activity_linear);
		fm_lienar = v.findViewById(R.id.all_fm_linear);
		mall_linear = v.findViewById(R.id.mall_linear);
		exchange_mall_linear = v.findViewById(R.id.exchange_mall_linear);
		rank_linear = v.findViewById(R.id.all_rank_linear);
		
		game_textView = (TextView)v.findViewById(R.id.game_label_txt);
		activity_textView = (TextView)v.findViewById(R.id.activity_label_txt);
		fm_textView = (TextView)v.findViewById(R.id.fm_label_txt);
		mall_textView = (TextView)v.findViewById(R.id.mall_label_txt);
		exchange_textView = (TextView)v.findViewById(R.id.exchange_label_txt);
		rank_textView = (TextView)v.findViewById(R.id.rank_label_txt);
		
		// Starts an async request; the response may hide game_linear after the view is already
		// built.
		isDisplayGameItem();
		
		search_linear.setOnClickListener(this);
		game_linear.setOnClickListener(this);
		activity_lienar.setOnClickListener(this);
		fm_lienar.setOnClickListener(this);
		mall_linear.setOnClickListener(this);
		exchange_mall_linear.setOnClickListener(this);
		rank_linear.setOnClickListener(this);
		
		// All six badges are set up the same way, each attached to its entry's label TextView.
		game_badge = new BadgeView(getActivity(), game_textView, true);
		game_badge.setBadgePosition(2);
		game_badge.setBadgeMargin(0, 0);
		
		activity_badge = new BadgeView(getActivity(), activity_textView, true);
		activity_badge.setBadgePosition(2);
		activity_badge.setBadgeMargin(0, 0);
		
		fm_badge = new BadgeView(getActivity(), fm_textView, true);
		fm_badge.setBadgePosition(2);
		fm_badge.setBadgeMargin(0, 0);
		
		mall_badge = new BadgeView(getActivity(), mall_textView, true);
		mall_badge.setBadgePosition(2);
		mall_badge.setBadgeMargin(0, 0);
		
		exchange_badge = new BadgeView(getActivity(), exchange_textView, true);
		exchange_badge.setBadgePosition(2);
		exchange_badge.setBadgeMargin(0, 0);
		
		rank_badge = new BadgeView(getActivity(), rank_textView, true);
		rank_badge.setBadgePosition(2);
		rank_badge.setBadgeMargin(0, 0);
		
		// Must run after all badges are created, since it calls show() on each.
		setRedDotState();
		
	}
	
	@Override  
    public void onResume() {  
        super.onResume();  
    }
	
	/**
	 * onHiddenChanged fires only on show/hide transactions, not on onResume. Example:
	 * setRedDotState at 10:00 and the fragment is shown again at 10:06. 360,000 ms is more than
	 * 300,000 ms, so a refresh is requested. A save_time of 0 means no badges were set yet, so
	 * nothing is requested.
	 */
	@Override  
    public void onHiddenChanged(boolean hidden) {  
        super.onHiddenChanged(hidden);  
        if(!hidden){  
            //当Fragment重新到前台之后，5分钟无红点操作，重新提交获取服务器返回红点信息
            if(save_time!=0&&(System.currentTimeMillis()-save_time)>5*60*1000){
            	//间隔5分钟
            	((IndexActivity)getActivity()).requestRedDotState();
            }
            
        }  
    }
	
	/**
	 * Only shows badges and never hides them, so a badge shown earlier stays until its entry is
	 * clicked. Every badge except games needs non-null notice info and a true result from its
	 * context-taking getter.
	 */
	public void setRedDotState(){
		
		// Sets the starting point of the five-minute check in onHiddenChanged.
		save_time = System.currentTimeMillis();
		boolean server_show = false;
		boolean second_show = false;
		if(((IndexActivity)getActivity()).getIndexNoticeInfo()!=null&&((IndexActivity)getActivity()).getIndexNoticeInfo().getGame(getActivity())){
			server_show = true;
		}
		SharedPreferences preferences =PreferenceManager.getDefaultSharedPreferences(getActivity());  
		// The default of 0 means the game entry was never clicked with a badge, so the 24-hour
		// check below always passes.
		long last_notcie_time = preferences.getLong("notice_game_time", 0);
		// 24*60*60*1000 is 86,400,000 ms. Example: last click 25 hours ago gives 90,000,000 ms, so
		// the game badge shows even without a server flag.
		if(System.currentTimeMillis()-last_notcie_time>24*60*60*1000){
			second_show = true;
		}
		if(server_show||second_show)
			game_badge.show();
		
		if(((IndexActivity)getActivity()).getIndexNoticeInfo()!=null&&((IndexActivity)getActivity()).getIndexNoticeInfo().getActivity(getActivity())){
			activity_badge.show();
		}
		
		if(((IndexActivity)getActivity()).getIndexNoticeInfo()!=null&&((IndexActivity)getActivity()).getIndexNoticeInfo().getFm(getActivity())){
			fm_badge.show();
		}
		
		if(((IndexActivity)getActivity()).getIndexNoticeInfo()!=null&&((IndexActivity)getActivity()).getIndexNoticeInfo().getShop(getActivity())){
			mall_badge.show();
		}
		
		if(((IndexActivity)getActivity()).getIndexNoticeInfo()!=null&&((IndexActivity)getActivity()).getIndexNoticeInfo().getExcharge_shop(getActivity())){
			exchange_badge.show();
		}
		
		if(((IndexActivity)getActivity()).getIndexNoticeInfo()!=null&&((IndexActivity)getActivity()).getIndexNoticeInfo().getRank(getActivity())){
			rank_badge.show();
		}
		
	}
	
	private void isDisplayGameItem(){
		// versionCode fills the %d placeholder.
		String url = ((BaseActivity)getActivity()).mInterfaceHost+"/?c=mobile&a=game_power&v=%d";
		url = String.format(url, ((IndexActivity)getActivity()).versionCode);
		GsonRequest<String> jsRequest = new GsonRequest<String>(url,String.class, new Response.Listener<String>() {  
            @Override  
            public void onResponse(String response) {  
            	// Only the exact string "close" hides the game entry. A null or other response, or
            	// an error, leaves it visible.
            	if(response!=null&&response.equals("close")){
            		//隐藏游戏
            		game_linear.setVisibility(View.GONE);
            	}
            }  
        },new Response.ErrorListener() {  
            @Override  
            public void onErrorResponse(VolleyError volleyError) {
    			volleyError.printStackTrace();
            }  
        });
		// Queued under the tag "isDisplay"; start() is then called on the shared queue.
		MyApplication.getInstance().addToRequestQueue(jsRequest, "isDisplay");
		MyApplication.getInstance().getRequestQueue().start();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.search_room_linear:
			Intent intent0 = new Intent(getActivity(), SearchWebActivity.class);
			getActivity().startActivity(intent0);
			break;
		// The game badge can show without notice info (via the 24-hour rule), so this case checks
		// for null. It stores nothing when the network is unavailable, which leaves the 24-hour
		// timer unchanged.
		case R.id.all_game_linear:
			if(game_badge.isShown()){
				game_badge.hide();
				if(NetworkUtils.isNetWorkAvailable(getActivity())){
					if(((IndexActivity)getActivity()).getIndexNoticeInfo()!=null){
						// Writing "notice_game_time" restarts the 24-hour window, so the badge
						// stays off for a day unless the server flag is set.
						PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("notice_game", ((IndexActivity)getActivity()).getIndexNoticeInfo().getGame()).commit();
						//写入当前点击红点的时间
						PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putLong("notice_game_time", System.currentTimeMillis()).commit();
					}
				}
			}
			getActivity().startActivity(new Intent(getActivity(), GameListActivity.class));
			break;
		case R.id.all_activity_linear:
			if(activity_badge.isShown()){
				activity_badge.hide();
				// No null check: setRedDotState shows this badge only when notice info was
				// non-null. The same holds for the fm, shop, exchange and rank cases below.
				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("notice_activity", ((IndexActivity)getActivity()).getIndexNoticeInfo().getActivity()).commit();
			}
			getActivity().startActivity(new Intent(getActivity(), FindActActivity.class));
			break;
		case R.id.all_fm_linear:
			if(fm_badge.isShown()){
				fm_badge.hide();
				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("notice_fm", ((IndexActivity)getActivity()).getIndexNoticeInfo().getFm()).commit();
			}
			getActivity().startActivity(new Intent(getActivity(), RadioActivity.class));
			break;
		case R.id.mall_linear:
			if(mall_badge.isShown()){
				mall_badge.hide();
				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("notice_shop", ((IndexActivity)getActivity()).getIndexNoticeInfo().getShop()).commit();
			}
			Intent intent1 = new Intent(getActivity(), MallWebActivity.class);
			getActivity().startActivity(intent1);
			break;
		case R.id.exchange_mall_linear:
			if(exchange_badge.isShown()){
				exchange_badge.hide();
				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("notice_excharge_shop", ((IndexActivity)getActivity()).getIndexNoticeInfo().getExcharge_shop()).commit();
			}
			// Filled with the user's UID, OpenID and versionCode, then opened through
			// IndexActivity with the title "兑换商店" rather than a dedicated activity.
			String excharge_url = ((BaseActivity)getActivity()).mInterfaceHost+"/?c=mobile_web&a=excharge_shop&uid=%d&openid=%s&v=%d";
			IndexActivity indexActivity =(IndexActivity)getActivity();
			excharge_url = String.format(excharge_url, indexActivity.getUID(indexActivity), indexActivity.getOpenID(indexActivity), ((IndexActivity)getActivity()).versionCode);
			((IndexActivity)getActivity()).StartOpenUrlActivity(excharge_url, "兑换商店");
			break;
		case R.id.all_rank_linear:
			if(rank_badge.isShown()){
				rank_badge.hide();
				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("notice_rank", ((IndexActivity)getActivity()).getIndexNoticeInfo().getRank()).commit();
			}
			Intent intent2 = new Intent(getActivity(), RankListActivity.class);
			getActivity().startActivity(intent2);
			break;
		// Any other view ID is ignored.
		default:
			break;
		}
	}
	
}
