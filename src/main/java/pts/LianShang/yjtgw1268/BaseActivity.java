package pts.LianShang.yjtgw1268;

import android.app.Activity;

import pts.LianShang.control.ProgressHelper;

/** Base of the app's screens: the theme colour and the waiting dialog. */
public class BaseActivity extends Activity {

	/** The app's theme colour (#RRGGBB); screens colour their views with it in themeChange(). */
	public String themeColor = "#E00000";

	private final ProgressHelper progress = new ProgressHelper(this);

	/** Screens override this to colour their views with {@link #themeColor}. */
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
		progress.dismiss();
		super.onDestroy();
	}
}
