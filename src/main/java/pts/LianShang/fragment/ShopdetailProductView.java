/*
 * Builds the product list view shown inside a shop's detail screen and fills it once from the
 * server. The constructor inflates the layout and wires the listeners. When the host
 * ShopDetailActivity already holds a shop bean, it schedules a PdcListTask on a Timer thread. That
 * task posts the shop id, parses the reply into pdcListBean, and reports through pdclistHandler
 * messages, which toggle the host's progress indicator and create or refresh the adapter. Item
 * taps open the product detail screen, and the owner must call onDestroyView to release the
 * adapter.
 */
package pts.LianShang.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.adapter.ProductListAdapter;
import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.PdcListBean;
import pts.LianShang.data.PdcListItemBean;
import pts.LianShang.widget.PullToRefreshView;
import pts.LianShang.yjtgw1268.ProductDetailActivity;
import pts.LianShang.yjtgw1268.R;
import pts.LianShang.yjtgw1268.ShopDetailActivity;

//商家详情里的产品
public class ShopdetailProductView implements AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	// 产品列表
	private LayoutInflater inflater;
	private View view;
	private PullToRefreshView refreshView;
	private ListView listView;// 列表

	private PdcListBean pdcListBean;// 商家的产品列表

	/**
	 * Never changed, so every request asks for page 0; pull-down and pull-up only end their
	 * animations.
	 */
	private int page = 0;
	private String id;

	private GetDateFromHttp getDateFromHttp;
	private Timer timer;
	private String postdata;
	private ProductListAdapter productListAdapter;

	/**
	 * Each use dereferences this again, and most uses cast it to ShopDetailActivity, so the
	 * context passed in must be that activity.
	 */
	private WeakReference<Context> wr;

	public ShopdetailProductView(Context context) {
		wr = new WeakReference<Context>(context);
		getDateFromHttp = new GetDateFromHttp(wr.get());
		inflater = LayoutInflater.from(wr.get());
		view = inflater.inflate(R.layout.view_shopdetail_product, null);
		refreshView = (PullToRefreshView) view.findViewById(R.id.refreshview);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		listView = (ListView) view.findViewById(R.id.listview_shopdetail_product);
		listView.setOnItemClickListener(this);
		// Without a shop bean there is no id, so no request is scheduled and the list stays empty.
		if (((ShopDetailActivity) wr.get()).shopDetailBean != null) {
			id = ((ShopDetailActivity) wr.get()).shopDetailBean.getId();
			// 准备数据
			postdata = "appkey=" + Interfaces.appKey + "&pid=" + id + "&page="
					+ page + "&sort=" + 0;
			// postdata reads like appkey=<key>&pid=<id>&page=0&sort=0; the task runs once, 300 ms
			// later, on the Timer's own thread.
			timer = new Timer();
			timer.schedule(new PdcListTask(), 300);
		}
	}

	public View getShopdetailProductView() {
		return view;
	}

	public void onDestroyView() {
		if (productListAdapter != null) {
			productListAdapter.release();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshView.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshView.onHeaderRefreshComplete();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 产品列表
		if (productListAdapter != null) {
			Intent intent = new Intent(wr.get(), ProductDetailActivity.class);
			// position indexes the adapter's PdcListItemBean items, and that item's id is what the
			// detail screen receives as "id".
			intent.putExtra("id", ((PdcListItemBean) productListAdapter
					.getItem(position)).getId());
			// 状态：如果该Activity在栈中存，则调到栈顶
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			wr.get().startActivity(intent);
		}
	}

	// 发送消息
	private void sendHandlerMessage(int what) {
		Message message = pdclistHandler.obtainMessage();
		message.what = what;
		pdclistHandler.sendMessage(message);
	}

	private class PdcListTask extends TimerTask {

		@Override
		public void run() {
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			// post
			String content = getDateFromHttp.obtainDataForPost(
					Interfaces.URL_PDCLIST, postdata);
			if (!TextUtils.isEmpty(content)) {
				// Kept in a field so pdclistHandler can read the list later; it is assigned before
				// any message that reads it is sent.
				pdcListBean = ParseData.parsePdcList(content);
				if (pdcListBean != null) {
					// A returns value of "0" means the server refused: progress is dismissed and
					// the server's message is toasted instead of showing data.
					if (pdcListBean.getReturns().equals("0")) {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
						ToastUtil.showToast(pdcListBean.getMessage(),
								wr.get());
					} else {
						sendHandlerMessage(MSG_ADDDATA_PDCLIST);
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

	// handle msg
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDDATA_PDCLIST = 3;

	/**
	 * The default constructor binds this to the thread that constructs the view, so the view
	 * updates below need that to be the UI thread.
	 */
	private Handler pdclistHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				((ShopDetailActivity) wr.get()).showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				((ShopDetailActivity) wr.get()).dismissProgress();
				break;
			case MSG_ADDDATA_PDCLIST:
				((ShopDetailActivity) wr.get()).dismissProgress();
				// The first successful load builds and attaches the adapter, and any later load
				// hands the new list to it through updata.
				if (productListAdapter == null) {
					productListAdapter = new ProductListAdapter(wr.get(),
							pdcListBean.getList());// 写一个适配器
					listView.setAdapter(productListAdapter);
				} else {
					productListAdapter.updata(pdcListBean.getList());
				}
				break;
			}
		};
	};
}
