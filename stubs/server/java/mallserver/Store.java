package mallserver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in's state, in memory: the seed (shop data that only the shops' back office would change)
 * and what members do (members, carts, orders, addresses, favourites, comments, feedback).
 * Items are JSONObjects whose keys are those of the answers.
 */
class Store {

	final String base;
	final String appkey;
	final int pageSize;
	final JSONObject seed;
	final List<JSONObject> categories, shops, products, couriers, groupbuys, newsTypes, news, comments, newsComments;
	final List<JSONObject> members = new ArrayList<JSONObject>();
	final List<JSONObject> cart = new ArrayList<JSONObject>();
	final List<JSONObject> orders = new ArrayList<JSONObject>();
	final List<JSONObject> addresses = new ArrayList<JSONObject>();
	final List<JSONObject> favourites = new ArrayList<JSONObject>();
	final List<JSONObject> feedback = new ArrayList<JSONObject>();
	/** PKCS#8 private key (Base64) the Alipay shops sign their orders with; made at start. */
	final String rsaKey;
	private int lastId = 10000;

	/** Newest first, by `time`. */
	static final Comparator<JSONObject> NEWEST = (a, b) -> b.optString("time").compareTo(a.optString("time"));

	Store(String base) throws Exception {
		this.base = base;
		InputStream in = Store.class.getResourceAsStream("seed.json");
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			text.write(buffer, 0, n);
		}
		in.close();
		seed = new JSONObject(text.toString("UTF-8").replace("{base}", base));
		appkey = seed.getString("appkey");
		pageSize = seed.getInt("pageSize");
		categories = list("categories");
		shops = list("shops");
		products = list("products");
		couriers = list("couriers");
		groupbuys = list("groupbuys");
		newsTypes = list("newsTypes");
		news = list("news");
		comments = list("comments");
		newsComments = list("newsComments");
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		rsaKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
	}

	private List<JSONObject> list(String key) throws Exception {
		return list(seed.getJSONArray(key));
	}

	String newId() {
		return String.valueOf(++lastId);
	}

	static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** The first item whose key holds the value, or null. */
	static JSONObject find(List<JSONObject> items, String key, String value) {
		for (JSONObject item : items) {
			if (item.optString(key).equals(value)) {
				return item;
			}
		}
		return null;
	}

	/** The items whose key holds the value, in their order. */
	static List<JSONObject> filter(List<JSONObject> items, String key, String value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject item : items) {
			if (item.optString(key).equals(value)) {
				found.add(item);
			}
		}
		return found;
	}

	/** The category with this id, at either level, or null. */
	JSONObject category(String id) throws Exception {
		for (JSONObject top : categories) {
			if (top.getString("id").equals(id)) {
				return top;
			}
			JSONObject child = find(list(top.getJSONArray("children")), "id", id);
			if (child != null) {
				return child;
			}
		}
		return null;
	}

	/** The id of the category's parent, or "" for a top category. */
	String parentCategory(String id) throws Exception {
		for (JSONObject top : categories) {
			if (find(list(top.getJSONArray("children")), "id", id) != null) {
				return top.getString("id");
			}
		}
		return "";
	}

	static List<JSONObject> list(JSONArray array) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	JSONObject memberByToken(String token) {
		return token.isEmpty() ? null : find(members, "token", token);
	}

	/** Address of a picture on this server (any name gives a picture). */
	String image(String name) {
		return base + "images/" + name + ".png";
	}

	static JSONObject obj(Object... keysAndValues) throws Exception {
		JSONObject object = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			object.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return object;
	}

	/** A copy of the item's keys that are listed. */
	static JSONObject pick(JSONObject item, String... keys) throws Exception {
		JSONObject copy = new JSONObject();
		for (String key : keys) {
			copy.put(key, item.opt(key));
		}
		return copy;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	static String money(double amount) {
		return String.format(Locale.US, "%.2f", amount);
	}

	static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
