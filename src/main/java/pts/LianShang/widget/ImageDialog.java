/*
 * Dialog using the window_image layout in the given theme. It opens at the width and height the
 * caller passes.
 */
package pts.LianShang.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import pts.LianShang.yjtgw1268.R;

/**
 * 显示大图的对话框 (布局 window_image)
 */
public class ImageDialog extends Dialog {

	public ImageDialog(Context context, int width, int height, int theme) {
		super(context, theme);
		setContentView(R.layout.window_image);
		Window window = getWindow();
		// Sized in the constructor after the content is set, so every instance opens at these
		// dimensions.
		window.setLayout(width, height);
	}
}
