package pts.LianShang.catalogue;

import static pts.LianShang.TestSupport.row;
import static pts.LianShang.TestSupport.touch;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;

import pts.LianShang.TestSupport;

/** What only the catalogue tests need: screens started with extras, row clicks, taps. */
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
		return TestSupport.start(screen, intent);
	}

	static void clickRow(ListView list, int position) {
		// The row's position is also passed as its id.
		list.performItemClick(row(list, position), position, position);
	}

	static void tap(View v) {
		// A down and an up at 10,10, for views that react to touches rather than clicks.
		touch(v, MotionEvent.ACTION_DOWN, 10, 10);
		touch(v, MotionEvent.ACTION_UP, 10, 10);
	}
}
