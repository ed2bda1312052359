/*
 * Lists shops by distance from the device, nearest first. load takes the last known GPS fix, falls
 * back to the network provider, and stops with a toast if neither has one. Otherwise it shows
 * progress and fetches the shop list on a worker thread. That thread computes the distances and
 * sorts before passing the list to nearHandler. The handler dismisses progress and replaces
 * list_near, which NearAdapter reads by position. load runs on creation and each time the fragment
 * becomes visible again.
 */
package pts.LianShang.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.ShopListBean;
import pts.LianShang.data.ShopListItemBean;
import pts.LianShang.yjtgw1268.R;
import pts.LianShang.yjtgw1268.ShopDetailActivity;

// 我的附近：按离本机的距离列出商铺，最近的在前
public class WodefujinFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private View view_title;
	private ListView listView;
	/**
	 * Starts empty so the adapter reports zero rows before the first reply. It is replaced as a
	 * whole and never edited in place.
	 */
	private List<NearShop> list_near = new ArrayList<NearShop>();
	private NearAdapter nearAdapter;
	/**
	 * Set by load before the worker starts and read by sortByDistance on that worker.
	 */
	private Location location;

	/**
	 * Pairs a shop with its computed distance so the comparator and the row binding never
	 * recompute it.
	 */
	private class NearShop {
		ShopListItemBean shop;
		float distance;// 米
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_wodefujin, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		view_title = getView().findViewById(R.id.wodefujin_type_title);
		listView = (ListView) getView().findViewById(R.id.listview_wodefujin);
		listView.setOnItemClickListener(this);
		nearAdapter = new NearAdapter();
		listView.setAdapter(nearAdapter);
		themeChange();
		load();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			load();
		}
	}

	// 取本机位置，再取商铺
	private void load() {
		LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		// getLastKnownLocation returns only a cached fix and requests nothing new, so a device
		// with no cached fix on either provider ends at the toast below.
		location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location == null) {
			ToastUtil.showToast("无法获取您的位置！", getActivity());
			return;
		}
		showProgress();
		final GetDateFromHttp getDateFromHttp = new GetDateFromHttp(getActivity());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String content = getDateFromHttp.obtainDataForPost(Interfaces.URL_SHOPLIST,
						"appkey=" + Interfaces.appKey);
				// An empty reply and a null parse both lead to a null message object, which the
				// handler treats as keeping the current list.
				ShopListBean shopListBean = TextUtils.isEmpty(content) ? null : ParseData.parseShopList(content);
				Message msg = nearHandler.obtainMessage();
				// Sorting happens here on the worker thread, so the handler only assigns the
				// finished list.
				msg.obj = shopListBean == null ? null : sortByDistance(shopListBean.getList());
				nearHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Builds a new list and skips shops missing either coordinate. The shop's location_y is passed
	 * as latitude and location_x as longitude, and distanceBetween writes the distance in meters
	 * into results[0]. A null input yields an empty list.
	 */
	private List<NearShop> sortByDistance(List<ShopListItemBean> shops) {
		List<NearShop> list = new ArrayList<NearShop>();
		if (shops == null) {
			return list;
		}
		for (ShopListItemBean shop : shops) {
			if (TextUtils.isEmpty(shop.getLocation_x()) || TextUtils.isEmpty(shop.getLocation_y())) {
				continue;
			}
			float[] results = new float[1];
			// location_y 纬度, location_x 经度
			Location.distanceBetween(location.getLatitude(), location.getLongitude(),
					Double.valueOf(shop.getLocation_y()), Double.valueOf(shop.getLocation_x()), results);
			NearShop near = new NearShop();
			near.shop = shop;
			near.distance = results[0];
			list.add(near);
		}
		// Ascending by meters. Collections.sort is stable, so shops at equal distance keep their
		// order from the reply.
		Collections.sort(list, new Comparator<NearShop>() {
			@Override
			public int compare(NearShop lhs, NearShop rhs) {
				return Float.compare(lhs.distance, rhs.distance);
			}
		});
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Uses list_near, the same list the adapter draws, so the tapped row and the shop match.
		ShopListItemBean shop = list_near.get(position).shop;
		// The shop id goes through SaveInfoService under "NearMe" rather than in the intent; only
		// the name travels as an extra.
		new SaveInfoService(getActivity()).saveData("NearMe", shop.getId());
		Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
		intent.putExtra("title", shop.getName());
		startActivity(intent);
	}

	@Override
	public void themeChange() {
		super.themeChange();
		view_title.setBackgroundColor(Color.parseColor(themeColor));
	}

	private Handler nearHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			dismissProgress();
			// A null result keeps the previous rows on screen, while progress is dismissed in
			// either case.
			if (msg.obj != null) {
				list_near = (List<NearShop>) msg.obj;
				nearAdapter.notifyDataSetChanged();
			}
		}
	};

	/** 距离：不到一公里用米，否则用公里 */
	private static String formatDistance(float meters) {
		// Compares the unrounded value: 850.6 gives "851m", 999.6 gives "1000m", and 1234 gives
		// "1.2km".
		if (meters < 1000) {
			return Math.round(meters) + "m";
		}
		return String.format("%.1fkm", meters / 1000);
	}

	private class NearAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list_near.size();
		}

		@Override
		public Object getItem(int position) {
			return list_near.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are, and every field below is set again, so no data
			// from the previous shop remains.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.wodefujin_list_item, null);
			}
			NearShop near = list_near.get(position);
			// ImageLoader loads the logo asynchronously into the row's image view.
			ImageLoader.getInstance().displayImage(near.shop.getLogo(),
					(ImageView) convertView.findViewById(R.id.wodefujin_list_image));
			((TextView) convertView.findViewById(R.id.wodefujin_list_name)).setText(near.shop.getName());
			((TextView) convertView.findViewById(R.id.wodefujin_list_distance)).setText(formatDistance(near.distance));
			((TextView) convertView.findViewById(R.id.wodefujin_list_amounts)).setText(
					getResources().getString(R.string.nearme_amounts) + near.shop.getNearme_amounts());
			return convertView;
		}
	}
}
