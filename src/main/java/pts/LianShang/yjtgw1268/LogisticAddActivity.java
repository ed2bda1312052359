/*
 * Shows a form for adding a delivery address, or editing one when the intent extra "isadd" is
 * false. In edit mode a delayed background task fetches the stored address by id. The handler then
 * fills the form and turns the province, city and district ids into names through the local city
 * table. The area is picked in LogisticCitySelectActivity under request code 401, which stores
 * both names and ids. On confirm the form is checked and a form-encoded body is built, then a
 * LogisticTask posts it on a Timer thread. The task reports back only through logisticHandler
 * messages, so views are changed on the main thread.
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
import android.util.Log;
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
import pts.LianShang.data.LogisticsAddressDetailBean;
import pts.LianShang.database.CityDBAdapter;

/**
 * 添加编辑物流信息
 */
public class LogisticAddActivity extends BaseActivity implements View.OnClickListener {

	private EditText edit_name; // 收货人姓名
	private EditText edit_tel; // 联系电话
	private EditText edit_address; // 地址
	private EditText edit_code; // 邮编
	private TextView tv_area; // 所在地区
	private Button btn_sure; // 确定按钮
	private ImageView image_back; // 返回键

	private RelativeLayout relative_title; // 标题栏

	/**
	 * Read from the "isadd" extra with a default of true, so an intent without that extra opens
	 * the empty add form.
	 */
	private boolean isAdd = true; // 是否是添加物流信息ture为添加，false为编辑
	private GetDateFromHttp getDateFromHttp; // 网络获取数据
	private SaveInfoService saveInfoService; // 存储客户端数据
	
	/**
	 * The body strings and beans are written on one thread and read on another: onClick and
	 * initview build the bodies on the main thread before scheduling the task, and the task fills
	 * the beans that the handler then reads.
	 */
	private String postdata_add; // 添加物流信息接口提交的参数
	private String postdata_detail; // 获取物流信息详情内容接口参数
	private String postdata_edit; // 编辑物流信息接口提交的参数

	private LogisticsAddressAddBean addressAddBean; // 添加物流地址返回的数据类对象
	private LogisticsAddressDetailBean addressDetailBean; // 获取物流信息中某一条收货信息详情类对象
	private LogisticsAddressAddBean addressEditBean; // 编辑物流信息返回的数据类对象

	/**
	 * The ids are what get posted to the server; the names only build the tv_area text. All stay
	 * empty until an area is picked or the detail loads.
	 */
	private String id_sheng = ""; // 省的id
	private String id_city = "";  // 市的id
	private String id_area = "";  // 区的id
	private String sheng = "";   // 省
	private String city = "";    // 市
	private String area = "";    // 区
	/**
	 * Taken from the "id" extra in edit mode and sent as the id parameter of both the detail and
	 * the edit requests.
	 */
	private String edit_id = ""; // 要编辑的东西的id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_logistics_edit);

		initview();

	}

	/**
	 * A new Timer is created for each request, and each Timer runs its scheduled task on its own
	 * background thread.
	 */
	private Timer timer; // 计时器

	/**
	 * Message codes handled by logisticHandler; MSG_ADDDATA_ADDRESS also hides the progress
	 * indicator before filling the form.
	 */
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDDATA_ADDRESS = 3;

	/**
	 * 初始化数据，控件，获取上一个页面传递的数据
	 */
	private void initview() {
		getDateFromHttp = new GetDateFromHttp(this);
		saveInfoService = new SaveInfoService(this);
		cityDBAdapter = new CityDBAdapter(this, "pts_lscy.db", "pts_city"); // 初始化数据库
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
		// Must run after relative_title and btn_sure are found, because it sets their background
		// colors.
		themeChange();
		isAdd = getIntent().getBooleanExtra("isadd", true); // 是否是添加，如果是修改，那么传递过来一个Boolean类型的变量值为false，并且同时传递一个id值
		if (!isAdd) {
			edit_id = getIntent().getStringExtra("id");
			postdata_detail = "appkey=" + Interfaces.appKey + "&token=" + saveInfoService.getData("token") + "&id=" + edit_id;
			timer = new Timer();
			// The detail arrives back through MSG_ADDDATA_ADDRESS, which fills every field from
			// the returned bean.
			timer.schedule(new LogisticTask(2), 380); // 获取物流信息某一条的详情
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back: // 返回键
			this.finish();
			break;
		case R.id.tv_logistic_edit_area: // 收货地区
			Intent intent_area = new Intent(LogisticAddActivity.this, LogisticCitySelectActivity.class);
			// The code 401 must match the case in onActivityResult, or the chosen area is ignored.
			startActivityForResult(intent_area, 401);
			break;
		case R.id.btn_logistic_edit_sure: // 确定添加物流地址
			String token = saveInfoService.getData("token");
			// Without a saved token, no validation or request happens.
			if (TextUtils.isEmpty(token)) {
				ToastUtil.showToast("请先登录帐号！", LogisticAddActivity.this);
			} else {
				String result = checkEdits();
				if (!TextUtils.isEmpty(result)) {
					ToastUtil.showToast(result, LogisticAddActivity.this);
				} else {
					timer = new Timer();
					if (isAdd) {
						// Only the text the user typed goes through GetDateFromHttp.encode; the
						// three area ids are appended as they are.
						postdata_add = "appkey=" + Interfaces.appKey + "&token=" + token + "&name=" + GetDateFromHttp.encode(edit_name.getText().toString()) + "&tel=" + GetDateFromHttp.encode(edit_tel.getText().toString()) + "&sheng=" + id_sheng + "&city=" + id_city + "&quyu=" + id_area + "&address=" + GetDateFromHttp.encode(edit_address.getText().toString()) + "&code=" + GetDateFromHttp.encode(edit_code.getText().toString());
						timer.schedule(new LogisticTask(1), 0);
					} else {
						// Same parameters as the add body, plus the trailing id of the address
						// being edited.
						postdata_edit = "appkey=" + Interfaces.appKey + "&token=" + token + "&name=" + GetDateFromHttp.encode(edit_name.getText().toString()) + "&tel=" + GetDateFromHttp.encode(edit_tel.getText().toString()) + "&sheng=" + id_sheng + "&city=" + id_city + "&quyu=" + id_area + "&address=" + GetDateFromHttp.encode(edit_address.getText().toString()) + "&code=" + GetDateFromHttp.encode(edit_code.getText().toString()) + "&id=" + edit_id;
						timer.schedule(new LogisticTask(3), 0);
					}
				}
			}

			break;
		}
	}

	/**
	 * 根据tid获取省市县
	 */
	public String searchCityByTid(String tid) {
		// Returns an empty string when the cursor is null or has no row; otherwise it reads column
		// index 2 of the first matching row.
		String city_name = "";
		// The table is opened on each lookup and closed only in onDestroy.
		cityDBAdapter.open();
		Cursor cursor = cityDBAdapter.select(tid);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				city_name = cursor.getString(2);
			}
			cursor.close();
		}
		return city_name;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 401:
			// Only a RESULT_OK reply updates the selection, so backing out of the picker keeps the
			// earlier area and ids.
			if (resultCode == RESULT_OK) {
				String area_all = data.getStringExtra("sheng") + data.getStringExtra("city") + data.getStringExtra("area");
				if (!TextUtils.isEmpty(area_all)) {
					sheng = data.getStringExtra("sheng"); // 获取回传回来的收货地址的省
					id_sheng = data.getStringExtra("sheng_id"); // 省的id
					city = data.getStringExtra("city");   // 收货地址的市
					id_city = data.getStringExtra("city_id"); // 市的id
					area = data.getStringExtra("area");  // 区县
					id_area = data.getStringExtra("area_id"); // 区的id
					tv_area.setText(sheng + city + area); // 设置所在地区的地址
				}
			}
			break;
		}
	}

	/**
	 * 检查editext是否为空
	 */
	public String checkEdits() {
		// Returns an empty string when every check passes. For example, with name and postcode
		// empty, the area picked and tel "1381234", it returns "姓名,邮编,不能为空！手机号必须是11位！".
		String result = "";

		if (TextUtils.isEmpty(edit_name.getText().toString())) // 姓名
			result += "姓名,";
		if (TextUtils.isEmpty(edit_tel.getText().toString())) // 手机号
			result += "手机号,";
		// A missing area is detected by the placeholder text still shown in tv_area, not by empty
		// ids.
		if (tv_area.getText().toString().equals("点击选择所在地")) // 所在地
			result += "所在地区,";
		if (TextUtils.isEmpty(edit_address.getText().toString())) // 详细地址
			result += "详细地址,";
		if (TextUtils.isEmpty(edit_code.getText().toString())) // 邮政编码
			result += "邮编,";

		if (!TextUtils.isEmpty(result))
			result += "不能为空！";

		// An empty number is already reported above, so only lengths 1 to 10 get the length
		// message and only exactly 11 digits reach the pattern.
		if (edit_tel.getText().toString().length() > 0 && edit_tel.getText().toString().length() < 11) // 判断联系电话长度是否满足要求
			result += "手机号必须是11位！";
		else if (edit_tel.getText().toString().length() == 11) {
			// Accepts 11 digits that start with 13, 15 or 18: "13812345678" passes, while
			// "12812345678" adds the format message.
			Pattern p = Pattern.compile("^(13[0-9]|15[0-9]|18[0-9])\\d{8}$"); // 正则表达式
			Matcher m = p.matcher(edit_tel.getText().toString());
			if (!m.matches())
				result += "请输入正确格式的号码！";
		}

		if (edit_code.getText().toString().length() > 0 && edit_code.getText().toString().length() < 6) // 判断邮政编码长度是否满足要求
			result += "请输入正确格式的邮编！";
		else if (edit_code.getText().toString().length() == 6) {
			// Because matches() must cover the whole string, this accepts six digits whose first
			// is not 0: "100000" passes and "012345" fails.
			Pattern p = Pattern.compile("[1-9]\\d{5}(?!\\d)"); // 邮政编码正则表达式
			Matcher m = p.matcher(edit_code.getText().toString());
			if (!m.matches())
				result += "请输入正确格式的邮编！"; // 邮编格式不对
		}

		return result;
	}

	@Override
	public void themeChange() {
		super.themeChange();
		// themeColor is inherited from BaseActivity and must be a string that Color.parseColor
		// accepts.
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
		btn_sure.setBackgroundColor(Color.parseColor(themeColor));
	}

	/**
	 * Runs one request off the main thread, with type 1 for add, 2 for detail and 3 for edit, and
	 * reports back only by handler messages.
	 */
	private class LogisticTask extends TimerTask {

		private int type;

		public LogisticTask(int type) {
			super();
			this.type = type;
		}

		@Override
		public void run() {
			// Gives the timer thread a Looper, which Android needs before a Toast or Handler is
			// created on a thread that has none.
			Looper.prepare();
			// Every branch of types 1 to 3 ends with a message that hides this indicator again:
			// DISMISS, or ADDDATA for a loaded detail.
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			switch (type) {
			case 1: // 添加地址请求
				String resAdd = getDateFromHttp.obtainDataForPost(Interfaces.URL_LOGISTIC_ADDRESS_ADD, postdata_add);
				if (!TextUtils.isEmpty(resAdd)) {
					addressAddBean = ParseData.parseLogisticAddressAdd(resAdd);
					if (addressAddBean != null) {
						// A returns value of "0" shows the server's message; any other value
						// counts as success.
						if (addressAddBean.getReturns().equals("0"))
							ToastUtil.showToast(addressAddBean.getMessage(), LogisticAddActivity.this);
						else
							ToastUtil.showToast("添加地址成功！", LogisticAddActivity.this);
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					} else {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				break;
			case 2: // 获取某一条收货地址的详情
				String resDetail = getDateFromHttp.obtainDataForPost(Interfaces.URL_LOGISTIC_ADDRESS_DETAIL, postdata_detail);
				if (!TextUtils.isEmpty(resDetail)) {
					addressDetailBean = ParseData.parseLogisticAddressDetail(resDetail);
					if (addressDetailBean != null) {
						// On success this thread only signals; the handler fills the views on the
						// main thread.
						if (addressDetailBean.getReturns().equals("0")) {
							ToastUtil.showToast(addressDetailBean.getMessage(), LogisticAddActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						} else {
							sendHandlerMessage(MSG_ADDDATA_ADDRESS);
						}
					} else {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				break;
			case 3: // 编辑更改物流信息
				// The reply is parsed with the same add parser, so the same "0" rule decides
				// between the server message and the success toast.
				String resEdit = getDateFromHttp.obtainDataForPost(Interfaces.URL_LOGISTIC_ADDRESS_ADD, postdata_edit);
				if (!TextUtils.isEmpty(resEdit)) {
					addressEditBean = ParseData.parseLogisticAddressAdd(resEdit);
					if (addressEditBean != null) {
						if (addressEditBean.getReturns().equals("0"))
							ToastUtil.showToast(addressEditBean.getMessage(), LogisticAddActivity.this);
						else
							ToastUtil.showToast("修改地址成功！", LogisticAddActivity.this);
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					} else {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				break;
			default:
				break;
			}
			Looper.myLooper().quit(); // 先退出，loop()随即返回，线程得以结束
			Looper.loop();
		}
	}

	/**
	 * 发送消息
	 */
	public void sendHandlerMessage(int what) {
		// obtainMessage takes a Message from the pool; sendMessage may be called from any thread
		// and delivers on the handler's thread.
		Message msg = logisticHandler.obtainMessage();
		msg.what = what;
		logisticHandler.sendMessage(msg);
	}

	/**
	 * 物流地址handler
	 */
	private Handler logisticHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW: // 显示进度条
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS: // 隐藏进度条
				dismissProgress();
				break;
			case MSG_ADDDATA_ADDRESS: // 设置数据
				dismissProgress();
				if (addressDetailBean != null) {
					Log.e("LogisticAddAcitivty", "name----" + addressDetailBean.getName() + "tel-----" + addressDetailBean.getTel() + "---address---" + addressDetailBean.getAddress()); 
					edit_name.setText(addressDetailBean.getName());
					edit_tel.setText(addressDetailBean.getTel());
					id_sheng = addressDetailBean.getSheng(); // 省份
					id_city = addressDetailBean.getCity();   // 市
					id_area = addressDetailBean.getQuyu();   // 县区
					// Each id is looked up in the city table; an id with no row gives an empty
					// name, so that part is left out of tv_area.
					sheng = searchCityByTid(id_sheng);
					city = searchCityByTid(id_city);
					area = searchCityByTid(id_area);
					tv_area.setText(sheng + city + area);
					edit_address.setText(addressDetailBean.getAddress());
					edit_code.setText(addressDetailBean.getCode());
				}
				break;
			default:
				break;
			}
		}
	};

	private CityDBAdapter cityDBAdapter; // 城市表操作接口
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the city table that searchCityByTid opens on each lookup.
		if (cityDBAdapter != null) cityDBAdapter.close();
	}
	
	

}
