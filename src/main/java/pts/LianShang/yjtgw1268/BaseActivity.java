/*
 * Base activity with a theme color and a progress helper built when the activity object is
 * constructed. Show and dismiss pass straight to it, and onDestroy dismisses it before tearing
 * down.
 */
package pts.LianShang.yjtgw1268;

import android.app.Activity;

import pts.LianShang.control.ProgressHelper;

public class BaseActivity extends Activity {

	/** 主题色 */
	public String themeColor = "#E00000";

	private final ProgressHelper progress = new ProgressHelper(this);

	/** 更换主题色更新界面 */
	public void themeChange() {
	}

	public void showProgress() {
		progress.show();
	}

	public void dismissProgress() {
		progress.dismiss();
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy, while the activity is still alive.
		progress.dismiss();
		super.onDestroy();
	}
}
