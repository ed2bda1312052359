package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

/**
 * Stand-in of ShareSDK's Platform (see {@link ShareSDK}): a sign-in service. Authorising asks
 * the service, which can't be reached (onError) unless a test gave it an account; the listener is told at once.
 */
public class Platform {

	public static final int ACTION_AUTHORIZING = 1;

	private final Context context;
	private final String name;
	private PlatformActionListener listener;

	Platform(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The account bound to this app. */
	public PlatformDb getDb() {
		return new PlatformDb(context, name);
	}

	/** Whether an account is bound. */
	public boolean isValid() {
		return getDb().getUserName() != null;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Signs in: binds the account the service knows, else reports the service can't be reached. */
	public void authorize() {
		String account = context.getSharedPreferences(ShareSDK.ACCOUNTS, Context.MODE_PRIVATE).getString(name, null);
		if (account == null) {
			report(ACTION_AUTHORIZING, false);
		} else {
			getDb().putUserName(account);
			report(ACTION_AUTHORIZING, true);
		}
	}

	/** Unbinds the account. */
	public void removeAccount() {
		getDb().putUserName(null);
	}

	private void report(int action, boolean done) {
		if (listener == null) {
			return;
		}
		if (done) {
			listener.onComplete(this, action, new HashMap<String, Object>());
		} else {
			listener.onError(this, action, new IllegalStateException(name + " can't be reached from here"));
		}
	}
}
