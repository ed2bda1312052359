/*
 * Generic popup page that loads the URL stored under "My_value" and titles it with "My_title". It
 * rereads both values on every show.
 */
package pts.LianShang.fragment;

import pts.LianShang.yjtgw1268.R;

// 弹出页的网页链接：显示 MainActivity 保存的标题和地址
public class WebViewFragment extends MoreWebFragment {

	public WebViewFragment() {
		super(R.layout.fragment_more_webview, R.id.webview_web);
	}

	@Override
	protected String getUrl() {
		return saveInfoService.getData("My_value");
	}

	@Override
	protected void show() {
		// Set before super.show loads the page, so the title and URL come from the same stored
		// pair.
		tv_more_title.setText(saveInfoService.getData("My_title"));
		super.show();
	}
}
