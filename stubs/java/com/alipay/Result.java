// Stand-in for the Alipay result parser (com.alipay.Result), test/dev only: reads the
// resultStatus and memo of a result string of the AliPay stand-in.
package com.alipay;

public class Result {
	private final String status;
	private final String memo;

	public Result(String result) {
		status = field(result, "resultStatus");
		memo = field(result, "memo");
	}

	private static String field(String result, String name) {
		int i = result == null ? -1 : result.indexOf(name + "={");
		if (i < 0) {
			return "";
		}
		int start = i + name.length() + 2;
		return result.substring(start, Math.max(start, result.indexOf('}', start)));
	}

	/** A text for the user: paid, or why not. */
	public String getResult() {
		if ("9000".equals(status)) {
			return "Payment succeeded";
		}
		return "Not paid (" + status + (memo.length() > 0 ? ": " + memo : "") + ")";
	}
}
