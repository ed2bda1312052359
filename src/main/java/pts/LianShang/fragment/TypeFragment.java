/*
 * Shows the product category list and keeps the last good server response as an offline copy.
 * onActivityCreated wires the views. When a network is active, it starts TypeListTask on a Timer
 * 400 ms later; with no network, it goes straight to the cached copy. The task posts the app key,
 * parses the categories into a shared field and sends typeHandler messages. A non-empty parse
 * saves the raw response and then shows it, and anything else falls back to the cache. Tapping a
 * category opens its sub-category list or its product list, and the search icon opens product
 * search.
 */
package pts.LianShang.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import pts.LianShang.yjtgw1268.MainActivity;
import pts.LianShang.yjtgw1268.ProductListActivity;
import pts.LianShang.yjtgw1268.ProductTypeListAcitivty;
import pts.LianShang.yjtgw1268.R;
import pts.LianShang.yjtgw1268.SearchActivity;

// 分类页面
public class TypeFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	private GetDateFromHttp getDateFromHttp;// get post请求
	private RelativeLayout relative_type_title;
	private ListView listView_type;// 分类列表
	private TypeListAdapter typeListAdapter;// 分类列表适配器
	private TextView main_type;// 主页标题分类
	private ImageView image_search;// 搜索
	/**
	 * Written either by the task thread or by the cache read, and read by the handler when it
	 * builds the adapter.
	 */
	private List<PdcTypeItemBean> list_pdcTypeItemBeans;// 所有分类
	private String postdata_typelist;// post 分类请求数据
	private Timer timer;
	private DBAdapter dbAdapter;// 数据库适配器

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_type, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getDateFromHttp = new GetDateFromHttp(getActivity());
		dbAdapter = new DBAdapter(getActivity());
		main_type = (TextView) getView().findViewById(R.id.main_type);
		// A title set on MainActivity wins, and an empty or null one falls back to the main_btns_2
		// string.
		if (!TextUtils.isEmpty(MainActivity.main_type)) {
			main_type.setText(MainActivity.main_type);
		} else {
			main_type.setText(getResources().getString(R.string.main_btns_2));
		}
		relative_type_title = (RelativeLayout) getView().findViewById(
				R.id.relative_type_title);
		listView_type = (ListView) getView().findViewById(R.id.listview_type);
		listView_type.setOnItemClickListener(this);
		// Universal Image Loader keeps loading images during touch scrolling (false) and pauses
		// them during flings (true).
		listView_type.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), false, true));
		image_search = (ImageView) getView().findViewById(R.id.image_search);
		image_search.setOnClickListener(this);
		themeChange();
		ConnectivityManager connMgr = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// isConnectedOrConnecting also accepts a network still connecting; if the request then
		// returns nothing, the task falls back to the cache.
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			// 分类数据
			postdata_typelist = "appkey=" + Interfaces.appKey;
			timer = new Timer();
			timer.schedule(new TypeListTask(), 400);
		} else {
			sendHandlerMessage(MSG_READDATA_NATIVE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 每个分类的产品列表
		if (typeListAdapter != null) {
			PdcTypeItemBean pdcTypeItemBean = (PdcTypeItemBean) typeListAdapter
					.getItem(position);
			// num above 0 sends the item's child list as "subtypelist"; otherwise the category id
			// opens its products. num must be a decimal string, or Integer.valueOf throws
			// NumberFormatException.
			if (Integer.valueOf(pdcTypeItemBean.getNum()) > 0) {
				Intent intent = new Intent(getActivity(),
						ProductTypeListAcitivty.class);
				ArrayList<PdcTypeItemBean> list = pdcTypeItemBean.getList();
				intent.putParcelableArrayListExtra("subtypelist", list);
				intent.putExtra("title", pdcTypeItemBean.getName());
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(),
						ProductListActivity.class);
				intent.putExtra("title", pdcTypeItemBean.getName());
				intent.putExtra("id", pdcTypeItemBean.getId());
				startActivity(intent);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// 点击搜索
		switch (v.getId()) {
		case R.id.image_search:
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			intent.putExtra("type", SearchActivity.TYPE_SEARCH_PRODUCT);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		relative_type_title.setBackgroundColor(Color.parseColor(themeColor));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The adapter exists only if some data was shown; with no network data and no cached row
		// it is never built.
		if (typeListAdapter != null) {
			typeListAdapter.release();
		}
	}

	// 分类列表
	private class TypeListTask extends TimerTask {

		@Override
		public void run() {
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			// post
			String content = getDateFromHttp.obtainDataForPost(
					Interfaces.URL_PDCTYPE, postdata_typelist);
			if (!TextUtils.isEmpty(content)) {
				list_pdcTypeItemBeans = ParseData.parsePdcType(content);
				// A null or empty parse is handled like a failed request, so such a response never
				// replaces the cached copy.
				if (list_pdcTypeItemBeans != null
						&& list_pdcTypeItemBeans.size() > 0) {
					// The save is queued before the display message, and the handler processes
					// them in order, so the raw text is stored before the list appears.
					sendHandlerMessage(MSG_SAVEDATA_NATIVE, content);
					sendHandlerMessage(MSG_ADDDATA_TYPELIST);
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
					sendHandlerMessage(MSG_READDATA_NATIVE);
				}
			} else {
				sendHandlerMessage(MSG_PROGRESS_DISMISS);
				sendHandlerMessage(MSG_READDATA_NATIVE);
			}
			Looper.myLooper().quit(); // 先退出，loop()随即返回，线程得以结束
			Looper.loop();
		}

	}

	// 发送消息带数据
	private void sendHandlerMessage(int what, String content) {
		Message message = typeHandler.obtainMessage();
		message.what = what;
		// The raw response rides in obj, and the handler turns it back into text with
		// String.valueOf.
		message.obj = content;
		typeHandler.sendMessage(message);
	}

	// 发送消息不带数据
	private void sendHandlerMessage(int what) {
		Message message = typeHandler.obtainMessage();
		message.what = what;
		typeHandler.sendMessage(message);
	}

	// handle msg
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDDATA_TYPELIST = 3;
	private static final int MSG_SAVEDATA_NATIVE = 4;
	private static final int MSG_READDATA_NATIVE = 5;

	private Handler typeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_ADDDATA_TYPELIST:
				// 分类列表
				dismissProgress();
				typeListAdapter = new TypeListAdapter(getActivity(),
						list_pdcTypeItemBeans);
				listView_type.setAdapter(typeListAdapter);
				break;
			case MSG_SAVEDATA_NATIVE:
				// 保存最后一次数据 id=2保存分类数据
				dbAdapter.open();
				Cursor cursor = dbAdapter.select(2);
				if (cursor != null) {
					// moveToFirst picks the path: an existing row 2 is overwritten with the new
					// response, otherwise a new row is inserted.
					if (cursor.moveToFirst()) {
						dbAdapter.update(String.valueOf(msg.obj), 2);
					} else {
						dbAdapter.insert(String.valueOf(msg.obj));
					}
					cursor.close();
					dbAdapter.close();
				}
				break;
			case MSG_READDATA_NATIVE:
				// 首页和分类若网络请求不到数据则用以前的
				dbAdapter.open();
				Cursor cursors = dbAdapter.select(2);
				if (cursors != null) {
					// If no cached row exists, the list stays empty and no adapter is set.
					if (cursors.moveToFirst()) {
						Log.e("typefragment", "---MSG_READDATA_NATIVE----");
						String content = cursors.getString(cursors
								.getColumnIndex("content"));
						// The cache holds the raw response, so it is parsed here exactly as a live
						// response would be.
						list_pdcTypeItemBeans = ParseData
								.parsePdcType(content);
						typeListAdapter = new TypeListAdapter(getActivity(),
								list_pdcTypeItemBeans);
						listView_type.setAdapter(typeListAdapter);
					}
					cursors.close();
					dbAdapter.close();
				}
				break;
			}
		};
	};
}
