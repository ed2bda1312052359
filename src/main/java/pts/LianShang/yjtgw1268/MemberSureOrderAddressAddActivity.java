/*
 * Lets a logged-in user enter a new delivery address and send it to the server. The user fills in
 * receiver, phone, street address and postal code, and picks the region in
 * LogisticCitySelectActivity, whose result onActivityResult stores as names and ids. The confirm
 * button validates the form with checkEdits, builds postdata_add and hands it to a LogisticTask on
 * a new Timer thread. That task posts the request and reports back through logisticHandler, which
 * on success returns RESULT_OK to the caller and closes.
 */
package pts.LianShang.yjtgw1268;

import android.content.Intent;
import android.database.Cursor;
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

import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.LogisticsAddressAddBean;
import pts.LianShang.database.CityDBAdapter;

public class MemberSureOrderAddressAddActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes that LogisticTask sends through sendHandlerMessage and logisticHandler acts
	 * on.
	 */
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDADDRESS_SUCCESS = 3;

	private RelativeLayout relative_title;
	private ImageView image_back;
	private Button btn_sure;
	private EditText edit_name, edit_tel, edit_address, edit_code;
	private TextView tv_area;
	private CityDBAdapter cityDBAdapter;
	private GetDateFromHttp getDateFromHttp;
	private SaveInfoService saveInfoService;
	private LogisticsAddressAddBean addressAddBean;
	private Timer timer;
	/**
	 * Region ids from the picker, empty until a region is chosen; these ids, not the names, go
	 * into the request body.
	 */
	private String id_sheng = "", id_city = "", id_area = "";
	private String sheng = "", city = "", area = "";
	/**
	 * Built on the UI thread in onClick and read later by LogisticTask on the timer thread.
	 */
	private String postdata_add;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_edit);
		initview();
	}

	private void initview() {
		getDateFromHttp = new GetDateFromHttp(this);
		saveInfoService = new SaveInfoService(this);
		cityDBAdapter = new CityDBAdapter(this, "pts_lscy.db", "pts_city");
		relative_title = (RelativeLayout) findViewById(R.id.relative_logistics_edit_title);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		btn_sure = (Button) findViewById(R.id.btn_logistic_edit_sure);
		btn_sure.setOnClickListener(this);
		edit_name = (EditText) findViewById(R.id.edit_logistic_edit_receive);
		edit_tel = (EditText) findViewById(R.id.edit_logistic_edit_tel);
		edit_address = (EditText) findViewById(R.id.edit_logistic_edit_address);
		edit_code = (EditText) findViewById(R.id.edit_logistic_edit_postal);
		tv_area = (TextView) findViewById(R.id.tv_logistic_edit_area);
		tv_area.setOnClickListener(this);
		// Must come after the view lookups, since themeChange paints relative_title and btn_sure.
		themeChange();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.tv_logistic_edit_area:
			Intent intent = new Intent(this, LogisticCitySelectActivity.class);
			// onActivityResult matches 401 to pick up the chosen region.
			startActivityForResult(intent, 401);
			break;
		case R.id.btn_logistic_edit_sure:
			// Without a saved login token only a toast is shown and nothing is sent.
			String token = saveInfoService.getData("token");
			if (TextUtils.isEmpty(token)) {
				ToastUtil.showToast("请先登录帐号！", this);
				break;
			}
			String checkResult = checkEdits();
			if (!TextUtils.isEmpty(checkResult)) {
				ToastUtil.showToast(checkResult, this);
				break;
			}
			// Each submit gets a new Timer whose task runs at once (delay 0) on that timer's
			// background thread, keeping the network call off the UI thread.
			timer = new Timer();
			// Free-text fields pass through GetDateFromHttp.encode; the region ids are appended as
			// the picker returned them.
			postdata_add = "appkey=" + Interfaces.appKey + "&token=" + token + "&name=" + GetDateFromHttp.encode(edit_name.getText().toString())
					+ "&tel=" + GetDateFromHttp.encode(edit_tel.getText().toString()) + "&sheng=" + id_sheng + "&city=" + id_city + "&quyu="
					+ id_area + "&address=" + GetDateFromHttp.encode(edit_address.getText().toString()) + "&code="
					+ GetDateFromHttp.encode(edit_code.getText().toString());
			timer.schedule(new LogisticTask(1), 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens cityDBAdapter, looks up tid, and returns column index 2 of the first row, or an empty
	 * string when the cursor is null or has no rows; onDestroy closes the adapter.
	 */
	public String searchCityByTid(String tid) {
		String result = "";
		cityDBAdapter.open();
		Cursor cursor = cityDBAdapter.select(tid);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = cursor.getString(2);
			}
			cursor.close();
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 401:
			if (resultCode != RESULT_OK) {
				break;
			}
			// An empty join of the three names leaves any earlier selection and tv_area unchanged.
			if (TextUtils.isEmpty(data.getStringExtra("sheng") + "" + data.getStringExtra("city") + ""
					+ data.getStringExtra("area"))) {
				break;
			}
			sheng = data.getStringExtra("sheng");
			id_sheng = data.getStringExtra("sheng_id");
			city = data.getStringExtra("city");
			id_city = data.getStringExtra("city_id");
			area = data.getStringExtra("area");
			id_area = data.getStringExtra("area_id");
			// Replacing the placeholder text here is what lets checkEdits count the region as
			// filled in.
			tv_area.setText(sheng + city + area);
			break;

		default:
			break;
		}
	}

	/**
	 * Builds one error string: labels of empty fields joined by commas, one "cannot be empty"
	 * suffix, then phone and postal-code format errors. A blank name and the 7-digit phone 1381234
	 * give "姓名,不能为空！手机号必须是11位！". An empty result means the form passed.
	 */
	public String checkEdits() {
		String checkResult = "";
		if (TextUtils.isEmpty(edit_name.getText().toString())) {
			checkResult += "姓名,";
		}
		if (TextUtils.isEmpty(edit_tel.getText().toString())) {
			checkResult += "手机号,";
		}
		// The region counts as missing while tv_area still shows its placeholder, regardless of
		// the id fields.
		if (tv_area.getText().toString().equals("点击选择所在地")) {
			checkResult += "所在地区,";
		}
		if (TextUtils.isEmpty(edit_address.getText().toString())) {
			checkResult += "详细地址,";
		}
		if (TextUtils.isEmpty(edit_code.getText().toString())) {
			checkResult += "邮编,";
		}
		if (!TextUtils.isEmpty(checkResult)) {
			checkResult += "不能为空！";
		}
		if (edit_tel.getText().toString().length() > 0 && edit_tel.getText().toString().length() < 11) {
			checkResult += "手机号必须是11位！";
		} else if (edit_tel.getText().toString().length() == 11) {
			// Eleven digits starting 13, 15 or 18: 13812345678 passes, 12812345678 fails.
			Pattern p = Pattern.compile("^(13[0-9]|15[0-9]|18[0-9])\\d{8}$");
			Matcher matcher = p.matcher(edit_tel.getText().toString());
			if (!matcher.matches()) {
				checkResult += "请输入正确格式的号码！";
			}
		}
		if (edit_code.getText().toString().length() > 0 && edit_code.getText().toString().length() < 6) {
			checkResult += "请输入正确格式的邮编！";
		} else if (edit_code.getText().toString().length() == 6) {
			// Six digits with a first digit of 1-9: 100080 passes, 012345 fails.
			Pattern p = Pattern.compile("[1-9]\\d{5}(?!\\d)");
			Matcher matcher = p.matcher(edit_code.getText().toString());
			if (!matcher.matches()) {
				checkResult += "请输入正确格式的邮编！";
			}
		}
		return checkResult;
	}

	@Override
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
		btn_sure.setBackgroundColor(Color.parseColor(themeColor));
	}

	/**
	 * Created with the activity on the main thread, so messages from the timer thread are handled
	 * where the progress dialog and finish() can be used.
	 */
	private Handler logisticHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_ADDADDRESS_SUCCESS:
				dismissProgress();
				Intent intent = new Intent().putExtra("addsuccess", true);
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
			}
		}
	};

	private class LogisticTask extends TimerTask {
		private int type;

		public LogisticTask(int which) {
			this.type = which;
		}

		@Override
		public void run() {
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			switch (type) {
			case 1:
				// Blocking POST. An empty reply, an unparsable reply, or returns equal to "0" each
				// only dismiss the progress, and the last of these also toasts the server message.
				String content = getDateFromHttp.obtainDataForPost(Interfaces.URL_LOGISTIC_ADDRESS_ADD, postdata_add);
				if (TextUtils.isEmpty(content)) {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
					break;
				}
				addressAddBean = ParseData.parseLogisticAddressAdd(content);
				if (addressAddBean == null) {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
					break;
				}
				if (addressAddBean.getReturns().equals("0")) {
					ToastUtil.showToast(addressAddBean.getMessage(), MemberSureOrderAddressAddActivity.this);
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
					break;
				}
				ToastUtil.showToast("添加地址成功！", MemberSureOrderAddressAddActivity.this);
				sendHandlerMessage(MSG_ADDADDRESS_SUCCESS);
				break;
			default:
				break;
			}
			Looper.myLooper().quit(); // 先退出，loop()随即返回，线程得以结束
			Looper.loop();
		}
	}

	public void sendHandlerMessage(int what) {
		Message msg = logisticHandler.obtainMessage();
		msg.what = what;
		logisticHandler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers an activity destroyed before initview ran.
		if (cityDBAdapter != null) {
			cityDBAdapter.close();
		}
	}
}
