package pts.LianShang.catalogue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static pts.LianShang.TestSupport.row;
import static pts.LianShang.TestSupport.showFragment;
import static pts.LianShang.TestSupport.start;
import static pts.LianShang.TestSupport.started;
import static pts.LianShang.TestSupport.text;
import static pts.LianShang.TestSupport.waitForRows;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pts.LianShang.TestSupport;
import pts.LianShang.adapter.ProductListAdapter;
import pts.LianShang.data.PdcListItemBean;
import pts.LianShang.data.PdcTypeItemBean;
import pts.LianShang.fragment.TypeFragment;
import pts.LianShang.yjtgw1268.ProductDetailActivity;
import pts.LianShang.yjtgw1268.ProductListActivity;
import pts.LianShang.yjtgw1268.ProductTypeListAcitivty;
import pts.LianShang.yjtgw1268.R;

@RunWith(RobolectricTestRunner.class)
public class CategoryAndListTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@Test
	public void categoryTabShowsTopCategoriesKeepsThemOfflineAndOpensChildrenOrProducts() {
		FragmentActivity host = showFragment(new TypeFragment());
		ListView list = (ListView) host.findViewById(R.id.listview_type);
		waitForRows(list, 4);
		assertEquals("服装", text(row(list, 0), R.id.tv_item_type));

		// a category with children opens them, a leaf its products
		Ui.clickRow(list, 0);
		// started() takes the next started intent, so each click is checked before the next one is
		// made.
		Intent children = started(host, ProductTypeListAcitivty.class);
		Ui.clickRow(list, 3);
		Intent leaf = started(host, ProductListActivity.class);
		assertEquals("4", leaf.getStringExtra("id"));
		assertEquals("家居", leaf.getStringExtra("title"));

		// The sub-category screen is started with the very intent the click produced.
		ProductTypeListAcitivty sub = start(ProductTypeListAcitivty.class, children);
		assertEquals("服装", text(sub, R.id.tv_product_type_title));
		ListView subList = (ListView) sub.findViewById(R.id.listview_type);
		waitForRows(subList, 2);
		Ui.clickRow(subList, 1);
		Intent products = started(sub, ProductListActivity.class);
		assertEquals("12", products.getStringExtra("id"));

		// no network: the list kept from the last answer
		ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network the app sees the device as offline, so the rows must come
		// from the answer kept while the first fragment loaded online.
		shadowOf(cm).setActiveNetworkInfo(null);
		FragmentActivity offline = showFragment(new TypeFragment());
		ListView kept = (ListView) offline.findViewById(R.id.listview_type);
		waitForRows(kept, 4);
		assertEquals("家居", ((PdcTypeItemBean) kept.getAdapter().getItem(3)).getName());
	}

	@Test
	public void productListShowsSortsPagesAndOpensDetail() {
		ProductListActivity screen = Ui.start(ProductListActivity.class, "id", "11", "title", "男装");
		assertEquals("男装", text(screen, R.id.tv_product_list_title));
		ListView list = (ListView) screen.findViewById(R.id.listview_product_list);
		// Sort 0, page 0 gives five rows.
		waitForRows(list, 5);
		View first = row(list, 0);
		assertEquals("男士纯棉衬衫", text(first, R.id.tv_item_product_list_title));
		assertEquals("￥ 99.00", text(first, R.id.tv_item_product_list_price));
		assertEquals("￥ 159.00", text(first, R.id.tv_item_product_list_price_yj));
		assertEquals("最近售出:120", text(first, R.id.tv_item_product_list_shouchu));
		assertEquals("人气:800", text(first, R.id.tv_item_product_list_renqi));
		// original price "0.00" is hidden
		assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.tv_item_product_list_price_yj).getVisibility());

		// sort by price: cheapest first
		screen.findViewById(R.id.btn_product_list_3).performClick();
		// The third button is sort 2; the new first row shows that the reply replaced the list.
		TestSupport.waitFor("price order", () -> "男士T恤".equals(((PdcListItemBean) list.getAdapter().getItem(0)).getName()));
		waitForRows(list, 5);

		// the end of the list loads the second (last) page
		screen.onScroll(list, 0, 5, 5);
		screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitForRows(list, 6);
		assertEquals("男士西装", ((PdcListItemBean) list.getAdapter().getItem(5)).getName());

		Ui.clickRow(list, 0);
		Intent detail = started(screen, ProductDetailActivity.class);
		// Row 0 after the price sort is the T-shirt, whose id is 4.
		assertEquals("4", detail.getStringExtra("id"));

		// an adapter made with the context alone shows rows with their photos too
		ProductListAdapter bare = new ProductListAdapter(screen);
		// updata fills the bare adapter with one item taken from the live list.
		bare.updata(Collections.singletonList((PdcListItemBean) list.getAdapter().getItem(0)));
		assertEquals("男士T恤", text(bare.getView(0, null, list), R.id.tv_item_product_list_title));
	}
}
