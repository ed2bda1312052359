package pts.LianShang.catalogue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import pts.LianShang.TestSupport;
import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.data.Interfaces;

/** What the catalogue tests share: starting screens, reading and touching views, asking the stand-in. */
final class Ui {

	private Ui() {
	}

	/** Starts the screen with String (or parcelable list) extras given as key, value pairs. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Class<T> screen, Object... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			if (extras[i + 1] instanceof ArrayList) {
				intent.putParcelableArrayListExtra((String) extras[i], (ArrayList<Parcelable>) extras[i + 1]);
			} else {
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
			}
		}
		return start(screen, intent);
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void setText(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void waitText(final Activity a, final int id, final String expected) {
		TestSupport.waitFor("text " + expected, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return expected.equals(text(a, id));
			}
		});
	}

	static void waitRows(final ListView list, final int count) {
		TestSupport.waitFor(count + " rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		});
	}

	/** The row view of the list at a position, as its adapter makes it. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static void clickRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static void tap(View v) {
		touch(v, MotionEvent.ACTION_DOWN, 10, 10);
		touch(v, MotionEvent.ACTION_UP, 10, 10);
	}

	static void logout() {
		new SaveInfoService(RuntimeEnvironment.getApplication()).saveData("token", "");
	}

	/** Asks the stand-in at a URL of the app with the appkey and the saved token. */
	static String ask(String url, String body) {
		String token = new SaveInfoService(RuntimeEnvironment.getApplication()).getData("token");
		return new GetDateFromHttp(RuntimeEnvironment.getApplication()).obtainDataForPost(url,
				"appkey=" + Interfaces.appKey + "&token=" + token + "&" + body);
	}
}
