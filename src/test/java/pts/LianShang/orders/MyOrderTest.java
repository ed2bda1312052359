/*
 * Places six orders for a new member and confirms receipt of the last, then checks
 * MyOrderActivity. The first page shows five orders with the newest first, a pull-up gesture loads
 * the sixth, four state filters are picked from a dialog, and touching an order's pictures opens
 * its detail. waitForOrders polls until both the row count and every row's state match.
 */
package pts.LianShang.orders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static pts.LianShang.TestSupport.started;
import static pts.LianShang.TestSupport.text;
import static pts.LianShang.TestSupport.touch;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import pts.LianShang.TestSupport;
import pts.LianShang.data.Interfaces;
import pts.LianShang.fragment.MyOrderSubFragment;
import pts.LianShang.yjtgw1268.MyOrderActivity;
import pts.LianShang.yjtgw1268.OrderDetailActivity;
import pts.LianShang.yjtgw1268.R;

@RunWith(RobolectricTestRunner.class)
public class MyOrderTest {

	/**
	 * An empty state skips the per-row check, so only the count has to match; the loop stops at
	 * the first row that differs.
	 */
	private static void waitForOrders(LinearLayout orders, int count, String state) {
		TestSupport.waitFor(count + " orders " + state, () -> {
			boolean same = orders.getChildCount() == count;
			for (int i = 0; same && i < count; i++) {
				same = state.isEmpty() || text(orders.getChildAt(i), R.id.tv_item_myorder_state).equals(state);
			}
			return same;
		});
	}

	/** My orders: the list, pull up for the next page, the five filters, the pictures open the detail. */
	@Test
	public void myOrders() throws Exception {
		TestSupport.loginNewMember();
		String address = OrdersSupport.addAddress("丁");
		for (int i = 0; i < 3; i++) {
			OrdersSupport.placeOrder("9", 1, address);
		}
		OrdersSupport.placeOrder("11", 1, address);
		OrdersSupport.placeOrder("12", 1, address);
		// The last order, two of product 8, is confirmed at once, so it is both the newest and the
		// only one done.
		String done = OrdersSupport.placeOrder("8", 2, address);
		OrdersSupport.post(Interfaces.URL_SURE_RECEIVE, "id=" + done);

		Activity screen = Robolectric.setupActivity(MyOrderActivity.class);
		LinearLayout orders = (LinearLayout) screen.findViewById(R.id.linear_myorder_content);
		waitForOrders(orders, 5, "");
		View first = orders.getChildAt(0);
		assertEquals("订单号:" + done, text(first, R.id.tv_item_myorder_ordernum));
		assertEquals("交易完成", text(first, R.id.tv_item_myorder_state));
		// Two of product 8 at 268 each give 536.00.
		assertEquals("￥ 536.00", text(first, R.id.tv_item_myorder_price));
		assertEquals("共2件商品", text(first, R.id.tv_item_myorder_number));
		// The order has a single product line, so its content holds one child.
		assertEquals(1, ((LinearLayout) first.findViewById(R.id.linear_item_myorder_content)).getChildCount());

		View refresh = screen.findViewById(R.id.refreshview);
		// The content is scrolled to its end first, so the upward drag that follows can count as a
		// pull-up.
		screen.findViewById(R.id.scrollview_myorder_content).scrollTo(0, 100000);
		// The drag runs from y 400 to 0 in steps of 30 (390, 360, …, 30), then lifts at 0.
		touch(refresh, MotionEvent.ACTION_DOWN, 10, 400);
		for (int y = 390; y > 0; y -= 30) {
			touch(refresh, MotionEvent.ACTION_MOVE, 10, y);
		}
		touch(refresh, MotionEvent.ACTION_UP, 10, 0);
		waitForOrders(orders, 6, "");

		String[] states = { "未付款", "待发货", "待收货", "交易完成" };
		// The counts pair with the states by index and add up to the six orders: 2 + 0 + 3 + 1 =
		// 6.
		int[] counts = { 2, 0, 3, 1 };
		for (int i = 0; i < 4; i++) {
			screen.findViewById(R.id.image_class).performClick();
			// Items 1 to 4 of the filter dialog map to the four states in order; item 0 is not
			// used here.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i + 1);
			waitForOrders(orders, counts[i], states[i]);
		}
		TestSupport.waitForLoopsToEnd(MyOrderSubFragment.class);

		View pictures = orders.getChildAt(0).findViewById(R.id.scrollview_item_myorder);
		// Down and up at the same point make a tap; after the last filter, row 0 is the one
		// finished order.
		touch(pictures, MotionEvent.ACTION_DOWN, 10, 5);
		touch(pictures, MotionEvent.ACTION_UP, 10, 5);
		assertEquals(done, started(screen, OrderDetailActivity.class).getStringExtra("id"));
	}
}
