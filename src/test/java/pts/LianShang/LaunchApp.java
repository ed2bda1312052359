package pts.LianShang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pts.LianShang.yjtgw1268.MainActivity;
import pts.LianShang.yjtgw1268.R;

/**
 * Runs the app as Android would (README: mvn -q test -Dtest=LaunchApp): starts the mall server stand-in,
 * starts the manifest's launcher activity, follows it to the main screen and prints what that shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	/** Starts the launcher activity of the manifest and returns the main screen it opens. */
	public static MainActivity start() throws Exception {
		return startMain().get();
	}

	/** As start(), but answers the main screen's controller, to take it through its lifecycle. */
	public static ActivityController<? extends MainActivity> startMain() throws Exception {
		// MallServer has to be running before the launcher screen sends its first request.
		TestSupport.startServer();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// This resolves to the manifest's launcher activity, or null if there is none.
		ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
		launch.setClassName(app, launcher.activityInfo.name);
		Activity splash = TestSupport.start(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch);
		// The launcher screen must have started the next screen during setup. Otherwise this is
		// null and the next line throws.
		Intent next = shadowOf(splash).getNextStartedActivity();
		// asSubclass throws ClassCastException if the next screen is not a MainActivity.
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(MainActivity.class), next).setup();
	}

	@Test
	public void launch() throws Exception {
		// Clearing the static field makes the wait below see a value set in this run, not one left
		// by an earlier test.
		MainActivity.main_shop = null;
		final MainActivity main = start();
		TestSupport.waitFor("the server's tab names", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return MainActivity.main_shop != null;
			}
		});
		// The five tab buttons are read in order.
		int[] tabs = { R.id.btn_main_a1, R.id.btn_main_a2, R.id.btn_main_a3, R.id.btn_main_a4, R.id.btn_main_a5 };
		StringBuilder labels = new StringBuilder();
		for (int id : tabs) {
			labels.append(" [").append(TestSupport.text(main, id)).append(']');
		}
		System.out.println("Tabs:" + labels);
		System.out.println("Tab 1 title: " + TestSupport.text(main, R.id.home_title));
	}
}
