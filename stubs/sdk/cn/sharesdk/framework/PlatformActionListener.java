package cn.sharesdk.framework;

import java.util.HashMap;

/** Stand-in of ShareSDK's PlatformActionListener (see {@link ShareSDK}): how an authorisation or share ended. */
public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> result);

	void onError(Platform platform, int action, Throwable throwable);

	void onCancel(Platform platform, int action);
}
