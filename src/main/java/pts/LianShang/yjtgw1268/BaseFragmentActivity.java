/*
 * FragmentActivity base with the same theme color and eagerly built progress helper. It also has
 * isshowProgress to ask whether the indicator is showing, and dismisses the indicator before
 * onDestroy continues.
 */
package pts.LianShang.yjtgw1268;

import android.support.v4.app.FragmentActivity;

import pts.LianShang.control.ProgressHelper;

public class BaseFragmentActivity extends FragmentActivity {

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

	public boolean isshowProgress() {
		return progress.isShowing();
	}

	@Override
	protected void onDestroy() {
		progress.dismiss();
		super.onDestroy();
	}
}
