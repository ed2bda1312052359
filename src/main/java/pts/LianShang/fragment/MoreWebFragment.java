/*
 * Abstract base for web pages shown inside the "more" popup. A subclass passes its layout and web
 * view id, supplies the URL, and may expose a JavaScript object to the page as "demo".
 * onActivityCreated binds the title bar, back arrow and web view, shows progress while a page
 * loads, then loads the page. show runs again every time the fragment becomes visible. It
 * publishes the web view to UILApplication.webView_1 and writes "-1" under "moretype", and hiding
 * writes an empty string there.
 */
package pts.LianShang.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.UILApplication;
import pts.LianShang.yjtgw1268.R;

/** 更多弹出框中的网页，每次显示时重新加载 */
@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public abstract class MoreWebFragment extends BaseFragment {

	private final int layout;
	private final int webViewId;
	protected WebView webView;
	protected TextView tv_more_title;
	protected SaveInfoService saveInfoService;
	private ImageView iv_more_back;
	private RelativeLayout relativeLayout_more_title;

	// The layout must contain iv_more_back, relativeLayout_more_title, tv_more_title and the
	// webViewId view, because onActivityCreated uses them without null checks.
	protected MoreWebFragment(int layout, int webViewId) {
		this.layout = layout;
		this.webViewId = webViewId;
	}

	protected abstract String getUrl();

	/** 网页调用的JS接口"demo"，没有为null */
	protected Object getJsInterface() {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		saveInfoService = new SaveInfoService(getActivity());
		iv_more_back = (ImageView) getView().findViewById(R.id.iv_more_back);
		relativeLayout_more_title = (RelativeLayout) getView().findViewById(
				R.id.relativeLayout_more_title);
		tv_more_title = (TextView) getView().findViewById(R.id.tv_more_title);
		webView = (WebView) getView().findViewById(webViewId);
		webView.getSettings().setJavaScriptEnabled(true);
		// getJsInterface is called twice, so a subclass that builds a new object per call
		// registers the second one.
		if (getJsInterface() != null) {
			webView.addJavascriptInterface(getJsInterface(), "demo");
		}
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showProgress();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				dismissProgress();
				// Re-evaluated after every load, so the arrow is hidden on the first page and
				// appears once the page has history.
				iv_more_back.setVisibility(webView.canGoBack() ? View.VISIBLE : View.INVISIBLE);
				super.onPageFinished(view, url);
			}
		});
		iv_more_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				}
			}
		});
		// themeChange needs relativeLayout_more_title, and show needs webView and saveInfoService,
		// so both run only after the bindings above.
		themeChange();
		show();
	}

	/** 加载网页，返回键在其中后退 */
	protected void show() {
		webView.loadUrl(getUrl());
		// The static field is overwritten on each show, so it always holds the most recently shown
		// page's web view.
		UILApplication.webView_1 = webView;
		saveInfoService.saveData("moretype", "-1");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// onHiddenChanged fires only on show and hide transitions, not on first creation, which is
		// why onActivityCreated calls show itself.
		if (!hidden) {
			show();
		} else {
			saveInfoService.saveData("moretype", "");
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		relativeLayout_more_title.setBackgroundColor(Color.parseColor(themeColor));
	}
}
