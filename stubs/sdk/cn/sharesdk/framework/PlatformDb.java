package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in of ShareSDK's PlatformDb (see {@link ShareSDK}): the account bound on a platform, in the app's data. */
public class PlatformDb {

	private final SharedPreferences preferences;

	PlatformDb(Context context, String platformName) {
		preferences = context.getSharedPreferences("ShareSDK_stand-in_" + platformName, Context.MODE_PRIVATE);
	}

	/** The bound account's user name, or null. */
	public String getUserName() {
		return preferences.getString("userName", null);
	}

	void putUserName(String userName) {
		preferences.edit().putString("userName", userName).commit();
	}
}
