/*
 * Checks the FM list in RadioActivity: its header texts, paging to a second page when a scroll
 * comes to rest at the end, and a pull-down that reloads page 1. Rows are counted without the
 * list's header and footer views, so counts match the server's items: 5 on page 1, 6 after page 2.
 * The scroll is simulated by calling the pull-to-refresh view's scroll listener directly rather
 * than by moving the list.
 */
package com.valrorio.baitu.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.RadioActivity;
import com.valrorio.baitu.entrys.RadioListEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The FM list with its header, pull-down and paging. */
@RunWith(RobolectricTestRunner.class)
public class RadioListTest {
	@After
	public void tearDown() {
		Host.resetServer();
	}

	/**
	 * For example, 5 items plus a header and a footer give an adapter count of 7, and this returns
	 * 5.
	 */
	private static int items(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void listShowsHeaderAndPagesOnAndReloadsOnPullDown() {
		final RadioActivity radio = Fm.open();
		List<String> texts = Host.texts(radio);
		assertTrue(texts.toString(), texts.contains("白兔电台：陪你度过每一个夜晚"));
		assertTrue(texts.toString(), texts.contains("3825"));
		assertTrue(texts.toString(), texts.contains("30天前"));
		final ListView list = Fm.list(radio);
		assertEquals(5, items(list));
		// The user scrolls to the end of the list and it comes to rest: the footer shows and page 2 is appended.
		PullToRefreshListView ptr = (PullToRefreshListView) radio.findViewById(R.id.listview_radio);
		// Asks for row 4, the last of the five items, before the footer is checked.
		Fm.row(list, 4);
		// Builds the adapter's view at count - 2 and treats it as the loading footer.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 2, null, list);
		((AbsListView.OnScrollListener) ptr).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// A hidden footer yields "hidden", so a failure shows that the footer was not visible, not
		// just a wrong text.
		assertEquals("正在加载中...", footer.getVisibility() == View.VISIBLE ? ((android.widget.TextView) footer).getText() : "hidden");
		Host.until("page 2", 10000, () -> items(list) == 6);
		// getItemAtPosition counts header views, so the sixth item is at 5 plus the header count.
		assertEquals("晚安白兔 特别篇", ((RadioListEntry.RadioItemEntry) list.getItemAtPosition(5 + list.getHeaderViewsCount())).getTitle());
		assertEquals("今天", ((android.widget.TextView) Fm.row(list, 5).findViewById(R.id.tv_release_time)).getText());
		// A pull-down loads page 1 again in place of the list.
		Host.pull(ptr);
		// Back to 5 items: page 1 replaces the list rather than being appended to it.
		Host.until("page 1 again", 10000, () -> items(list) == 5);
	}
}
