/*
 * Drives the daily sign-in window in a hall started by Hall.start. A user with a stored token gets
 * the window at start, signs in, and then sees the day marked when the window is reopened from the
 * task list. A user without a token gets the login dialog first and reaches the window through its
 * tourist button. User 10077 gets an error toast and no window. The expected month label, day
 * count and streak counts come from LocalDate.now(), so they follow the test machine's clock.
 */
package com.valrorio.baitu.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;
import android.widget.TextView;

import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.IndexActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

/** Daily sign-in: the window at start for a QQ user not signed today, its days and rewards, and signing in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	@After
	public void tearDown() {
		Host.resetServer();
	}

	@Test
	public void unsignedQqUserSignsInAtStart() {
		final IndexActivity hall = Hall.start(10002, true);
		// The window opens on its own after start, with no tap, for a user who has not signed in
		// today.
		Host.until("the sign-in window", 10000, () -> Hall.popupTexts(hall).contains("签到领奖"));
		// The stored QQ session is taken up again.
		assertEquals(Hall.OPENIDS[1], hall.mTencent.getOpenId());
		LocalDate today = LocalDate.now();
		// The day grid fills after the window shows, so the test waits for a non-empty grid before
		// reading texts that depend on it.
		Host.until("the days", 5000, () -> ((GridView) Hall.view(hall, R.id.days)).getCount() > 0);
		List<String> shown = Hall.popupTexts(hall);
		// The label joins the year and month with the characters shown; getMonthValue gives 1..12
		// with no leading zero.
		assertTrue(shown.toString(), shown.contains(today.getYear() + "年" + today.getMonthValue() + "月"));
		assertEquals("0", ((TextView) Hall.view(hall, R.id.finish_days)).getText().toString());
		assertEquals("X100", ((TextView) Hall.view(hall, R.id.num_day1)).getText().toString());
		assertEquals("小红花", ((TextView) Hall.view(hall, R.id.name_day3)).getText().toString());
		assertEquals("3天", ((TextView) Hall.view(hall, R.id.num_day15)).getText().toString());
		// There is one grid cell per day of the current month, so a 30-day month gives 30 cells.
		assertEquals(today.lengthOfMonth(), ((GridView) Hall.view(hall, R.id.days)).getCount());

		Hall.withText(hall, "签到领奖").performClick();
		// After the tap the award text replaces the sign-in button, and the message counts one day
		// in a row.
		Host.until("the sign-in award", 10000, () -> Hall.popupTexts(hall).contains("签到成功，连续签到1天"));
		assertTrue(Hall.popupTexts(hall).contains("贝壳X100"));
		assertFalse(Hall.popupTexts(hall).contains("签到领奖"));

		// The day is now signed: the window opened again from the task list says so.
		Hall.withText(hall, "确定").performClick();
		Host.run(500);
		hall.findViewById(R.id.imageView_Top_Gift).performClick();
		Host.until("the task list", 10000, () -> Hall.view(hall, R.id.taskListView) != null
				&& ((android.widget.ListView) Hall.view(hall, R.id.taskListView)).getCount() > 10);
		android.widget.ListView list = Hall.view(hall, R.id.taskListView);
		// Once the award is taken, the daily sign-in row of the task list reads as claimed, and
		// tapping it reopens the sign-in window.
		int qiandao = Hall.position(list, "每日签到");
		assertTrue(Hall.row(list, qiandao).contains("已领取"));
		list.performItemClick(null, qiandao, 0);
		Host.until("signed today", 10000, () -> Hall.popupTexts(hall).contains("已签到"));
		// The finished-days counter went from 0 before signing to 1 after it.
		assertEquals("1", ((TextView) Hall.view(hall, R.id.finish_days)).getText().toString());
		// Signed already: the button does nothing.
		Hall.withText(hall, "已签到").performClick();
		// Gives any request sent by the tap time to answer before the test checks that no second
		// award message appeared.
		Host.run(1500);
		assertFalse(Hall.popupTexts(hall).contains("签到成功，连续签到1天"));
		assertTrue(Hall.popupTexts(hall).contains("已签到"));
	}

	@Test
	public void guestGoesOnToSignInWithStreakShown() {
		final IndexActivity hall = Hall.start(10001, false);
		Host.until("the login dialog", 10000, () -> Hall.view(hall, R.id.loading_popwindow_tourist) != null);
		assertFalse(Hall.popupTexts(hall).contains("签到领奖"));
		Hall.view(hall, R.id.loading_popwindow_tourist).performClick();
		Host.until("the sign-in window", 10000, () -> Hall.popupTexts(hall).contains("签到领奖"));
		Host.until("the days", 5000, () -> ((GridView) Hall.view(hall, R.id.days)).getCount() > 0);
		LocalDate today = LocalDate.now();
		int thisMonth = 0;
		for (int d = 1; d <= 3; d++) {
			// Counts how many of the three previous days fall in the current month. On day 2 of a
			// month only day 1 does, so 1 is expected; on day 3 the count is 2; from day 4 on all
			// three count.
			thisMonth += today.minusDays(d).getMonth() == today.getMonth() ? 1 : 0;
		}
		// The counter shows only the days within this month, so it matches the count from the
		// loop.
		assertEquals(String.valueOf(thisMonth), ((TextView) Hall.view(hall, R.id.finish_days)).getText().toString());
		// Three days in a row so far: the 3-day line is reached, the 7-day one not.
		assertEquals(Color.parseColor("#f99780"), ((ColorDrawable) Hall.view(hall, R.id.line3).getBackground()).getColor());
		// Color.parseColor turns the hex strings into ints that compare directly with the
		// ColorDrawable colour.
		assertEquals(Color.parseColor("#e9e9e9"), ((ColorDrawable) Hall.view(hall, R.id.line7).getBackground()).getColor());
	}

	@Test
	public void failedSignInInfoShowsToast() {
		// Uid 10077 is not in Hall.OPENIDS, so its openid is passed in directly; the test expects
		// its sign-in info request to fail.
		IndexActivity hall = Hall.start(10077, "00000000000000000000000000000077", true);
		Host.until("the error toast", 10000, () -> "刷新失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		// When the info fails to load, the window stays closed.
		assertFalse(Hall.popupTexts(hall).contains("签到领奖"));
	}
}
