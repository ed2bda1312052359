/*
 * Stores and reads string values in the app-private preferences file named LianShang.
 */
package pts.LianShang.control;

import android.content.Context;
import android.content.SharedPreferences;

/** 保存登录信息等 */
public class SaveInfoService {

	private final SharedPreferences preferences;

	public SaveInfoService(Context context) {
		preferences = context.getSharedPreferences("LianShang", Context.MODE_PRIVATE);
	}

	public String getData(String key) {
		// A key that was never saved reads as an empty string.
		return preferences.getString(key, "");
	}

	public void saveData(String key, String value) {
		// commit writes synchronously on the calling thread, and its boolean result is ignored.
		preferences.edit().putString(key, value).commit();
	}
}
