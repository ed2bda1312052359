package mallserver;

import java.util.Map;

import org.json.JSONObject;

import mallserver.MallServer.Api;
import mallserver.MallServer.Call;

/** The mall server stand-in's members (register, login, user info and update), their addresses and feedback. */
class MemberApi {

	static void addTo(Map<String, Api> routes) {
		routes.put("api/register.php", MemberApi::register);
		routes.put("api/login.php", MemberApi::login);
		routes.put("api/user_info.php", MemberApi::userInfo);
		routes.put("api/user_update.php", MemberApi::userUpdate);
		routes.put("api/address_add.php", MemberApi::addressSave);
		routes.put("api/address_list.php", MemberApi::addressList);
		routes.put("api/address_detail.php", MemberApi::addressDetail);
		routes.put("api/address_delete.php", MemberApi::addressDelete);
		routes.put("api/feedback.php", MemberApi::feedback);
	}

	/** Keeps the MD5 of the password sent (login sends the MD5); answers a new token. */
	private static Object register(Call c) throws Exception {
		if (c.p("name").isEmpty() || c.p("password").isEmpty()) {
			throw Call.refuse("账号,密码不能为空！");
		}
		if (Store.find(c.store.members, "name", c.p("name")) != null) {
			throw Call.refuse("该用户名已被注册！");
		}
		JSONObject member = Store.obj("id", c.store.newId(), "name", c.p("name"), "password", Store.md5(c.p("password")),
				"tel", c.p("tel"), "company", c.p("uname"), "type", c.p("type"), "token", Store.newToken());
		c.store.members.add(member);
		return Call.ok("id", member.getString("id"), "name", member.getString("name"), "token", member.getString("token"));
	}

	/** Checks the MD5 of the password; each login gives a new token (the old one stops working). */
	private static Object login(Call c) throws Exception {
		JSONObject member = Store.find(c.store.members, "name", c.p("name"));
		if (member == null || !member.getString("password").equalsIgnoreCase(c.p("password"))) {
			throw Call.refuse("用户名或密码错误！");
		}
		member.put("token", Store.newToken());
		return Call.ok("id", member.getString("id"), "name", member.getString("name"), "token", member.getString("token"));
	}

	private static Object userInfo(Call c) throws Exception {
		return Store.pick(c.member(), "id", "name", "company", "tel", "type").put("returns", "1").put("message", "");
	}

	/** Changes `tel`, company (`uname`) and, when sent, the password. */
	private static Object userUpdate(Call c) throws Exception {
		JSONObject member = c.member();
		if (c.p("tel").isEmpty() || c.p("uname").isEmpty()) {
			throw Call.refuse("手机号或公司/个人不能为空！");
		}
		member.put("tel", c.p("tel")).put("company", c.p("uname"));
		if (!c.p("password").isEmpty()) {
			member.put("password", Store.md5(c.p("password")));
		}
		return Call.ok();
	}

	/** Adds an address, or changes address `id` when it is sent. Regions are ids of the app's region table. */
	private static Object addressSave(Call c) throws Exception {
		JSONObject member = c.member();
		if (c.p("name").isEmpty() || c.p("tel").isEmpty() || c.p("address").isEmpty()) {
			throw Call.refuse("收货人、电话和地址不能为空！");
		}
		JSONObject address = c.p("id").isEmpty() ? null : address(c, member, c.p("id"));
		if (address == null) {
			address = Store.obj("id", c.store.newId(), "member", member.getString("id"));
			c.store.addresses.add(address);
		}
		for (String key : new String[] { "name", "tel", "sheng", "city", "quyu", "address", "code" }) {
			address.put(key, c.p(key));
		}
		return Call.ok("id", address.getString("id"));
	}

	/** The member's address of this id; refuses another member's. */
	static JSONObject address(Call c, JSONObject member, String id) {
		JSONObject address = Store.find(c.store.addresses, "id", id);
		if (address == null || !address.optString("member").equals(member.optString("id"))) {
			throw Call.refuse("请选择收货地址！");
		}
		return address;
	}

	static JSONObject addressItem(JSONObject address) throws Exception {
		return Store.pick(address, "id", "name", "tel", "sheng", "city", "quyu", "address", "code");
	}

	/** The member's addresses in the order added, under `list_itemBeans`. */
	private static Object addressList(Call c) throws Exception {
		JSONObject answer = c.page(Store.filter(c.store.addresses, "member", c.member().getString("id")),
				MemberApi::addressItem);
		return answer.put("list_itemBeans", answer.remove("list"));
	}

	private static Object addressDetail(Call c) throws Exception {
		JSONObject answer = addressItem(address(c, c.member(), c.p("id")));
		return answer.put("returns", "1").put("message", "");
	}

	private static Object addressDelete(Call c) throws Exception {
		c.store.addresses.remove(address(c, c.member(), c.p("id")));
		return Call.ok();
	}

	private static Object feedback(Call c) throws Exception {
		JSONObject member = c.member();
		if (c.p("message").isEmpty()) {
			throw Call.refuse("反馈内容不能为空！");
		}
		String id = c.store.newId();
		c.store.feedback.add(Store.obj("id", id, "member", member.getString("id"), "message", c.p("message"),
				"time", Store.now()));
		return Call.ok("id", id);
	}
}
