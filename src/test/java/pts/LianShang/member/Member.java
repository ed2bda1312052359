package pts.LianShang.member;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import pts.LianShang.TestSupport;
import pts.LianShang.data.Interfaces;
import pts.LianShang.yjtgw1268.MainActivity;
import pts.LianShang.yjtgw1268.R;
import pts.LianShang.yjtgw1268.SplashActivity;

/** What only the member tests need: the app started on its member tab, tapping, the member's data. */
final class Member {

	private Member() {
	}

	/** Starts the app as the launcher does and opens its member tab. */
	static MainActivity openMemberTab() {
		TestSupport.startServer();
		// The splash screen is set up before MainActivity, the same order as a launch.
		Robolectric.setupActivity(SplashActivity.class);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.btn_main_a4).performClick();
		// Runs the work the tab switch posted to the main looper, so callers see the member tab
		// filled.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	static void tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Idling the main looper runs what the click posted before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The member's data on the server, asked with the saved token through the app's own address. */
	static JSONObject userInfo() throws Exception {
		return new JSONObject(TestSupport.post(Interfaces.URL_USER_INFO, ""));
	}
}
