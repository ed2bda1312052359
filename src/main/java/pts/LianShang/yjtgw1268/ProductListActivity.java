/*
 * Lists the products of one category, with tid taken from the intent, in one of four sort orders,
 * one per button. It loads the next page when the list comes to rest at its end. load() shows
 * progress and starts a PdcListTask on a new Timer thread. The task posts the page and sort and
 * sends its parsed bean back in a message whose arg1 is the page and arg2 the sort it was made
 * for. pdcListHandler drops replies for a sort no longer chosen, then replaces the list for page 0
 * or appends later pages; loading blocks a second page request while one is pending.
 */
package pts.LianShang.yjtgw1268;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.adapter.ProductListAdapter;
import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.PdcListBean;
import pts.LianShang.data.PdcListItemBean;

/**
 * 分类的产品列表: 四种排序, 滑到底部加载下一页
 */
public class ProductListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private RelativeLayout relative_title;
	private TextView tv_title;
	private ImageView image_back;
	private LinearLayout linear_btns;
	/**
	 * The four sort buttons; a button's index is the sort value sent to the server.
	 */
	private Button[] btns;
	private ListView listView;
	private ProductListAdapter productListAdapter;

	private GetDateFromHttp getDateFromHttp;
	private Timer timer;
	private String tid;
	private int sort = 0;
	private int page = 0;
	/**
	 * rows is the page count from the latest accepted reply; page is the last page shown.
	 */
	private int rows = 0;
	private boolean loading = false;
	private boolean lastRow = false;

	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDDATA_PDCLIST = 3;
	private static final int MSG_ADDMORE_PDCLIST = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_list);
		getDateFromHttp = new GetDateFromHttp(this);
		relative_title = (RelativeLayout) findViewById(R.id.relative_product_list_title);
		tv_title = (TextView) findViewById(R.id.tv_product_list_title);
		if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
			tv_title.setText(getIntent().getStringExtra("title"));
		}
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		linear_btns = (LinearLayout) findViewById(R.id.linear_product_list_btns);
		btns = new Button[] { (Button) findViewById(R.id.btn_product_list_1),
				(Button) findViewById(R.id.btn_product_list_2),
				(Button) findViewById(R.id.btn_product_list_3),
				(Button) findViewById(R.id.btn_product_list_4) };
		for (Button btn : btns) {
			btn.setOnClickListener(this);
		}
		listView = (ListView) findViewById(R.id.listview_product_list);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		themeChange();
		tid = getIntent().getStringExtra("id");
		// Treating this as a tap on the first button marks that button and loads page 0 with sort
		// 0.
		onClick(btns[0]);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.image_back) {
			finish();
			return;
		}
		for (int i = 0; i < btns.length; i++) {
			// Tapping a button, even the current one, reloads from page 0.
			if (btns[i] == v) {
				changeBtnState(v);
				sort = i;
				load(0);
			}
		}
	}

	public void changeBtnState(View v) {
		for (Button btn : btns) {
			// The picked button shows white text on the theme colour, and the others the reverse.
			if (btn == v) {
				btn.setTextColor(Color.WHITE);
				btn.setBackgroundColor(Color.parseColor(themeColor));
			} else {
				btn.setTextColor(Color.parseColor(themeColor));
				btn.setBackgroundColor(Color.WHITE);
			}
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
		linear_btns.setBackgroundColor(Color.parseColor(themeColor));
	}

	// 加载某一页, 第0页替换列表, 其余追加
	private void load(int which) {
		// showProgress is called directly because load runs on the main thread, from clicks,
		// scroll callbacks and onCreate.
		loading = true;
		showProgress();
		timer = new Timer();
		timer.schedule(new PdcListTask("appkey=" + Interfaces.appKey + "&tid=" + tid + "&page="
				+ which + "&sort=" + sort, which), 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (productListAdapter != null && productListAdapter.getCount() > position) {
			Intent intent = new Intent(this, ProductDetailActivity.class);
			intent.putExtra("id", ((PdcListItemBean) productListAdapter.getItem(position)).getId());
			startActivity(intent);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// True when the last item is visible: first 0, visible 5 and total 5 give 5 >= 5. An empty
		// list never counts.
		lastRow = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑到底部, 还有下一页时加载
		if (scrollState == SCROLL_STATE_IDLE && lastRow && !loading && page + 1 < rows) {
			// With page 0 and rows 2, 0 + 1 < 2 loads page 1; once its reply sets page to 1, 2 < 2
			// stops further loads.
			load(page + 1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter is released after super.onDestroy().
		if (productListAdapter != null) {
			productListAdapter.release();
		}
	}

	private Handler pdcListHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg2 != sort) { // 排序已换，丢弃旧排序的结果
				return;
			}
			// Only replies for the current sort reset loading and the progress; the newer
			// request's own reply does that for it.
			loading = false;
			dismissProgress();
			if (msg.what == MSG_PROGRESS_DISMISS) {
				return;
			}
			PdcListBean bean = (PdcListBean) msg.obj;
			page = msg.arg1;
			// An empty rows field counts as no further pages.
			rows = TextUtils.isEmpty(bean.getRows()) ? 0 : Integer.valueOf(bean.getRows());
			if (productListAdapter == null) {
				productListAdapter = new ProductListAdapter(ProductListActivity.this, bean.getList());
				listView.setAdapter(productListAdapter);
			} else if (msg.what == MSG_ADDDATA_PDCLIST) {
				productListAdapter.updata(bean.getList());
				listView.setSelection(0);
			} else {
				productListAdapter.addmore(bean.getList());
			}
		};
	};

	private class PdcListTask extends TimerTask {
		private String postdata;
		private int which;
		/**
		 * This reads the outer sort when load() builds the task on the main thread.
		 */
		private int sent = sort; // 发出时的排序

		public PdcListTask(String postdata, int which) {
			this.postdata = postdata;
			this.which = which;
		}

		@Override
		public void run() {
			// The message starts as MSG_PROGRESS_DISMISS and becomes a data message only when the
			// reply parses with returns other than "0". It is sent in every case, so a reply for
			// the current sort always clears loading and the progress.
			Message msg = pdcListHandler.obtainMessage(MSG_PROGRESS_DISMISS);
			msg.arg2 = sent;
			String content = getDateFromHttp.obtainDataForPost(Interfaces.URL_PDCLIST, postdata);
			if (!TextUtils.isEmpty(content)) {
				PdcListBean bean = ParseData.parsePdcList(content);
				if (bean != null && bean.getReturns().equals("0")) {
					// For an error reply, the server's message is shown and only the dismiss is
					// sent.
					ToastUtil.showToast(bean.getMessage(), ProductListActivity.this);
				} else if (bean != null) {
					msg.what = which == 0 ? MSG_ADDDATA_PDCLIST : MSG_ADDMORE_PDCLIST;
					msg.obj = bean;
					msg.arg1 = which;
				}
			}
			pdcListHandler.sendMessage(msg);
		}
	}
}
