/*
 * Holds the room's "more" windows (room_more_fans, room_more_shouhu, room_more_mall and the
 * general common_window), all created in the constructor with this instance, and forwards show and
 * close calls to them. Recharge instead opens a separate activity for a result, passing the room's
 * id.
 */
package com.valrorio.baitu.activity.room;

import android.content.Intent;

import com.valrorio.baitu.activity.BaseActivity;
import com.valrorio.baitu.activity.RechargeWebActivity;
import com.valrorio.baitu.activity.RoomFragment;

//房间“更多”功能类，其中封装了若干窗口
public class RoomMore {

	public RoomFragment roomFragment;
	public RoomMoreFans room_more_fans;		//我的粉丝列表
	public RoomMoreShouhu room_more_shouhu;	//购买守护
	public RoomMoreMall room_more_mall; //商城
	public RoomCommonPopWindow common_window = null; //一个通用的窗口

	public RoomMore(RoomFragment roomFragment)
	{
		this.roomFragment = roomFragment;
		room_more_fans = new RoomMoreFans(this);
		room_more_shouhu = new RoomMoreShouhu(this);
		room_more_mall = new RoomMoreMall(this);
		common_window = new RoomCommonPopWindow(this);
	}
	public void showFansListWindow()
	{
		room_more_fans.ShowWebPage();
	}

	public void showBuyShouhuWindow()
	{
		room_more_shouhu.ShowWebPage();
	}

	public void closeBuyShouhuWindow()
	{
		room_more_shouhu.closeWindow();
	}
	
	public void closeMallWindow()
	{
		room_more_mall.closeWindow();
	}
	
	public void showMallWindow()
	{
		room_more_mall.showPage();
	}

	public void showRechargeWindow()
	{
		Intent intent = new Intent(roomFragment.getActivity(), RechargeWebActivity.class);
		// The room id travels in the "rid" extra of the intent.
		intent.putExtra("rid", roomFragment.getRoomObject().m_rid);
		// The request code must match the handler in the fragment's activity.
		roomFragment.getActivity().startActivityForResult(intent, BaseActivity.REQUEST_CODE_RECHARGE_RESULT);
	}

	//显示一个通用的页面窗口
	public void showPopWindow(String title, String url)
	{
		// common_window is set in the constructor, so this check only matters if the field is
		// later set to null.
		if(common_window != null)
			common_window.ShowWebPage(title, url);
	}

	//关闭一个通用的页面窗口
	public void closePopWindow()
	{
		if(common_window != null)
			common_window.closeWindow();
	}
}
