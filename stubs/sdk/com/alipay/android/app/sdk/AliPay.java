package com.alipay.android.app.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

/**
 * Stand-in of the Alipay quick-pay SDK, whose payment app can't be had here. {@link #pay} answers in the SDK's
 * raw form ("resultStatus={..};memo={..};result={..}"): unpaid (6001, the payer left) unless a test has made
 * this app's payer pay with {@link #setPaying}; then it answers paid (9000).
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
		return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
	}
}
