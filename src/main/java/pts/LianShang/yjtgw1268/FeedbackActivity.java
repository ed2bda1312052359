/*
 * Sends a logged-in user's feedback text to the server. onClick checks the text and the stored
 * token, builds the form-encoded postdata, then starts FeedBackTask on a new Timer thread. The
 * task posts the data, reads the JSON reply itself and toasts the outcome. Meanwhile
 * feedbackHandler, on the main thread, only shows and hides the progress dialog.
 */
package pts.LianShang.yjtgw1268;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private ImageView image_back;
	private Button btn_submit;
	private EditText edit_feedback;

	private GetDateFromHttp getDateFromHttp;
	private String postdata;
	private SaveInfoService saveInfoService;
	private Timer timer;

	private RelativeLayout relative_title;

	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;

	/**
	 * Only progress codes are handled here, because the task thread reports the result with
	 * toasts.
	 */
	private Handler feedbackHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		getDateFromHttp = new GetDateFromHttp(FeedbackActivity.this);
		saveInfoService = new SaveInfoService(FeedbackActivity.this);
		relative_title = (RelativeLayout) findViewById(R.id.relative_feedback_title);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		btn_submit = (Button) findViewById(R.id.btn_feedback_submit);
		btn_submit.setOnClickListener(this);
		edit_feedback = (EditText) findViewById(R.id.edit_feedback_content);
		themeChange();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			this.finish();
			break;
		case R.id.btn_feedback_submit:
			// Text is checked before the token, so an empty form shows the empty-content toast
			// even when no user is logged in.
			if(!TextUtils.isEmpty(edit_feedback.getText())){
				if(!TextUtils.isEmpty(saveInfoService.getData("token"))){
					// The message goes through encode so its characters can sit inside the
					// form-encoded body.
					this.postdata = "appkey=" + Interfaces.appKey + "&token="
							+ saveInfoService.getData("token")
							+ "&message="+GetDateFromHttp.encode(edit_feedback.getText().toString());
					// A fresh Timer per submit gives run a new thread, where Looper.prepare can be
					// called without finding an existing Looper.
					timer = new Timer();
					timer.schedule(new FeedBackTask(), 0);
				}else{
					ToastUtil.showToast("请用户登录帐号", FeedbackActivity.this);
				}
			}else{
				ToastUtil.showToast("反馈内容不能为空！", FeedbackActivity.this);
			}
			break;
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
		btn_submit.setBackgroundColor(Color.parseColor(themeColor));
	}

	private void sendHandlerMessage(int i) {
		Message msg = feedbackHandler.obtainMessage();
		msg.what = i;
		feedbackHandler.sendMessage(msg);
	}

	private class FeedBackTask extends TimerTask {

		@Override
		public void run() {
			// a Looper lets toasts be shown from this timer thread
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			String content = getDateFromHttp.obtainDataForPost(
					Interfaces.URL_FEEDBACK, postdata);
			if (!TextUtils.isEmpty(content)) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					// Any returns value other than "0" counts as success, while "0" shows the
					// server's message instead; a missing key makes getString throw into the catch
					// below.
					if (!jsonObject.getString("returns").equals("0")) {
						ToastUtil.showToast("反馈成功！", FeedbackActivity.this);
					}else{
						ToastUtil.showToast(jsonObject.getString("message"), FeedbackActivity.this);
					}
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				} catch (JSONException e) {
					e.printStackTrace();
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
