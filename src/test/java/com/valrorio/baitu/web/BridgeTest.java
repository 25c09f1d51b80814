/*
 * Calls the BaituJs bridge object directly, as a loaded page would, from each kind of screen that
 * has one. It then checks what follows: the screen started, the result set, the toast or the
 * change in visibility. js() takes the interface registered under that name from the Robolectric
 * shadow of the screen's web view. The web and link screens are built directly after Web.login and
 * Host.begin; the game list and room tests start from Web.hall. Each call is checked through the
 * next started activity or Host.follow before the next call is made, so results stay in call
 * order.
 */
package com.valrorio.baitu.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.GameActivity;
import com.valrorio.baitu.activity.GameListActivity;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.MallWebActivity;
import com.valrorio.baitu.activity.MyVipWebActivity;
import com.valrorio.baitu.activity.OpenUrlWebActivity;
import com.valrorio.baitu.activity.RechargeWebActivity;
import com.valrorio.baitu.activity.RoomFragment;
import com.valrorio.baitu.base.WebAppInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The BaituJs calls that a page makes, by the kind of screen that shows it, and what the app then does. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
	/**
	 * A page address on the stub; screens that open it append uid, openid and v=1 with a leading
	 * &, since it already has a query.
	 */
	private static final String ACT = Host.STUB + "/?c=mobile_web&a=huodong&id=5";

	@After
	public void tearDown() {
		Host.resetServer();
	}

	static WebAppInterface js(Activity web) {
		// The screen registers the bridge with its web view under the name BaituJs, and the shadow
		// keeps it by that name.
		return (WebAppInterface) shadowOf(Web.view(web)).getJavascriptInterface("BaituJs");
	}

	@Test
	public void webScreenPageCalls() {
		Web.login();
		Host.begin();
		Activity vip = Robolectric.buildActivity(MyVipWebActivity.class).setup().get();
		WebAppInterface js = js(vip);

		js.goToMall("vip");
		Activity mall = Host.follow(vip, MallWebActivity.class);
		// The mall address ends with the channel and the type passed to goToMall.
		assertTrue(Web.url(mall), Web.url(mall).endsWith("&channel=baitu&type=vip"));

		js.openPopWindow("活动", ACT);
		Activity pop = Host.follow(vip, OpenUrlWebActivity.class);
		// The opened page gets the logged-in user's uid 10001, the openid and v=1, in that order,
		// and the title passed in shows on the screen.
		assertEquals(ACT + "&uid=10001&openid=" + Web.OPENID + "&v=1", Web.url(pop));
		assertTrue(Host.texts(pop).contains("活动"));

		js.goToPay();
		Host.follow(vip, RechargeWebActivity.class);

		js.JumpToRoom("20001");
		Intent room = shadowOf(vip).getNextStartedActivity();
		// A room jump from a web screen starts the hall with the room id as the rid extra.
		assertEquals(IndexActivity.class.getName(), room.getComponent().getClassName());
		assertEquals(20001, room.getIntExtra("rid", 0));

		js.openOutUrl("http://www.example.com/a");
		Intent out = shadowOf(vip).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("http://www.example.com/a", out.getDataString());

		js.showToast("领取成功");
		Host.run(200);
		// The toast comes through Host.toast once the 200 of run time have passed.
		assertEquals("领取成功", Host.toast());

		// A call meant for another kind of screen does nothing here.
		js.doPay("1000");
		Host.run(200);
		// The toast is still the earlier one, so doPay had no effect on this kind of screen.
		assertEquals("领取成功", Host.toast());

		// The page's own spinner calls: the spinner shows over the page, then the page shows again.
		js.stopProgressDialog();
		// Stopping first puts the spinner in a known hidden state before the start call is
		// checked.
		Host.run(100);
		assertEquals(View.GONE, vip.findViewById(R.id.loading).getVisibility());
		js.startProgressDialog();
		Host.run(100);
		assertEquals(View.VISIBLE, vip.findViewById(R.id.loading).getVisibility());
		assertEquals(View.GONE, vip.findViewById(R.id.web_view).getVisibility());
		js.stopProgressDialog();
		Host.run(100);
		assertEquals(View.VISIBLE, vip.findViewById(R.id.web_view).getVisibility());

		js.goToHome();
		// goToHome finishes the screen with result code 201.
		assertEquals(201, shadowOf(vip).getResultCode());
		assertTrue(vip.isFinishing());
	}

	@Test
	public void openUrlScreenPageCalls() {
		Web.login();
		Host.begin();
		Intent start = new Intent(RuntimeEnvironment.getApplication(), OpenUrlWebActivity.class).putExtra("link", ACT)
				.putExtra("title", "新人报到季");
		Activity page = Robolectric.buildActivity(OpenUrlWebActivity.class, start).setup().get();
		WebAppInterface js = js(page);

		// A link of the page, percent-encoded as links are, opens in a new screen.
		String link = Host.STUB + "/?c=mobile_web&a=search&keyword=%E7%B3%96";
		// The encoded keyword is kept as it is: the expected address is the link unchanged with
		// only the login values appended.
		js.openUrl(link, "搜索");
		Host.run(200);
		Activity next = Host.follow(page, OpenUrlWebActivity.class);
		assertEquals(link + "&uid=10001&openid=" + Web.OPENID + "&v=1", Web.url(next));

		js.JumpToRoom("20001");
		Intent room = shadowOf(page).getNextStartedActivity();
		assertEquals(IndexActivity.class.getName(), room.getComponent().getClassName());
		assertEquals(20001, room.getIntExtra("rid", 0));
		// Room id 0 starts nothing, so no intent is queued.
		js.JumpToRoom("0");
		assertEquals(null, shadowOf(page).getNextStartedActivity());

		// Back walks the page history first, then closes the screen.
		shadowOf(Web.view(page)).setCanGoBack(true);
		// With the shadow reporting page history, back goes one page back and does not finish the
		// screen.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(Web.view(page)).getGoBackInvocations());
		assertFalse(page.isFinishing());

		// closePopWindow finishes the screen even while it still has history.
		js.closePopWindow();
		assertTrue(page.isFinishing());
	}

	@Test
	public void gameListPageCalls() {
		IndexActivity hall = Web.hall();
		hall.findViewById(R.id.find_layout).performClick();
		Host.run(500);
		hall.findViewById(R.id.all_game_linear).performClick();
		Activity games = Host.follow(hall, GameListActivity.class);
		// The game list loads the game_list page for the logged-in user.
		assertEquals(Host.STUB + "/?c=mobile_web&a=game_list&uid=10001&openid=" + Web.OPENID + "&v=1", Web.url(games));
		WebAppInterface js = js(games);

		js.openGame(Host.STUB + "/fruitgame/index.html", "1");
		Host.run(200);
		Activity game = Host.follow(games, OpenUrlWebActivity.class);
		// The second argument of openGame becomes the orientation extra, 1 here; the default -1
		// would mean the extra is missing.
		assertEquals(1, game.getIntent().getIntExtra("orientation", -1));
		// This address has no query, so the login values start with ? and not &.
		assertEquals(Host.STUB + "/fruitgame/index.html?uid=10001&openid=" + Web.OPENID + "&v=1", Web.url(game));

		js.goToGame("car");
		Intent play = shadowOf(games).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("car", play.getStringExtra("game_type"));

		js.goToPay();
		Host.follow(games, RechargeWebActivity.class);
	}

	@Test
	public void roomChatPageCalls() {
		final IndexActivity hall = Web.hall();
		// In the hall the bridge object comes from getJsObject rather than from a web view.
		WebAppInterface js = hall.getJsObject(hall);
		js.JumpToRoom("20001");
		// The room must be resumed and showing room 20001 before bridge calls are made from inside
		// it.
		Host.until("the room", 10000, () -> room(hall) != null && room(hall).isResumed()
				&& room(hall).getRoomObject().m_rid == 20001);
		Host.run(1500);

		// Recharge from a room is started for its result, with the room.
		js.goToPay();
		ShadowActivity.IntentForResult pay = shadowOf(hall).getNextStartedActivityForResult();
		assertEquals(RechargeWebActivity.class.getName(), pay.intent.getComponent().getClassName());
		// From a room, recharge is started for a result with request code 400 and the room id as
		// the rid extra.
		assertEquals(400, pay.requestCode);
		assertEquals(20001, pay.intent.getIntExtra("rid", 0));

		js.openUrl(ACT, "活动");
		Host.run(200);
		Activity page = Host.follow(hall, OpenUrlWebActivity.class);
		assertTrue(Host.texts(page).contains("活动"));

		js.closeRoom();
		// closeRoom either removes the fragment or hides it; the wait accepts both.
		Host.until("the room to close", 10000, () -> room(hall) == null || !room(hall).isVisible());
	}

	static RoomFragment room(IndexActivity hall) {
		return (RoomFragment) hall.getSupportFragmentManager().findFragmentByTag("roomFragment");
	}
}
