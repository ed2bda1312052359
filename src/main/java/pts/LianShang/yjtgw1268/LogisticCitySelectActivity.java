/*
 * Three-step region picker: province, then city, then district. The database stays open for the
 * activity's whole life. The first list shows regions whose parent id is "0". Each tap records the
 * name and id at the current level, clears the deeper levels, and updates the address line. Below
 * level 2, the tap also replaces the list with the tapped region's children. Confirm requires a
 * district and returns all three names and ids, while cancel closes with no result.
 */
package pts.LianShang.yjtgw1268;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import pts.LianShang.control.ToastUtil;
import pts.LianShang.database.CityDBAdapter;

/**
 * 选择所在地区：依次选择省、市、区
 */
public class LogisticCitySelectActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_address;
	private LinearLayout linear_content;
	private Button btn_cancle, btn_sure;
	private LayoutInflater inflater;
	private CityDBAdapter cityDBAdapter;

	private int level = 0; // 当前列表的级别：0省，1市，2区
	/**
	 * Indexed by level. Entries deeper than the latest tap are always empty strings.
	 */
	private String[] names = { "", "", "" };
	private String[] ids = { "", "", "" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_cityselect);
		inflater = LayoutInflater.from(this);
		tv_address = (TextView) findViewById(R.id.tv_logistics_cityselect_address);
		linear_content = (LinearLayout) findViewById(R.id.linear_logistics_cityselect);
		btn_cancle = (Button) findViewById(R.id.btn_logistics_cityselect_cancle);
		btn_sure = (Button) findViewById(R.id.btn_logistics_cityselect_sure);
		btn_cancle.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		cityDBAdapter = new CityDBAdapter(this, "pts_lscy.db", "pts_city");
		cityDBAdapter.open();
		// Parent id "0" selects the top-level regions.
		showRegions("0", 0);
	}

	/**
	 * 显示某地区的下级地区
	 */
	private void showRegions(String pid, int which) {
		// level changes only here, so once the districts are shown, later taps change only the
		// district.
		level = which;
		linear_content.removeAllViews();
		Cursor cursor = cityDBAdapter.selectChildren(pid);
		while (cursor.moveToNext()) {
			TextView tv_region = (TextView) inflater.inflate(R.layout.item_listview_cityselect, linear_content, false);
			// Column 2 is the row's label and column 1 is the id used as the parent for the next
			// query.
			tv_region.setText(cursor.getString(2));
			tv_region.setTag(R.string.tag_id, cursor.getString(1));
			// The listener holds no state and reads level when clicked, so one class serves every
			// level.
			tv_region.setOnClickListener(new RegionOnClickListener());
			linear_content.addView(tv_region);
		}
		cursor.close();
	}

	private class RegionOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			names[level] = ((TextView) v).getText().toString();
			ids[level] = String.valueOf(v.getTag(R.string.tag_id));
			// Example: a new city tapped at level 1 clears any district chosen earlier, before the
			// district list is rebuilt.
			for (int i = level + 1; i < names.length; i++) {
				names[i] = "";
				ids[i] = "";
			}
			// The names are joined with no separator, and cleared levels add nothing.
			tv_address.setText(names[0] + names[1] + names[2]);
			// At level 2 the district list stays, so the user can tap a different district.
			if (level < 2) {
				showRegions(ids[level], level + 1);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_logistics_cityselect_cancle:
			finish();
			break;
		case R.id.btn_logistics_cityselect_sure:
			// Checking the district alone is enough: ids[2] is set only after taps at levels 0 and
			// 1, and any earlier tap clears it.
			if (TextUtils.isEmpty(ids[2])) {
				ToastUtil.showToast("请选择所在地区！", this);
				break;
			}
			Intent intent = new Intent();
			intent.putExtra("sheng", names[0]);
			intent.putExtra("sheng_id", ids[0]);
			intent.putExtra("city", names[1]);
			intent.putExtra("city_id", ids[1]);
			intent.putExtra("area", names[2]);
			intent.putExtra("area_id", ids[2]);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// showRegions closes each cursor itself, so only the adapter is left to close.
		cityDBAdapter.close();
	}
}
