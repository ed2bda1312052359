package pts.LianShang.fragment;

import android.support.v4.app.Fragment;

import pts.LianShang.control.ProgressHelper;

/** Base of the app's fragments: the theme colour and the waiting dialog of their activity. */
public class BaseFragment extends Fragment {

	/** The app's theme colour (#RRGGBB); fragments colour their views with it in themeChange(). */
	public String themeColor = "#E00000";

	private ProgressHelper progress;

	/** Fragments override this to colour their views with {@link #themeColor}. */
	public void themeChange() {
	}

	private ProgressHelper progress() {
		if (progress == null && getActivity() != null) {
			progress = new ProgressHelper(getActivity());
		}
		return progress;
	}

	/** Shows the waiting dialog; may be called from any thread, also after the fragment left. */
	public void showProgress() {
		if (progress() != null) {
			progress.show();
		}
	}

	public void dismissProgress() {
		if (progress() != null) {
			progress.dismiss();
		}
	}

	public boolean isProgress() {
		return progress != null && progress.isShowing();
	}
}
