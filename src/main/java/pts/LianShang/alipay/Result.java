/*
 * Turns an Alipay result string into a readable status message by extracting the code inside
 * resultStatus={...} and looking it up in a fixed table of known codes.
 */
package pts.LianShang.alipay;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝返回结果，形如 resultStatus={9000};memo={...};result={...}
 */
public class Result {

	private static final Map<String, String> sResultStatus = new HashMap<String, String>();

	static {
		sResultStatus.put("9000", "操作成功");
		sResultStatus.put("4000", "系统异常");
		sResultStatus.put("4001", "数据格式不正确");
		sResultStatus.put("4003", "该用户绑定的支付宝账户被冻结或不允许支付");
		sResultStatus.put("4004", "该用户已解除绑定");
		sResultStatus.put("4005", "绑定失败或没有绑定");
		sResultStatus.put("4006", "订单支付失败");
		sResultStatus.put("4010", "重新绑定账户");
		sResultStatus.put("6000", "支付服务正在进行升级操作");
		sResultStatus.put("6001", "用户中途取消支付操作");
		sResultStatus.put("7001", "网页支付失败");
	}

	private String mResult;

	public Result(String result) {
		this.mResult = result;
	}

	/**
	 * resultStatus对应的文字，没有resultStatus时返回null
	 */
	public String getResultState() {
		String key = "resultStatus={";
		if (mResult == null || !mResult.contains(key)) {
			return null;
		}
		// The code starts right after the key and runs to the first closing brace after it, so
		// resultStatus={6001};memo={} gives 6001 and the user-cancel text. Codes not in the table
		// get the generic other-error text. With no closing brace, indexOf gives -1 and substring
		// throws.
		int start = mResult.indexOf(key) + key.length();
		String status = mResult.substring(start, mResult.indexOf("}", start));
		String state = sResultStatus.get(status);
		return state != null ? state : "其他错误";
	}
}
