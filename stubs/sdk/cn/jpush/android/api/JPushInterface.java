package cn.jpush.android.api;

import android.content.Context;

/** Stand-in of JPush (JiGuang's push notification SDK), whose service can't be reached from here: does nothing. */
public class JPushInterface {

	public static void init(Context context) {
	}
}
