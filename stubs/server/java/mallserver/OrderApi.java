package mallserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import mallserver.MallServer.Api;
import mallserver.MallServer.Call;

/**
 * The mall server stand-in's cart, orders (check, add, my orders, detail, confirm receipt) and group-buy
 * status. Order states: 0 unpaid (Alipay shops), 1 paid, awaiting shipment, 4 shipped, awaiting receipt
 * (cash-on-delivery shops ship at once), 2 done.
 */
class OrderApi {

	static void addTo(Map<String, Api> routes) {
		routes.put("api/cart_add.php", OrderApi::cartAdd);
		routes.put("api/cart_list.php", OrderApi::cartList);
		routes.put("api/cart_count.php", OrderApi::cartCount);
		routes.put("api/cart_delete.php", OrderApi::cartDelete);
		routes.put("api/order_check.php", OrderApi::orderCheck);
		routes.put("api/order_add.php", OrderApi::orderAdd);
		routes.put("api/order_list.php", OrderApi::orderList);
		routes.put("api/order_detail.php", OrderApi::orderDetail);
		routes.put("api/order_receive.php", OrderApi::orderReceive);
		routes.put("hotview/group_status.php", OrderApi::groupStatus);
	}

	private static int count(Call c) {
		try {
			int num = Integer.parseInt(c.p("num"));
			if (num > 0) {
				return num;
			}
		} catch (NumberFormatException e) {
			// refused below
		}
		throw Call.refuse("请正确填写数量！");
	}

	/**
	 * Adds product `pid` × `num` with the chosen options (`buff`: [{"id": group id, "val": option value}]) as a new
	 * cart line; answers the line's `id`.
	 */
	private static Object cartAdd(Call c) throws Exception {
		JSONObject member = c.member();
		JSONObject product = CatalogueApi.product(c, c.p("pid"));
		int num = count(c);
		StringBuilder chosen = new StringBuilder();
		JSONArray buff = c.p("buff").startsWith("[") ? new JSONArray(c.p("buff")) : new JSONArray();
		for (int i = 0; i < buff.length(); i++) {
			JSONObject group = Store.find(Store.list(product.getJSONArray("buff")), "id", buff.getJSONObject(i).optString("id"));
			JSONObject options = group == null ? new JSONObject() : group.getJSONObject("array");
			for (Iterator<String> labels = options.keys(); labels.hasNext();) {
				String label = labels.next();
				if (options.getString(label).equals(buff.getJSONObject(i).optString("val"))) {
					chosen.append(chosen.length() > 0 ? " " : "").append(group.getString("name")).append(':').append(label);
				}
			}
		}
		String id = c.store.newId();
		c.store.cart.add(Store.obj("id", id, "member", member.getString("id"), "pid", product.getString("id"),
				"num", String.valueOf(num), "buff", chosen.toString()));
		return Call.ok("id", id);
	}

	/** The price of one piece when `num` are bought: the best price tier reached, else the price. */
	static double unitPrice(JSONObject product, int num) throws Exception {
		double price = product.getDouble("price");
		for (JSONObject tier : Store.list(product.getJSONArray("pcs"))) {
			if (num >= tier.getInt("num")) {
				price = Math.min(price, tier.getDouble("price"));
			}
		}
		return price;
	}

	/** A cart line as the answers show it (the line's product, its shop, unit price for its count). */
	static JSONObject line(Store store, JSONObject line) throws Exception {
		JSONObject product = Store.find(store.products, "id", line.getString("pid"));
		JSONObject shop = Store.find(store.shops, "id", product.getString("shop"));
		return Store.pick(line, "id", "pid", "num", "buff").put("name", product.getString("name"))
				.put("img", store.image(product.getJSONArray("photos").getString(0)))
				.put("price", Store.money(unitPrice(product, line.getInt("num"))))
				.put("partner_id", shop.getString("id")).put("partner", shop.getString("name"));
	}

	private static Object cartList(Call c) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject line : Store.filter(c.store.cart, "member", c.member().getString("id"))) {
			list.put(line(c.store, line));
		}
		return Call.ok("list", list, "count", String.valueOf(list.length()));
	}

	/** The member's cart lines of the comma-separated ids; refuses ids that aren't the member's lines. */
	private static List<JSONObject> lines(Call c, JSONObject member, String ids) {
		List<JSONObject> lines = new ArrayList<JSONObject>();
		for (String id : ids.split(",")) {
			JSONObject line = Store.find(c.store.cart, "id", id.trim());
			if (line == null || !line.optString("member").equals(member.optString("id"))) {
				throw Call.refuse("购物车中没有该商品！");
			}
			lines.add(line);
		}
		return lines;
	}

	private static Object cartCount(Call c) throws Exception {
		JSONObject member = c.member();
		int num = count(c);
		lines(c, member, c.p("id")).get(0).put("num", String.valueOf(num));
		return Call.ok();
	}

	private static Object cartDelete(Call c) throws Exception {
		JSONObject member = c.member();
		c.store.cart.removeAll(lines(c, member, c.p("id")));
		return Call.ok();
	}

	/** The chosen lines (`inventory`), all of one shop, as answer items; their goods total in `price`. */
	private static JSONObject checked(Call c, JSONObject member) throws Exception {
		JSONArray list = new JSONArray();
		double total = 0;
		for (JSONObject line : lines(c, member, c.p("inventory"))) {
			JSONObject item = line(c.store, line);
			if (list.length() > 0 && !item.getString("partner_id").equals(list.getJSONObject(0).getString("partner_id"))) {
				throw Call.refuse("请分别结算不同商家的商品！");
			}
			list.put(item);
			total += item.getDouble("price") * item.getInt("num");
		}
		return Store.obj("list", list, "price", Store.money(total));
	}

	/** A courier's freight for a goods total: free above its threshold (`price_max`, 0 = none). */
	private static double freight(JSONObject courier, double goods) throws Exception {
		double threshold = courier.getDouble("price_max");
		return threshold > 0 && goods > threshold ? 0 : courier.getDouble("price");
	}

	/** Order check: the lines, goods total, freight of the first courier, the couriers, the first address. */
	private static Object orderCheck(Call c) throws Exception {
		JSONObject member = c.member();
		JSONObject answer = checked(c, member);
		answer.put("post", Store.money(freight(c.store.couriers.get(0), answer.getDouble("price"))));
		answer.put("list_post", new JSONArray(c.store.couriers));
		List<JSONObject> addresses = Store.filter(c.store.addresses, "member", member.getString("id"));
		JSONObject address = addresses.isEmpty() ? new JSONObject() : addresses.get(0);
		for (String key : new String[] { "id", "name", "tel", "address" }) {
			answer.put("address_" + key, address.optString(key));
		}
		return answer.put("returns", "1").put("message", "");
	}

	/**
	 * Order add: an order of the chosen lines (which leave the cart) to `address` by courier `post_id` (else the
	 * first); the pay type is the shop's. For Alipay shops the answer has what the app signs and pays with.
	 */
	private static Object orderAdd(Call c) throws Exception {
		JSONObject member = c.member();
		JSONObject goods = checked(c, member);
		JSONObject address = MemberApi.address(c, member, c.p("address"));
		JSONObject courier = Store.find(c.store.couriers, "id", c.p("post_id"));
		courier = courier == null ? c.store.couriers.get(0) : courier;
		JSONObject shop = Store.find(c.store.shops, "id", goods.getJSONArray("list").getJSONObject(0).getString("partner_id"));
		double post = freight(courier, goods.getDouble("price"));
		boolean alipay = shop.getString("pay").equals("alipay");
		JSONObject order = Store.obj("id", c.store.newId(), "member", member.getString("id"), "shop", shop.getString("id"),
				"partner", shop.getString("name"), "type", shop.getString("pay"), "status", alipay ? "0" : "4",
				"time", Store.now(), "contact", address.getString("name"), "tel", address.getString("tel"),
				"address", address.getString("address"), "code", address.getString("code"),
				"courier", courier.getString("name"), "post", Store.money(post), "remark", c.p("remark"),
				"price", Store.money(goods.getDouble("price") + post), "list", goods.getJSONArray("list"));
		c.store.orders.add(0, order);
		c.store.cart.removeAll(lines(c, member, c.p("inventory")));
		return pay(c.store, order, Call.ok("order_id", order.getString("id"), "price", order.getString("price"),
				"type", order.getString("type"), "partner", order.getString("partner")));
	}

	/**
	 * Adds the Alipay fields of an Alipay shop's order: partner id, body, no notify address and the shop's key as
	 * the app unsalts it: salt + Base64(key) + salt, salt = Base64(md5(order id + price) + "partner_rsa").
	 */
	private static JSONObject pay(Store store, JSONObject order, JSONObject answer) throws Exception {
		if (!order.getString("type").equals("alipay")) {
			return answer;
		}
		StringBuilder body = new StringBuilder();
		for (JSONObject item : Store.list(order.getJSONArray("list"))) {
			body.append(body.length() > 0 ? "," : "").append(item.getString("name"));
		}
		Base64.Encoder base64 = Base64.getEncoder();
		String salt = base64.encodeToString((Store.md5(order.getString("id") + order.getString("price")) + "partner_rsa")
				.getBytes("UTF-8"));
		return answer.put("alipay_pid", Store.find(store.shops, "id", order.getString("shop")).getString("alipay_pid"))
				.put("body", body.toString())
				.put("http_return", "")
				.put("partner_rsa", salt + base64.encodeToString(store.rsaKey.getBytes("UTF-8")) + salt);
	}

	/** The member's orders of a `status` ("" for all), newest first. */
	private static Object orderList(Call c) throws Exception {
		List<JSONObject> found = Store.filter(c.store.orders, "member", c.member().getString("id"));
		if (!c.p("status").isEmpty()) {
			found = Store.filter(found, "status", c.p("status"));
		}
		return c.page(found, order -> {
			JSONArray pictures = new JSONArray();
			int pieces = 0;
			for (JSONObject item : Store.list(order.getJSONArray("list"))) {
				pictures.put(item.getString("img"));
				pieces += item.getInt("num");
			}
			return Store.pick(order, "id", "price", "partner", "time").put("status_id", order.getString("status"))
					.put("num", String.valueOf(pieces)).put("img", pictures);
		});
	}

	private static JSONObject order(Call c, JSONObject member) {
		JSONObject order = Store.find(c.store.orders, "id", c.p("id"));
		if (order == null || !order.optString("member").equals(member.optString("id"))) {
			throw Call.refuse("该订单不存在！");
		}
		return order;
	}

	private static Object orderDetail(Call c) throws Exception {
		JSONObject order = order(c, c.member());
		JSONObject answer = Store.pick(order, "id", "status", "type", "partner", "time", "contact", "tel", "address",
				"code", "courier", "post", "price", "remark", "list");
		return pay(c.store, order, answer.put("returns", "1").put("message", ""));
	}

	private static Object orderReceive(Call c) throws Exception {
		JSONObject order = order(c, c.member());
		if (!order.getString("status").equals("4")) {
			throw Call.refuse("该订单不是待收货订单！");
		}
		order.put("status", "2");
		return Call.ok();
	}

	/** A group buy's state (`jid`): 1 while it runs, 0 once it has ended. */
	private static Object groupStatus(Call c) throws Exception {
		JSONObject group = Store.find(c.store.groupbuys, "jid", c.p("jid"));
		if (group == null) {
			throw Call.refuse("没有该团购！");
		}
		return Call.ok("jid", group.getString("jid"), "pid", group.getString("product"), "price", group.getString("price"),
				"end", group.getString("end"), "status", group.getString("end").compareTo(Store.now()) > 0 ? "1" : "0");
	}
}
