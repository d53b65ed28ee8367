/*
 * Pulls resultStatus out of a semicolon-separated result string; null input or no match leaves it
 * null.
 */
package com.zenlevio.ivd.activity.consultation.pay;

/**
 * 支付宝支付结果，如 "resultStatus={9000};memo={};result={...}"：取其中的状态码
 */
public class PayResult {
	private String resultStatus;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String item : rawResult.split(";")) {
			if (item.startsWith("resultStatus={") && item.endsWith("}")) {
				// For "resultStatus={9000}", this cuts off the 14-character prefix and the
				// trailing brace, leaving 9000.
				resultStatus = item.substring("resultStatus={".length(), item.length() - 1);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
