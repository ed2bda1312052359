/*
 * Builds MainActivity's bottom buttons by pairing each string in NAMES with the type at the same
 * index in TYPES. It stores the list in MainActivity's static list_btns, then starts MainActivity
 * and finishes itself.
 */
package pts.LianShang.yjtgw1268;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import pts.LianShang.data.ButtonBean;

/** 启动页：给MainActivity底部按钮后打开它 */
public class SplashActivity extends BaseActivity {

	private static final int[] NAMES = { R.string.main_btns_1, R.string.main_btns_2, R.string.main_btns_3,
			R.string.main_btns_4, R.string.main_btns_5 };
	/**
	 * Needs at least as many entries as NAMES, because the loop indexes it up to NAMES.length.
	 */
	private static final String[] TYPES = { "home", "option", "partner", "user", "more" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		ArrayList<ButtonBean> list = new ArrayList<ButtonBean>();
		for (int i = 0; i < NAMES.length; i++) {
			list.add(new ButtonBean(getResources().getString(NAMES[i]), TYPES[i]));
		}
		// Set before startActivity so the list is in place when MainActivity starts.
		MainActivity.list_btns = list;
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
