/*
 * Shows a shop's introduction as an optional banner image above HTML content in a WebView.
 * onCreateView inflates the layout. onActivityCreated finds the views, sizes the banner from the
 * screen width and sets up the WebView. It then passes the fragment arguments "banner" and
 * "content" to addData, which needs those views and the image loader to exist already.
 */
package pts.LianShang.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import pts.LianShang.yjtgw1268.R;

public class ShopdetailIntroFragment extends BaseFragment {
	private ImageLoader imageLoader;
	private ImageView image_banner;
	private TextView tv_content;
	private WebView webview;
	private DisplayMetrics displayMetrics;
	private int dpwidth;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.subfragment_shopdetail_intro,
				null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		imageLoader = ImageLoader.getInstance();
		displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		dpwidth = displayMetrics.widthPixels;
		image_banner = (ImageView) getView().findViewById(
				R.id.image_shopdetail_intro_banner);
		ViewGroup.LayoutParams params = image_banner.getLayoutParams();
		// The height keeps a 120:320 ratio to the screen width minus 20 pixels; a 1080-pixel-wide
		// screen gives 1060 * 120 / 320 = 397 pixels after integer division.
		params.height = (dpwidth - 20) * 120 / 320;
		webview = (WebView) getView().findViewById(
				R.id.webview_shopdetail_intro_content);
		webview.setFocusable(false);
		webview.setFocusableInTouchMode(false);
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
		addData(getArguments().getString("banner"), getArguments().getString(
				"content"));

	}

	public void addData(String banner, String content) {

		// A null or empty banner URL sets the image to GONE, so it takes no layout space.
		if (!TextUtils.isEmpty(banner)) {
			imageLoader.displayImage(banner, image_banner);
		} else {
			image_banner.setVisibility(View.GONE);
		}

		// The content is loaded as inline HTML with a null base URL.
		webview.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
	}

}
