/*
 * Shows the shops collected under the saved token in a grid, and lets the user open one or remove
 * it. Network calls run as ShopCollectListTask on one-shot Timer threads, which post message codes
 * to shopCollectHandler; that handler runs on the UI thread, shows or hides progress, and builds
 * or changes the grid adapter. Task type 1 fetches the list once from initview. Type 2 sends the
 * delete for the row chosen in onDelete, and delete_pos tells the handler which row to drop once
 * the server accepts it. Results pass between threads through the shopCollectListBean and
 * shopCollectBean fields.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.adapter.ShopCollectGridAdapter;
import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.PdcCollectBean;
import pts.LianShang.data.ShopCollectListBean;
import pts.LianShang.data.ShopCollectListItemBean;

/**
 * Acts as its own click, grid-item and adapter delete listener, so the adapter calls onDelete with
 * the row whose delete button was tapped.
 */
public class ShopCollectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ShopCollectGridAdapter.OnCollectListDeleteListener {

	private ImageView image_back;
	private Button btn_edit;
	private RelativeLayout relative_title;
	private GridView gridView;

	private GetDateFromHttp getDateFromHttp;
	private Timer timer;
	private SaveInfoService saveInfoService;
	private PdcCollectBean shopCollectBean;

	private ShopCollectListBean shopCollectListBean;
	private ShopCollectGridAdapter shopCollectGridAdapter;

	/**
	 * Stays 0 in this class, so the list request always asks for the first page.
	 */
	private int page = 0;
	private String postdata_collectlist;
	private String postdata_delete;

	/**
	 * Row to remove once the delete request succeeds; the MSG_DELETE_COLLECT case reads it on the
	 * UI thread.
	 */
	private int delete_pos;

	/**
	 * Message codes posted by the timer tasks and dispatched by shopCollectHandler; each must be
	 * distinct.
	 */
	private static final int MSG_PROGRESS_SHOW = 0x01;
	private static final int MSG_PROGRESS_DISMISS = 0x02;
	private static final int MSG_ADDDATA_COLLECTLIST = 0x03;
	private static final int MSG_DELETE_COLLECT = 0x04;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_collect);
		initview();
	}

	private void initview() {
		getDateFromHttp = new GetDateFromHttp(this);
		saveInfoService = new SaveInfoService(ShopCollectActivity.this);

		relative_title = (RelativeLayout) findViewById(R.id.relative_shop_collect_title);
		btn_edit = (Button) findViewById(R.id.btn_shopcollect_edit);
		btn_edit.setOnClickListener(this);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.gridview_shopcollect);
		gridView.setOnItemClickListener(this);

		// Images keep loading during a normal scroll but pause during a fling, through the shared
		// ImageLoader.
		gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));

		themeChange();

		// 店铺收藏列表数据
		postdata_collectlist = "appkey=" + Interfaces.appKey + "&token=" + saveInfoService.getData("token") + "&page=" + page;
		// Each Timer owns one background thread, so a zero delay runs the fetch at once off the UI
		// thread; the field is replaced on every new request.
		timer = new Timer();
		timer.schedule(new ShopCollectListTask(1), 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_shopcollect_edit:
			// Toggles the label between its two states, and the adapter shows or hides each cell's
			// delete button to match; before the list has loaded only the label changes.
			if (btn_edit.getText().equals("编辑")) {
				btn_edit.setText("删除");
				if (shopCollectGridAdapter != null) {
					shopCollectGridAdapter.setDeleteBtnVisible();
				}
			} else if (btn_edit.getText().equals("删除")) {
				btn_edit.setText("编辑");
				if (shopCollectGridAdapter != null) {
					shopCollectGridAdapter.setDeleteBtnInvisible();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter exists only after the first list arrives; the clicked row's id is passed to
		// ShopDetailActivity as the "id" extra.
		if (shopCollectGridAdapter != null) {
			Intent intent = new Intent(ShopCollectActivity.this, ShopDetailActivity.class);
			intent.putExtra("id", ((ShopCollectListItemBean) shopCollectGridAdapter.getItem(position)).getId());
			startActivity(intent);
		}
	}

	/**
	 * Type 1 fetches the collect list and type 2 sends the delete built in onDelete; any other
	 * type makes no request.
	 */
	private class ShopCollectListTask extends TimerTask {

		private int type;

		public ShopCollectListTask(int which) {
			this.type = which;
		}

		@Override
		public void run() {
			// Gives this timer thread its own Looper before any ToastUtil call on it; each Timer
			// runs a single task, so prepare is reached once per thread.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			switch (type) {
			case 1:
				// Blocking POST. An empty reply, an unparsable one or a returns value of "0" each
				// end with only the progress dismissed, and "0" also toasts the server message.
				String content = getDateFromHttp.obtainDataForPost(Interfaces.URL_SHOP_COLLECTLIST, postdata_collectlist);
				if (!TextUtils.isEmpty(content)) {
					shopCollectListBean = ParseData.parseShopCollectList(content);
					if (shopCollectListBean != null) {
						if (shopCollectListBean.getReturns().equals("0")) {
							ToastUtil.showToast(shopCollectListBean.getMessage(), ShopCollectActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						} else {
							sendHandlerMessage(MSG_ADDDATA_COLLECTLIST);
						}
					} else {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				break;
			case 2:
				String content_delete = getDateFromHttp.obtainDataForPost(Interfaces.URL_PDCCOLLECT, postdata_delete);
				if (!TextUtils.isEmpty(content_delete)) {
					shopCollectBean = ParseData.parsePdcCollect(content_delete);
					if (shopCollectBean != null) {
						if (shopCollectBean.getReturns().equals("0")) {
							ToastUtil.showToast(shopCollectBean.getMessage(), ShopCollectActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						} else {
							sendHandlerMessage(MSG_DELETE_COLLECT);
						}
					} else {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				break;
			}
			Looper.myLooper().quit(); // 先退出，loop()随即返回，线程得以结束
			Looper.loop();
		}
	}

	/**
	 * Built in a field initializer while the activity is constructed, so it binds to the main
	 * Looper and every UI change from the tasks runs there.
	 */
	private Handler shopCollectHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_ADDDATA_COLLECTLIST:
				dismissProgress();
				if (shopCollectGridAdapter == null) {
					// The first successful load builds the adapter with this activity as delete
					// listener; later loads hand the new list to updata.
					shopCollectGridAdapter = new ShopCollectGridAdapter(ShopCollectActivity.this, shopCollectListBean.getList_collectList(), ShopCollectActivity.this);
					gridView.setAdapter(shopCollectGridAdapter);
				} else {
					shopCollectGridAdapter.updata(shopCollectListBean.getList_collectList());
				}
				break;
			case MSG_DELETE_COLLECT:
				dismissProgress();
				if (shopCollectGridAdapter != null) {
					shopCollectGridAdapter.delete(delete_pos);
				}
				break;
			}
		};
	};

	private void sendHandlerMessage(int what) {
		Message msg = shopCollectHandler.obtainMessage();
		msg.what = what;
		shopCollectHandler.sendMessage(msg);
	}

	@Override
	public void onDelete(int pos) {
		// Ignores positions past the current row count; for example, with 3 rows, pos 3 sends
		// nothing.
		if (shopCollectGridAdapter != null && shopCollectGridAdapter.getCount() > pos) {
			ShopCollectListItemBean itemBean = (ShopCollectListItemBean) shopCollectGridAdapter.getItem(pos);
			postdata_delete = "appkey=" + Interfaces.appKey + "&id=" + itemBean.getId() + "&token=" + saveInfoService.getData("token") + "&type=del&action=partner";
			timer = new Timer();
			timer.schedule(new ShopCollectListTask(2), 0);
			// Read later by MSG_DELETE_COLLECT, so the row is removed only after the server
			// confirms.
			delete_pos = pos;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets the adapter free what it holds once the page closes; skipped when no list ever
		// loaded.
		if (shopCollectGridAdapter != null) {
			shopCollectGridAdapter.release();
		}
	}

}
