/*
 * Loads a shop's product list page by page from the server and draws each product as a row in a
 * plain LinearLayout. Requests run on a new Timer thread through PdcListTask. The task posts the
 * body held in postdata, parses the reply into pdcListBean for the first page or pdcListBean2 for
 * further pages, and messages pdclistHandler, which rebuilds or appends rows with addPdcList.
 * onActivityCreated starts the first load, updataList reloads from page 0, and addMore fetches the
 * next page while the index stays within pdcListBean.getRows(). page is shared state: addMore
 * advances it and the task rolls it back on failure.
 */
package pts.LianShang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.adapter.ProductListAdapter;
import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.PdcListBean;
import pts.LianShang.data.PdcListItemBean;
import pts.LianShang.widget.NoScrollListView;
import pts.LianShang.widget.PullToRefreshView;
import pts.LianShang.yjtgw1268.ProductDetailActivity;
import pts.LianShang.yjtgw1268.R;
import pts.LianShang.yjtgw1268.ShopDetailActivity;

public class ShopdetailProductFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	/**
	 * These codes serve both as Handler message ids and as PdcListTask types. As a task type,
	 * MSG_PROGRESS_SHOW means load the first page and replace the rows, and MSG_PROGRESS_DISMISS
	 * means load the next page and append it.
	 */
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDDATA_PDCLIST = 3;
	private static final int MSG_ADDMORE_PDCLIST = 4;
	private LinearLayout linear_content;
	private LayoutInflater inflater;
	private PdcListBean pdcListBean;
	private PdcListBean pdcListBean2;
	private ImageLoader imageLoader;
	private GetDateFromHttp getDateFromHttp;
	private String postdata;
	private String id;
	/**
	 * This is the zero-based index of the last page requested; it is written into postdata every
	 * time postdata is rebuilt.
	 */
	private int page = 0;
	private Timer timer;
	/**
	 * updataList sets this so the first-page task that follows skips its MSG_PROGRESS_SHOW
	 * message; the task then clears it again.
	 */
	private boolean isupdata = false;
	private PullToRefreshView refreshView;
	private NoScrollListView listView;
	private ProductListAdapter productListAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.subfragment_shopdetail_product,
				null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getDateFromHttp = new GetDateFromHttp(getActivity());
		imageLoader = ImageLoader.getInstance();
		inflater = LayoutInflater.from(getActivity());
		linear_content = (LinearLayout) getView().findViewById(
				R.id.linear_content);
		// Nothing loads when the host activity has no shop bean; otherwise the first page is
		// fetched after a 300 ms delay.
		if (((ShopDetailActivity) getActivity()).shopDetailBean != null) {
			id = ((ShopDetailActivity) getActivity()).shopDetailBean.getId();
			postdata = "appkey=" + Interfaces.appKey + "&pid=" + id + "&page="
					+ page + "&sort=0";
			timer = new Timer();
			timer.schedule(new PdcListTask(MSG_PROGRESS_SHOW), 300);
		}

	}

	/**
	 * For each item, appends an inflated row and a full-width divider one pixel high, so N items
	 * add 2N child views. It never clears the container; the handler removes all views before it
	 * renders a first page. A null bean or an empty list adds nothing.
	 */
	private void addPdcList(PdcListBean bean) {
		if (bean != null) {

			if (bean.getList() != null && bean.getList().size() > 0) {

				for (int i = 0; i < bean.getList().size(); i++) {
					PdcListItemBean itemBean = bean.getList().get(i);
					View view = inflater.inflate(
							R.layout.item_listview_product_list, null);
					ImageView imageView = (ImageView) view
							.findViewById(R.id.image_item_product_list);
					TextView tv_title = (TextView) view
							.findViewById(R.id.tv_item_product_list_title);
					TextView tv_price = (TextView) view
							.findViewById(R.id.tv_item_product_list_price);
					TextView tv_sale = (TextView) view
							.findViewById(R.id.tv_item_product_list_shouchu);
					TextView tv_moods = (TextView) view
							.findViewById(R.id.tv_item_product_list_renqi);
					imageLoader.displayImage(itemBean.getImg(), imageView);
					tv_title.setText(itemBean.getName());
					tv_price.setText("￥ " + itemBean.getPrice());
					tv_sale.setText("最近售出:" + itemBean.getShiyong());
					tv_moods.setText("人气:" + itemBean.getRenqi());
					// The product id travels in the view tag so the click listener can read it
					// back from the clicked view.
					view.setTag(R.string.tag_id, itemBean.getId());
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									ProductDetailActivity.class);
							intent.putExtra("id", String.valueOf(v
									.getTag(R.string.tag_id)));
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);

						}
					});
					linear_content.addView(view);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 1);
					View line = new View(getActivity());
					line.setBackgroundColor(getResources().getColor(
							R.color.line_divider_list));
					line.setLayoutParams(params);
					linear_content.addView(line);
				}
			}
		}
	}

	/**
	 * Messages go to pdclistHandler, so calls made from the timer thread run on the handler's
	 * thread.
	 */
	private void sendHandlerMessage(int what) {
		Message msg = pdclistHandler.obtainMessage();
		msg.what = what;
		pdclistHandler.sendMessage(msg);
	}

	/**
	 * Each instance runs on the thread of its own Timer, because every caller creates a new Timer.
	 * Looper.prepare would throw if it were called twice on the same thread.
	 */
	private class PdcListTask extends TimerTask {
		private int type;

		public PdcListTask(int which) {
			type = which;
		}

		@Override
		public void run() {
			Looper.prepare();
			switch (type) {
			case MSG_PROGRESS_SHOW:
				if (!isupdata) {
					sendHandlerMessage(MSG_PROGRESS_SHOW);
				} else {
					isupdata = false;
				}
				String data = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_PDCLIST, postdata);
				if (!TextUtils.isEmpty(data)) {
					pdcListBean = ParseData.parsePdcList(data);
					if (pdcListBean != null) {
						// A returns value of "0" counts as failure: the server's message is shown
						// and nothing is rendered.
						if (pdcListBean.getReturns().equals("0")) {
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
							ToastUtil.showToast(pdcListBean.getMessage(),
									getActivity());
						} else {
							sendHandlerMessage(MSG_ADDDATA_PDCLIST);
						}
					} else {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}

				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				break;
			case MSG_PROGRESS_DISMISS:
				sendHandlerMessage(MSG_PROGRESS_SHOW);
				String data2 = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_PDCLIST, postdata);
				if (!TextUtils.isEmpty(data2)) {
					pdcListBean2 = null;
					pdcListBean2 = ParseData.parsePdcList(data2);
					if (pdcListBean2 != null) {
						if (pdcListBean2.getReturns().equals("0")) {
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
							ToastUtil.showToast(pdcListBean2.getMessage(),
									getActivity());
							// Rolls back the page++ done in addMore, so the same page can be
							// requested again; the two branches below do the same.
							page--;

						} else {
							sendHandlerMessage(MSG_ADDMORE_PDCLIST);
						}
					} else {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
						page--;

					}

				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
					page--;

				}
				break;
			}
			Looper.myLooper().quit(); // 先退出，loop()随即返回，线程得以结束
			Looper.loop();

		}
	}

	/**
	 * The handler is bound to the Looper of the thread that constructs the fragment. Only the two
	 * data messages have an effect here; the other codes fall through to default.
	 */
	private Handler pdclistHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ADDDATA_PDCLIST:
				// A first-page result replaces every existing row.
				linear_content.removeAllViews();
				addPdcList(pdcListBean);
				break;
			case MSG_ADDMORE_PDCLIST:
				// Rows are appended only when the parsed page has at least one item.
				if (pdcListBean2 != null && pdcListBean2.getList().size() > 0)
					addPdcList(pdcListBean2);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Resets page to 0 and runs the first-page task at once, with isupdata suppressing the
	 * progress message for this run.
	 */
	public void updataList() {

		if (((ShopDetailActivity) getActivity()).shopDetailBean != null) {
			isupdata = true;
			page = 0;
			id = ((ShopDetailActivity) getActivity()).shopDetailBean.getId();
			postdata = "appkey=" + Interfaces.appKey + "&pid=" + id + "&page="
					+ page + "&sort=0";
			timer = new Timer();
			timer.schedule(new PdcListTask(MSG_PROGRESS_SHOW), 0);
		}
	}

	public void addMore() {
		if (((ShopDetailActivity) getActivity()).shopDetailBean != null
				&& pdcListBean != null
				&& !TextUtils.isEmpty(pdcListBean.getRows())) {
			page++;
			// Example: with getRows() returning "3", pages 0 to 2 can load. At page 2, another
			// call raises page to 3, fails this test and drops back to 2.
			if (page <= Integer.valueOf(pdcListBean.getRows()) - 1) {
				id = ((ShopDetailActivity) getActivity()).shopDetailBean
						.getId();
				postdata = "appkey=" + Interfaces.appKey + "&pid=" + id
						+ "&page=" + page + "&sort=0";
				timer = new Timer();
				timer.schedule(new PdcListTask(MSG_PROGRESS_DISMISS), 0);
			} else {
				page--;
			}

		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (productListAdapter != null) {
			productListAdapter.release();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opens the detail screen only when productListAdapter is set, using the id of the adapter
		// item at the tapped position.
		if (productListAdapter != null) {
			Intent intent = new Intent(getActivity(),
					ProductDetailActivity.class);
			intent.putExtra("id", ((PdcListItemBean) productListAdapter
					.getItem(position)).getId());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

	}
}
