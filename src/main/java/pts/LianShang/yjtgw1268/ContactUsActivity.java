/*
 * Shows a contact page whose HTML is fetched from the server and rendered in a WebView.
 * ContactUsTask runs on a Timer thread 200 ms after onCreate and posts the fixed request. It keeps
 * the parsed bean in a field and signals contactUsHandler on the main thread, which shows or
 * dismisses progress and loads the HTML.
 */
package pts.LianShang.yjtgw1268;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.AboutUsBean;
import pts.LianShang.data.Interfaces;

public class ContactUsActivity extends BaseActivity implements View.OnClickListener {

	private ImageView image_back;
	private WebView webView;

	private GetDateFromHttp getDateFromHttp;
	private String postdata;
	private AboutUsBean aboutUsBean;
	private Timer timer;

	private RelativeLayout relative_title;

	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDDATA = 3;

	/**
	 * Built on the main thread, so webView is touched only here and never from the timer thread.
	 */
	private Handler contactUsHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			// Sent only after aboutUsBean was parsed and set with a returns value other than "0",
			// so getContent reads that fresh bean.
			case MSG_ADDDATA:
				dismissProgress();
				webView.loadDataWithBaseURL(null, aboutUsBean.getContent(),
						"text/html", "utf-8", null);// 原样显示，#和%不作网址字符
				break;
			}
		};
	};

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactus);
		getDateFromHttp = new GetDateFromHttp(ContactUsActivity.this);
		relative_title = (RelativeLayout) findViewById(R.id.relative_contactus_title);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webview_contactus);
		WebSettings mWebSettings = webView.getSettings();
		// JavaScript is switched on so scripts inside the fetched HTML can run; UTF-8 is set as
		// the default text encoding.
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setDefaultTextEncodingName("UTF-8");
		themeChange();
		// The request always asks for record id 2 together with the shared appkey.
		postdata = "appkey=" + Interfaces.appKey + "&id=2";
		timer = new Timer();
		// The fetch runs on the timer's own thread after a 200 ms delay.
		timer.schedule(new ContactUsTask(), 200);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			this.finish();
			break;
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
	}

	private void sendHandlerMessage(int i) {
		Message msg = contactUsHandler.obtainMessage();
		msg.what = i;
		contactUsHandler.sendMessage(msg);
	}

	private class ContactUsTask extends TimerTask {

		@Override
		public void run() {
			// a Looper lets toasts be shown from this timer thread
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			String content = getDateFromHttp.obtainDataForPost(
					Interfaces.URL_ABOUT_US, postdata);
			if (!TextUtils.isEmpty(content)) {
				aboutUsBean = ParseData.parseAboutUs(content);
				if (aboutUsBean != null) {
					// A returns value of "0" means the server refused, and its message is toasted
					// from this Looper-prepared thread.
					if (aboutUsBean.getReturns().equals("0")) {
						ToastUtil.showToast(aboutUsBean.getMessage(),
								ContactUsActivity.this);
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					} else {
						sendHandlerMessage(MSG_ADDDATA);
					}
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
			} else {
				sendHandlerMessage(MSG_PROGRESS_DISMISS);
			}
			Looper.myLooper().quit(); // 先退出，loop()随即返回，线程得以结束
			Looper.loop();
		}
	}
}
