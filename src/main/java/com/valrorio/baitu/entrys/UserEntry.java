/*
 * Turns a user-info JSON string into a UserEntry of public fields and picks the guard type for one
 * given room from the shouhu array. getUserInfoByJsonString reads every key with the strict
 * org.json getters. A missing or wrongly typed key therefore raises JSONException, which is
 * caught, and the whole result becomes null.
 */
package com.valrorio.baitu.entrys;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserEntry
{
	public int uid;

	public int usernum;

	public String nickname;

	public int viptype;
	/**
	 * The parser never sets this field, so parsed entries keep false.
	 */
	public boolean yellow_vip = false;

	public long usercoins;

	public long wealth;
	//用户贵族等级
	public int wealth_level;
	//用户类型
	public int usertype;
	
	public int is_manager;
	
	public int star_level;
	
	public int can_sendmessage;
	
	public int is_global_wealth_top;
	
	public int is_month_wealth_top;
	
	public int is_room_day_top;
	
	public int is_room_top;
	
	public int is_luckystar;
	//用户直播等级
	public int live_level;
	
	public int status;
	
	public int props_id = 0;
	
	public String props_name = "";
	
	public int props_play_time = 0;
	
	public String sys_notice = "";
	
	public String room_notice = "";
	
	public String room_name = "";
	
	public int room_uid = 0;
	
	public int room_live_level = 0;
	
	public  int shouhu;// 当前房间的守护类型, 0 无守护
	
	/**
	 * Returns null when userinfo_str is null, is not valid JSON, or lacks any key read below; no
	 * partial entry is ever returned. room_rid selects the guard record. For shouhu
	 * [{"rid":5,"type":2},{"rid":9,"type":1}] and room_rid 9, the loop skips rid 5 and yields 1.
	 * With no matching rid the value stays 0.
	 */
	public static UserEntry getUserInfoByJsonString(String userinfo_str, int room_rid)
	{
		try
		{
			if (userinfo_str != null)
			{
				JSONObject userinfoObj = new JSONObject(userinfo_str);
				if (userinfoObj != null)
				{
					UserEntry entry = new UserEntry();
					entry.uid = userinfoObj.getInt("uid");
					entry.usernum = userinfoObj.getInt("usernum");
					entry.nickname = userinfoObj.getString("nickname");
					entry.viptype = userinfoObj.getInt("viptype");
					entry.usercoins = userinfoObj.getLong("usercoins");
					entry.wealth = userinfoObj.getLong("wealth");
					entry.wealth_level = userinfoObj.getInt("wealth_level");
					entry.usertype = userinfoObj.getInt("usertype");
					entry.is_manager = userinfoObj.getInt("is_manager");
					entry.star_level = userinfoObj.getInt("star_level");
					entry.props_id = userinfoObj.getInt("props_id");
					entry.live_level = userinfoObj.getInt("live_level");

					entry.can_sendmessage = userinfoObj.getInt("can_sendmessage");
					entry.is_global_wealth_top = userinfoObj.getInt("is_global_wealth_top");
					entry.is_month_wealth_top = userinfoObj.getInt("is_month_wealth_top");
					entry.is_room_day_top = userinfoObj.getInt("is_room_day_top");
					entry.is_room_top = userinfoObj.getInt("is_room_top");
					entry.is_luckystar = userinfoObj.getInt("is_luckystar");

					entry.status = userinfoObj.getInt("status");
					
					entry.props_id = userinfoObj.getInt("props_id");
					entry.props_name = userinfoObj.getString("props_name");
					entry.props_play_time = userinfoObj.getInt("props_play_time");
					entry.sys_notice = userinfoObj.getString("sys_notice");
					entry.room_notice = userinfoObj.getString("room_notice");
					entry.room_name = userinfoObj.getString("room_name");
					entry.room_uid = userinfoObj.getInt("room_uid");
					entry.room_live_level = userinfoObj.getInt("room_live_level");
					
					int shouhuType = 0;
					// The shouhu key must be present even when the user has no guards. An empty
					// array skips the loop and leaves the type at 0.
					JSONArray shouhuArray = userinfoObj.getJSONArray("shouhu");
					if(shouhuArray != null && shouhuArray.length() > 0)
					{
						for( int i = 0; i < shouhuArray.length(); i++)
						{
							JSONObject shouhuObj = shouhuArray.getJSONObject(i);
							int rid = shouhuObj.getInt("rid");
							// The first record whose rid matches wins; later records for the same
							// room are ignored.
							if(rid == room_rid)
							{
								shouhuType = shouhuObj.getInt("type");
								break;
							}
						}
					}
					entry.shouhu = shouhuType;
					return entry;
				}
			}
		}
		catch (JSONException e)
		{
			// After printing, control falls through to return null.
			e.printStackTrace();
		}
		return null;
	}
}
