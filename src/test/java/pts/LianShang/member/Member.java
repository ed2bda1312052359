package pts.LianShang.member;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import pts.LianShang.TestSupport;
import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.data.Interfaces;
import pts.LianShang.yjtgw1268.MainActivity;
import pts.LianShang.yjtgw1268.R;
import pts.LianShang.yjtgw1268.SplashActivity;

/** What the member tests share: the app started on its member tab, typing, tapping, reading. */
final class Member {

	private Member() {
	}

	/** Starts the app as the launcher does and opens its member tab. */
	static MainActivity openMemberTab() {
		TestSupport.startServer();
		Robolectric.setupActivity(SplashActivity.class);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.btn_main_a4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	static SaveInfoService saved() {
		return new SaveInfoService(RuntimeEnvironment.getApplication());
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static void tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until view `id` of the screen shows the text. */
	static void waitForText(final Activity screen, final int id, final String text) {
		TestSupport.waitFor(text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.findViewById(id) != null && text.equals(text(screen, id));
			}
		});
	}

	/** The screen `from` started last, which must be `screen`. */
	static Intent started(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(screen.getName())) {
			throw new AssertionError("expected " + screen.getSimpleName() + " but got " + intent);
		}
		return intent;
	}

	/** The member's data on the server, asked with the saved token through the app's own address. */
	static JSONObject userInfo() throws Exception {
		return new JSONObject(new GetDateFromHttp(RuntimeEnvironment.getApplication()).obtainDataForPost(
				Interfaces.URL_USER_INFO, "appkey=" + Interfaces.appKey + "&token=" + saved().getData("token")));
	}
}
