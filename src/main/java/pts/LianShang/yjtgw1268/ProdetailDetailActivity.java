/*
 * Shows a product's HTML description passed in the launching Intent: the "title" extra fills the
 * header and a WebView renders the "content" extra as UTF-8 HTML. The back arrow finishes the
 * screen, and themeChange paints the header bar with the inherited themeColor.
 */
package pts.LianShang.yjtgw1268;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 商品详情的图文详情 (HTML)
 */
public class ProdetailDetailActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout relative_title;
	private TextView tv_title;
	private ImageView image_back;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prodetail_detail);
		relative_title = (RelativeLayout) findViewById(R.id.relative_prodetail_detail_title);
		tv_title = (TextView) findViewById(R.id.tv_prodetail_detail_title);
		tv_title.setText(getIntent().getStringExtra("title"));
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webview_prodetail_detail);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.loadDataWithBaseURL(null, getIntent().getStringExtra("content"), "text/html", "utf-8",
				null);
		// Runs after relative_title is found, since the override paints it.
		themeChange();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.image_back) {
			finish();
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		// Color.parseColor throws IllegalArgumentException unless themeColor is a form it accepts,
		// such as "#RRGGBB".
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
	}
}
