package pts.LianShang.member;

import static org.junit.Assert.assertEquals;
import static pts.LianShang.member.Member.saved;
import static pts.LianShang.member.Member.tap;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pts.LianShang.TestSupport;
import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.PdcCollectListItemBean;
import pts.LianShang.yjtgw1268.ProductCollectActivity;
import pts.LianShang.yjtgw1268.ProductDetailActivity;
import pts.LianShang.yjtgw1268.R;
import pts.LianShang.yjtgw1268.ShopCollectActivity;
import pts.LianShang.yjtgw1268.ShopDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	private static String post(String url, String body) {
		return new GetDateFromHttp(RuntimeEnvironment.getApplication()).obtainDataForPost(url,
				"appkey=" + Interfaces.appKey + "&token=" + saved().getData("token") + body);
	}

	/**
	 * The member favours two items (as their detail screens do), opens the favourites screen: the grid lists
	 * them newest first, a cell opens the item, "编辑" shows the delete buttons and a delete removes the item.
	 */
	private static void favourites(Class<? extends Activity> screen, Class<?> detail, String action, int edit,
			int grid, String list) {
		TestSupport.loginNewMember();
		post(Interfaces.URL_PDCCOLLECT, "&id=1&type=add" + action);
		post(Interfaces.URL_PDCCOLLECT, "&id=2&type=add" + action);
		Activity activity = Robolectric.setupActivity(screen);
		final GridView cells = (GridView) activity.findViewById(grid);
		TestSupport.waitFor("two favourites",
				() -> cells.getAdapter() != null && cells.getAdapter().getCount() == 2);

		cells.performItemClick(null, 1, 1);
		assertEquals("1", Member.started(activity, detail).getStringExtra("id"));

		assertEquals(View.INVISIBLE, cells.getAdapter().getView(0, null, cells)
				.findViewById(R.id.btn_item_shopcollect).getVisibility());
		tap(activity, edit);
		assertEquals("删除", Member.text(activity, edit));
		View cell = cells.getAdapter().getView(0, null, cells);
		View delete = cell.findViewById(R.id.btn_item_shopcollect);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		TestSupport.waitFor("one favourite left", () -> cells.getAdapter().getCount() == 1);
		assertEquals("1", ((PdcCollectListItemBean) cells.getAdapter().getItem(0)).getId());

		String answer = post(list, "&page=0");
		assertEquals(1, ParseData.parsePdcCollectList(answer).getList_collectList().size());
		assertEquals("1", ParseData.parsePdcCollectList(answer).getList_collectList().get(0).getId());
	}

	@Test
	public void productFavouritesListOpenAndDelete() {
		favourites(ProductCollectActivity.class, ProductDetailActivity.class, "", R.id.btn_productcollect_edit,
				R.id.gridview_productcollect, Interfaces.URL_PDC_COLLECTLIST);
	}

	@Test
	public void shopFavouritesListOpenAndDelete() {
		favourites(ShopCollectActivity.class, ShopDetailActivity.class, "&action=partner", R.id.btn_shopcollect_edit,
				R.id.gridview_shopcollect, Interfaces.URL_SHOP_COLLECTLIST);
	}
}
