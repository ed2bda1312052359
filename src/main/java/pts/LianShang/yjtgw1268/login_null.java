/*
 * Login screen that fills in the saved name and password, checks that neither is blank, and runs
 * the login request on a Timer thread. LoginTask posts the appkey, the encoded name and the MD5 of
 * the password to Interfaces.URL_LOGIN and parses the reply with ParseData.parseLogin. It reports
 * the outcome to loginHandler on the main thread, which saves the name, password and token, then
 * either finishes or opens MainActivity, depending on two intent extras. The back key opens
 * MainActivity instead of closing the screen.
 */
package pts.LianShang.yjtgw1268;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.MDCode;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.LoginBean;

public class login_null extends BaseActivity implements View.OnClickListener {
	/**
	 * Values for Message.what handled by loginHandler.
	 */
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_LOGIN_SUCCESS = 3;
	private static final int MSG_LOGIN_FAIL = 4;
	
	private RelativeLayout relative_login_title;
	private EditText edit_login_id, edit_login_password;
	private Button btn_login, btn_register;
	private GetDateFromHttp getDateFromHttp; // 获得http数据
	/**
	 * Written on the UI thread before the task is scheduled and read by the timer thread in
	 * LoginTask.
	 */
	private String postData;
	/**
	 * Set by LoginTask and read by loginHandler on success to save the token.
	 */
	private LoginBean loginBean;
	/** 异步任务调度 */
	private Timer timer;
	private ParseData parseData;
	private SaveInfoService saveInfoService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subfragment_member_login);
		
		getDateFromHttp = new GetDateFromHttp(login_null.this);
		parseData = new ParseData();
		saveInfoService = new SaveInfoService(this);
		
		relative_login_title = (RelativeLayout) findViewById(R.id.relative_login_title);

		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);

		btn_register = (Button) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);

		edit_login_id = (EditText) findViewById(R.id.edit_member_login_id);
		edit_login_password = (EditText) findViewById(R.id.edit_member_login_password);
		
		edit_login_id.setText(saveInfoService.getData("name"));
		edit_login_password.setText(saveInfoService.getData("password"));
		
		themeChange();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register:
			Intent intent1 = new Intent(login_null.this, login_null_Register.class);
			startActivity(intent1);
			break;
		case R.id.btn_login:
			String checkResult = checkIsNull();
			// checkIsNull returns the names of the empty fields, each followed by a comma, so an
			// empty result means both fields are filled.
			if (checkResult.length() > 0) {
				ToastUtil.showToast(checkResult + "不能为空！", login_null.this);
			} else {
				// The name is encoded with GetDateFromHttp.encode and the password is sent as its
				// MD5 value from MDCode.
				postData = "appkey=" + Interfaces.appKey
						+ "&name="
						+ GetDateFromHttp.encode(edit_login_id.getText().toString())
						+ "&password="
						+ MDCode.getMd5Value(edit_login_password
								.getText().toString());
				// Each tap creates a new Timer; a zero delay runs LoginTask at once on the timer's
				// own thread, which keeps the network request off the UI thread.
				timer = new Timer();
				timer.schedule(new LoginTask(), 0);
			}
			break;
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		relative_login_title.setBackgroundColor(Color.parseColor(themeColor));
		btn_login.setBackgroundColor(Color.parseColor(themeColor));
	}

	@SuppressLint("HandlerLeak")
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_LOGIN_SUCCESS:
				dismissProgress();
				// The values saved here fill in the fields in onCreate next time.
				saveInfoService.saveData("name", edit_login_id.getText().toString());
				saveInfoService.saveData("password", edit_login_password.getText().toString());
				if(loginBean!=null){
					saveInfoService.saveData("token", loginBean.getToken());
				}
				
				// Both extras default to 1, so the screen finishes unless a caller passes -1 for
				// either one; for example, with no extras it is 1 and 1, which finishes.
				int isRemeituangou = getIntent().getIntExtra("isremeituangou", 1);
				int isRemeituangou1 = getIntent().getIntExtra("isremeituangou_1", 1);
				if(isRemeituangou!=-1 && isRemeituangou1!=-1){
					finish();
				}else {
					Intent intent = new Intent(login_null.this,MainActivity.class);
		        	saveInfoService.saveData("morehome",  "morehome");
		        	startActivity(intent);
				}
				break;
			case MSG_LOGIN_FAIL:
				dismissProgress();
				break;
			}
		}
	};

	/**
	 * 发送消息入口函数
	 * 
	 * @param what
	 */
	private void sendHandlerMessage(int what) {
		Message message = loginHandler.obtainMessage();
		message.what = what;
		loginHandler.sendMessage(message);
	}

	/**
	 * 输入账号或密码不能为空
	 * */
	public String checkIsNull() {
		String result = "";
		// Trimming makes a field that holds only spaces count as empty.
		if (edit_login_id.getText().toString().trim().length() == 0)
			result += "账号,";
		if (edit_login_password.getText().toString().trim().length() == 0)
			result += "密码,";
		return result;
	}

	// 登录异步任务
	private class LoginTask extends TimerTask {

		@Override
		public void run() {
			// Gives the timer thread a Looper for the rest of run().
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			String json = getDateFromHttp.obtainDataForPost(
					Interfaces.URL_LOGIN, postData);
			// An empty reply only hides the progress indicator and shows no message.
			if (!TextUtils.isEmpty(json)) {
				loginBean = ParseData.parseLogin(json);
				if (loginBean != null) {
					// A returns value of "0" means the server refused, and its message is shown;
					// any other value counts as success.
					if (loginBean.getReturns().equals("0")) {
						ToastUtil.showToast(loginBean.getMessage(), login_null.this);
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					} else {
						sendHandlerMessage(MSG_LOGIN_SUCCESS);
					}
				} else {
					// A reply that parses to null hides the progress indicator the same way as
					// MSG_LOGIN_FAIL.
					sendHandlerMessage(MSG_LOGIN_FAIL);
				}
			} else {
				sendHandlerMessage(MSG_PROGRESS_DISMISS);
			}
			Looper.myLooper().quit(); // 先退出，loop()随即返回，线程得以结束
			Looper.loop();
		}

	}
	
	/**
	 * 监听返回键，返回主页
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean key = false;
		// Back opens MainActivity with the "morehome" marker saved and returns true, so the
		// default back handling does not run.
		if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
				Intent intent = new Intent(this, MainActivity.class);
	        	saveInfoService.saveData("morehome",  "morehome");
	        	startActivity(intent);
				key = true;

		} else {
			key = super.onKeyDown(keyCode, event);
		}
		return key;
	}
	
}
