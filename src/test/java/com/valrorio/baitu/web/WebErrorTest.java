/*
 * Checks how a web screen handles a failed load. On a failed load the mall screen shows its error
 * page only when the network is down. Its reload acts only once the network is back, and then
 * loads the same page again. failLoad fakes the engine's error callback, and Web.network switches
 * what the system reports.
 */
package com.valrorio.baitu.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.MallWebActivity;
import com.valrorio.baitu.activity.SearchWebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A web page that fails to load shows the error page when there is no network, and reloads once it is back. */
@RunWith(RobolectricTestRunner.class)
public class WebErrorTest {
	@After
	public void tearDown() {
		Host.resetServer();
	}

	/** What the web engine does when the page can't be fetched. */
	private static void failLoad(Activity web) {
		// Calls the client's onReceivedError with a host-lookup failure for the page last loaded,
		// the same callback the engine makes when a fetch fails.
		WebView view = Web.view(web);
		shadowOf(view).getWebViewClient().onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP,
				"net::ERR_INTERNET_DISCONNECTED", Web.url(web));
	}

	@Test
	public void errorPageWhenOfflineAndReloadWhenBack() {
		Web.login();
		Host.begin();
		Activity mall = Robolectric.buildActivity(MallWebActivity.class).setup().get();
		// Kept so the reload can be checked to load this same page again.
		String page = Web.url(mall);
		// With the network up, a failed load shows no error page.
		failLoad(mall);
		assertNull(mall.findViewById(R.id.network_error_reload));

		Web.network(mall, false);
		failLoad(mall);
		// The error page replaces the content with empty data, and the reload view appears.
		assertEquals("", shadowOf(Web.view(mall)).getLastLoadDataWithBaseURL().data);
		View reload = mall.findViewById(R.id.network_error_reload);
		assertEquals(true, reload.isShown());
		// Reload does nothing while still offline.
		reload.performClick();
		assertEquals(true, reload.isShown());

		Web.network(mall, true);
		// Tells the client the page loaded, as the engine would once online. The click that
		// follows then hides the error page and reloads.
		shadowOf(Web.view(mall)).performSuccessfulPageLoadClientCallbacks();
		reload.performClick();
		Host.run(200);
		assertEquals(false, reload.isShown());
		assertEquals(page, Web.url(mall));
		assertEquals(View.GONE, mall.findViewById(R.id.loading).getVisibility());
		assertEquals(View.VISIBLE, mall.findViewById(R.id.web_view).getVisibility());
	}

	@Test
	public void searchWarnsWhenOfflineAndStillSends() {
		Web.login();
		Host.begin();
		Activity search = Robolectric.buildActivity(SearchWebActivity.class).setup().get();
		// The network goes down only after the screen is set up. The toast warns, yet the search
		// URL still loads.
		Web.network(search, false);
		((EditText) search.findViewById(R.id.EditText_search)).setText("20001");
		search.findViewById(R.id.textView_search).performClick();
		Host.run(100);
		assertEquals(search.getString(R.string.please_check_network_connect), Host.toast());
		assertEquals(Host.STUB + "/?c=mobile_web&a=search&keyword=20001&v=1&channel=baitu", Web.url(search));
	}
}
