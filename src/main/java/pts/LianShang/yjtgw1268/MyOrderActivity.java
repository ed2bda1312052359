/*
 * Hosts a MyOrderSubFragment that lists the user's orders, and a title-bar button that switches
 * which category it shows. initview adds the fragment with type 0 unless the FragmentManager has
 * already restored one. createDialog passes the chosen category index to that same fragment
 * through setOrderListType.
 */
package pts.LianShang.yjtgw1268;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.fragment.MyOrderSubFragment;

public class MyOrderActivity extends BaseFragmentActivity implements View.OnClickListener {

	private RelativeLayout relative_myorder_title;
	private ImageView image_back;
	private ImageView image_class;
	private GetDateFromHttp getDateFromHttp;
	private SaveInfoService saveInfoService;
	private MyOrderSubFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder);
		initview();
	}

	private void initview() {
		getDateFromHttp = new GetDateFromHttp(this);
		saveInfoService = new SaveInfoService(this);
		relative_myorder_title = (RelativeLayout) findViewById(R.id.relative_myorder_title);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_class = (ImageView) findViewById(R.id.image_class);
		image_back.setOnClickListener(this);
		image_class.setOnClickListener(this);
		themeChange();
		fragment = (MyOrderSubFragment) getSupportFragmentManager().findFragmentById(R.id.framelayout_myorder); // 旋转后恢复的fragment
		// A new fragment is added only when none is attached, so recreation does not stack a
		// second copy in framelayout_myorder.
		if (fragment == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			fragment = new MyOrderSubFragment();
			Bundle args = new Bundle();
			args.putInt("type", 0);
			fragment.setArguments(args);
			ft.add(R.id.framelayout_myorder, fragment);
			ft.commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.image_class:
			createDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		relative_myorder_title.setBackgroundColor(Color.parseColor(themeColor));
	}

	private void createDialog() {
		// Each label's array index is the value setOrderListType receives: choosing "待发货" passes
		// 2, and "全部订单" (0) matches the type the fragment starts with.
		final String[] values = new String[] { "全部订单", "未付款", "待发货", "待收货", "交易完成" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("订单分类");
		// The dialog always opens with the first entry checked, whatever category is currently
		// shown.
		builder.setSingleChoiceItems(values, 0, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (fragment != null) {
					fragment.setOrderListType(which);
				}
				// One tap applies the choice and closes the dialog, so there is no separate
				// confirm step.
				dialog.cancel();
			}
		});
		builder.create().show();
	}
}
