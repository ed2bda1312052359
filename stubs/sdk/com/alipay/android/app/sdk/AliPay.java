package com.alipay.android.app.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in of the Alipay quick-pay SDK, whose payment app can't be had here. {@link #pay} answers in the SDK's
 * raw form ("resultStatus={..};memo={..};result={..}"): unpaid (6001, the payer left) unless a test has made
 * this app's payer pay with {@link #setPaying}; then it answers paid (9000) and, as Alipay does, tells the
 * order's notify_url that the order (out_trade_no) is paid.
 */
public class AliPay {

	private static final String PAYER = "AliPay_stand-in";

	private final Activity activity;

	public AliPay(Activity activity, Handler handler) {
		this.activity = activity;
	}

	/** For tests: whether this app's payer pays (true) or leaves the payment (false, the start). */
	public static void setPaying(Context context, boolean paying) {
		context.getApplicationContext().getSharedPreferences(PAYER, Context.MODE_PRIVATE).edit()
				.putBoolean("paying", paying).commit();
	}

	/** Runs the payment of the signed order string (blocks; call it off the main thread). */
	public String pay(String orderInfo) {
		if (!activity.getApplicationContext().getSharedPreferences(PAYER, Context.MODE_PRIVATE).getBoolean("paying", false)) {
			return "resultStatus={6001};memo={用户中途取消};result={}";
		}
		notifyPaid(field(orderInfo, "notify_url"), field(orderInfo, "out_trade_no"));
		return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
	}

	private static String field(String orderInfo, String name) {
		Matcher matcher = Pattern.compile("(?:^|&)" + name + "=\"([^\"]*)\"").matcher(orderInfo);
		return matcher.find() ? matcher.group(1) : "";
	}

	private static void notifyPaid(String notifyUrl, String orderId) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(URLDecoder.decode(notifyUrl, "UTF-8")).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(("out_trade_no=" + orderId + "&trade_status=TRADE_SUCCESS").getBytes("UTF-8"));
			out.close();
			connection.getResponseCode();
			connection.disconnect();
		} catch (Exception e) {
			// the shop's server missed the notification; the payment itself is done
		}
	}
}
