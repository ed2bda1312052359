/*
 * Dialog with the window_modify_number layout at a caller-chosen size. It stores the edited row's
 * position and cart id so the caller can read them back when the user confirms.
 */
package pts.LianShang.widget;

import android.app.Dialog;
import android.content.Context;

import pts.LianShang.yjtgw1268.R;

/**
 * 修改购物车数量的对话框，记录被修改的行位置和购物车id
 */
public class NumberAlterWindow extends Dialog {

	/**
	 * Defaults to 0 until setPos is called.
	 */
	private int pos;
	/**
	 * Starts as an empty string, so getId_alter returns "" rather than null before any set.
	 */
	private String id_alter = "";

	public NumberAlterWindow(Context context, int width, int height, int theme) {
		super(context, theme);
		setContentView(R.layout.window_modify_number);
		getWindow().setLayout(width, height);
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public String getId_alter() {
		return id_alter;
	}

	public void setId_alter(String id_alter) {
		this.id_alter = id_alter;
	}
}
