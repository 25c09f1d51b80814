/*
 * Opens recharge from the me tab of a hall started by Web.hall and checks the page address and
 * title. It then calls doPay through the bridge that BridgeTest.js reads, and follows the toasts
 * until the billing answer.
 */
package com.valrorio.baitu.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valrorio.baitu.Host;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.RechargeWebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Recharge from the me tab; the page's pay call goes to the billing service, which leaves it unpaid. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
	@After
	public void tearDown() {
		Host.resetServer();
	}

	@Test
	public void payCallEndsAtTheUnpaidAnswer() {
		IndexActivity hall = Web.hall();
		hall.findViewById(R.id.me_layout).performClick();
		Host.run(500);
		hall.findViewById(R.id.account_money_linear).performClick();
		Activity pay = Host.follow(hall, RechargeWebActivity.class);
		// The recharge address adds channel=baitu after the login values.
		assertEquals(Host.STUB + "/?c=mobile_web&a=pay&uid=10001&openid=" + Web.OPENID + "&v=1&channel=baitu",
				Web.url(pay));
		assertTrue(Host.texts(pay).contains("充值"));

		BridgeTest.js(pay).doPay("1000");
		Host.run(100);
		assertEquals("正在发起支付，请稍候…", Host.toast());
		// Polls the toast until the billing answer replaces the starting message; ret:-1 with the
		// unpaid text leaves the screen open.
		Host.until("the billing answer", 10000, () -> Host.toast().startsWith("ret:-1"));
		assertTrue(Host.toast(), Host.toast().contains("msg:未支付"));
		assertFalse(pay.isFinishing());
	}
}
