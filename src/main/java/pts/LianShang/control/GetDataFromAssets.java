package pts.LianShang.control;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/** Reads pictures that ship in assets/. */
public class GetDataFromAssets {

	/** The picture assets/name as a Drawable, or null when it can't be read. */
	public static Drawable getDrawableFromAssets(Context context, String name, int type) {
		try {
			InputStream in = context.getAssets().open(name);
			Drawable drawable = Drawable.createFromStream(in, name);
			in.close();
			return drawable;
		} catch (IOException e) {
			return null;
		}
	}
}
