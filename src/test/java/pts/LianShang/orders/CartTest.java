/*
 * Follows a cart of two products for a new member. With nothing selected, the total is zero and
 * both pay and delete are refused. Selecting lines sums their prices, the count dialog raises a
 * quantity, delete removes the selected lines, and pay passes the remaining line's id to the order
 * confirmation screen. After each change the server's copy is read through cartOnServer.
 */
package pts.LianShang.orders;

import static org.junit.Assert.assertEquals;
import static pts.LianShang.TestSupport.row;
import static pts.LianShang.TestSupport.started;
import static pts.LianShang.TestSupport.text;
import static pts.LianShang.TestSupport.waitForRows;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pts.LianShang.TestSupport;
import pts.LianShang.data.Interfaces;
import pts.LianShang.yjtgw1268.MemberShoppingCartActivity;
import pts.LianShang.yjtgw1268.MemberSureOrderActivity;
import pts.LianShang.yjtgw1268.R;

@RunWith(RobolectricTestRunner.class)
public class CartTest {

	/** The cart: totals of the selected lines, changing a count, deleting, paying; nothing selected is refused. */
	@Test
	public void cart() throws Exception {
		TestSupport.loginNewMember();
		// One of product 8 is added, and its cart line id is kept as tea to check what remains and
		// what gets paid.
		String tea = OrdersSupport.addToCart("8", 1);
		OrdersSupport.addToCart("9", 2);
		MemberShoppingCartActivity.isrefresh = false; // a payment elsewhere (OrderDetailTest) sets it
		Activity cart = Robolectric.setupActivity(MemberShoppingCartActivity.class);
		ListView list = (ListView) cart.findViewById(R.id.listview_member_shopping_cart);
		waitForRows(list, 2);
		TextView count = (TextView) row(list, 0).findViewById(R.id.tv_item_shopping_cart_number);
		assertEquals("数量:1", count.getText().toString());
		// Nothing is selected yet, so the total is ￥0.0.
		assertEquals("￥0.0", text(cart, R.id.tv_shopping_cart_total));
		cart.findViewById(R.id.btn_shopping_cart_pay).performClick();
		TestSupport.waitForToast("请选择产品！");
		cart.findViewById(R.id.btn_shopping_cart_delete).performClick();
		TestSupport.waitForToast("请选择产品！");

		row(list, 0).findViewById(R.id.btn_item_shopping_cart).performClick();
		// Selecting row 0 alone gives its price: 268 × 1 = 268.0.
		assertEquals("￥268.0", text(cart, R.id.tv_shopping_cart_total));
		count.performClick();
		// Tapping add and then confirm in the count dialog raises row 0's quantity from 1 to 2.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_modify_number_add).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_modify_number_sure).performClick();
		TestSupport.waitForToast("修改数量成功！");
		// The list reloads after the change, so the rows are waited for again and row 0 is read
		// afresh.
		waitForRows(list, 2);
		assertEquals("数量:2", text(row(list, 0), R.id.tv_item_shopping_cart_number));
		// The product total becomes 268 × 2 = 536.0.
		assertEquals("商品总额:￥536.0", text(cart, R.id.tv_shopping_cart_proprice));
		assertEquals("2", cartOnServer().getJSONObject(0).getString("num"));

		row(list, 0).findViewById(R.id.btn_item_shopping_cart).performClick();
		row(list, 1).findViewById(R.id.btn_item_shopping_cart).performClick();
		// After both taps only row 1 counts, at 90.0 for two of product 9, so the tap on row 0
		// cleared its earlier selection.
		assertEquals("￥90.0", text(cart, R.id.tv_shopping_cart_total));
		cart.findViewById(R.id.btn_shopping_cart_delete).performClick();
		TestSupport.waitForToast("删除成功！");
		waitForRows(list, 1);
		// Only product 9's line was selected, so the line left on the server is tea.
		assertEquals(tea, cartOnServer().getJSONObject(0).getString("id"));
		assertEquals(1, cartOnServer().length());

		row(list, 0).findViewById(R.id.btn_item_shopping_cart).performClick();
		cart.findViewById(R.id.btn_shopping_cart_pay).performClick();
		// Paying passes the id of the one selected line, tea, to the confirmation screen.
		assertEquals(tea, started(cart, MemberSureOrderActivity.class).getStringExtra("id"));
		TestSupport.waitForLoopsToEnd(MemberShoppingCartActivity.class);
	}

	private static JSONArray cartOnServer() throws Exception {
		// An empty body still returns the member's cart, read from its list array.
		return OrdersSupport.post(Interfaces.URL_SHOPPINGCART_LIST, "").getJSONArray("list");
	}
}
