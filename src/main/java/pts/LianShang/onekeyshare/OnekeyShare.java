/*
 * Keeps the setter and show signatures that callers compile against. Every body is empty, so
 * nothing is stored and show displays nothing.
 */
package pts.LianShang.onekeyshare;

import android.content.Context;

/**
 * 一键分享: 只有商品详情的showShare用到的方法, 不做任何事 (showShare没有调用者)
 */
public class OnekeyShare {

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
	}

	public void setText(String text) {
	}

	public void setImagePath(String imagePath) {
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setSilent(boolean silent) {
	}

	public void setPlatform(String platform) {
	}

	/**
	 * Accepts the callback type but discards it.
	 */
	public void setShareContentCustomizeCallback(ShareContentCustomizeDemo callback) {
	}

	public void show(Context context) {
	}
}
