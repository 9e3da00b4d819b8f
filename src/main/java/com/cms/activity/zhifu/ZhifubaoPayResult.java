package com.cms.activity.zhifu;

import java.util.Map;

/**
 * The answer of the Alipay SDK's payV2 as it came: resultStatus ("9000" means paid, "6001" the
 * user cancelled, anything else not paid) and the result text.
 */
public class ZhifubaoPayResult {
	private String resultStatus;
	private String result;

	public ZhifubaoPayResult(Map<String, String> rawResult) {
		if (rawResult == null) {
			return;
		}
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};result={" + result + "}";
	}
}
