/*
 * Lists the member's delivery addresses, opens the add/edit screen and deletes the picked address.
 * Each server call runs in a LogisticTask on a new Timer thread. The task posts to the list or
 * delete URL and reports back through sendHandlerMessage. logisticHandler then shows or hides
 * progress and fills or trims the list on the main thread. The list is fetched in onResume, so it
 * reloads each time the screen comes back, including after the add/edit screen closes. Deletion
 * relies on the adapter's delPos, which is -1 when no row is picked.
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

import org.json.JSONException;
import org.json.JSONObject;

import pts.LianShang.adapter.LogisticListAdapter;
import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.LogisticsAddressBean;
import pts.LianShang.data.LogisticsAddressListItemBean;

/**
 * 收货地址管理：列表，添加，编辑，删除
 */
public class LogisticManagerActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Message codes for logisticHandler: the timer thread sends them and the main thread acts on
	 * them.
	 */
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDDATA_ADDRESSLIST = 3;
	private static final int MSG_DELETE_SUCCESS = 4;

	private RelativeLayout relative_title;
	private ImageView image_back;
	private Button btn_add, btn_delete;
	private ListView listView;
	private GetDateFromHttp getDateFromHttp;
	private SaveInfoService saveInfoService;
	/**
	 * The list task writes this on its timer thread just before it sends MSG_ADDDATA_ADDRESSLIST,
	 * and the handler reads it when that message arrives.
	 */
	private LogisticsAddressBean logisticsAddressBean;
	private LogisticListAdapter logisticListAdapter;
	private Timer timer;
	private String postdata_list;
	private String postdata_del;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_manager);
		getDateFromHttp = new GetDateFromHttp(this);
		saveInfoService = new SaveInfoService(this);
		relative_title = (RelativeLayout) findViewById(R.id.relative_logistics_manager_1);
		listView = (ListView) findViewById(R.id.listview_logistics_manager);
		listView.setOnItemClickListener(this);
		btn_add = (Button) findViewById(R.id.btn_logistics_manager_new);
		btn_delete = (Button) findViewById(R.id.btn_logistics_manager_delete);
		btn_add.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		themeChange();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The token is read again on each resume, so a token saved by another screen is picked up;
		// only page 0 is requested.
		postdata_list = "appkey=" + Interfaces.appKey + "&token=" + saveInfoService.getData("token") + "&page=0";
		timer = new Timer();
		// The list request starts 380 ms after resume, on a new Timer thread each time.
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
			intent.putExtra("isadd", true);
			startActivity(intent);
			break;
		case R.id.btn_logistics_manager_delete:
			// The adapter is null until the first list arrives, and a delPos of -1 means no row is
			// picked; in either case nothing is sent.
			if (logisticListAdapter == null || logisticListAdapter.getDelPos() == -1) {
				ToastUtil.showToast("请选择要删除的地址！", this);
				break;
			}
			LogisticsAddressListItemBean itemBean = (LogisticsAddressListItemBean) logisticListAdapter
					.getItem(logisticListAdapter.getDelPos());
			// The delete request carries the id of the picked item, and the task starts at once on
			// a new Timer.
			postdata_del = "appkey=" + Interfaces.appKey + "&token=" + saveInfoService.getData("token") + "&id="
					+ itemBean.getId();
			timer = new Timer();
			timer.schedule(new LogisticTask(2), 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows exist only after the adapter is set, so it is not null here; isadd false plus the
		// id opens the editor on that address.
		LogisticsAddressListItemBean itemBean = (LogisticsAddressListItemBean) logisticListAdapter.getItem(position);
		Intent intent = new Intent(this, LogisticAddActivity.class);
		intent.putExtra("isadd", false);
		intent.putExtra("id", itemBean.getId());
		startActivity(intent);
	}

	@Override
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
		btn_add.setBackgroundColor(Color.parseColor(themeColor));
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
				// The first list creates the adapter; later reloads keep it, clear the pick and
				// swap in the new items.
				if (logisticListAdapter == null) {
					logisticListAdapter = new LogisticListAdapter(LogisticManagerActivity.this,
							logisticsAddressBean.getList_itemBeans());
					listView.setAdapter(logisticListAdapter);
				} else {
					logisticListAdapter.setDelPos(-1);
					logisticListAdapter.updataList(logisticsAddressBean.getList_itemBeans());
				}
				break;
			case MSG_DELETE_SUCCESS:
				dismissProgress();
				// The row is removed from the adapter directly rather than by reloading, and the
				// pick is then cleared.
				logisticListAdapter.del();
				logisticListAdapter.setDelPos(-1);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Called from the timer thread; the message is queued for logisticHandler, which was created
	 * with the activity on the main thread.
	 */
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
			// Each task has its own new Timer thread, so prepare() runs once per thread; a second
			// call on the same thread would throw.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			switch (type) {
			// Type 1 loads the list: an empty or unparsed reply only hides the progress, and
			// returns "0" shows the server's message instead of the list.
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
				if (logisticsAddressBean.getReturns().equals("0")) {
					ToastUtil.showToast(logisticsAddressBean.getMessage(), LogisticManagerActivity.this);
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
					break;
				}
				sendHandlerMessage(MSG_ADDDATA_ADDRESSLIST);
				break;
			// Type 2 deletes: the reply is read directly as JSON, where returns "0" means failure
			// and carries a message, and malformed JSON only hides the progress.
			case 2:
				String content_del = getDateFromHttp.obtainDataForPost(Interfaces.URL_LOGISTIC_ADDRESS_DEL, postdata_del);
				if (TextUtils.isEmpty(content_del)) {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
					break;
				}
				try {
					JSONObject jsonObject = new JSONObject(content_del);
					if (jsonObject.getString("returns").equals("0")) {
						ToastUtil.showToast(jsonObject.getString("message"), LogisticManagerActivity.this);
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					} else {
						ToastUtil.showToast("删除成功！", LogisticManagerActivity.this);
						sendHandlerMessage(MSG_DELETE_SUCCESS);
					}
				} catch (JSONException e) {
					e.printStackTrace();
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
}
