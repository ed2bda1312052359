/*
 * Checks the product and shop favourites screens against the test server. A new member favours
 * items 1 and 2 through the collect address, and the screen's grid must then show two rows. The
 * test then checks that a cell opens its detail screen, that the edit button reveals each cell's
 * delete button, and that deleting changes both the grid and the server's own list. Both tests run
 * the one shared helper, which takes the screen, the detail class, the extra add parameters, the
 * edit button id, the grid id and the list address.
 */
package pts.LianShang.member;

import static org.junit.Assert.assertEquals;
import static pts.LianShang.TestSupport.post;
import static pts.LianShang.TestSupport.row;
import static pts.LianShang.TestSupport.started;
import static pts.LianShang.TestSupport.text;
import static pts.LianShang.TestSupport.waitForRows;
import static pts.LianShang.member.Member.tap;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pts.LianShang.TestSupport;
import pts.LianShang.adapter.PdcCollectGridAdapter;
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

	/**
	 * The member favours two items (as their detail screens do), opens the favourites screen: the grid lists
	 * them newest first, a cell opens the item, "编辑" shows the delete buttons and a delete removes the item.
	 */
	private static void favourites(Class<? extends Activity> screen, Class<?> detail, String action, int edit,
			int grid, String list) {
		TestSupport.loginNewMember();
		// Item 2 is added after item 1. With the list newest first, row 0 holds item 2 and row 1
		// holds item 1, which is why position 1 opens id "1" and deleting row 0 leaves "1".
		post(Interfaces.URL_PDCCOLLECT, "id=1&type=add" + action);
		post(Interfaces.URL_PDCCOLLECT, "id=2&type=add" + action);
		Activity activity = Robolectric.setupActivity(screen);
		final GridView cells = (GridView) activity.findViewById(grid);
		waitForRows(cells, 2);

		// Clicks position 1 with id 1, the older item. The detail screen it starts must carry "id"
		// = "1".
		cells.performItemClick(null, 1, 1);
		assertEquals("1", started(activity, detail).getStringExtra("id"));

		// Before edit mode, the delete button of a cell is present but invisible.
		assertEquals(View.INVISIBLE, row(cells, 0).findViewById(R.id.btn_item_shopcollect).getVisibility());
		tap(activity, edit);
		// In edit mode the same button's label changes to the delete text.
		assertEquals("删除", text(activity, edit));
		View cell = row(cells, 0);
		View delete = cell.findViewById(R.id.btn_item_shopcollect);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// Row 0 (item 2) is gone, so the one remaining adapter item must be item 1.
		waitForRows(cells, 1);
		assertEquals("1", ((PdcCollectListItemBean) cells.getAdapter().getItem(0)).getId());

		// Asks the server for page 0 of the list directly, so the deletion is confirmed apart from
		// what the grid shows.
		String answer = post(list, "page=0");
		assertEquals(1, ParseData.parsePdcCollectList(answer).getList_collectList().size());
		assertEquals("1", ParseData.parsePdcCollectList(answer).getList_collectList().get(0).getId());

		// the grid's plain adapter shows the cell and its delete button deletes through the screen
		PdcCollectGridAdapter plain = new PdcCollectGridAdapter(activity);
		// A second adapter, not attached to the grid, is filled with the one remaining item and
		// its cell is built with the grid as parent. Clicking that cell's delete button must still
		// empty the screen's grid.
		plain.updata(ParseData.parsePdcCollectList(answer).getList_collectList());
		plain.getView(0, null, cells).findViewById(R.id.btn_item_shopcollect).performClick();
		waitForRows(cells, 0);
		TestSupport.waitForLoopsToEnd(screen);
	}

	@Test
	public void productFavouritesListOpenAndDelete() {
		favourites(ProductCollectActivity.class, ProductDetailActivity.class, "", R.id.btn_productcollect_edit,
				R.id.gridview_productcollect, Interfaces.URL_PDC_COLLECTLIST);
	}

	@Test
	public void shopFavouritesListOpenAndDelete() {
		// The shop variant adds "&action=partner" to each add request; the product variant adds
		// nothing.
		favourites(ShopCollectActivity.class, ShopDetailActivity.class, "&action=partner", R.id.btn_shopcollect_edit,
				R.id.gridview_shopcollect, Interfaces.URL_SHOP_COLLECTLIST);
	}
}
