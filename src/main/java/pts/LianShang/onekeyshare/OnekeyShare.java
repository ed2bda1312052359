package pts.LianShang.onekeyshare;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import pts.LianShang.control.ToastUtil;

/**
 * 一键分享: 把标题、文字和图片交给ShareSDK的平台分享 (未指定平台时为新浪微博), 结果以提示显示
 */
public class OnekeyShare implements PlatformActionListener {

	private Platform.ShareParams shareParams = new Platform.ShareParams();
	private String notificationTitle;
	private boolean silent;
	private String platform = "SinaWeibo";
	private Context context;

	public void setNotification(int icon, String title) {
		notificationTitle = title;
	}

	public void setTitle(String title) {
		shareParams.setTitle(title);
	}

	public void setText(String text) {
		shareParams.setText(text);
	}

	public void setImagePath(String imagePath) {
		shareParams.setImagePath(imagePath);
	}

	public void setImageUrl(String imageUrl) {
		shareParams.setImageUrl(imageUrl);
	}

	/** 静默分享: 不提示结果 */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	/** 各平台分享相同的内容, 不作定制 */
	public void setShareContentCustomizeCallback(ShareContentCustomizeDemo callback) {
	}

	public void show(Context context) {
		this.context = context.getApplicationContext();
		ShareSDK.initSDK(context);
		Platform plat = ShareSDK.getPlatform(context, platform);
		plat.setPlatformActionListener(this);
		plat.share(shareParams);
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		if (!silent) {
			ToastUtil.showToast(notificationTitle + ": 分享成功", context);
		}
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		if (!silent) {
			ToastUtil.showToast(notificationTitle + ": 分享失败", context);
		}
	}

	@Override
	public void onCancel(Platform plat, int action) {
	}
}
