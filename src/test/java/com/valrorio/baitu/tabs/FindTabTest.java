package com.valrorio.baitu.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.FindActActivity;
import com.valrorio.baitu.activity.GameListActivity;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.MallWebActivity;
import com.valrorio.baitu.activity.OpenUrlWebActivity;
import com.valrorio.baitu.activity.RadioActivity;
import com.valrorio.baitu.activity.RankListActivity;
import com.valrorio.baitu.activity.SearchWebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The find tab: each entry opens its screen; the server's game switch hides the game entry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FindTabTest {
	@After
	public void tearDown() {
		Host.resetServer();
	}

	private static IndexActivity findTab() {
		final IndexActivity hall = Tabs.hall(10001, Tabs.OPENID_10001).get();
		hall.findViewById(R.id.find_layout).performClick();
		Host.until("the find tab", 10000, () -> Host.texts(hall).contains("排行榜"));
		return hall;
	}

	@Test
	public void entriesOpenTheirScreens() {
		Host.resetServer();
		IndexActivity hall = findTab();
		Host.run(1000);
		assertTrue(hall.findViewById(R.id.all_game_linear).isShown());
		int[] entries = {R.id.search_room_linear, R.id.all_game_linear, R.id.all_activity_linear, R.id.all_fm_linear,
				R.id.mall_linear, R.id.all_rank_linear};
		Class<?>[] screens = {SearchWebActivity.class, GameListActivity.class, FindActActivity.class,
				RadioActivity.class, MallWebActivity.class, RankListActivity.class};
		for (int i = 0; i < entries.length; i++) {
			hall.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(hall).getNextStartedActivity().getComponent().getClassName());
		}
		hall.findViewById(R.id.exchange_mall_linear).performClick();
		Intent shop = shadowOf(hall).getNextStartedActivity();
		assertEquals(OpenUrlWebActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("兑换商店", shop.getStringExtra("title"));
		assertTrue(shop.getStringExtra("link"),
				shop.getStringExtra("link").startsWith(Host.STUB + "/?c=mobile_web&a=excharge_shop&uid=10001&openid="));
	}

	@Test
	public void closedGamesHideTheGameEntry() {
		Host.resetServer("?game_power=close");
		final IndexActivity hall = findTab();
		Host.until("the game entry to go", 10000,
				() -> hall.findViewById(R.id.all_game_linear).getVisibility() == View.GONE);
		assertTrue(hall.findViewById(R.id.all_rank_linear).isShown());
	}
}
