package pts.LianShang.orders;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import pts.LianShang.TestSupport;
import pts.LianShang.data.Interfaces;
import pts.LianShang.yjtgw1268.LogisticCitySelectActivity;
import pts.LianShang.yjtgw1268.R;

/** What only the orders tests need: JSON answers, the member's cart, addresses and orders, the region picker. */
final class OrdersSupport {

	private OrdersSupport() {
	}

	/** Posts to the stand-in as the logged-in member; answers the JSON. */
	static JSONObject post(String url, String body) throws Exception {
		return new JSONObject(TestSupport.post(url, body));
	}

	/** Puts num of product pid in the member's cart; answers the line's id. */
	static String addToCart(String pid, int num) throws Exception {
		// buff=[] chooses no product options. The cart line's id is what orders and
		// MemberSureOrderActivity take.
		return post(Interfaces.URL_SHOPPINGCART_ADD, "pid=" + pid + "&num=" + num + "&buff=[]").getString("id");
	}

	/** Adds an address in 浙江省杭州市西湖区; answers its id. */
	static String addAddress(String name) throws Exception {
		// Tel 13800000001 and code 310000 are what the tests' expected address texts contain.
		return post(Interfaces.URL_LOGISTIC_ADDRESS_ADD, "name=" + name
				+ "&tel=13800000001&sheng=330000&city=330100&quyu=330106&address=文三路1号&code=310000").getString("id");
	}

	/** Orders num of product pid to the address by courier 1; answers the order's id. */
	static String placeOrder(String pid, int num, String address) throws Exception {
		// Each order first puts the product in the cart and then orders exactly that one cart
		// line.
		return post(Interfaces.URL_ORDER_ADD, "address=" + address + "&post_id=1&inventory=" + addToCart(pid, num))
				.getString("order_id");
	}

	/** Taps the form's region, picks the three regions by name in the picker and hands its answer back. */
	static void pickRegion(Activity form, String... names) {
		form.findViewById(R.id.tv_logistic_edit_area).performClick();
		// Robolectric only records the picker's start, so the picker is built here from the
		// recorded request.
		Intent request = shadowOf(form).getNextStartedActivity();
		Activity picker = TestSupport.start(LogisticCitySelectActivity.class, request);
		LinearLayout regions = (LinearLayout) picker.findViewById(R.id.linear_logistics_cityselect);
		// Names are clicked in the order given. Children are read again for each name, since a
		// pick may show the next level. A name not found is passed over without a failure.
		for (String name : names) {
			for (int i = 0; i < regions.getChildCount(); i++) {
				// Every row must be a TextView, or this cast fails.
				if (((TextView) regions.getChildAt(i)).getText().toString().equals(name)) {
					regions.getChildAt(i).performClick();
					break;
				}
			}
		}
		picker.findViewById(R.id.btn_logistics_cityselect_sure).performClick();
		// Robolectric does not deliver the result itself, so the picker's code and intent are
		// handed to the form here.
		shadowOf(form).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}
}
