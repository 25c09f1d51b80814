package com.valrorio.baitu.tasks;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.RankActivity;
import com.valrorio.baitu.activity.RankListActivity;
import com.valrorio.baitu.activity.RankRoomGiftActivity;
import com.valrorio.baitu.activity.RankUserGiftActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/** The ranking menu of the find tab and its four ranking screens with their tabs. */
@RunWith(RobolectricTestRunner.class)
public class RankTest {
	@After
	public void tearDown() {
		Host.resetServer();
	}

	static RankListActivity menu() {
		IndexActivity hall = Hall.start(10003, true);
		hall.findViewById(R.id.find_layout).performClick();
		Host.run(500);
		hall.findViewById(R.id.all_rank_linear).performClick();
		RankListActivity menu = Host.follow(hall, RankListActivity.class);
		assertTrue(Host.texts(menu).contains("排行榜"));
		return menu;
	}

	/** The page the screen's web view loads, as the server answers it. */
	static String page(Activity screen) throws Exception {
		String url = shadowOf(((PullToRefreshWebView) screen.findViewById(R.id.webView_common)).getRefreshableView())
				.getLastLoadedUrl();
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		in.close();
		return url + "\n" + out.toString("UTF-8");
	}

	@Test
	public void anchorAndRichRanksWithPeriodTabs() throws Exception {
		RankListActivity menu = menu();
		menu.findViewById(R.id.zhubo_rank_linear).performClick();
		RankActivity anchors = Host.follow(menu, RankActivity.class);
		assertTrue(Host.texts(anchors).contains("主播排行榜"));
		String day = page(anchors);
		assertTrue(day, day.contains("a=rank_room&type=0") && day.contains("糖糖"));
		anchors.findViewById(R.id.month_label).performClick();
		assertTrue(page(anchors).contains("a=rank_room&type=2"));
		anchors.findViewById(R.id.total_label).performClick();
		assertTrue(page(anchors).contains("a=rank_room&type=3"));

		menu.findViewById(R.id.fuhao_rank_linear).performClick();
		RankActivity rich = Host.follow(menu, RankActivity.class);
		assertTrue(Host.texts(rich).contains("富豪排行榜"));
		rich.findViewById(R.id.week_label).performClick();
		String week = page(rich);
		assertTrue(week, week.contains("a=rank_user&type=1") && week.contains("星星点灯"));
	}

	@Test
	public void giftRanksWithWeekAndStarTabs() throws Exception {
		RankListActivity menu = menu();
		menu.findViewById(R.id.zhubo_gift_rank_linear).performClick();
		RankRoomGiftActivity anchors = Host.follow(menu, RankRoomGiftActivity.class);
		String now = page(anchors);
		assertTrue(now, now.contains("a=rank_zhubo&uid=10003&openid=" + Hall.OPENIDS[2]) && now.contains("糖糖")
				&& !now.contains("lastweek"));
		anchors.findViewById(R.id.radio_noguanji).performClick();
		anchors.findViewById(R.id.pre_week_label).performClick();
		assertTrue(page(anchors).contains("&type=lastweek&superstar=no"));

		menu.findViewById(R.id.fuhao_gift_rank_linear).performClick();
		RankUserGiftActivity rich = Host.follow(menu, RankUserGiftActivity.class);
		assertTrue(Host.texts(rich).contains("富豪礼物榜"));
		rich.findViewById(R.id.pre_week_label).performClick();
		String last = page(rich);
		assertTrue(last, last.contains("a=rank_fuhao&uid=10003") && last.contains("&type=lastweek")
				&& last.contains("星星点灯"));
	}
}
