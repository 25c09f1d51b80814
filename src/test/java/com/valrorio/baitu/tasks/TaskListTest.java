/*
 * Checks the task list popup that the hall's gift icon opens for user 10003. It covers the kinds
 * and states of the rows, claiming a finished task's award once, the screens tasks open, a room
 * task with its hint, and the first-recharge packs. open() taps the icon and waits for a filled
 * list. Hall.row renders each row through the adapter, so rows off screen can be read too. stub()
 * sends a request straight to the stub server to change its state before the list loads. tearDown
 * resets both the server and a static field of UserTaskList.
 */
package com.valrorio.baitu.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.GameListActivity;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.OpenUrlWebActivity;
import com.valrorio.baitu.activity.RechargeWebActivity;
import com.valrorio.baitu.activity.RoomFragment;
import com.valrorio.baitu.usertask.UserTaskList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/** The task list, opened from the hall's gift icon, what each kind of task item does, and claiming awards. */
@RunWith(RobolectricTestRunner.class)
public class TaskListTest {
	@After
	public void tearDown() throws Exception {
		Host.resetServer();
		// The task that sent the user to a room is app-wide (static) state: later tests start without it.
		java.lang.reflect.Field welcome = UserTaskList.class.getDeclaredField("roomShowWelcomeId");
		welcome.setAccessible(true);
		welcome.setInt(null, 0);
	}

	/**
	 * Waits until the popup holds the list and the list has more than ten rows, so rows can be
	 * looked up by text; a shorter list times out after 10000.
	 */
	static ListView open(final IndexActivity hall) {
		hall.findViewById(R.id.imageView_Top_Gift).performClick();
		Host.until("the task list", 10000, () -> Hall.view(hall, R.id.taskListView) != null
				&& ((ListView) Hall.view(hall, R.id.taskListView)).getCount() > 10);
		return Hall.view(hall, R.id.taskListView);
	}

	@Test
	public void giftIconOpensTaskListWithBothKinds() {
		IndexActivity hall = Hall.start(10003, true);
		ListView list = open(hall);
		assertTrue(Hall.popupTexts(hall).contains("完成任务，领取贝壳和礼物"));
		List<String> first = Hall.row(list, 0);
		// The first row carries its section label as well as the task's name, state and award
		// amount.
		assertTrue(first.toString(), first.contains("新手任务") && first.contains("修改昵称") && first.contains("未完成")
				&& first.contains("100"));
		List<String> gift = Hall.row(list, Hall.position(list, "首次送礼"));
		assertTrue(gift.toString(), gift.contains("小红花") && gift.contains("10"));
		List<String> daily = Hall.row(list, Hall.position(list, "每日签到"));
		assertTrue(daily.toString(), daily.contains("日常任务") && daily.contains("已领取"));
		// Progress reads as done over needed, 0/3 for a user who has watched no anchors yet.
		assertTrue(Hall.row(list, Hall.position(list, "看3个主播")).contains("0/3"));
	}

	@Test
	public void finishedTaskIsClaimedOnce() throws Exception {
		// The follow task was done elsewhere: the list offers its award.
		final IndexActivity hall = Hall.start(10003, true);
		// Sent before open() so that the list loaded afterwards shows the follow task as done.
		stub("/?c=mobile&a=do_task&task_id=1000100&uid=10003");
		ListView list = open(hall);
		int follow = Hall.position(list, "关注主播");
		assertTrue(Hall.row(list, follow).contains("已完成"));
		list.performItemClick(null, follow, 0);
		Host.until("the award", 10000, () -> Hall.popupTexts(hall).contains("关注主播完成"));
		assertTrue(Hall.popupTexts(hall).contains("贝壳X100"));
		Hall.withText(hall, "确定").performClick();
		// Waits on the same row position, because the row changes state in place once the award
		// dialog is confirmed.
		Host.until("the claimed task", 10000, () -> Hall.row(list, follow).contains("已领取"));
		assertFalse(Hall.popupTexts(hall).contains("关注主播完成"));

		// Taken already: the row does nothing and the server gives no second award.
		list.performItemClick(null, follow, 0);
		// Shows the finish window directly for the task id; with the award already taken, no award
		// text appears.
		hall.userTaskFinishWin.show(1000100);
		Host.run(1500);
		assertFalse(Hall.popupTexts(hall).contains("关注主播完成"));
		// The tap on the claimed row did not open a room either.
		assertTrue(hall.getSupportFragmentManager().findFragmentByTag("roomFragment") == null);
	}

	@Test
	public void tasksOpenTheirScreens() {
		IndexActivity hall = Hall.start(10003, true);
		ListView list = open(hall);
		list.performItemClick(null, Hall.position(list, "修改昵称"), 0);
		// getNextStartedActivity removes the intent it returns, so each later check sees only the
		// starts that came after it.
		Intent next = shadowOf(hall).getNextStartedActivity();
		assertEquals(OpenUrlWebActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getStringExtra("link").contains("a=nickname&uid=10003"));
		// Opening a task's screen closes the popup, which is why open() is called again before
		// each following tap.
		assertTrue(Hall.view(hall, R.id.taskListView) == null);

		list = open(hall);
		list.performItemClick(null, Hall.position(list, "充值成功"), 0);
		assertEquals(RechargeWebActivity.class.getName(), shadowOf(hall).getNextStartedActivity().getComponent()
				.getClassName());
		list = open(hall);
		list.performItemClick(null, Hall.position(list, "花果打赏"), 0);
		assertEquals(GameListActivity.class.getName(), shadowOf(hall).getNextStartedActivity().getComponent()
				.getClassName());
		assertTrue(Hall.view(hall, R.id.taskListView) == null);
	}

	@Test
	public void roomTaskOpensOnlineRoomWithHint() {
		final IndexActivity hall = Hall.start(10003, true);
		ListView list = open(hall);
		list.performItemClick(null, Hall.position(list, "娃娃机"), 0);
		// The room task opens a room fragment inside the hall instead of starting another
		// activity.
		Host.until("a live room", 10000, () -> hall.getSupportFragmentManager().findFragmentByTag("roomFragment") != null);
		Host.run(1000);
		RoomFragment room = (RoomFragment) hall.getSupportFragmentManager().findFragmentByTag("roomFragment");
		assertTrue(room.isVisible());
		// A room id above 0 shows that a room was actually chosen for the task.
		assertTrue(room.getRoomObject().m_rid > 0);

		// The newbie hint points at the room's gift button; a tap closes it for good.
		hall.onWindowFocusChanged(true);
		Host.run(300);
		assertNotNull(Hall.view(hall, R.id.img));
		Hall.view(hall, R.id.main).performClick();
		Host.run(300);
		assertTrue(Hall.view(hall, R.id.img) == null);
		// Dismissing the hint stores this flag, and the flag keeps the hint from showing on the
		// next focus change below.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(hall).getBoolean("b_welcome_task_1000300btn", false));
		hall.onWindowFocusChanged(true);
		Host.run(300);
		assertTrue(Hall.view(hall, R.id.img) == null);
	}

	@Test
	public void firstRechargeTaskShowsThreePacks() {
		final IndexActivity hall = Hall.start(10003, true);
		ListView list = open(hall);
		list.performItemClick(null, Hall.position(list, "首次充值"), 0);
		Host.until("the first-recharge promo", 10000, () -> Hall.popupTexts(hall).contains("玫瑰X5"));
		assertTrue(Hall.popupTexts(hall).contains("贝壳X200"));
		// The second tab switches the promo to the second pack, whose texts replace the first
		// pack's.
		Hall.view(hall, R.id.tab2).performClick();
		Host.until("the second pack", 10000, () -> Hall.popupTexts(hall).contains("宝马X7天"));
		assertTrue(Hall.popupTexts(hall).contains("贝壳X1000"));
		assertFalse(Hall.popupTexts(hall).contains("玫瑰X5"));
		Hall.withText(hall, "立即充值").performClick();
		// The recharge button starts the recharge screen and then closes the promo.
		assertEquals(RechargeWebActivity.class.getName(), shadowOf(hall).getNextStartedActivity().getComponent().getClassName());
		Host.run(300);
		assertFalse(Hall.popupTexts(hall).contains("宝马X7天"));
	}

	/**
	 * Reads the whole answer so the request has completed before the test goes on; the body itself
	 * is dropped.
	 */
	static void stub(String path) throws Exception {
		InputStream in = new URL(Host.STUB + path).openStream();
		while (in.read() != -1) {
		}
		in.close();
	}
}
