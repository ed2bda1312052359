/*
 * Loads the shop list for the selected city and shows it in a list; each row opens that shop's
 * detail screen. Every load starts a new thread and takes a new sequence number from loads, and
 * the reply message carries that number as its what. shopHandler ignores replies whose number is
 * no longer the latest, so only the most recent city's result reaches the adapter. The city picker
 * is started on the activity, and updataCity applies the chosen city and reloads.
 */
package pts.LianShang.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import pts.LianShang.adapter.ShopListAdapter;
import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.ShopListBean;
import pts.LianShang.data.ShopListItemBean;
import pts.LianShang.yjtgw1268.CityListActivity;
import pts.LianShang.yjtgw1268.MainActivity;
import pts.LianShang.yjtgw1268.R;
import pts.LianShang.yjtgw1268.ShopDetailActivity;

// 商铺页面：按城市列出商铺
public class ShopFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private View relative_shop_title;
	private Button btn_area;
	private ListView listView_shop;
	private ShopListAdapter shopListAdapter;
	private ShopListBean shopListBean;
	private GetDateFromHttp getDateFromHttp;
	private String cityId = "";// 选中的城市，空为全部
	private int loads = 0;// 最近一次请求的序号

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_shop, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getDateFromHttp = new GetDateFromHttp(getActivity());
		TextView main_shop = (TextView) getView().findViewById(R.id.main_shop);
		// A non-empty MainActivity.main_shop overrides the default title string.
		if (!TextUtils.isEmpty(MainActivity.main_shop)) {
			main_shop.setText(MainActivity.main_shop);
		} else {
			main_shop.setText(getResources().getString(R.string.main_btns_3));
		}
		relative_shop_title = getView().findViewById(R.id.relative_shop_title);
		btn_area = (Button) getView().findViewById(R.id.btn_shop_area);
		btn_area.setOnClickListener(this);
		listView_shop = (ListView) getView().findViewById(R.id.listview_shop);
		listView_shop.setOnItemClickListener(this);
		themeChange();
		loadShops();
	}

	/** 选择城市后由MainActivity调用 */
	public void updataCity(String city, String id) {
		btn_area.setText(city);
		cityId = id;
		loadShops();
	}

	private void loadShops() {
		showProgress();
		// Incremented on the UI thread before the worker starts. For example, picking two cities
		// in quick succession after the first load gives 2 and 3, and the reply tagged 2 is then
		// dropped.
		final int load = ++loads;
		// Captured now, so the worker uses the cityId in effect when the request was made. An
		// empty cityId sends an empty city= value.
		final String postdata = "appkey=" + Interfaces.appKey + "&city=" + cityId;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String content = getDateFromHttp.obtainDataForPost(Interfaces.URL_SHOPLIST, postdata);
				// A null bean covers both a failed request and content that could not be parsed.
				ShopListBean bean = TextUtils.isEmpty(content) ? null : ParseData.parseShopList(content);
				shopHandler.obtainMessage(load, bean).sendToTarget();
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_shop_area) {
			// Started on the activity, so request code 301 goes to the activity's
			// onActivityResult, not to this fragment.
			getActivity().startActivityForResult(new Intent(getActivity(), CityListActivity.class), 301);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter exists by now: rows only appear after shopHandler has created it.
		ShopListItemBean bean = (ShopListItemBean) shopListAdapter.getItem(position);
		Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
		intent.putExtra("id", bean.getId());
		intent.putExtra("title", bean.getName());
		startActivity(intent);
	}

	@Override
	public void themeChange() {
		super.themeChange();
		relative_shop_title.setBackgroundColor(Color.parseColor(themeColor));
	}

	private Handler shopHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what != loads) {
				return;// 已选了别的城市，丢弃旧结果
			}
			shopListBean = (ShopListBean) msg.obj;
			// Only the current load dismisses the progress; a stale reply leaves it showing for
			// the newer request.
			dismissProgress();
			if (shopListAdapter == null) {
				// The first current reply creates the adapter, even with a null list after a
				// failure; later replies refresh it through updata.
				shopListAdapter = new ShopListAdapter(getActivity(), shopListBean == null ? null : shopListBean.getList());
				listView_shop.setAdapter(shopListAdapter);
			} else {
				shopListAdapter.updata(shopListBean == null ? null : shopListBean.getList());
			}
		}
	};
}
