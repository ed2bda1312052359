/*
 * Base screen that fetches one about-us page by id and hands its content to a subclass. The
 * four-argument onCreate sets the layout and lets the subclass find its content view. It then
 * applies the theme and schedules AboutUsTask on a Timer thread 200 ms later. The task stores the
 * parsed bean in aboutUsBean and signals aboutUsHandler, which calls showContent on the handler's
 * thread. Subclasses must call the four-argument onCreate from their own onCreate.
 */
package pts.LianShang.yjtgw1268;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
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
 * 显示服务器"关于我们"中的一页（URL_ABOUT_US 的 id）的界面
 */
public abstract class AboutUsPageActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView image_back;
	private RelativeLayout relative_title;

	private GetDateFromHttp getDateFromHttp;
	private String postdata;
	private AboutUsBean aboutUsBean;
	private Timer timer;

	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDDATA = 3;

	private Handler aboutUsHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_ADDDATA:
				dismissProgress();
				showContent(aboutUsBean.getContent());
				break;
			}
		};
	};

	/**
	 * @param layout
	 *            界面布局
	 * @param titleId
	 *            带主题色的标题栏
	 * @param page
	 *            "关于我们"的页号
	 */
	protected void onCreate(Bundle savedInstanceState, int layout,
			int titleId, int page) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		getDateFromHttp = new GetDateFromHttp(this);
		relative_title = (RelativeLayout) findViewById(titleId);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		// Must run before the fetch is scheduled, because the handler later calls showContent on
		// the view found here.
		initContentView();
		themeChange();
		postdata = "appkey=" + Interfaces.appKey + "&id=" + page;
		timer = new Timer();
		// Waits 200 ms, then makes the blocking request on the Timer's thread, off the UI thread.
		timer.schedule(new AboutUsTask(), 200);
	}

	/** 找到显示内容的控件 */
	protected abstract void initContentView();

	/** 显示该页的内容 */
	protected abstract void showContent(String content);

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
		Message msg = aboutUsHandler.obtainMessage();
		msg.what = i;
		aboutUsHandler.sendMessage(msg);
	}

	private class AboutUsTask extends TimerTask {

		@Override
		public void run() {
			// 计时线程中显示提示需要Looper
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			String content = getDateFromHttp.obtainDataForPost(
					Interfaces.URL_ABOUT_US, postdata);
			if (!TextUtils.isEmpty(content)) {
				// Stored in the field before MSG_ADDDATA is sent, because the handler reads
				// getContent from it.
				aboutUsBean = ParseData.parseAboutUs(content);
				if (aboutUsBean != null) {
					// A returns value of "0" is a server-side error: the message is shown and no
					// content is displayed.
					if (aboutUsBean.getReturns().equals("0")) {
						ToastUtil.showToast(aboutUsBean.getMessage(),
								AboutUsPageActivity.this);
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
