/*
 * Signs in as user 10002, who starts with no followed rooms, and waits for the empty follows
 * message. A set_fav call through Tabs.call then follows room 20003, and the hall goes through
 * pause, stop, restart, start and resume. The follows list then shows that room in
 * gridview_wodeguanzhu, and the empty message is gone.
 */
package com.valrorio.baitu.tabs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.IndexActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

/** My follows on the live tab: an empty reply, and the list once the user follows a room. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MyConcernTest {
	/**
	 * Text the follows list shows when the user follows no room.
	 */
	private static final String NONE = "您还没有关注任何主播";

	@After
	public void tearDown() {
		Host.resetServer();
	}

	@Test
	public void noFollowsThenAFollowShowsOnlyTheRoom() throws Exception {
		Host.resetServer();
		ActivityController<IndexActivity> c = Tabs.hall(10002, "0C1D2E3F4A5B6C7D8E9F0A1B2C3D4E5F");
		final IndexActivity hall = c.get();
		Host.until("the hot list", 10000, () -> Host.texts(hall).contains("糖糖"));
		hall.findViewById(R.id.top_my_concern_linear).performClick();
		Host.until("the empty follows", 10000, () -> Host.texts(hall).contains(NONE));

		// The user follows a room elsewhere and comes back to the hall.
		Tabs.call("c=mobile&a=set_fav&uid=10002&openid=0C1D2E3F4A5B6C7D8E9F0A1B2C3D4E5F&rid=20003&flag=1");
		// This lifecycle round trip stands for coming back to the hall; it alone brings in the
		// followed room, with no click on the list.
		c.pause().stop().restart().start().resume();
		Host.until("the followed room", 10000,
				() -> Host.texts(hall.findViewById(R.id.gridview_wodeguanzhu)).contains("阿紫"));
		assertFalse(Host.texts(hall).contains(NONE));
		assertTrue(hall.findViewById(R.id.gridview_wodeguanzhu).isShown());
	}
}
