/*
 * Base fragment that holds a theme color and a progress indicator. The indicator is built lazily
 * from the host activity the first time it is shown or dismissed. Subclasses override themeChange
 * to repaint their own views with themeColor.
 */
package pts.LianShang.fragment;

import android.support.v4.app.Fragment;

import pts.LianShang.control.ProgressHelper;

public class BaseFragment extends Fragment {

	/** 主题色 */
	public String themeColor = "#E00000";

	private ProgressHelper progress;

	/** 更换主题色更新界面 */
	public void themeChange() {
	}

	/**
	 * Returns null while the fragment has no activity, so showProgress and dismissProgress do
	 * nothing before attach or after detach.
	 */
	private ProgressHelper progress() {
		if (progress == null && getActivity() != null) {
			progress = new ProgressHelper(getActivity());
		}
		return progress;
	}

	/** 可在任意线程调用 */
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

	/**
	 * Does not create the helper, so this reports false if progress was never shown.
	 */
	public boolean isProgress() {
		return progress != null && progress.isShowing();
	}
}
