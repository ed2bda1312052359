/*
 * Exercises the more tab fragment, hosted by TestSupport.showFragment. Its title is read from the
 * static MainActivity.tv_more_title and falls back to a default when that is null. Seven of its
 * buttons each start their own screen. The update button either reports that the version is
 * current or, once the installed versionCode is forced to 0, offers a newer version, downloads it
 * and starts an install intent. The download test blocks the APK path with a directory so the
 * first try fails, then clears it and retries on the same tab.
 */
package pts.LianShang.more;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pts.LianShang.TestSupport.showFragment;
import static pts.LianShang.TestSupport.started;
import static pts.LianShang.TestSupport.text;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.zxing.client.android.CaptureActivity;

import pts.LianShang.TestSupport;
import pts.LianShang.fragment.MoreFragment;
import pts.LianShang.yjtgw1268.AboutUsActivity;
import pts.LianShang.yjtgw1268.ContactUsActivity;
import pts.LianShang.yjtgw1268.FeedbackActivity;
import pts.LianShang.yjtgw1268.MainActivity;
import pts.LianShang.yjtgw1268.NewsTypeListFirActivity;
import pts.LianShang.yjtgw1268.R;
import pts.LianShang.yjtgw1268.RenZhengActivity;
import pts.LianShang.yjtgw1268.ServiceCenterActivity;

@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

	/**
	 * The static title is assigned before the fragment is shown, so the fragment's view picks up
	 * this value.
	 */
	private FragmentActivity openTab(String serverName) {
		MainActivity.tv_more_title = serverName;
		return showFragment(new MoreFragment());
	}

	@Test
	public void titleAndButtonsOpenTheirScreens() {
		// A null title makes the fragment show its default 更多.
		assertEquals("更多", text(openTab(null), R.id.tv_more_title));
		FragmentActivity tab = openTab("更多服务");
		assertEquals("更多服务", text(tab, R.id.tv_more_title));
		// The two arrays pair by index: buttons[i] must start screens[i]. btn_more_8 is the update
		// check, tested separately below.
		int[] buttons = { R.id.btn_more_1, R.id.btn_more_2, R.id.btn_more_3, R.id.btn_more_4, R.id.btn_more_5,
				R.id.btn_more_7, R.id.btn_more_9 };
		Class<?>[] screens = { NewsTypeListFirActivity.class, AboutUsActivity.class, ContactUsActivity.class,
				ServiceCenterActivity.class, FeedbackActivity.class, CaptureActivity.class, RenZhengActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			tab.findViewById(buttons[i]).performClick();
			started(tab, screens[i]);
		}
	}

	@Test
	public void updateCheckWhenCurrent() {
		// With the installed versionCode left as is, the check finds nothing newer and only shows
		// a toast.
		openTab(null).findViewById(R.id.btn_more_8).performClick();
		TestSupport.waitForToast("当前版本是最新版本！");
	}

	@Test
	public void updateDownloadsAndInstallsTheNewerApk() throws Exception {
		final FragmentActivity tab = openTab(null);
		// Lowering the installed versionCode to 0 makes the server's version 1 count as newer,
		// which brings up the update dialog.
		shadowOf(tab.getPackageManager()).getInternalMutablePackageInfo(tab.getPackageName()).versionCode = 0;
		// the APK can't be written (a folder holds its name): the wait ends with a message; a second try works
		File folder = new File(Environment.getExternalStorageDirectory(), "LianShang_1.apk");
		// mkdirs returning true confirms the blocking directory was created here, so the first
		// download really has a folder in its way.
		assertTrue(folder.mkdirs());
		updateTo(tab);
		TestSupport.waitForToast("下载失败！");
		// The retry waits until isProgress reports false, so it starts only after the failed
		// download has wound down.
		TestSupport.waitFor("the progress to end", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !((MoreFragment) tab.getSupportFragmentManager().findFragmentById(android.R.id.content))
						.isProgress();
			}
		});
		// Deleting the folder must succeed, clearing the path so the second download can write the
		// file.
		assertTrue(folder.delete());
		updateTo(tab);
		// A one-element array lets the anonymous Callable hand the found intent back to the test.
		final Intent[] install = new Intent[1];
		TestSupport.waitFor("the install intent", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getNextStartedActivity removes the intent from the queue, so it is kept in
				// install[0] the moment it appears.
				install[0] = shadowOf(tab).getNextStartedActivity();
				return install[0] != null;
			}
		});
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		// The install intent must point at the exact file the folder blocked the first time.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "LianShang_1.apk"), apk);
		// The file must hold exactly the bytes served for version 1.
		assertArrayEquals("stand-in APK of LianShang version 1".getBytes("UTF-8"), Files.readAllBytes(apk.toPath()));
	}

	/** Taps the update button and, in the dialog of the newer version, 更新. */
	private static void updateTo(FragmentActivity tab) {
		// Clearing earlier dialogs keeps the wait below from being satisfied by the dialog of a
		// previous attempt.
		ShadowAlertDialog.reset();
		tab.findViewById(R.id.btn_more_8).performClick();
		TestSupport.waitFor("the update dialog", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新的版本,是否更新？", shadowOf(dialog).getMessage());
		// The positive button accepts the update and starts the download.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
