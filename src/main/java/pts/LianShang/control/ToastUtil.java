/*
 * Shows a short toast from any thread by posting it to the main looper, where toasts have to be
 * created.
 */
package pts.LianShang.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** 可在任意线程显示提示 */
public class ToastUtil {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static void showToast(final String text, final Context ctx) {
		// Uses the application context when it is available and the passed one otherwise; ctx
		// itself must not be null.
		final Context context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
