/*
 * Switches a bottom bar between normal and selected buttons so that only the button at the chosen
 * index appears selected.
 */
package pts.LianShang.control;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/** 底部按钮的选中状态 */
public class ChangeButtonBackground {

	private final Button[] normal;
	private final Button[] selected;
	private final TextView[] more;

	public ChangeButtonBackground(Button[] normal, Button[] selected, TextView[] more) {
		this.normal = normal;
		this.selected = selected;
		this.more = more;
	}

	public void changeButtonBackground(int index) {
		// selected must be at least as long as normal, and null slots are skipped. For index 2,
		// normal[2] is hidden and selected[2] shown, with every other slot the reverse.
		for (int i = 0; i < normal.length; i++) {
			if (normal[i] != null) {
				normal[i].setVisibility(i == index ? View.GONE : View.VISIBLE);
			}
			if (selected[i] != null) {
				selected[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
			}
		}
		// The extra pair swaps only for index 4: more[1] shows then, and more[0] shows otherwise.
		if (more != null && more.length == 2) {
			more[0].setVisibility(index == 4 ? View.GONE : View.VISIBLE);
			more[1].setVisibility(index == 4 ? View.VISIBLE : View.GONE);
		}
	}
}
