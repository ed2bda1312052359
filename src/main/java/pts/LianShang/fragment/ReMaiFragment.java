/*
 * Shows a web page in a WebView, but only when a saved login token exists; otherwise it shows a
 * toast and opens the login screen. Scripts in the page can call callpd02 through the "demo"
 * bridge. That method fetches product details on a worker thread and posts a message code to
 * tuangouremaiHandler, which opens BuyActivity on the main thread. The worker and the handler
 * share the fields pdcDetailBean, jid and hprice. init runs again each time the fragment is shown,
 * and the "moretype" preference is set to "-1" after each page load and cleared when the fragment
 * is hidden.
 */
package pts.LianShang.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.control.UILApplication;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.PdcDetailBean;
import pts.LianShang.yjtgw1268.BuyActivity;
import pts.LianShang.yjtgw1268.R;
import pts.LianShang.yjtgw1268.login_null;

/**
 * 团购热卖fragment
 * 
 * */
@SuppressLint("SetJavaScriptEnabled")
public class ReMaiFragment extends BaseFragment {

	/**
	 * Built in init from the base address, the app key, type 0, the saved token and s=221.
	 */
	private String url;
	private View view;
	private ImageView iv_more_back;
	private RelativeLayout relativeLayout_more_title;
	private TextView tv_more_title;

	private WebView webView;
	private SaveInfoService saveInfoService;
	private GetDateFromHttp getDateFromHttp;
	private String token;
	private PdcDetailBean pdcDetailBean;
	private String pid;
	private String hprice;
	private String jid;
	private String postdata;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in a field because init later finds all of its child views
		// through it.
		view = inflater.inflate(R.layout.fragment_more_remai, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init runs here rather than in onCreateView because it needs getActivity() for
		// SaveInfoService, GetDateFromHttp and the bridge context.
		init();
	}

	@SuppressLint("JavascriptInterface")
	private void init() {
		saveInfoService = new SaveInfoService(getActivity());
		getDateFromHttp = new GetDateFromHttp(getActivity());
		iv_more_back = (ImageView) view.findViewById(R.id.iv_more_back);
		relativeLayout_more_title = (RelativeLayout) view
				.findViewById(R.id.relativeLayout_more_title);
		tv_more_title = (TextView) view.findViewById(R.id.tv_more_title);

		webView = (WebView) view.findViewById(R.id.remai_web);
		// Page scripts reach JsInterface under the name "demo", for example demo.callpd02(id,
		// price).
		webView.addJavascriptInterface(new JsInterface(getActivity()), "demo");
		// Must follow the lookup of relativeLayout_more_title, because themeChange sets that
		// view's background.
		themeChange();
		// 有登录信息才进入
		if (!TextUtils.isEmpty(saveInfoService.getData("token"))) {
			token = saveInfoService.getData("token");
			// type 0:热卖 1:团购
			url = Interfaces.tuangouremai + Interfaces.appKey + "&type="
					+ 0 + "&token=" + token + "&s=221";
			Log.e("URI", "热卖地址：" + Interfaces.tuangouremai);
			webView.setFocusable(true);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadUrl(url);
			// Shows the progress indicator when a page starts loading and dismisses it when the
			// page finishes, so every in-page navigation shows the indicator too.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					return super.shouldOverrideUrlLoading(view, url);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					if (isProgress())
						dismissProgress();
					// The back arrow is visible only while the WebView has history to return to.
					if (webView.canGoBack()) {
						iv_more_back.setVisibility(View.VISIBLE);
					} else {
						iv_more_back.setVisibility(View.INVISIBLE);
					}
					// Stays "-1" while a page is shown here; onHiddenChanged resets it to "".
					saveInfoService.saveData("moretype", "-1");
					super.onPageFinished(view, url);

				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					showProgress();
					super.onPageStarted(view, url, favicon);
				}

			});
			// Stores the WebView in a static field so code outside this fragment can reach it.
			UILApplication.webView_1 = webView;
			iv_more_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (webView.canGoBack()) {
						webView.goBack();
					}
				}
			});
		} else {
			ToastUtil.showToast("请用户登录帐号！", getActivity());
			Intent intent1 = new Intent(getActivity(), login_null.class);
			// -1 is passed under "isremeituangou" so the login screen can tell where it was opened
			// from.
			intent1.putExtra("isremeituangou", -1);
			startActivity(intent1);
		}
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Running init again re-reads the token, so a login completed while the fragment was
			// hidden takes effect when it is shown.
			init();
		}else{
			saveInfoService.saveData("moretype", "");
		}
	}
	
	@Override
	public void themeChange() {
		super.themeChange();
		// themeColor comes from BaseFragment; Color.parseColor throws IllegalArgumentException if
		// the string is not a valid color.
		relativeLayout_more_title.setBackgroundColor(Color
				.parseColor(themeColor));
	}

	/**
	 * Message codes passed from the worker thread to tuangouremaiHandler.
	 */
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDDATA_PDCDETAIL = 3;

	/**
	 * The message is queued to the handler's thread, so UI work leaves the worker thread.
	 */
	private void sendHandlerMessage(int what) {
		Message message = tuangouremaiHandler.obtainMessage();
		message.what = what;
		tuangouremaiHandler.sendMessage(message);
	}

	/**
	 * Its annotated methods are called from page JavaScript on a WebView thread, not the main
	 * thread.
	 */
	public class JsInterface {
		private Context mcontext;

		public JsInterface(Context context) {
			this.mcontext = context;
		}

		/**
		 * 显示详细信息
		 */
		@JavascriptInterface
		public void callpd02(String id, String pricehere) {
			Log.e("URI", id + " \u951f\u65a4\u62f7\u951f\u65a4\u62f7   " + pricehere + "  " + jid);
			// Form body for the detail request; id "12" gives "appkey=<key>&id=12".
			postdata = "appkey=" + Interfaces.appKey + "&id=" + id;
			pid = id;
			hprice = pricehere;
			// jid is fixed at "0". The log line above runs first, so it shows the previous value,
			// which is null on the first call.
			jid = "0";
			showProgress();
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The blocking HTTP post runs on its own thread. An empty response, an
					// unparsable one, or a returns code of "0" each end in MSG_PROGRESS_DISMISS.
					String obtainDataForPost = getDateFromHttp.obtainDataForPost(
							Interfaces.URL_PDCDETAIL, postdata);
					if (!TextUtils.isEmpty(obtainDataForPost)) {
						pdcDetailBean = ParseData
								.parsePdcDetail(obtainDataForPost);
						if (pdcDetailBean != null) {
							// "0" is the failure code; its message is shown as a toast. Any other
							// code opens the buy page.
							if (pdcDetailBean.getReturns().equals("0")) {
								ToastUtil.showToast(pdcDetailBean.getMessage(),
										mcontext);
								sendHandlerMessage(MSG_PROGRESS_DISMISS);
							} else {
								sendHandlerMessage(MSG_ADDDATA_PDCDETAIL);
							}
						} else {
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						}
					} else {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
				}
			}).start();
		}
	}

	/**
	 * Created on the main thread as a fragment field, so handleMessage runs there.
	 */
	private Handler tuangouremaiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_ADDDATA_PDCDETAIL:
				dismissProgress();
				// The fragment may have been detached while the request ran; in that case no
				// activity is started.
				if (getActivity() == null) { // 已离开界面
					break;
				}
				Intent intent = new Intent();
				// Passes the fetched purchase items, product id, jid and page price to
				// BuyActivity.
				intent.putExtra("list_buff",
						pdcDetailBean.getList_buffItems());
				intent.putExtra("id", pdcDetailBean.getId());
				intent.putExtra("jid", jid);
				intent.putExtra("from", "productdetail");
				intent.putExtra("hprice", hprice);
				intent.setClass(getActivity(), BuyActivity.class);
				getActivity().startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
}
