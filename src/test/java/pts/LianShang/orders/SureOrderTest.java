/*
 * Checks the order confirmation screen under Robolectric: its totals, the address rows, the
 * courier choice and submitting. The address screens it leads to are started by hand from the
 * intent the order screen asked for. Their results are handed back with receiveResult, because
 * Robolectric does not deliver onActivityResult by itself. The cash-on-delivery test checks the
 * placed order through the server's order and cart answers. The Alipay test checks the unpaid
 * status and that Rsa.sign matches the key the screen holds.
 */
package pts.LianShang.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pts.LianShang.TestSupport.setText;
import static pts.LianShang.TestSupport.start;
import static pts.LianShang.TestSupport.started;
import static pts.LianShang.TestSupport.text;
import static pts.LianShang.TestSupport.waitForRows;
import static pts.LianShang.TestSupport.waitForText;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.widget.ListView;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import pts.LianShang.TestSupport;
import pts.LianShang.alipay.Rsa;
import pts.LianShang.data.Interfaces;
import pts.LianShang.yjtgw1268.MainActivity;
import pts.LianShang.yjtgw1268.MemberSureOrderActivity;
import pts.LianShang.yjtgw1268.MemberSureOrderAddressAddActivity;
import pts.LianShang.yjtgw1268.MemberSureOrderAddressSelectActivity;
import pts.LianShang.yjtgw1268.R;

@RunWith(RobolectricTestRunner.class)
public class SureOrderTest {

	/**
	 * The "id" extra carries the cart line id returned by addToCart, which is the line the screen
	 * confirms.
	 */
	private static Activity open(String lines) {
		Intent intent = new Intent().putExtra("id", lines);
		return start(MemberSureOrderActivity.class, intent);
	}

	/** Opens the address screen the order's address row leads to, with the request it was started for. */
	private static <T extends Activity> T follow(Activity order, Class<T> type) {
		// The same address row opens the add form when there is no address and the select list
		// once there is one, so the caller names the screen it expects.
		order.findViewById(R.id.relative_sureorder_3).performClick();
		return start(type, started(order, type));
	}

	/**
	 * The result can only be read once the screen has called finish, so this waits for isFinishing
	 * before passing its request, result code and data to the order screen.
	 */
	private static void handBack(Activity order, Activity from) {
		TestSupport.waitFor("the screen to close", from::isFinishing);
		shadowOf(order).receiveResult(from.getIntent(),
				shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Order confirmation, a cash-on-delivery shop: totals, first address added, another chosen, courier, submit. */
	@Test
	public void cashOnDelivery() throws Exception {
		TestSupport.loginNewMember();
		// Three of product "9" make 135.0 in goods; with the 15.00 freight the total below is
		// 150.0.
		Activity order = open(OrdersSupport.addToCart("9", 3));
		// A new member has no address yet, so the screen asks for one.
		waitForText(order, R.id.tv_sureorder_nametel, "请添加收货地址");
		assertEquals("商品总额:￥135.0", text(order, R.id.tv_sureorder_proprice));
		assertEquals("运费:￥15.00", text(order, R.id.tv_sureorder_freight));
		assertEquals("￥150.0", text(order, R.id.tv_sureorder_total));

		Activity form = follow(order, MemberSureOrderAddressAddActivity.class);
		form.findViewById(R.id.btn_logistic_edit_sure).performClick();
		// An empty form is refused, and all the required fields are named in one toast.
		TestSupport.waitForToast("姓名,手机号,所在地区,详细地址,邮编,不能为空！");
		setText(form, R.id.edit_logistic_edit_receive, "甲");
		// This phone number and, further down, postcode 010000 fail the form's format checks; both
		// messages arrive in a single toast.
		setText(form, R.id.edit_logistic_edit_tel, "12800000001");
		setText(form, R.id.edit_logistic_edit_address, "文三路1号");
		setText(form, R.id.edit_logistic_edit_postal, "010000");
		// The region is chosen through the picker screen rather than typed in.
		OrdersSupport.pickRegion(form, "浙江省", "杭州市", "西湖区");
		form.findViewById(R.id.btn_logistic_edit_sure).performClick();
		TestSupport.waitForToast("请输入正确格式的号码！请输入正确格式的邮编！");
		setText(form, R.id.edit_logistic_edit_tel, "13800000001");
		setText(form, R.id.edit_logistic_edit_postal, "310000");
		form.findViewById(R.id.btn_logistic_edit_sure).performClick();
		TestSupport.waitForToast("添加地址成功！");
		handBack(order, form);
		// Waiting for the add form's work to end lets the order screen's reload show the new
		// address.
		TestSupport.waitForLoopsToEnd(MemberSureOrderAddressAddActivity.class);
		TestSupport.waitFor("甲", () -> text(order, R.id.tv_sureorder_nametel).contains("甲,13800000001"));

		// A second address is added straight through the server, so the select list holds two
		// rows.
		OrdersSupport.addAddress("乙");
		Activity choice = follow(order, MemberSureOrderAddressSelectActivity.class);
		waitForRows((ListView) choice.findViewById(R.id.listview_logistics_manager), 2);
		((ListView) choice.findViewById(R.id.listview_logistics_manager)).performItemClick(null, 1, 1);
		handBack(order, choice);
		// Unlike the detail screen, this label carries no postcode.
		assertEquals("乙,13800000001\n文三路1号", text(order, R.id.tv_sureorder_nametel));

		order.findViewById(R.id.btn_post_list).performClick();
		// Choosing the second courier sets the freight to 0, so the total falls to the 135.0 goods
		// amount.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("运费:￥0", text(order, R.id.tv_sureorder_freight));
		assertEquals("￥135.0", text(order, R.id.tv_sureorder_total));
		order.findViewById(R.id.btn_sureorder_submit).performClick();
		TestSupport.waitForToast("订单已提交，请等待商家与您联系！");
		started(order, MainActivity.class);
		TestSupport.waitForLoopsToEnd(MemberSureOrderActivity.class);

		// The member is new, so the first order in the list is the one just submitted.
		JSONObject placed = OrdersSupport.post(Interfaces.URL_ORDER_MY, "status=&page=0").getJSONArray("list")
				.getJSONObject(0);
		JSONObject detail = OrdersSupport.post(Interfaces.URL_ORDER_MY_DETAIL, "id=" + placed.getString("id"));
		// The server keeps 135.00, the goods with no freight, matching the chosen courier's zero
		// freight.
		assertEquals("135.00", detail.getString("price"));
		assertEquals("乙", detail.getString("contact"));
		assertEquals("圆通快递", detail.getString("courier"));
		// Submitting the order empties the member's cart.
		assertEquals(0, OrdersSupport.post(Interfaces.URL_SHOPPINGCART_LIST, "").getJSONArray("list").length());
	}

	/** Order confirmation, an Alipay shop: the order is signed with the key recovered from the answer and paid; unpaid is shown. */
	@Test
	public void alipay() throws Exception {
		TestSupport.loginNewMember();
		// The address exists before the screen opens, so the screen fills it in without a trip to
		// the address screens.
		OrdersSupport.addAddress("丙");
		Activity order = open(OrdersSupport.addToCart("3", 1));
		TestSupport.waitFor("丙", () -> text(order, R.id.tv_sureorder_nametel).contains("丙"));
		assertEquals("￥314.0", text(order, R.id.tv_sureorder_total));
		order.findViewById(R.id.btn_sureorder_submit).performClick();
		// The payer has not been set to pay, so submitting runs the payment and it is left unpaid.
		TestSupport.waitForToast("用户中途取消支付操作");
		// Status "0" marks the order that was placed but not paid.
		assertEquals("0", OrdersSupport.post(Interfaces.URL_ORDER_MY, "status=&page=0").getJSONArray("list")
				.getJSONObject(0).getString("status_id"));

		// The screen keeps the signing key in its private field rsa_key, read here by reflection.
		String key = ReflectionHelpers.getField(order, "rsa_key");
		// The key is Base64 text of a PKCS#8 RSA private key; as a CRT key it also carries the
		// public exponent, from which the public key is rebuilt.
		RSAPrivateCrtKey priKey = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
		Signature check = Signature.getInstance("SHA1withRSA");
		check.initVerify(KeyFactory.getInstance("RSA").generatePublic(
				new RSAPublicKeySpec(priKey.getModulus(), priKey.getPublicExponent())));
		// Rsa.sign's Base64 output must verify as SHA1withRSA over the UTF-8 bytes of the same
		// text under the matching public key.
		check.update("partner=\"1\"".getBytes("utf-8"));
		assertTrue(check.verify(Base64.decode(Rsa.sign("partner=\"1\"", key), Base64.DEFAULT)));
	}
}
