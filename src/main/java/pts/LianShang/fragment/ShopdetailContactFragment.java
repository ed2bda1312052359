/*
 * Shows a shop's contact details and turns taps on each row into an action. onActivityCreated
 * binds the views and registers this fragment as the click listener for the five rows. It then
 * fills the text views from the host ShopDetailActivity's shopDetailBean through addDataContact,
 * which also stores the shop coordinates as tags on the address view. onClick reads those texts
 * and tags back. The phone rows open the dialer, the web row opens a browser, the address row
 * converts the coordinates with bd_decrypt and then launches a map app's route view or offers a
 * download, and the last row launches an installed app by its label.
 */
package pts.LianShang.fragment;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pts.LianShang.control.CheckApkIsInstall;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.ShopDetailBean;
import pts.LianShang.yjtgw1268.R;
import pts.LianShang.yjtgw1268.ShopDetailActivity;

public class ShopdetailContactFragment extends BaseFragment implements
		View.OnClickListener {
	private RelativeLayout relative_qq;
	private RelativeLayout relative_address;
	private RelativeLayout relative_phone;
	private RelativeLayout relative_tel;
	private RelativeLayout relative_web;
	private TextView tv_company;
	private TextView tv_uname;
	private TextView tv_phone;
	private TextView tv_tel;
	private TextView tv_web;
	private TextView tv_address;
	private TextView tv_qq;
	private CheckApkIsInstall checkApkIsInstall;
	/**
	 * These hold the output of bd_decrypt, which is written just before onClick builds the route
	 * URI from them; they mean nothing until the first address tap.
	 */
	private double gg_lat;
	private double gg_lon;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.subfragment_shopdetail_contact,
				null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This is created here rather than in a field initializer because getActivity() returns
		// the host only once the fragment is attached.
		checkApkIsInstall = new CheckApkIsInstall(getActivity());
		relative_qq = (RelativeLayout) getView().findViewById(
				R.id.relative_shopdetail_qq);
		relative_qq.setOnClickListener(this);
		relative_address = (RelativeLayout) getView().findViewById(
				R.id.relative_shopdetail_address);
		relative_address.setOnClickListener(this);
		relative_phone = (RelativeLayout) getView().findViewById(
				R.id.relative_shopdetail_phone);
		relative_phone.setOnClickListener(this);
		relative_tel = (RelativeLayout) getView().findViewById(
				R.id.relative_shopdetail_tel);
		relative_tel.setOnClickListener(this);
		relative_web = (RelativeLayout) getView().findViewById(
				R.id.relative_shopdetail_web);
		relative_web.setOnClickListener(this);
		tv_company = (TextView) getView()
				.findViewById(R.id.tv_shopdetail_company);
		tv_uname = (TextView) getView().findViewById(R.id.tv_shopdetail_name);
		tv_phone = (TextView) getView().findViewById(R.id.tv_shopdetail_phone);
		tv_tel = (TextView) getView().findViewById(R.id.tv_shopdetail_tel);
		tv_web = (TextView) getView().findViewById(R.id.tv_shopdetail_web);
		tv_address = (TextView) getView()
				.findViewById(R.id.tv_shopdetail_address);
		tv_qq = (TextView) getView().findViewById(R.id.tv_shopdetail_qq);
		// The cast requires the host activity to be a ShopDetailActivity; addDataContact does
		// nothing when the bean is null.
		addDataContact(((ShopDetailActivity) getActivity()).shopDetailBean);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relative_shopdetail_phone:
			// The dialer opens only when the text is non-blank after trimming; ACTION_DIAL fills
			// in the number without placing the call.
			if (!TextUtils.isEmpty(tv_phone.getText().toString().trim())) {
				Intent intent1 = new Intent();
				intent1.setAction("android.intent.action.DIAL");
				intent1.setData(Uri.parse("tel:"
						+ tv_phone.getText().toString()));
				startActivity(intent1);
			}
			break;
		case R.id.relative_shopdetail_tel:
			// This works the same as the phone row but reads the tv_tel text.
			if (!TextUtils.isEmpty(tv_tel.getText().toString().trim())) {
				Intent intent2 = new Intent();
				intent2.setAction("android.intent.action.DIAL");
				intent2.setData(Uri.parse("tel:" + tv_tel.getText().toString()));
				startActivity(intent2);
			}

			break;
		case R.id.relative_shopdetail_web:
			if (!TextUtils.isEmpty(tv_web.getText().toString().trim())) {
				// Any failure, for example no activity able to handle the URI, ends in a toast
				// instead of an uncaught exception.
				try {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					// Text that already carries a scheme is used as it is.
					Uri content_url = Uri.parse(tv_web.getText().toString()
							.trim());
					if (content_url.getScheme() == null) {// 无协议的网址按http打开
						content_url = Uri.parse("http://" + content_url);
					}
					intent.setData(content_url);
					startActivity(intent);
				} catch (Exception e) {
					ToastUtil.showToast("打开网页失败！", getActivity());
				}
			}

			break;
		case R.id.relative_shopdetail_address:
			// Both tags must exist and be non-empty. They are absent when the bean had no address,
			// and they are empty strings when it had an address but no coordinates; in both cases
			// the tap does nothing.
			if (tv_address.getTag(R.string.tag_locatX) != null
					&& tv_address.getTag(R.string.tag_locatY) != null
					&& !TextUtils.isEmpty(String.valueOf(tv_address
					.getTag(R.string.tag_locatX)))
					&& !TextUtils.isEmpty(String.valueOf(tv_address
							.getTag(R.string.tag_locatY)))) {
				// The Y tag is passed as latitude and the X tag as longitude, and both are parsed
				// with Double.valueOf.
				if (checkApkIsInstall.isApkInstalled("com.autonavi.minimap")) {
					bd_decrypt(
							Double.valueOf(String.valueOf(tv_address
									.getTag(R.string.tag_locatY))),
							Double.valueOf(String.valueOf(tv_address
									.getTag(R.string.tag_locatX))));
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					// The start fields are left blank so the map app uses its own current
					// position. The address text is URI-encoded because it can contain spaces or
					// non-ASCII characters. setPackage below restricts the intent to that one app.
					String data = "androidamap://route?sourceApplication="
							+ getResources().getString(R.string.app_name)
							+ "&slat=&slon=&sname=我的位置" + "&dlat=" + gg_lat
							+ "&dlon=" + gg_lon + "&dname="
							+ Uri.encode(tv_address.getText().toString())
							+ "&dev=0&m=0&t=2&showType=1";
					intent.setData(Uri.parse(data));
					intent.setPackage("com.autonavi.minimap");
					startActivity(intent);
				} else {
					installDialog();
				}

			}

			break;
		case R.id.relative_shopdetail_qq:
			openApp("QQ", getActivity());
			break;
		default:
			break;
		}
	}

	/**
	 * Converts a latitude/longitude pair in four steps: it shifts the pair by fixed offsets, takes
	 * its radius and angle, nudges each by a small sine or cosine term, and turns them back into
	 * longitude and latitude. The result lands in gg_lon and gg_lat rather than in a return value,
	 * so the caller reads those fields right after the call. Example: bd_lat 0.006 and bd_lon
	 * 0.0065 give x = y = 0, z = 0 and theta = -0.000003, so both outputs are 0.
	 */
	public void bd_decrypt(double bd_lat, double bd_lon) {
		double x = bd_lon - 0.0065, y = bd_lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002
				* Math.sin(y * Math.PI * 3000.0 / 180.0);
		double theta = Math.atan2(y, x) - 0.000003
				* Math.cos(x * Math.PI * 3000.0 / 180.0);
		gg_lon = z * Math.cos(theta);
		gg_lat = z * Math.sin(theta);
	}

	// 提示安装高德地图
	public void installDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("提示");
		builder.setMessage("你没有安装高德地图,是否安装?");

		// The positive button opens a download URL through ACTION_VIEW; the negative button only
		// closes the dialog.
		builder.setPositiveButton("安装", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri
						.parse("http://mapdownload.autonavi.com/mobileapk/amap_android.apk");
				intent.setData(content_url);
				startActivity(intent);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		builder.create().show();

	}

	/**
	 * Copies each non-empty field of the bean into its text view; an empty field leaves whatever
	 * the layout already shows. Coordinates are stored only when an address exists, and only as a
	 * pair. If either coordinate is empty, both tags become empty strings, which onClick treats as
	 * having no location.
	 */
	public void addDataContact(ShopDetailBean shopDetailBean) {
		if (shopDetailBean != null) {
			if (!TextUtils.isEmpty(shopDetailBean.getName())) {
				tv_company.setText(shopDetailBean.getName());
			}
			if (!TextUtils.isEmpty(shopDetailBean.getUname())) {
				tv_uname.setText(shopDetailBean.getUname());
			}
			if (!TextUtils.isEmpty(shopDetailBean.getUtel())) {
				tv_phone.setText(shopDetailBean.getUtel());
			}
			if (!TextUtils.isEmpty(shopDetailBean.getTel())) {
				tv_tel.setText(shopDetailBean.getTel());
			}
			if (!TextUtils.isEmpty(shopDetailBean.getNet())) {
				tv_web.setText(shopDetailBean.getNet());
			}
			if (!TextUtils.isEmpty(shopDetailBean.getAddress())) {
				tv_address.setText(shopDetailBean.getAddress());

				if (!TextUtils.isEmpty(shopDetailBean.getLocation_x())
						&& !TextUtils.isEmpty(shopDetailBean.getLocation_y())) {
					tv_address.setTag(R.string.tag_locatX,
							shopDetailBean.getLocation_x());
					tv_address.setTag(R.string.tag_locatY,
							shopDetailBean.getLocation_y());

				} else {
					tv_address.setTag(R.string.tag_locatX, "");
					tv_address.setTag(R.string.tag_locatY, "");
				}
			}

		}
	}

	/**
	 * Scans every launcher activity, sorted by display name, for the first one whose application
	 * label equals APPName, and starts it. FLAG_ACTIVITY_NEW_TASK lets the start work even when
	 * mContext is not an Activity. If no label matches, a toast says the app is not installed.
	 */
	private void openApp(String APPName, Context mContext) {
		boolean hasInstalled = false;
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager mPackageManager = mContext.getPackageManager();
		// 获取所有可启动程序的信息
		List<ResolveInfo> mAllApps = mPackageManager.queryIntentActivities(
				mainIntent, 0);
		// 按应用名排序
		Collections.sort(mAllApps,
				new ResolveInfo.DisplayNameComparator(mPackageManager));
		List<String> pName = new ArrayList<String>();
		// 循环读取包信息用于获取activity信息
		for (ResolveInfo res : mAllApps) {
			String pkg = res.activityInfo.packageName;
			String cls = res.activityInfo.name;
			String appname = (String) res.activityInfo.applicationInfo
					.loadLabel(mPackageManager);
			// contentEquals compares characters exactly, so a label that differs in case or
			// spacing does not match.
			if (appname.contentEquals(APPName)) {
				hasInstalled = true;
				ComponentName component = new ComponentName(pkg, cls);
				Intent intent = new Intent();
				intent.setComponent(component);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				break;
			}
		}
		// 判断是否安装指定app
		if (hasInstalled == false) {
			Toast.makeText(getActivity(), "您未安装" + APPName + "！",
					Toast.LENGTH_SHORT).show();
		}
	}

}
