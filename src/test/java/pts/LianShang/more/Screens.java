package pts.LianShang.more;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import pts.LianShang.TestSupport;

/** What the more tab's tests share: opening screens and reading list rows. */
final class Screens {

	private Screens() {
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		TestSupport.startServer();
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The text of view `id` in the list's row `row`, as the adapter draws it. */
	static String row(AdapterView<?> list, int row, int id) {
		Adapter adapter = list.getAdapter();
		View view = adapter.getView(row, null, list);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static void waitForRows(final AdapterView<?> list, final int count) {
		TestSupport.waitFor(count + " rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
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
}
