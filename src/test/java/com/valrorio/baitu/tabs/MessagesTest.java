/*
 * Opens the messages tab for user 10001. It holds a summary row for system messages and one for
 * activity messages, each with an unread count and the latest text. Tapping a row starts
 * SubMessageActivity for a result, with a fragment_kind extra. The test builds that activity from
 * the recorded intent and gives the hall a cancelled result to stand for coming back. The tests
 * check that reading clears the count, that pull-downs add older pages until none are left, that
 * rows open what their content names, and that a failing get_mail shows the no-data page.
 */
package com.valrorio.baitu.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.MyShouhuWebActivity;
import com.valrorio.baitu.activity.MyVipWebActivity;
import com.valrorio.baitu.activity.OpenUrlWebActivity;
import com.valrorio.baitu.activity.index.SubMessageActivity;
import com.valrorio.baitu.entrys.MessageLiveEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The messages tab's two summary rows, and the message list each opens: read mark, paging, row clicks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MessagesTest {
	@After
	public void tearDown() {
		Host.resetServer();
	}

	private static PullToRefreshListView messagesTab(final IndexActivity hall) {
		hall.findViewById(R.id.message_layout).performClick();
		Host.until("both summaries", 10000,
				() -> Host.texts(hall).contains("系统消息") && Host.texts(hall).contains("活动消息"));
		// Both summary rows sit in the hall's pull_ssr list.
		return (PullToRefreshListView) hall.findViewById(R.id.pull_ssr);
	}

	/** Clicks the summary row of that title, as the user taps it; the list it opens for a result. */
	private static ShadowActivity.IntentForResult open(IndexActivity hall, PullToRefreshListView tab, String title) {
		// performItemClick needs the row's adapter position, so it is read from the row view that
		// Tabs.row found by its title.
		View row = Tabs.row(tab, title);
		ListView list = tab.getRefreshableView();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, position);
		// The list is started for a result, so its intent comes from the for-result queue.
		return shadowOf(hall).getNextStartedActivityForResult();
	}

	private static SubMessageActivity show(ShadowActivity.IntentForResult started) {
		// The started intent does not run on its own here, so the activity is built from it and
		// given 500 ms for its reply.
		SubMessageActivity list = Robolectric.buildActivity(SubMessageActivity.class, started.intent).setup().get();
		Host.run(500);
		return list;
	}

	@Test
	public void summariesCountUnreadUntilTheListIsRead() {
		Host.resetServer();
		IndexActivity hall = Tabs.hall(10001, Tabs.OPENID_10001).get();
		final PullToRefreshListView tab = messagesTab(hall);
		// The system row shows 3 unread and the activity row 2; the system row also shows its
		// latest message text.
		assertTrue(Host.texts(Tabs.row(tab, "系统消息")).contains("3"));
		assertTrue(Host.texts(Tabs.row(tab, "活动消息")).contains("2"));
		assertTrue(Host.texts(Tabs.row(tab, "系统消息")).contains("您的VIP还有12天到期。"));

		ShadowActivity.IntentForResult started = open(hall, tab, "系统消息");
		assertEquals("message_system", started.intent.getStringExtra("fragment_kind"));
		SubMessageActivity list = show(started);
		assertTrue(Host.texts(list).contains("系统公告"));
		assertTrue(Host.texts(list).contains("守护开通"));
		list.findViewById(R.id.leftButton).performClick();
		assertTrue(list.isFinishing());
		// The result is handed back by hand with RESULT_CANCELED, and the count still goes, so no
		// OK result is needed to clear it.
		shadowOf(hall).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		Host.run(300);
		assertFalse(Host.texts(Tabs.row(tab, "系统消息")).contains("3"));

		// The server has marked them read: a pull-down brings no count back.
		Host.pull(tab);
		Host.until("the reload", 10000, () -> !tab.isRefreshing() && Tabs.row(tab, "系统消息") != null
				&& Tabs.row(tab, "活动消息") != null);
		assertFalse(Host.texts(Tabs.row(tab, "系统消息")).contains("3"));
		// Only the list that was opened loses its count; the activity count stays at 2.
		assertTrue(Host.texts(Tabs.row(tab, "活动消息")).contains("2"));
	}

	@Test
	public void pullingTheListAddsOlderPagesOnce() {
		// With a page size of 2 the system list starts with 2 rows, and its third message comes
		// with the next pull-down.
		Host.resetServer("?mail_page_size=2");
		IndexActivity hall = Tabs.hall(10001, Tabs.OPENID_10001).get();
		SubMessageActivity list = show(open(hall, messagesTab(hall), "系统消息"));
		final PullToRefreshListView rows = (PullToRefreshListView) list.findViewById(R.id.pull_ssr);
		assertEquals(2, Tabs.rows(rows));
		Host.pull(rows);
		Host.until("page 2", 10000, () -> Tabs.rows(rows) == 3 && !rows.isRefreshing());
		Host.pull(rows);
		Host.until("page 3", 10000, () -> !rows.isRefreshing());
		Host.run(500);
		// The second pull-down finds nothing older and the count stays at 3, so no page was added
		// twice.
		assertEquals(3, Tabs.rows(rows));
	}

	@Test
	public void rowsOpenWhatTheirContentNames() {
		Host.resetServer();
		IndexActivity hall = Tabs.hall(10001, Tabs.OPENID_10001).get();
		PullToRefreshListView tab = messagesTab(hall);
		SubMessageActivity system = show(open(hall, tab, "系统消息"));
		PullToRefreshListView rows = (PullToRefreshListView) system.findViewById(R.id.pull_ssr);
		// The click goes to the message_sub_click view inside the row, not to the row itself.
		Tabs.row(rows, "守护开通").findViewById(R.id.message_sub_click).performClick();
		assertEquals(MyShouhuWebActivity.class.getName(),
				shadowOf(system).getNextStartedActivity().getComponent().getClassName());
		Tabs.row(rows, "VIP即将到期").findViewById(R.id.message_sub_click).performClick();
		assertEquals(MyVipWebActivity.class.getName(),
				shadowOf(system).getNextStartedActivity().getComponent().getClassName());
		// The notice row's click view is disabled.
		assertFalse(Tabs.row(rows, "系统公告").findViewById(R.id.message_sub_click).isEnabled());

		SubMessageActivity acts = show(open(hall, tab, "活动消息"));
		rows = (PullToRefreshListView) acts.findViewById(R.id.pull_ssr);
		Tabs.row(rows, "新人报到季").findViewById(R.id.message_sub_click).performClick();
		Intent page = shadowOf(acts).getNextStartedActivity();
		assertNotNull(page);
		assertEquals(OpenUrlWebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("新人报到季", page.getStringExtra("title"));
		// Activity rows open a web page titled with the activity's name, and the link carries the
		// huodong action with that activity's id.
		assertTrue(page.getStringExtra("link"), page.getStringExtra("link").contains("a=huodong&id=5"));
	}

	@Test
	public void failedRepliesShowNoData() {
		Host.resetServer("?down=get_mail");
		final IndexActivity hall = Tabs.hall(10001, Tabs.OPENID_10001).get();
		hall.findViewById(R.id.message_layout).performClick();
		// With get_mail failing, the tab shows the no-data text and neither summary row.
		Host.until("the no-data page", 10000, () -> Host.texts(hall).contains("暂无数据"));
		assertFalse(Host.texts(hall).contains("系统消息"));
	}
}
