/*
 * Lists the product subcategories received in the "subtypelist" Parcelable extra and drills down
 * on a tap. An item with a positive num opens another instance of this activity with that item's
 * own sub-list. Any other item opens ProductListActivity with the item's id. The adapter is built
 * from the extra in onCreate and released in onDestroy.
 */
package pts.LianShang.yjtgw1268;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pts.LianShang.adapter.TypeListAdapter;
import pts.LianShang.data.PdcTypeItemBean;

/**
 * 子分类列表: 有子分类的再进入本界面, 否则进入产品列表
 */
public class ProductTypeListAcitivty extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private RelativeLayout relative_title;
	private TextView tv_title;
	private ImageView image_back;
	private ListView listView_type;
	private TypeListAdapter typeListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_type);
		relative_title = (RelativeLayout) findViewById(R.id.relative_type_title);
		tv_title = (TextView) findViewById(R.id.tv_product_type_title);
		tv_title.setText(getIntent().getStringExtra("title"));
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		listView_type = (ListView) findViewById(R.id.listview_type);
		listView_type.setOnItemClickListener(this);
		// Called once relative_title is set, which the override colours.
		themeChange();
		ArrayList<PdcTypeItemBean> list = getIntent().getParcelableArrayListExtra("subtypelist");
		typeListAdapter = new TypeListAdapter(this, list);
		listView_type.setAdapter(typeListAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PdcTypeItemBean pdcTypeItemBean = (PdcTypeItemBean) typeListAdapter.getItem(position);
		Intent intent;
		// An item with num 3 pushes one more subcategory level; an item with num 0 ends at its
		// product list.
		if (Integer.valueOf(pdcTypeItemBean.getNum()) > 0) {
			intent = new Intent(this, ProductTypeListAcitivty.class);
			intent.putParcelableArrayListExtra("subtypelist", pdcTypeItemBean.getList());
		} else {
			intent = new Intent(this, ProductListActivity.class);
			intent.putExtra("id", pdcTypeItemBean.getId());
		}
		// Both branches carry the tapped name so the next screen's header shows it.
		intent.putExtra("title", pdcTypeItemBean.getName());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.image_back) {
			finish();
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the adapter built in onCreate once the screen is torn down.
		typeListAdapter.release();
	}
}
