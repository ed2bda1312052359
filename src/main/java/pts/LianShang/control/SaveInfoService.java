package pts.LianShang.control;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's saved values (token, name, password, screen flags), kept in SharedPreferences. */
public class SaveInfoService {

	private final SharedPreferences preferences;

	public SaveInfoService(Context context) {
		preferences = context.getSharedPreferences("LianShang", Context.MODE_PRIVATE);
	}

	/** The saved value, or "" when there is none. */
	public String getData(String key) {
		return preferences.getString(key, "");
	}

	public void saveData(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
