/*
 * Shows page 1 of the about-us content as HTML in a WebView with JavaScript enabled; fetching and
 * the title bar come from AboutUsPageActivity.
 */
package pts.LianShang.yjtgw1268;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 关于我们：服务器"关于我们"的第1页
 */
public class AboutUsActivity extends AboutUsPageActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Calls the base class's four-argument onCreate, which calls super.onCreate itself; the
		// last argument selects page 1.
		onCreate(savedInstanceState, R.layout.activity_aboutus,
				R.id.relative_aboutus_title, 1);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initContentView() {
		webView = (WebView) findViewById(R.id.webview_aboutus);
		WebSettings mWebSettings = webView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setDefaultTextEncodingName("UTF-8");
	}

	@Override
	protected void showContent(String content) {
		webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);// 原样显示，#和%不作网址字符
	}
}
