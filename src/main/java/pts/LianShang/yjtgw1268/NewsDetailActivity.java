/*
 * Shows one news article whose id comes from the launching Intent's "id" extra. onCreate builds
 * the POST body and schedules a NewsDetailTask on a Timer thread 380 ms later. The task fetches
 * and parses the article into newsDetailBean and posts a message code to newsDetailHandler. That
 * handler runs on the creating thread and fills the title, the time and the WebView. The comment
 * button reads the same bean, so it does nothing until a load succeeds.
 */
package pts.LianShang.yjtgw1268;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.NewsDetailBean;

/*
 * 新闻详情页
 */
public class NewsDetailActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout relative_title;// 标题
	private ImageView image_back;
	private Button btn_comment;// 评论
	private TextView line_news_detail;

	private TextView tv_time;
	private TextView tv_title;
	private WebView webView;

	private static final int MSG_PROGRESS_SHOW = 1;// 显示进度条
	private static final int MSG_PROGRESS_DISMISS = 2;// 取消加载进度条
	private static final int MSG_ADDDATA_NEWSDETAIL = 3;// 向控件中添加数据

	private GetDateFromHttp getDateFromHttp;
	private String postdata;

	private NewsDetailBean newsDetailBean;

	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);

		getDateFromHttp = new GetDateFromHttp(this);

		relative_title = (RelativeLayout) findViewById(R.id.relative_news_detail_title);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		btn_comment = (Button) findViewById(R.id.btn_news_detail_comment);
		btn_comment.setOnClickListener(this);
		line_news_detail = (TextView) findViewById(R.id.line_news_detail);

		tv_time = (TextView) findViewById(R.id.tv_news_detail_time);
		tv_title = (TextView) findViewById(R.id.tv_news_detail_newstitle);
		webView = (WebView) findViewById(R.id.webview_news_detail);

		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);// 设置使用够执行JS脚本
		ws.setDefaultTextEncodingName("UTF-8");// 设置编码格式

		// Runs after relative_title, btn_comment and line_news_detail are found, since themeChange
		// colors all three.
		themeChange();

		Intent intent = getIntent();
		postdata = "appkey=" + Interfaces.appKey + "&id="
				+ intent.getStringExtra("id");
		timer = new Timer();
		timer.schedule(new NewsDetailTask(), 380);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;

		case R.id.btn_news_detail_comment:
			// newsDetailBean is null until the task finishes, and a returns value of "0" marks a
			// failed load; in both cases the tap is ignored. The comment page gets the id from the
			// parsed article, not from the Intent extra.
			if (newsDetailBean != null && !newsDetailBean.getReturns().equals("0")) {// 进入评论页面
				Intent intent_ = new Intent(this, NewsCommentActivity.class);
				intent_.putExtra("id", newsDetailBean.getId());
				startActivity(intent_);
			}
			break;

		default:
			break;
		}
	}

	public void themeChange() {
		super.themeChange();

		relative_title.setBackgroundColor(Color.parseColor(themeColor));
		btn_comment.setBackgroundColor(Color.parseColor(themeColor));
		line_news_detail.setBackgroundColor(Color.parseColor(themeColor));
	}

	private Handler newsDetailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;

			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;

			case MSG_ADDDATA_NEWSDETAIL: // 将解析到的数据显示到控件上
				dismissProgress();
				addDataNewsDetail(newsDetailBean);
				break;
			}
		}
	};

	/**
	 * 发送handlerMessage
	 */
	private void sendHandlerMessage(int i) {
		Message msg = newsDetailHandler.obtainMessage();
		msg.what = i;
		newsDetailHandler.sendMessage(msg);
	}

	private class NewsDetailTask extends TimerTask {

		@Override
		public void run() {
			// The Looper on this timer thread lets the toast below be created here; the
			// quit-then-loop pair at the end of run releases it.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			String result = getDateFromHttp.obtainDataForPost(
					Interfaces.URL_NEWS_DETAIL, postdata);
			if (!TextUtils.isEmpty(result)) {
				newsDetailBean = ParseData.parseNewsDetail(result);
				if (newsDetailBean != null) {
					// Same rule as the click handler: "0" means the server refused, so its message
					// is shown and no view is filled.
					if (newsDetailBean.getReturns().equals("0")) {
						ToastUtil.showToast(newsDetailBean.getMessage(),
								NewsDetailActivity.this);
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					} else {
						sendHandlerMessage(MSG_ADDDATA_NEWSDETAIL);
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

	private void addDataNewsDetail(NewsDetailBean detail) {
		if (detail != null) {
			tv_title.setText(detail.getName());
			tv_time.setText(detail.getTime());
			// A null base URL with explicit text/html and utf-8 renders the article body as an
			// HTML string instead of loading a page.
			webView.loadDataWithBaseURL(null, detail.getContent(), "text/html",
					"utf-8", null);
		}
	}
}
