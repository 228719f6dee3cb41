// Stand-in for the Alipay payment SDK (com.alipay.android.app.sdk.AliPay), test/dev only: there is
// no cashier; every payment answers unpaid unless a test has called setPaidForTest(true). A paid
// answer also sends the trade's notification to the order's notify_url, as Alipay's server does.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class AliPay {
	private static boolean paid;

	public AliPay(Activity activity, Handler handler) {
	}

	/** Only for tests: whether the following payments succeed. */
	public static void setPaidForTest(boolean value) {
		paid = value;
	}

	/** Pays the order given as key="value" pairs joined by '&'; blocks, returns the result string. */
	public String pay(String orderInfo) {
		Map<String, String> order = new HashMap<String, String>();
		for (String pair : (orderInfo == null ? "" : orderInfo).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				order.put(pair.substring(0, i), pair.substring(i + 1).replace("\"", ""));
			}
		}
		if (!order.containsKey("out_trade_no") || !order.containsKey("total_fee")) {
			return "resultStatus={4001};memo={order info incomplete};result={}";
		}
		if (!paid) {
			return "resultStatus={6001};memo={unpaid};result={}";
		}
		try {
			String url = order.get("notify_url") + "?trade_status=TRADE_SUCCESS&out_trade_no="
					+ URLEncoder.encode(order.get("out_trade_no"), "UTF-8") + "&total_fee=" + order.get("total_fee");
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != 200) {
				return "resultStatus={4000};memo={notify refused};result={}";
			}
			conn.disconnect();
		} catch (Exception e) {
			return "resultStatus={6002};memo={" + e + "};result={}";
		}
		return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
	}
}
