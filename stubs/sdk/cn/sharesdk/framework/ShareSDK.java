package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in of ShareSDK (Mob's sign-in and sharing SDK for Sina and Tencent Weibo), whose services can't be
 * reached from here. Bound accounts are kept in the app's own data, as the SDK's PlatformDb keeps them.
 * The sign-in service knows no account, so authorising fails, unless a test has given it one with
 * {@link #giveAccount}.
 */
public class ShareSDK {

	static final String ACCOUNTS = "ShareSDK_stand-in_accounts";

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	/** The platform of this name ("SinaWeibo", "TencentWeibo"). */
	public static Platform getPlatform(Context context, String name) {
		return new Platform(context.getApplicationContext(), name);
	}

	/** For tests: the sign-in service of the platform knows this account, so authorising this app succeeds. */
	public static void giveAccount(Context context, String platformName, String userName) {
		context.getApplicationContext().getSharedPreferences(ACCOUNTS, Context.MODE_PRIVATE).edit()
				.putString(platformName, userName).commit();
	}
}
