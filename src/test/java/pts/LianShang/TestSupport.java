package pts.LianShang;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import mallserver.MallServer;
import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.data.Interfaces;

/** What the tests share: the mall server stand-in, and waiting for the app's background answers. */
public final class TestSupport {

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
		String name = "m" + Long.toString(System.nanoTime(), 36);
		String answer = new GetDateFromHttp(RuntimeEnvironment.getApplication()).obtainDataForPost(
				Interfaces.URL_REGISTER, "appkey=" + Interfaces.appKey + "&name=" + name
						+ "&password=secret1&tel=13800000000&uname=Test Co&type=1");
		try {
			SaveInfoService saved = new SaveInfoService(RuntimeEnvironment.getApplication());
			saved.saveData("name", name);
			saved.saveData("token", new JSONObject(answer).getString("token"));
		} catch (Exception e) {
			throw new IllegalStateException("registering on the stand-in failed: " + answer, e);
		}
		return name;
	}

	/** Idles the main looper until the condition holds; fails after a time limit. */
	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + LIMIT_MS;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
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
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new AssertionError("interrupted waiting for " + what);
			}
		}
	}

	/** Waits until the latest toast shows the text. */
	public static void waitForToast(final String text) {
		waitFor("toast \"" + text + "\"", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
