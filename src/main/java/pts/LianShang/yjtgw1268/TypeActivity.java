/*
 * Shows the product categories under the category given by the "id" extra (tid). init wires the
 * views, builds postdata_typelist and schedules TypeListTask 400 ms later on a Timer thread. The
 * task posts to Interfaces.homeType, parses the reply into list_pdcTypeItemBeans and signals
 * typeHandler. The handler either binds a TypeListAdapter or, when the reply is empty or holds no
 * items, opens ProductListActivity for tid directly. Item taps lead to subcategories or to
 * products, and onDestroy releases the adapter.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.adapter.TypeListAdapter;
import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.PdcTypeItemBean;
import pts.LianShang.database.DBAdapter;

public class TypeActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private GetDateFromHttp getDateFromHttp;
	private RelativeLayout relative_type_title;
	private ListView listView_type;
	private ImageView image_search;
	private DBAdapter dbAdapter;
	private TextView main_type;
	private TypeListAdapter typeListAdapter;
	/**
	 * Parent category id from the "id" extra; it is used in the request and as the fallback
	 * product-list id.
	 */
	private String tid;

	private String postdata_typelist;
	/**
	 * Written by TypeListTask on its thread and read by typeHandler when MSG_ADDDATA_TYPELIST
	 * arrives.
	 */
	private List<PdcTypeItemBean> list_pdcTypeItemBeans;
	
	private Timer timer;
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDDATA_TYPELIST = 3;
	/**
	 * Opens the product list for tid when no subcategories come back.
	 */
	private final static int MSG_PRODUCT_LIST = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_type);
		init();
	}

	public void init() {
		getDateFromHttp = new GetDateFromHttp(this);
		dbAdapter = new DBAdapter(this);
		main_type = (TextView) findViewById(R.id.main_type);
		// The title comes from the static MainActivity.main_type when it is set, otherwise from
		// resources.
		if (!TextUtils.isEmpty(MainActivity.main_type)) {
			main_type.setText(MainActivity.main_type);
		} else {
			main_type.setText(getResources().getString(R.string.main_btns_2));
		}
		relative_type_title = (RelativeLayout) findViewById(R.id.relative_type_title);
		listView_type = (ListView) findViewById(R.id.listview_type);
		listView_type.setOnItemClickListener(this);
		// Image loading keeps running during normal scrolling and pauses only during a fling.
		listView_type.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), false, true));
		image_search = (ImageView) findViewById(R.id.image_search);
		image_search.setOnClickListener(this);
		themeChange();
		tid = getIntent().getStringExtra("id");
		postdata_typelist = "appkey=" + Interfaces.appKey+"&tid="+tid;
		timer = new Timer();
		timer.schedule(new TypeListTask(), 400);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (typeListAdapter != null) {
			PdcTypeItemBean pdcTypeItemBean = (PdcTypeItemBean) typeListAdapter
					.getItem(position);
			// getNum must parse as an integer. A count above 0 opens ProductTypeListAcitivty with
			// the child list, while 0 or less opens ProductListActivity for this item's id.
			if (Integer.valueOf(pdcTypeItemBean.getNum()) > 0) {
				Intent intent = new Intent(this, ProductTypeListAcitivty.class);
				ArrayList<PdcTypeItemBean> list = pdcTypeItemBean.getList();
				intent.putParcelableArrayListExtra("subtypelist", list);
				intent.putExtra("title", pdcTypeItemBean.getName());
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, ProductListActivity.class);
				intent.putExtra("title", pdcTypeItemBean.getName());
				intent.putExtra("id", pdcTypeItemBean.getId());
				startActivity(intent);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_search:
			Intent intent = new Intent(this, SearchActivity.class);
			intent.putExtra("type", SearchActivity.TYPE_SEARCH_PRODUCT);// 1商品分类列表进入搜索
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	@Override
	public void themeChange() {
		super.themeChange();
		relative_type_title.setBackgroundColor(Color.parseColor(themeColor));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter exists only after a successful load, hence the null check.
		if (typeListAdapter != null) {
			typeListAdapter.release();
		}

	}

	private Handler typeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_ADDDATA_TYPELIST:
				dismissProgress();
				// This is the only place the adapter is created, so item taps before a successful
				// load do nothing.
				typeListAdapter = new TypeListAdapter(TypeActivity.this, list_pdcTypeItemBeans);
				listView_type.setAdapter(typeListAdapter);
				break;
			case MSG_PRODUCT_LIST:
				Intent intent = new Intent(TypeActivity.this, ProductListActivity.class);
				intent.putExtra("title", "");
				intent.putExtra("id", tid);
				startActivity(intent);
				break;
			}
		};
	};

	private void sendHandlerMessage(int msg) {
		Message message = typeHandler.obtainMessage();
		message.what = msg;
		typeHandler.sendMessage(message);
	}

	private void sendHandlerMessage(int what, String result) {
		Message message = typeHandler.obtainMessage();
		message.what = what;
		message.obj = result;
		typeHandler.sendMessage(message);
	}

	private class TypeListTask extends TimerTask {

		/**
		 * Every outcome ends in a handler message. On the fallback path, dismiss is sent before
		 * the product-list message, so the main thread handles them in that order.
		 */
		@Override
		public void run() {
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			String result = getDateFromHttp.obtainDataForPost(
					Interfaces.homeType, postdata_typelist);
			if (!TextUtils.isEmpty(result)) {
				list_pdcTypeItemBeans = ParseData.parsePdcType(result);
				if (list_pdcTypeItemBeans != null
						&& list_pdcTypeItemBeans.size() > 0) {
					sendHandlerMessage(MSG_ADDDATA_TYPELIST);
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
					sendHandlerMessage(MSG_PRODUCT_LIST);
				}

			} else {
				sendHandlerMessage(MSG_PROGRESS_DISMISS);
				sendHandlerMessage(MSG_PRODUCT_LIST);
			}
			Looper.myLooper().quit(); // 先退出，loop()随即返回，线程得以结束
			Looper.loop();
		}

	}
}
