/*
 * Reports whether a package is installed by asking the package manager for its info.
 */
package pts.LianShang.control;

import android.content.Context;
import android.content.pm.PackageManager;

public class CheckApkIsInstall {

	private final Context context;

	public CheckApkIsInstall(Context context) {
		this.context = context;
	}

	public boolean isApkInstalled(String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			// getPackageInfo throws NameNotFoundException when the package is not installed.
			return false;
		}
	}
}
