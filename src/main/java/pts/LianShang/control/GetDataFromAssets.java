/*
 * Loads a Drawable from a file in the app's assets folder.
 */
package pts.LianShang.control;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class GetDataFromAssets {

	/** 读取assets中的图片，失败为null */
	public static Drawable getDrawableFromAssets(Context context, String name, int type) {
		try {
			InputStream in = context.getAssets().open(name);
			Drawable drawable = Drawable.createFromStream(in, name);
			in.close();
			return drawable;
		} catch (IOException e) {
			// An asset that cannot be opened or read yields null instead of an exception.
			return null;
		}
	}
}
