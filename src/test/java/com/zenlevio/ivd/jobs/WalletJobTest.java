/*
 * Calls the wallet page's getMyWalletDetails bridge handler with the js step and reads the answer
 * the app sends back, shown as the dump's "[to page]" line.
 */
package com.zenlevio.ivd.jobs;

import static org.junit.Assert.assertTrue;

import com.zenlevio.ivd.phone.JobTest;

import org.junit.Test;

/** The wallet page's getMyWalletDetails handler answers with the expert's deals (the me tab hides its entry). */
public class WalletJobTest extends JobTest {

	@Test
	public void walletAnswersTheExpertsDealsNewestFirst() throws Exception {
		login("13800000002");
		// The second steps call settles again so the asynchronous answer has reached the page.
		String page = steps("open .activity.my.MyWalletActivity", "wait", "js getMyWalletDetails") + steps("wait");
		assertTrue(page, page.contains("top_title TextView \"我的钱包\""));
		assertTrue(page, page.contains("[to page] WebViewJavascriptBridge._answer(\"phone\", \"[{\\\"amount\\\":\\\"30\\\""));
		// deal-2 appearing before deal-1 in the answer checks the newest-first order.
		assertTrue(page, page.indexOf("deal-2") < page.indexOf("deal-1"));
	}

	@Test
	public void patientHasNoDeals() throws Exception {
		login("13800000001");
		String page = steps("open .activity.my.MyWalletActivity", "wait", "js getMyWalletDetails") + steps("wait");
		// A patient account is answered with an empty JSON array.
		assertTrue(page, page.contains("[to page] WebViewJavascriptBridge._answer(\"phone\", \"[]\")"));
	}
}
