package pts.LianShang;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowToast;

import mallserver.MallServer;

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
