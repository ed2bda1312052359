/*
 * Places one order of product 9 for a new member and opens the order list; tapping the row's
 * action button while it reads 待收货 must turn it into 交易完成 in place, keeping one row and hiding the
 * button.
 */
package pts.LianShang.orders;

import static org.junit.Assert.assertEquals;
import static pts.LianShang.TestSupport.waitForText;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pts.LianShang.TestSupport;
import pts.LianShang.yjtgw1268.MyOrderActivity;
import pts.LianShang.yjtgw1268.R;

@RunWith(RobolectricTestRunner.class)
public class ConfirmReceiptTest {

	/** After "确认收货" the order list shows the order done, without the button. */
	@Test
	public void listFollowsTheConfirmation() throws Exception {
		TestSupport.loginNewMember();
		// The address id returned by addAddress is what placeOrder needs to deliver the order.
		OrdersSupport.placeOrder("9", 1, OrdersSupport.addAddress("戊"));
		Activity screen = Robolectric.setupActivity(MyOrderActivity.class);
		LinearLayout orders = (LinearLayout) screen.findViewById(R.id.linear_myorder_content);
		// The new order is listed as awaiting receipt, the state whose button confirms receipt.
		waitForText(screen, R.id.tv_item_myorder_state, "待收货");
		orders.getChildAt(0).findViewById(R.id.btn_item_myorder_do).performClick();
		waitForText(screen, R.id.tv_item_myorder_state, "交易完成");
		// A single child shows the list was rebuilt, not appended to.
		assertEquals(1, orders.getChildCount());
		// The button is made INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, orders.getChildAt(0).findViewById(R.id.btn_item_myorder_do).getVisibility());
	}
}
