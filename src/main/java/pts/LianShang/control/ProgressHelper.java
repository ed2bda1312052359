/*
 * Shows and hides one lazily created loading dialog from any thread by running both actions on the
 * activity's UI thread.
 */
package pts.LianShang.control;

import android.app.Activity;
import android.app.ProgressDialog;

/** 加载进度框，可在任意线程调用 */
public class ProgressHelper {

	private final Activity activity;
	private ProgressDialog dialog;

	public ProgressHelper(Activity activity) {
		this.activity = activity;
	}

	public void show() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Nothing is shown once the activity is finishing; otherwise the dialog is built
				// on first use and reused by later calls.
				if (activity.isFinishing()) {
					return;
				}
				if (dialog == null) {
					dialog = new ProgressDialog(activity);
					dialog.setMessage("加载中...");
				}
				if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	public void dismiss() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Reads the dialog directly on the caller's thread, so a show() that is still queued is not
	 * yet reflected.
	 */
	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}
}
