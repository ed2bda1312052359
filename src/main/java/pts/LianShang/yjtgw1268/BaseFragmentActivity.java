package pts.LianShang.yjtgw1268;

import android.support.v4.app.FragmentActivity;

import pts.LianShang.control.ProgressHelper;

/** Base of the screens that hold fragments: the theme colour and the waiting dialog. */
public class BaseFragmentActivity extends FragmentActivity {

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

	public boolean isshowProgress() {
		return progress.isShowing();
	}

	@Override
	protected void onDestroy() {
		progress.dismiss();
		super.onDestroy();
	}
}
