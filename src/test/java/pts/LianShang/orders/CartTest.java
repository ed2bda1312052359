package pts.LianShang.orders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Job 1: totals of the selected lines, changing a count, deleting, paying; nothing selected is refused. */
	@Test
	public void cart() throws Exception {
		TestSupport.loginNewMember();
		String tea = OrdersSupport.addToCart("8", 1);
		OrdersSupport.addToCart("9", 2);
		MemberShoppingCartActivity.isrefresh = false; // a payment elsewhere (OrderDetailTest) sets it
		Activity cart = Robolectric.setupActivity(MemberShoppingCartActivity.class);
		ListView list = (ListView) cart.findViewById(R.id.listview_member_shopping_cart);
		TextView count = (TextView) OrdersSupport.row(list, 2, 0).findViewById(R.id.tv_item_shopping_cart_number);
		assertEquals("数量:1", count.getText().toString());
		assertEquals("￥0.0", text(cart, R.id.tv_shopping_cart_total));
		cart.findViewById(R.id.btn_shopping_cart_pay).performClick();
		TestSupport.waitForToast("请选择产品！");
		cart.findViewById(R.id.btn_shopping_cart_delete).performClick();
		TestSupport.waitForToast("请选择产品！");

		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_item_shopping_cart).performClick();
		assertEquals("￥268.0", text(cart, R.id.tv_shopping_cart_total));
		count.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_modify_number_add).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_modify_number_sure).performClick();
		TestSupport.waitForToast("修改数量成功！");
		assertEquals("数量:2", ((TextView) OrdersSupport.row(list, 2, 0).findViewById(R.id.tv_item_shopping_cart_number))
				.getText().toString());
		assertEquals("商品总额:￥536.0", text(cart, R.id.tv_shopping_cart_proprice));
		assertEquals("2", cartOnServer().getJSONObject(0).getString("num"));

		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_item_shopping_cart).performClick();
		list.getAdapter().getView(1, null, list).findViewById(R.id.btn_item_shopping_cart).performClick();
		assertEquals("￥90.0", text(cart, R.id.tv_shopping_cart_total));
		cart.findViewById(R.id.btn_shopping_cart_delete).performClick();
		TestSupport.waitForToast("删除成功！");
		OrdersSupport.row(list, 1, 0);
		assertEquals(tea, cartOnServer().getJSONObject(0).getString("id"));
		assertEquals(1, cartOnServer().length());

		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_item_shopping_cart).performClick();
		cart.findViewById(R.id.btn_shopping_cart_pay).performClick();
		Intent pay = shadowOf(cart).getNextStartedActivity();
		assertEquals(MemberSureOrderActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(tea, pay.getStringExtra("id"));
	}

	private static JSONArray cartOnServer() throws Exception {
		return OrdersSupport.post(Interfaces.URL_SHOPPINGCART_LIST, "").getJSONArray("list");
	}
}
