/*
 * Lets the member edit the phone number, the company or personal name and, optionally, the
 * password, then posts the change to the server. onCreate fills the form from the launching
 * intent's id, company and tel extras. The confirm click validates the fields, builds the request
 * body into postdata_edit and hands off to an EditTask on a Timer thread. The task makes the
 * blocking POST and reports back only through editHandler on the main thread. That handler shows
 * or hides the progress indicator and, on success, returns the new company name to the caller and
 * closes the screen.
 */
package pts.LianShang.yjtgw1268;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.UserInfoBean;

/**
 * 个人中心 修改个人信息
 * 
 */
public class MemberEditActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * A new Timer is made on each confirm click, and each one runs one EditTask at once on its own
	 * background thread.
	 */
	private Timer timer;
	private RelativeLayout relative_title;
	private Button btn_edit_sure;// 确认修改
	private ImageView image_back;
	private TextView tv_id;// id
	private EditText edit_password;// 密码
	private EditText edit_company;// 公司
	private EditText edit_tel;// 手机号
	/**
	 * Built on the main thread in onClick and read by EditTask on the timer thread, so it must be
	 * assigned before the task is scheduled.
	 */
	private String postdata_edit;

	private GetDateFromHttp getDateFromHttp;// 获取网络数据的工作类
	private SaveInfoService saveInfoService;// 保存偏好设置的工作类
	private UserInfoBean userInfoBean;

	/**
	 * 显示加载进度条
	 */
	private static final int MSG_PROGRESS_SHOW = 1;
	/**
	 * 隐藏加载进度条
	 */
	private static final int MSG_PROGRESS_DISMISS = 2;
	/**
	 * 更新用户信息成功
	 */
	private static final int MSG_USER_UPDATA_SUCCESS = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_edit);
		getDateFromHttp = new GetDateFromHttp(this);
		saveInfoService = new SaveInfoService(this);
		relative_title = (RelativeLayout) findViewById(R.id.relative_member_edit_title);
		btn_edit_sure = (Button) findViewById(R.id.btn_member_edit);
		btn_edit_sure.setOnClickListener(this);

		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);

		tv_id = (TextView) findViewById(R.id.tv_member_edit_id);
		edit_password = (EditText) findViewById(R.id.edit_member_edit_password);
		edit_company = (EditText) findViewById(R.id.edit_member_edit_company);
		edit_tel = (EditText) findViewById(R.id.edit_member_edit_tel);

		tv_id.setText(getIntent().getStringExtra("id"));
		edit_company.setText(getIntent().getStringExtra("company"));
		edit_tel.setText(getIntent().getStringExtra("tel"));

	}

	/**
	 * 主题色修改后，重新绘制相关控件
	 */
	public void themeChange() {
		super.themeChange();
		// themeColor comes from BaseActivity; Color.parseColor throws IllegalArgumentException if
		// it is not a colour string such as #RRGGBB.
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
		btn_edit_sure.setBackgroundColor(Color.parseColor(themeColor));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_member_edit:// 点击修改
			// Phone and company must both be non-empty; the password may be left blank.
			if (!TextUtils.isEmpty(edit_tel.getText().toString())
					&& !TextUtils.isEmpty(edit_company.getText().toString())) {
				if (edit_tel.getText().toString().length() > 0
						&& edit_tel.getText().toString().length() < 11) {
					ToastUtil.showToast("手机号必须是11位！", MemberEditActivity.this);
					break;
				} else if (edit_tel.getText().toString().length() == 11) {
					// Accepts exactly 11 digits: a 1, then 3 through 9, then nine more digits. A
					// number starting with 12 is rejected even at the right length.
					Pattern p = Pattern
							.compile("^1[3-9]\\d{9}$");
					Matcher matcher = p.matcher(edit_tel.getText().toString());
					if (!matcher.matches()) {
						ToastUtil.showToast("请输入正确格式的号码！",
								MemberEditActivity.this);
						break;
					}
					// A blank password is left out of the body, so only phone and name change.
					// Each value the user typed goes through GetDateFromHttp.encode, while appkey
					// and token are appended as stored.
					if (!TextUtils.isEmpty(edit_password.getText().toString())) {
						postdata_edit = "appkey=" + Interfaces.appKey
								+ "&token="
								+ saveInfoService.getData("token") + "&tel="
								+ GetDateFromHttp.encode(edit_tel.getText().toString()) + "&uname="
								+ GetDateFromHttp.encode(edit_company.getText().toString())
								+ "&password=" + GetDateFromHttp.encode(edit_password.getText().toString());
					} else {
						postdata_edit = "appkey=" + Interfaces.appKey
								+ "&token="
								+ saveInfoService.getData("token") + "&tel="
								+ GetDateFromHttp.encode(edit_tel.getText().toString()) + "&uname="
								+ GetDateFromHttp.encode(edit_company.getText().toString());
					}
					// A delay of 0 runs the task at once, but on the Timer's thread, which keeps
					// the network call off the UI thread.
					timer = new Timer();
					timer.schedule(new EditTask(), 0);
				}
			} else {
				ToastUtil.showToast("手机号或公司/个人不能为空！",
						MemberEditActivity.this);
				break;
			}
			break;
		default:
			break;
		}
	}

	private class EditTask extends TimerTask {
		public EditTask() {

		}

		@Override
		public void run() {
			// ToastUtil.showToast is called from this background thread, and an Android Toast
			// needs a Looper on the calling thread, so one is prepared here.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			String content = getDateFromHttp.obtainDataForPost(
					Interfaces.URL_USER_UPDATA, postdata_edit);
			if (!TextUtils.isEmpty(content)) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					// A returns value of "0" marks failure and shows the server's message; any
					// other value is treated as success.
					if (jsonObject.getString("returns").equals("0")) {
						ToastUtil.showToast(jsonObject.getString("message"),
								MemberEditActivity.this);
					} else {
						ToastUtil.showToast("修改信息成功！",
								MemberEditActivity.this);
						sendHandlerMessage(MSG_USER_UPDATA_SUCCESS);
					}
					// This is queued after the success message, so the handler finishes the
					// activity first and then dismisses the progress indicator.
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				} catch (JSONException e) {
					e.printStackTrace();// 若数据解析失败，则关闭等待进度条
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
			} else {
				sendHandlerMessage(MSG_PROGRESS_DISMISS);
			}
			Looper.myLooper().quit(); // 先退出，loop()随即返回，线程得以结束
			Looper.loop();
		}
	}

	/**
	 * 向更新主界面UI的handler发送消息
	 */
	private void sendHandlerMessage(int what) {
		// Can be called from the timer thread because sendMessage only enqueues the message;
		// handleMessage then runs on the thread whose Looper editHandler is bound to.
		Message msg = editHandler.obtainMessage();
		msg.what = what;
		editHandler.sendMessage(msg);
	}

	/**
	 * Created during field initialisation with the no-argument constructor, so it binds to the
	 * Looper of the thread that builds the activity, the main thread, and may therefore touch
	 * views.
	 */
	private Handler editHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_USER_UPDATA_SUCCESS:// 信息修改成功，关闭页面并将新的公司名字传回
				Intent intent = new Intent();
				intent.putExtra("company", edit_company.getText().toString());
				// The caller receives RESULT_OK with the company text as it reads in the field at
				// this moment.
				setResult(Activity.RESULT_OK, intent);
				MemberEditActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

}
