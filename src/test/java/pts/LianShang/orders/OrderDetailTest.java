/*
 * Checks the order detail screen and paying from it, running under Robolectric. A fresh member
 * orders two of product "11" to a new address, and the screen is opened with that order's id and
 * type 1. The test then checks every shown field and the first product row. It taps pay twice:
 * first while the Alipay payer still leaves the payment, then after AliPay.setPaying(true), when
 * the payment goes through and the cart screen is started.
 */
package pts.LianShang.orders;

import static org.junit.Assert.assertEquals;
import static pts.LianShang.TestSupport.start;
import static pts.LianShang.TestSupport.started;
import static pts.LianShang.TestSupport.text;
import static pts.LianShang.TestSupport.waitForText;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.alipay.android.app.sdk.AliPay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pts.LianShang.TestSupport;
import pts.LianShang.yjtgw1268.MemberShoppingCartActivity;
import pts.LianShang.yjtgw1268.OrderDetailActivity;
import pts.LianShang.yjtgw1268.R;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {

	/** The order's details; an unpaid Alipay order opened to pay runs the payment and shows its answer. */
	@Test
	public void detailAndPay() throws Exception {
		TestSupport.loginNewMember();
		String id = OrdersSupport.placeOrder("11", 2, OrdersSupport.addAddress("己"));
		// The detail screen is given the order by the "id" extra and opened with "type" 1.
		Intent intent = new Intent().putExtra("id", id).putExtra("type", 1);
		Activity detail = start(OrderDetailActivity.class, intent);
		// Waiting for the order number first means the detail answer has arrived, so the later
		// fields can be read at once.
		waitForText(detail, R.id.tv_order_detail_ordernum, "订单编号:" + id);
		assertEquals("己,13800000001\n文三路1号,310000", text(detail, R.id.tv_order_detail_nametel));
		assertEquals("未付款", text(detail, R.id.tv_order_detail_status));
		assertEquals("浦东数码城", text(detail, R.id.tv_order_detail_shop));
		assertEquals("支付类型:支付宝", text(detail, R.id.tv_order_detail_paytype));
		assertEquals("运费:15.00元", text(detail, R.id.tv_order_detail_pay_1));
		// The total includes the 15.00 freight, so the two units come to 158.00.
		assertEquals("￥ 173.00", text(detail, R.id.tv_order_detail_pay_2));
		// Only the prefix is checked, because the order time is when the order was placed in this
		// run.
		assertEquals(true, text(detail, R.id.tv_order_detail_ordertime).startsWith("订单时间:20"));
		View product = ((LinearLayout) detail.findViewById(R.id.linear_order_detail_pdcdetail)).getChildAt(0);
		assertEquals("移动电源10000mAh", text(product, R.id.tv_item_shopping_cart_title));
		assertEquals("数量:2", text(product, R.id.tv_item_shopping_cart_number));
		TestSupport.waitForLoopsToEnd(OrderDetailActivity.class);

		// The payer has not been set to pay yet, so this first tap ends with the cancel toast and
		// the order stays unpaid.
		detail.findViewById(R.id.btn_order_detail_pay).performClick();
		TestSupport.waitForToast("用户中途取消支付操作");
		// The setting is kept in the application's preferences, so the next payment from this
		// screen goes through.
		AliPay.setPaying(detail, true);
		detail.findViewById(R.id.btn_order_detail_pay).performClick();
		TestSupport.waitForToast("操作成功");
		// A paid order leads on to the shopping cart screen.
		started(detail, MemberShoppingCartActivity.class);
	}
}
