/*
 * Shows the user's saved delivery addresses and returns the tapped one to the calling screen.
 * Every onResume schedules a LogisticTask on a new Timer. That task posts postdata_list, parses
 * the reply into logisticsAddressBean and signals logisticHandler. On the main thread, the handler
 * creates the list adapter on the first load and refreshes it afterwards. Because the list reloads
 * on each resume, an address added through LogisticAddActivity appears when the user comes back.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.adapter.SureOrderAddressSelectListAdapter;
import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.LogisticsAddressBean;
import pts.LianShang.data.LogisticsAddressListItemBean;

public class MemberSureOrderAddressSelectActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDDATA_ADDRESSLIST = 3;

	private RelativeLayout relative_title;
	private ImageView image_back;
	private Button btn_add, btn_delete;
	private ListView listView;
	private GetDateFromHttp getDateFromHttp;
	private SaveInfoService saveInfoService;
	/**
	 * The timer thread writes this before sending MSG_ADDDATA_ADDRESSLIST, and the handler then
	 * reads it to fill the list.
	 */
	private LogisticsAddressBean logisticsAddressBean;
	private SureOrderAddressSelectListAdapter addressSelectListAdapter;
	private Timer timer;
	private String postdata_list;
	/**
	 * Read only once, when postdata_list is built, so each request asks for page 0.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_manager);
		initview();
	}

	private void initview() {
		getDateFromHttp = new GetDateFromHttp(this);
		saveInfoService = new SaveInfoService(this);
		relative_title = (RelativeLayout) findViewById(R.id.relative_logistics_manager_1);
		listView = (ListView) findViewById(R.id.listview_logistics_manager);
		listView.setOnItemClickListener(this);
		btn_add = (Button) findViewById(R.id.btn_logistics_manager_new);
		btn_delete = (Button) findViewById(R.id.btn_logistics_manager_delete);
		btn_add.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		// The shared layout has a delete button that this selection screen hides.
		btn_delete.setVisibility(View.GONE);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		themeChange();
		// The token is read once here, so a token saved later is not used until the activity is
		// recreated.
		postdata_list = "appkey=" + Interfaces.appKey + "&token=" + saveInfoService.getData("token") + "&page=" + page;
	}

	@Override
	protected void onResume() {
		super.onResume();
		timer = new Timer();
		// Runs after 380 ms on the timer's background thread, on every resume including the first.
		timer.schedule(new LogisticTask(1), 380);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_logistics_manager_new:
			Intent intent = new Intent(this, LogisticAddActivity.class);
			// The add screen is started without waiting for a result; the new address shows up
			// through the reload in onResume.
			intent.putExtra("isadd", true);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
		btn_add.setBackgroundColor(Color.parseColor(themeColor));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps before the first successful load do nothing because the adapter does not exist yet.
		if (addressSelectListAdapter != null) {
			Intent intent = new Intent();
			LogisticsAddressListItemBean itemBean = (LogisticsAddressListItemBean) addressSelectListAdapter
					.getItem(position);
			// The address's id, name, tel and address go back to the caller with RESULT_OK, and
			// the screen closes.
			intent.putExtra("address_id", itemBean.getId());
			intent.putExtra("address_name", itemBean.getName());
			intent.putExtra("address_tel", itemBean.getTel());
			intent.putExtra("address_address", itemBean.getAddress());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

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
			case MSG_ADDDATA_ADDRESSLIST:
				dismissProgress();
				// The first load creates and attaches the adapter; later loads hand the new list
				// to updataList so the same adapter is kept.
				if (addressSelectListAdapter == null) {
					addressSelectListAdapter = new SureOrderAddressSelectListAdapter(
							MemberSureOrderAddressSelectActivity.this, logisticsAddressBean.getList_itemBeans());
					listView.setAdapter(addressSelectListAdapter);
				} else {
					addressSelectListAdapter.updataList(logisticsAddressBean.getList_itemBeans());
				}
				break;
			default:
				break;
			}
		}
	};

	public void sendHandlerMessage(int what) {
		Message msg = logisticHandler.obtainMessage();
		msg.what = what;
		logisticHandler.sendMessage(msg);
	}

	private class LogisticTask extends TimerTask {
		private int type;

		public LogisticTask(int which) {
			this.type = which;
		}

		@Override
		public void run() {
			// A Looper is prepared first, then the progress is shown before the blocking POST.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			switch (type) {
			case 1:
				String content = getDateFromHttp.obtainDataForPost(Interfaces.URL_LOGISTIC_ADDRESS_LIST, postdata_list);
				if (TextUtils.isEmpty(content)) {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
					break;
				}
				logisticsAddressBean = ParseData.parseLogisticAddressList(content);
				if (logisticsAddressBean == null) {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
					break;
				}
				// A returns value of "0" marks a server-side failure: its message is toasted and
				// the list stays as it was.
				if (logisticsAddressBean.getReturns().equals("0")) {
					ToastUtil.showToast(logisticsAddressBean.getMessage(), MemberSureOrderAddressSelectActivity.this);
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
					break;
				}
				sendHandlerMessage(MSG_ADDDATA_ADDRESSLIST);
				break;

			default:
				break;
			}
			Looper.myLooper().quit(); // 先退出，loop()随即返回，线程得以结束
			Looper.loop();
		}
	}
}
