/*
 * Fetches a page of HTML content from the server about 200 ms after the screen opens and shows it
 * in a JavaScript-enabled WebView under a themed title bar. A ServiceCenterTask on a Timer thread
 * posts the request, parses it into aboutUsBean and sends message codes to serviceCenterHandler.
 * The handler shows or hides progress and loads the content on the main thread.
 */
package pts.LianShang.yjtgw1268;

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

/**
 * 服务要点界面
 */
public class ServiceCenterActivity extends BaseActivity implements View.OnClickListener{

	private GetDateFromHttp getDateFromHttp;
	/**
	 * Fixed in onCreate; the task sends this same body each time it runs.
	 */
	private String postdata;

	private WebView webView;

	private RelativeLayout relative_title;
	private ImageView image_back;

	/**
	 * Set by the background task before it posts MSG_ADDDATA, and read by the handler only after
	 * that message.
	 */
	private AboutUsBean aboutUsBean;
	private Timer timer;
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	// 用于显示服务中心内容
	private static final int MSG_ADDDATA = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_servicecenter);

		getDateFromHttp = new GetDateFromHttp(this);
		relative_title = (RelativeLayout) findViewById(R.id.relative_servicecenter_title);
		image_back=(ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.webview_servicecenter);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");

		themeChange();

		postdata = "appkey=" + Interfaces.appKey + "&id=3";
		// 开始获取数据
		timer = new Timer();
		// Runs once on the Timer's background thread after a 200 ms delay.
		timer.schedule(new ServiceCenterTask(), 200);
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

	/**
	 * Created on the thread that creates the activity, so the WebView is only touched from the
	 * main thread.
	 */
	private Handler serviceCenterHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_ADDDATA:
				dismissProgress();
				webView.loadDataWithBaseURL(null, aboutUsBean.getContent(), "text/html", "utf-8", null);// 原样显示，#和%不作网址字符
				break;

			}
		};
	};

	private void sendHandlerMessage(int what) {
		Message msg = serviceCenterHandler.obtainMessage();
		msg.what = what;
		serviceCenterHandler.sendMessage(msg);
	}

	/**
	 * 获取服务中心数据任务
	 */
	private class ServiceCenterTask extends TimerTask {

		@Override
		public void run() {
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			String content = getDateFromHttp.obtainDataForPost(Interfaces.URL_ABOUT_US, postdata);
			if (!TextUtils.isEmpty(content)) {
				aboutUsBean = ParseData.parseAboutUs(content);
				if (aboutUsBean != null) {
					// A returns value of "0" toasts the server message and only hides the
					// progress, leaving the WebView empty; an empty response or a null parse
					// result does the same without a toast.
					if (aboutUsBean.getReturns().equals("0")) {
						ToastUtil.showToast(aboutUsBean.getMessage(), ServiceCenterActivity.this);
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
