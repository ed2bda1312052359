/*
 * Runs a keyword search for products, shops or news against the server and lists the results,
 * opening the matching detail screen when a row is tapped. The "type" intent extra decides whether
 * the three category buttons show, and onCreate picks a starting category by calling onClick
 * directly. Pressing search builds a POST body for the selected category and schedules a
 * SearchListTask on a new Timer. The task fetches and parses on that timer thread, stores the
 * parsed bean in a field, then posts message codes to searchHandler, which swaps the matching
 * adapter into the shared ListView on the main thread.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.adapter.NewsTypeListSecAdapter;
import pts.LianShang.adapter.ProductListAdapter;
import pts.LianShang.adapter.ShopListAdapter;
import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.NewsListBean;
import pts.LianShang.data.NewsListItemBean;
import pts.LianShang.data.PdcListBean;
import pts.LianShang.data.PdcListItemBean;
import pts.LianShang.data.ShopListBean;
import pts.LianShang.data.ShopListItemBean;

/**
 * 搜索界面
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private RelativeLayout relative_title;
	private ImageView image_back;
	private Button btn_product, btn_news, btn_shop, btn_search;
	private EditText edit_search;
	private ListView listView;

	public static final int TYPE_SEARCH_ALL = 0;
	public static final int TYPE_SEARCH_PRODUCT = 1;
	public static final int TYPE_SEARCH_SHOP = 2;
	public static final int TYPE_SEARCH_NEWS = 3;
	
	private LinearLayout linear_btns;

	// 0代表搜索全部，1代表搜索产品，2代表搜索店铺，3代表搜索新闻
	private int type = 0;
	// 0代表搜索全部，1代表搜索产品，2代表搜索店铺，3代表搜索新闻
	private int sType = 0;
	// 如果是产品搜索，记录具体某个子类搜索
	private int typeId = -1;

	private GetDateFromHttp getDateFromHttp;
	/**
	 * Built on the UI thread when search is pressed and read by SearchListTask on the timer
	 * thread; each category has its own body, so switching category does not overwrite a pending
	 * request.
	 */
	private String postdata_pdc, postdata_news, postdata_shop;

	/**
	 * Written by SearchListTask before it posts the matching MSG_ADDDATA code, so the handler
	 * reads the bean parsed by that search.
	 */
	private PdcListBean pdcListBean;
	private ShopListBean shopListBean;
	private NewsListBean newsListBean;
	/**
	 * Each adapter is created on its category's first result or failure and reused after that, so
	 * onItemClick can tell which list is shown by comparing references.
	 */
	private ProductListAdapter productListAdapter;
	private NewsTypeListSecAdapter newsTypeListSecAdapter;
	private ShopListAdapter shopListAdapter;

	/**
	 * Replaced on every search press; earlier Timer objects are simply dropped.
	 */
	private Timer timer;
	/**
	 * Codes posted from SearchListTask to searchHandler; each category has an add-data code and a
	 * fail code, and the fail codes do not dismiss the progress themselves.
	 */
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	// 用于产品搜索
	private static final int MSG_ADDDATA_PDCLIST = 3;
	private static final int MSG_ADDDATA_NEWSLIST = 4;
	private static final int MSG_ADDDATA_SHOPLIST = 5;
	private static final int MSG_SEARCHFAIL_PDC = 6;
	private static final int MSG_SEARCHFAIL_NEWS = 7;
	private static final int MSG_SEARCHFAIL_SHOP = 8;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		getDateFromHttp = new GetDateFromHttp(this);

		relative_title = (RelativeLayout) findViewById(R.id.relative_search_title);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);

		edit_search = (EditText) findViewById(R.id.edit_search);
		listView = (ListView) findViewById(R.id.listview_search_result);
		listView.setOnItemClickListener(this);
		
		linear_btns = (LinearLayout) findViewById(R.id.linear_btns);
		btn_product = (Button) findViewById(R.id.btn_search_1);
		btn_shop = (Button) findViewById(R.id.btn_search_2);
		btn_news = (Button) findViewById(R.id.btn_search_3);

		btn_product.setOnClickListener(this);
		btn_news.setOnClickListener(this);
		btn_shop.setOnClickListener(this);

		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);

		themeChange();
		
		// An unknown value matches no case, so no category is chosen, sType stays 0 and the search
		// button matches no case in onClick either.
		type = this.getIntent().getIntExtra("type", 0);
		switch (type) {
		case TYPE_SEARCH_ALL:
			linear_btns.setVisibility(View.VISIBLE);
			this.onClick(btn_product);
			break;
		case TYPE_SEARCH_PRODUCT:
			linear_btns.setVisibility(View.GONE);
			this.onClick(btn_product);
			// Read after onClick because it is only needed later, when the search button builds
			// the product body.
			typeId = this.getIntent().getIntExtra("typeid", -1);
			break;
		case TYPE_SEARCH_SHOP:
			linear_btns.setVisibility(View.GONE);
			this.onClick(btn_shop);
			break;
		case TYPE_SEARCH_NEWS:
			linear_btns.setVisibility(View.GONE);
			this.onClick(btn_news);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:			
			this.finish();
			break;
		case R.id.btn_search:
			// Blank input only shows a toast; nothing is scheduled.
			if (!TextUtils.isEmpty(edit_search.getText().toString())) {
				// A delay of 0 runs the task at once on the Timer's own background thread, keeping
				// the network call off the UI thread.
				timer = new Timer();
				switch (sType) {
				case TYPE_SEARCH_NEWS:
					postdata_news = "appkey=" + Interfaces.appKey + "&keyword="
							+ GetDateFromHttp.encode(edit_search.getText().toString());
					timer.schedule(new SearchListTask(TYPE_SEARCH_NEWS), 0);
					break;
				case TYPE_SEARCH_PRODUCT:
					// -1 means no sub-category; otherwise the id is appended, e.g. typeId 5 gives
					// "appkey=...&keyword=<encoded>&tid=5".
					if (typeId==-1) {
						postdata_pdc = "appkey=" + Interfaces.appKey + "&keyword="
								+ GetDateFromHttp.encode(edit_search.getText().toString());
					} else {
						postdata_pdc = "appkey=" + Interfaces.appKey + "&keyword="
								+ GetDateFromHttp.encode(edit_search.getText().toString())+"&tid="+typeId;
					}
					timer.schedule(new SearchListTask(TYPE_SEARCH_PRODUCT), 0);
					break;
				case TYPE_SEARCH_SHOP:
					postdata_shop = "appkey=" + Interfaces.appKey + "&keyword="
							+ GetDateFromHttp.encode(edit_search.getText().toString());
					timer.schedule(new SearchListTask(TYPE_SEARCH_SHOP), 0);
					break;
				}
			} else {
				ToastUtil.showToast("请输入搜索内容", this);
			}
			break;
		case R.id.btn_search_1:
			// Highlights the tapped button first, then records the category that the next search
			// will use.
			changeBtnState(v);
			sType = TYPE_SEARCH_PRODUCT;
			break;
		case R.id.btn_search_2:
			changeBtnState(v);
			sType = TYPE_SEARCH_SHOP;
			break;
		case R.id.btn_search_3:
			changeBtnState(v);
			sType = TYPE_SEARCH_NEWS;
			break;
		}
	}

	/**
	 * Only Button children of linear_btns are touched: the one equal to v gets white text on the
	 * theme color, and every other one gets grey text on white.
	 */
	public void changeBtnState(View v) {
		// 改变下方按钮的状态
		for (int i = 0; i < linear_btns.getChildCount(); i++) {
			View view = linear_btns.getChildAt(i);
			if (view instanceof Button) {
				if (view.equals(v)) {
					((Button) view).setTextColor(Color.WHITE);
					((Button) view).setBackgroundColor(Color.parseColor(themeColor));
				} else {
					((Button) view).setTextColor(Color.parseColor("#888888"));
					((Button) view).setBackgroundColor(Color.WHITE);
				}
			}
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
		btn_search.setBackgroundColor(Color.parseColor(themeColor));
		linear_btns.setBackgroundColor(Color.parseColor(themeColor));
	}

	/**
	 * Built on the thread that creates the activity, so the timer thread's messages are handled on
	 * the main thread, where the ListView can be changed.
	 */
	private Handler searchHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_ADDDATA_PDCLIST:
				dismissProgress();
				// Created on the first result and refilled through updata afterwards; setAdapter
				// is still called because the ListView may be showing another category's adapter.
				if (productListAdapter == null) {
					productListAdapter = new ProductListAdapter(SearchActivity.this, pdcListBean.getList());
				} else {
					productListAdapter.updata(pdcListBean.getList());
				}
				listView.setAdapter(productListAdapter);
				break;
			// No dismissProgress here, because the task always posts MSG_PROGRESS_DISMISS before a
			// fail code; the adapter is given null so the old results are not left on screen.
			case MSG_SEARCHFAIL_PDC:
				if (productListAdapter == null) {
					productListAdapter = new ProductListAdapter(SearchActivity.this, null);
				} else {
					productListAdapter.updata(null);
				}
				listView.setAdapter(productListAdapter);
				break;
			case MSG_ADDDATA_SHOPLIST:
				dismissProgress();
				if (shopListAdapter == null) {
					shopListAdapter = new ShopListAdapter(SearchActivity.this, shopListBean.getList());
				} else {
					shopListAdapter.updata(shopListBean.getList());
				}
				listView.setAdapter(shopListAdapter);
				break;
			case MSG_SEARCHFAIL_SHOP:
				if (shopListAdapter == null) {
					shopListAdapter = new ShopListAdapter(SearchActivity.this, null);
				} else {
					shopListAdapter.updata(null);
				}
				listView.setAdapter(shopListAdapter);
				break;
			case MSG_ADDDATA_NEWSLIST:
				dismissProgress();
				if (newsTypeListSecAdapter == null) {
					newsTypeListSecAdapter = new NewsTypeListSecAdapter(SearchActivity.this, newsListBean.getList());
				} else {
					newsTypeListSecAdapter.updata(newsListBean.getList());
				}
				listView.setAdapter(newsTypeListSecAdapter);
				break;
			case MSG_SEARCHFAIL_NEWS:
				if (newsTypeListSecAdapter == null) {
					newsTypeListSecAdapter = new NewsTypeListSecAdapter(SearchActivity.this, null);
				} else {
					newsTypeListSecAdapter.updata(null);
				}
				listView.setAdapter(newsTypeListSecAdapter);
				break;
			}
		};
	};

	/**
	 * Called from the timer thread; messages from one task arrive in send order, so the dismiss
	 * always comes before the fail code that follows it.
	 */
	private void sendHandlerMessage(int what) {
		Message msg = searchHandler.obtainMessage();
		msg.what = what;
		searchHandler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (productListAdapter != null) {
			productListAdapter.release();
		}
	}

	/**
	 * searchType is fixed when onClick creates the task, so the request matches the category
	 * selected at press time even if the buttons change later.
	 */
	class SearchListTask extends TimerTask {
		int searchType = 0;

		public SearchListTask(int which) {
			searchType = which;
		}

		@Override
		public void run() {
			// Gives the timer thread a Looper before any toast is shown from it.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			String content;
			switch (searchType) {
			case TYPE_SEARCH_PRODUCT:
				content = getDateFromHttp.obtainDataForPost(Interfaces.URL_PDCLIST, postdata_pdc);
				if (!TextUtils.isEmpty(content)) {
					pdcListBean = ParseData.parsePdcList(content);
					if (pdcListBean != null) {
						// A returns value of "0" is treated as failure: the server message is
						// toasted and the list is cleared; any other value shows the parsed list.
						if (pdcListBean.getReturns().equals("0")) {
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
							ToastUtil.showToast(pdcListBean.getMessage(), SearchActivity.this);
							sendHandlerMessage(MSG_SEARCHFAIL_PDC);
						} else {
							sendHandlerMessage(MSG_ADDDATA_PDCLIST);
						}
					} else {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
						sendHandlerMessage(MSG_SEARCHFAIL_PDC);
					}
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
					sendHandlerMessage(MSG_SEARCHFAIL_PDC);
				}
				break;
			case TYPE_SEARCH_SHOP:
				content = getDateFromHttp.obtainDataForPost(Interfaces.URL_SHOPLIST, postdata_shop);
				if (!TextUtils.isEmpty(content)) {
					shopListBean = ParseData.parseShopList(content);
					if (shopListBean != null) {
						// Shops are judged by getCount instead of getReturns, and a count of "0"
						// clears the list without a toast.
						if (shopListBean.getCount().equals("0")) {
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
							sendHandlerMessage(MSG_SEARCHFAIL_SHOP);
						} else {
							sendHandlerMessage(MSG_ADDDATA_SHOPLIST);
						}
					} else {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
						sendHandlerMessage(MSG_SEARCHFAIL_SHOP);
					}
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
					sendHandlerMessage(MSG_SEARCHFAIL_SHOP);
				}
				break;
			case TYPE_SEARCH_NEWS:
				content = getDateFromHttp.obtainDataForPost(Interfaces.URL_NEWS_LIST, postdata_news);
				if (!TextUtils.isEmpty(content)) {
					newsListBean = ParseData.parseNewsList(content);
					if (newsListBean != null) {
						if (newsListBean.getReturns().equals("0")) {
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
							ToastUtil.showToast(newsListBean.getMessage(), SearchActivity.this);
							sendHandlerMessage(MSG_SEARCHFAIL_NEWS);
						} else {
							sendHandlerMessage(MSG_ADDDATA_NEWSLIST);
						}
					} else {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
						sendHandlerMessage(MSG_SEARCHFAIL_NEWS);
					}
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
					sendHandlerMessage(MSG_SEARCHFAIL_NEWS);
				}
				break;
			}
			Looper.myLooper().quit(); // 先退出，loop()随即返回，线程得以结束
			Looper.loop();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 按列表当前显示的结果取，所选按钮可能已换
		Object shown = parent.getAdapter();
		// The shown adapter decides the detail screen; e.g. after a shop search, tapping the news
		// button and then a row still opens ShopDetailActivity, and any adapter that is neither
		// shop nor news falls back to product.
		switch (shown == shopListAdapter ? TYPE_SEARCH_SHOP : shown == newsTypeListSecAdapter ? TYPE_SEARCH_NEWS : TYPE_SEARCH_PRODUCT) {
		case TYPE_SEARCH_PRODUCT:
			Intent intent1 = new Intent(this, ProductDetailActivity.class);
			// The count check keeps getItem from running on an empty list.
			if (productListAdapter != null && productListAdapter.getCount() > 0) {
				intent1.putExtra("id", ((PdcListItemBean) productListAdapter.getItem(position)).getId());
				startActivity(intent1);
			}
			break;
		case TYPE_SEARCH_NEWS:
			Intent intent2 = new Intent(this, NewsDetailActivity.class);
			if (newsTypeListSecAdapter != null && newsTypeListSecAdapter.getCount() > 0) {
				intent2.putExtra("id", ((NewsListItemBean) newsTypeListSecAdapter.getItem(position)).getId());
				startActivity(intent2);
			}
			break;
		case TYPE_SEARCH_SHOP:
			Intent intent3 = new Intent(this, ShopDetailActivity.class);
			if (shopListAdapter != null && shopListAdapter.getCount() > 0) {
				intent3.putExtra("id", ((ShopListItemBean) shopListAdapter.getItem(position)).getId());
				startActivity(intent3);
			}
			break;
		}

	}
}
