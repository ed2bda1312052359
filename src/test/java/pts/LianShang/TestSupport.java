package pts.LianShang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import mallserver.MallServer;
import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.data.Interfaces;

/**
 * What the tests share: the mall server stand-in, the member's saved data, starting screens, reading views and
 * waiting for the app's background answers.
 */
public final class TestSupport {

	/**
	 * This is the time limit for waitFor, in milliseconds.
	 */
	private static final long LIMIT_MS = 20000;

	private TestSupport() {
	}

	public static void startServer() {
		try {
			MallServer.ensureRunning();
		} catch (Exception e) {
			throw new IllegalStateException("the mall server stand-in did not start", e);
		}
	}

	/**
	 * Registers a new member on the stand-in (password "secret1") and saves its name and token as the
	 * app does after a login; returns the member's name.
	 */
	public static String loginNewMember() {
		startServer();
		// The name is nanoTime in base 36, so every call registers a fresh member and repeated
		// runs do not collide.
		String name = "m" + Long.toString(System.nanoTime(), 36);
		String answer = new GetDateFromHttp(RuntimeEnvironment.getApplication()).obtainDataForPost(
				Interfaces.URL_REGISTER, "appkey=" + Interfaces.appKey + "&name=" + name
						+ "&password=secret1&tel=13800000000&uname=Test Co&type=1");
		// The answer must be JSON with a "token" key. Anything else, a null answer included, fails
		// here with the answer in the message.
		try {
			saved().saveData("name", name);
			saved().saveData("token", new JSONObject(answer).getString("token"));
		} catch (Exception e) {
			throw new IllegalStateException("registering on the stand-in failed: " + answer, e);
		}
		return name;
	}

	/** What the app keeps on the device (name, token, password...). */
	public static SaveInfoService saved() {
		return new SaveInfoService(RuntimeEnvironment.getApplication());
	}

	/** Forgets the saved token, as a logout does. */
	public static void logout() {
		// The token is emptied, not removed.
		saved().saveData("token", "");
	}

	/** Posts to the stand-in as the logged-in member: appkey, the saved token, then the body; answers the text. */
	public static String post(String url, String body) {
		// The body follows the token after an "&", so the caller passes fields without a leading
		// "&".
		return new GetDateFromHttp(RuntimeEnvironment.getApplication()).obtainDataForPost(url,
				"appkey=" + Interfaces.appKey + "&token=" + saved().getData("token") + "&" + body);
	}

	/** Starts the stand-in, then the screen with the intent (created, started, resumed). */
	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		startServer();
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Shows the fragment in a bare FragmentActivity; answers that activity. */
	public static FragmentActivity showFragment(Fragment fragment) {
		FragmentActivity host = start(FragmentActivity.class, new Intent());
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// This runs the commit at once, so the fragment's views exist when this returns.
		host.getSupportFragmentManager().executePendingTransactions();
		return host;
	}

	/** The screen `from` started last, which must be `screen`. */
	public static Intent started(Activity from, Class<?> screen) {
		// getNextStartedActivity takes the intent off the recorded list, so each call sees the
		// next started screen.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(screen.getName())) {
			throw new AssertionError("expected " + screen.getSimpleName() + " but got " + intent);
		}
		return intent;
	}

	/** The text of the screen's TextView `id`. */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The text of the TextView `id` inside the view (e.g. a list's row). */
	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Types the text into the screen's TextView (or EditText) `id`. */
	public static void setText(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** Waits until the screen's TextView `id` shows exactly the text. */
	public static void waitForText(Activity screen, int id, String text) {
		waitFor("text " + text, () -> text.equals(text(screen, id)));
	}

	/** Waits until the list's adapter has count rows. */
	public static void waitForRows(AdapterView<?> list, int count) {
		waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
	}

	/** The list's row at a position, as its adapter makes it. */
	public static View row(AdapterView<?> list, int position) {
		// A null convertView makes the adapter build a fresh row.
		return list.getAdapter().getView(position, null, list);
	}

	/** Hands the view one touch event of the action at (x, y). */
	public static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The down time and event time are both now, and metaState is 0.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Idles the main looper until the condition holds; fails after a time limit. */
	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + LIMIT_MS;
		while (true) {
			// This runs the queued main-looper work, so messages posted by background threads
			// reach their handlers.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// An exception counts as "not yet", for example while an adapter is still null.
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
			} catch (Exception e) {
				// not there yet
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				// The 20 ms sleep gives background threads time to answer between checks.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new AssertionError("interrupted waiting for " + what);
			}
		}
	}

	/** Waits until no thread that runs code of the class (or of its inner classes) is held in Looper.loop(). */
	public static void waitForLoopsToEnd(Class<?> owner) {
		waitFor(owner.getSimpleName() + "'s threads to leave Looper.loop()", () -> {
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
				boolean looping = false;
				boolean owned = false;
				for (StackTraceElement frame : stack) {
					// This matches any Looper frame whose method name contains "loop".
					looping |= frame.getClassName().equals("android.os.Looper") && frame.getMethodName().contains("loop");
					// Adding "$" to both sides matches the class and its inner classes but not
					// look-alike names. "a.Foo$Task$" starts with "a.Foo$", and "a.FooBar$" does
					// not.
					owned |= (frame.getClassName() + "$").startsWith(owner.getName() + "$");
				}
				// Only a thread that is both in a loop and running the owner's code counts.
				if (looping && owned) {
					return false;
				}
			}
			return true;
		});
	}

	/** Waits until the latest toast shows the text. */
	public static void waitForToast(String text) {
		waitFor("toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
