/*
 * Shows the user's favourited products in a grid and deletes them one at a time. The first list
 * load and each delete run as PdcCollectListTask on a fresh Timer thread, which stores the parsed
 * reply in a field and messages pdcCollectHandler. The handler then creates or updates the
 * adapter, or removes the deleted cell, on the main thread. The edit button toggles the adapter's
 * delete buttons, and the adapter calls onDelete with a position.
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

import pts.LianShang.adapter.PdcCollectGridAdapter;
import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.PdcCollectBean;
import pts.LianShang.data.PdcCollectListBean;
import pts.LianShang.data.PdcCollectListItemBean;

public class ProductCollectActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PdcCollectGridAdapter.OnCollectListDeleteListener {

	private GridView gridView;
	private GetDateFromHttp getDateFromHttp;
	private SaveInfoService saveInfoService;
	private Timer timer;
	private ImageView image_back;
	private RelativeLayout relative_title;
	private Button btn_edit;

	private PdcCollectGridAdapter collectGridAdapter;

	/**
	 * Never changed here, so only page 0 is requested.
	 */
	private int page = 0;

	private String postdata_collectlist, postdata_delete;

	private PdcCollectListBean pdcCollectListBean;

	private PdcCollectBean pdcCollectBean;

	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDDATA_COLLECTLIST = 3;
	private static final int MSG_DELETE_COLLECT = 4;

	/**
	 * Grid position to remove once the server confirms; read by the handler on MSG_DELETE_COLLECT.
	 */
	private int delete_pos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_collect);
		initview();
	}

	private void initview() {
		getDateFromHttp = new GetDateFromHttp(this);
		saveInfoService = new SaveInfoService(this);
		relative_title = (RelativeLayout) findViewById(R.id.relative_product_collect_title);
		btn_edit = (Button) findViewById(R.id.btn_productcollect_edit);
		btn_edit.setOnClickListener(this);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.gridview_productcollect);
		gridView.setOnItemClickListener(this);
		gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, true));
		themeChange();

		postdata_collectlist = "appkey=" + Interfaces.appKey + "&token="
				+ saveInfoService.getData("token") + "&page=" + page;
		timer = new Timer();
		// Zero delay: the list fetch starts at once on the Timer thread.
		timer.schedule(new PdcCollectListTask(1), 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;

		case R.id.btn_productcollect_edit:
			// The button text is the mode: 编辑 shows the delete buttons and becomes 删除, and the
			// reverse. Before the list arrives the adapter is null, so clicks only change the
			// label.
			if (btn_edit.getText().equals("编辑")) {
				btn_edit.setText("删除");
				if (collectGridAdapter != null) {
					collectGridAdapter.setDeleteBtnVisible();
				}
			} else if (btn_edit.getText().equals("删除")) {
				btn_edit.setText("编辑");
				if (collectGridAdapter != null) {
					collectGridAdapter.setDeleteBtnInvisible();
				}
			}
			break;
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Until the list has loaded, item clicks do nothing; position indexes the adapter's
		// current list.
		if (collectGridAdapter != null) {
			Intent intent = new Intent(this, ProductDetailActivity.class);
			intent.putExtra("id", ((PdcCollectListItemBean) collectGridAdapter
					.getItem(position)).getId());
			startActivity(intent);
		}
	}

	private void sendHandlerMessage(int what) {
		Message msg = pdcCollectHandler.obtainMessage();
		msg.what = what;
		pdcCollectHandler.sendMessage(msg);
	}

	private Handler pdcCollectHandler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_ADDDATA_COLLECTLIST:
				dismissProgress();
				// The first reply creates the adapter with this activity as its delete listener;
				// later replies pass the new list to updata.
				if (collectGridAdapter == null) {
					collectGridAdapter = new PdcCollectGridAdapter(
							ProductCollectActivity.this,
							pdcCollectListBean.getList_collectList(),
							ProductCollectActivity.this);
					gridView.setAdapter(collectGridAdapter);
				} else {
					collectGridAdapter.updata(pdcCollectListBean
							.getList_collectList());
				}
				break;
			case MSG_DELETE_COLLECT:
				dismissProgress();
				if (collectGridAdapter != null) {
					collectGridAdapter.delete(delete_pos);
				}
				break;
			}
		}
	};

	@Override
	public void onDelete(int pos) {
		// Positions at or beyond the current count are ignored, so the request is sent only for an
		// item that exists.
		if (collectGridAdapter != null && collectGridAdapter.getCount() > pos) {
			PdcCollectListItemBean itemBean = (PdcCollectListItemBean) collectGridAdapter
					.getItem(pos);
			postdata_delete = "appkey=" + Interfaces.appKey + "&id="
					+ itemBean.getId() + "&token="
					+ saveInfoService.getData("token") + "&type=del";
			// Each delete gets a new Timer, and timer then refers to the newest one.
			timer = new Timer();
			timer.schedule(new PdcCollectListTask(2), 0);
			delete_pos = pos;
		}
	}

	/**
	 * type 1 loads page 0 of favourites; type 2 posts the delete built in onDelete with type=del.
	 * In both, a returns value of "0" toasts the server message and only dismisses progress, so
	 * the grid is left unchanged.
	 */
	private class PdcCollectListTask extends TimerTask {

		private int type;

		public PdcCollectListTask(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			switch (type) {
			case 1:
				String content1 = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_PDC_COLLECTLIST, postdata_collectlist);
				if (!TextUtils.isEmpty(content1)) {
					pdcCollectListBean = ParseData.parsePdcCollectList(content1);
					if (pdcCollectListBean != null) {
						if (pdcCollectListBean.getReturns().equals("0")) {
							ToastUtil.showToast(
									pdcCollectListBean.getMessage(),
									ProductCollectActivity.this);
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
				// postdata_delete is the field written by onDelete, so it carries the last item
				// requested.
				String content2 = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_PDCCOLLECT, postdata_delete);
				if (!TextUtils.isEmpty(content2)) {
					pdcCollectBean = ParseData.parsePdcCollect(content2);
					if (pdcCollectBean != null) {
						if (pdcCollectBean.getReturns().equals("0")) {
							ToastUtil.showToast(pdcCollectBean.getMessage(),
									ProductCollectActivity.this);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter exists only after a list reply arrived, so release is skipped when none did.
		if (collectGridAdapter != null) {
			collectGridAdapter.release();
		}
	}

}
