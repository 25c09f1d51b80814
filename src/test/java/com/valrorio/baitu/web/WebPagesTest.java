/*
 * Checks that each web screen, opened from the hall's buttons after a login, loads its page URL
 * with the user's uid and openid. It also checks that the page runs with JavaScript on and a
 * WebAppInterface named BaituJs, and that its title shows. open() does this for one button and
 * then presses back. The find-tab test covers the mall's type=props, the search keyword rules and
 * the exchange shop.
 */
package com.valrorio.baitu.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.MallWebActivity;
import com.valrorio.baitu.activity.MyCarWebActivity;
import com.valrorio.baitu.activity.MyFavWebActivity;
import com.valrorio.baitu.activity.MyLastVisitedWebActivity;
import com.valrorio.baitu.activity.MyShouhuWebActivity;
import com.valrorio.baitu.activity.MyVipWebActivity;
import com.valrorio.baitu.activity.OpenUrlWebActivity;
import com.valrorio.baitu.activity.SearchWebActivity;
import com.valrorio.baitu.base.WebAppInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each web screen, reached as the user reaches it, loads its page with the BaituJs bridge on it. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
	/**
	 * The user part that page URLs built after the login carry: uid 10001, its openid and v=1.
	 */
	private static final String USER = "uid=10001&openid=" + Web.OPENID + "&v=1";

	@After
	public void tearDown() {
		Host.resetServer();
	}

	/**
	 * Clicks button in the hall and follows the screen it starts. It then checks the page URL, the
	 * enabled JavaScript with the BaituJs bridge, and the title text. Back must finish the screen,
	 * so the hall can serve the next call.
	 */
	private static void open(IndexActivity hall, int button, Class<? extends Activity> screen, String a,
			String title) {
		hall.findViewById(button).performClick();
		Activity web = Host.follow(hall, screen);
		assertEquals(Host.STUB + "/?c=mobile_web&a=" + a + "&" + USER + "&channel=baitu", Web.url(web));
		assertTrue(Web.view(web).getSettings().getJavaScriptEnabled());
		assertTrue(org.robolectric.Shadows.shadowOf(Web.view(web)).getJavascriptInterface("BaituJs")
				instanceof WebAppInterface);
		assertTrue(Host.texts(web).toString(), Host.texts(web).contains(title));
		web.findViewById(R.id.leftButton).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void meTabAndHistoryOpenTheUsersPages() {
		IndexActivity hall = Web.hall();
		open(hall, R.id.imageView_Top_history, MyLastVisitedWebActivity.class, "my_visited", "最近访问");
		// Switches to the me tab; the run lets its views show before their buttons are clicked.
		hall.findViewById(R.id.me_layout).performClick();
		Host.run(500);
		open(hall, R.id.my_vip_linear, MyVipWebActivity.class, "my_vip", "我的VIP");
		open(hall, R.id.my_guard_linear, MyShouhuWebActivity.class, "my_shouhu", "我的守护");
		open(hall, R.id.my_car_linear, MyCarWebActivity.class, "my_car", "我的座驾");
		open(hall, R.id.my_concern_linear, MyFavWebActivity.class, "my_fav", "我的关注");
	}

	@Test
	public void findTabOpensMallSearchAndExchangeShop() {
		IndexActivity hall = Web.hall();
		hall.findViewById(R.id.find_layout).performClick();
		Host.run(500);
		hall.findViewById(R.id.mall_linear).performClick();
		Activity mall = Host.follow(hall, MallWebActivity.class);
		// The mall URL adds type=props after the channel.
		assertEquals(Host.STUB + "/?c=mobile_web&a=mall&" + USER + "&channel=baitu&type=props", Web.url(mall));
		assertTrue(Host.texts(mall).contains("商城"));

		hall.findViewById(R.id.search_room_linear).performClick();
		Activity search = Host.follow(hall, SearchWebActivity.class);
		// An empty keyword is refused with a toast and nothing loads.
		search.findViewById(R.id.textView_search).performClick();
		Host.run(200);
		assertEquals("搜索词不能为空", Host.toast());
		// No URL was loaded at all, so the last loaded URL is null.
		assertNull(Web.url(search));
		((EditText) search.findViewById(R.id.EditText_search)).setText("糖糖");
		search.findViewById(R.id.textView_search).performClick();
		// The keyword goes percent-encoded as UTF-8, each of its two characters as three bytes.
		assertEquals(Host.STUB + "/?c=mobile_web&a=search&keyword=%E7%B3%96%E7%B3%96&v=1&channel=baitu",
				Web.url(search));
		assertTrue(org.robolectric.Shadows.shadowOf(Web.view(search)).getJavascriptInterface("BaituJs")
				instanceof WebAppInterface);

		hall.findViewById(R.id.exchange_mall_linear).performClick();
		Activity shop = Host.follow(hall, OpenUrlWebActivity.class);
		// The shop URL carries the user part twice and no channel, unlike the other pages.
		assertEquals(Host.STUB + "/?c=mobile_web&a=excharge_shop&" + USER + "&" + USER, Web.url(shop));
		assertTrue(Host.texts(shop).contains("兑换商店"));
		// Back with no page history closes the screen.
		shop.findViewById(R.id.leftButton).performClick();
		assertTrue(shop.isFinishing());
	}
}
