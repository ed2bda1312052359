package mallserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import mallserver.MallServer.Api;
import mallserver.MallServer.Call;

/** The mall server stand-in's categories, products, product comments, favourites and shops. */
class CatalogueApi {

	static void addTo(Map<String, Api> routes) {
		routes.put("api/product_type.php", CatalogueApi::topCategories);
		routes.put("api/home_type.php", CatalogueApi::childCategories);
		routes.put("api/product_list.php", CatalogueApi::productList);
		routes.put("api/product_detail.php", CatalogueApi::productDetail);
		routes.put("api/product_comment_list.php", CatalogueApi::commentList);
		routes.put("api/product_comment.php", CatalogueApi::comment);
		routes.put("api/collect.php", CatalogueApi::collect);
		routes.put("api/product_collect_list.php", c -> collectList(c, "product"));
		routes.put("api/shop_collect_list.php", c -> collectList(c, "partner"));
		routes.put("api/shop_list.php", CatalogueApi::shopList);
		routes.put("api/shop_detail.php", CatalogueApi::shopDetail);
	}

	/** A category with its children (`num` of them, under `list`). */
	static JSONObject category(Store store, JSONObject category) throws Exception {
		JSONArray children = new JSONArray();
		JSONArray seeded = category.optJSONArray("children");
		for (int i = 0; seeded != null && i < seeded.length(); i++) {
			children.put(category(store, seeded.getJSONObject(i)));
		}
		return Store.obj("id", category.getString("id"), "name", category.getString("name"),
				"img", store.image("type" + category.getString("id")), "num", String.valueOf(children.length()),
				"list", children);
	}

	private static Object topCategories(Call c) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject top : c.store.categories) {
			list.put(category(c.store, top));
		}
		return Call.ok("list", list, "count", String.valueOf(list.length()));
	}

	/** The children of category `tid`: an empty list for a category without children. */
	private static Object childCategories(Call c) throws Exception {
		JSONObject parent = c.store.category(c.p("tid"));
		if (parent == null) {
			throw Call.refuse("没有该分类！");
		}
		JSONArray list = category(c.store, parent).getJSONArray("list");
		return Call.ok("list", list, "count", String.valueOf(list.length()));
	}

	/** Products of a category (`tid`, with its children), a shop (`pid`) and/or a keyword, sorted and paged. */
	private static Object productList(Call c) throws Exception {
		String tid = c.p("tid");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject product : c.store.products) {
			String type = product.getString("tid");
			if ((tid.isEmpty() || type.equals(tid) || c.store.parentCategory(type).equals(tid))
					&& (c.p("pid").isEmpty() || product.getString("shop").equals(c.p("pid")))
					&& product.getString("name").contains(c.p("keyword"))) {
				found.add(product);
			}
		}
		switch (c.p("sort")) {
		case "1": // sales, most first
			Collections.sort(found, descending("shiyong"));
			break;
		case "2": // price, lowest first
			Collections.sort(found, Collections.reverseOrder(descending("price")));
			break;
		case "3": // popularity, most first
			Collections.sort(found, descending("renqi"));
			break;
		default: // the shop's own order
		}
		return c.page(found, product -> productItem(c.store, product));
	}

	static Comparator<JSONObject> descending(final String key) {
		return (a, b) -> Double.compare(b.optDouble(key), a.optDouble(key));
	}

	static JSONObject productItem(Store store, JSONObject product) throws Exception {
		return Store.pick(product, "id", "name", "price", "price_yj", "shiyong", "renqi")
				.put("img", store.image(product.getJSONArray("photos").getString(0)));
	}

	static JSONObject product(Call c, String id) {
		JSONObject product = Store.find(c.store.products, "id", id);
		if (product == null) {
			throw Call.refuse("该商品不存在！");
		}
		return product;
	}

	private static Object productDetail(Call c) throws Exception {
		JSONObject product = product(c, c.p("id"));
		JSONObject shop = Store.find(c.store.shops, "id", product.getString("shop"));
		JSONArray photos = new JSONArray();
		JSONArray seeded = product.getJSONArray("photos");
		for (int i = 0; i < seeded.length(); i++) {
			photos.put(Store.obj("image", c.store.image(seeded.getString(i) + "_small"),
					"img_big", c.store.image(seeded.getString(i))));
		}
		return Call.ok("id", product.getString("id"), "name", product.getString("name"),
				"price", product.getString("price"), "price_yj", product.getString("price_yj"),
				"shiyong", product.getString("shiyong"), "renqi", product.getString("renqi"),
				"concent", product.getString("concent"), "partner_id", shop.getString("id"),
				"partner", shop.getString("name"), "partner_tel", shop.getString("tel"),
				"list_photoItems", photos, "list_pcs", product.getJSONArray("pcs"),
				"list_buffItems", product.getJSONArray("buff"));
	}

	/** Comments of product `id`, newest first. */
	private static Object commentList(Call c) throws Exception {
		List<JSONObject> found = Store.filter(c.store.comments, "product", product(c, c.p("id")).getString("id"));
		Collections.sort(found, Store.NEWEST);
		return c.page(found, comment -> Store.pick(comment, "name", "pinglun", "num", "time"));
	}

	private static Object comment(Call c) throws Exception {
		JSONObject member = c.member();
		JSONObject product = product(c, c.p("id"));
		if (c.p("pinglun").isEmpty()) {
			throw Call.refuse("评论内容不能为空！");
		}
		c.store.comments.add(0, Store.obj("product", product.getString("id"), "name", member.getString("name"),
				"num", c.p("num").isEmpty() ? "10" : c.p("num"), "pinglun", c.p("pinglun"), "time", Store.now()));
		return Call.ok();
	}

	/** Favourites: `type` add|del of product `id`, or of shop `id` with `action=partner`. */
	private static Object collect(Call c) throws Exception {
		JSONObject member = c.member();
		String kind = c.p("action").equals("partner") ? "partner" : "product";
		String id = c.p("id");
		JSONObject kept = null;
		for (JSONObject favourite : Store.filter(c.store.favourites, "member", member.getString("id"))) {
			if (favourite.getString("kind").equals(kind) && favourite.getString("id").equals(id)) {
				kept = favourite;
			}
		}
		if (c.p("type").equals("del")) {
			if (kept == null) {
				throw Call.refuse("没有该收藏！");
			}
			c.store.favourites.remove(kept);
			return Call.ok();
		}
		if ((kind.equals("partner") ? Store.find(c.store.shops, "id", id) : Store.find(c.store.products, "id", id)) == null) {
			throw Call.refuse(kind.equals("partner") ? "该商家不存在！" : "该商品不存在！");
		}
		if (kept != null) {
			throw Call.refuse("您已经收藏过了！");
		}
		c.store.favourites.add(0, Store.obj("member", member.getString("id"), "kind", kind, "id", id));
		return Call.ok();
	}

	/** The member's favourite products or shops (a shop's logo as `img`), newest first, under `list_collectList`. */
	private static Object collectList(Call c, String kind) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject favourite : Store.filter(c.store.favourites, "member", c.member().getString("id"))) {
			if (!favourite.getString("kind").equals(kind)) {
				continue;
			}
			if (kind.equals("partner")) {
				JSONObject shop = shopItem(c.store, Store.find(c.store.shops, "id", favourite.getString("id")));
				found.add(shop.put("img", shop.getString("logo")));
			} else {
				found.add(productItem(c.store, Store.find(c.store.products, "id", favourite.getString("id"))));
			}
		}
		JSONObject answer = c.page(found, item -> item);
		return answer.put("list_collectList", answer.remove("list"));
	}

	/** Shops of a city (`city`: its id; "" for all), with a keyword in name or industry. */
	private static Object shopList(Call c) throws Exception {
		String city = c.p("city");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject shop : c.store.shops) {
			if ((city.isEmpty() || shop.getString("city_id").equals(city))
					&& (shop.getString("name").contains(c.p("keyword")) || shop.getString("industry").contains(c.p("keyword")))) {
				found.add(shop);
			}
		}
		return c.page(found, shop -> shopItem(c.store, shop));
	}

	/** A shop in a list: its address as `place`, its popularity as `nearme_amounts`. */
	static JSONObject shopItem(Store store, JSONObject shop) throws Exception {
		return Store.pick(shop, "id", "name", "level", "industry", "location_x", "location_y")
				.put("place", shop.getString("address")).put("nearme_amounts", shop.getString("renqi"))
				.put("logo", store.image(shop.getString("logo")));
	}

	private static Object shopDetail(Call c) throws Exception {
		JSONObject shop = Store.find(c.store.shops, "id", c.p("id"));
		if (shop == null) {
			throw Call.refuse("该商家不存在！");
		}
		JSONArray pictures = new JSONArray();
		for (int i = 0; i < shop.getJSONArray("img").length(); i++) {
			pictures.put(c.store.image(shop.getJSONArray("img").getString(i)));
		}
		JSONObject answer = Call.ok();
		for (String key : new String[] { "id", "name", "level", "industry", "city", "address", "location_x",
				"location_y", "renqi", "concent", "uname", "utel", "tel", "net" }) {
			answer.put(key, shop.getString(key));
		}
		return answer.put("logo", c.store.image(shop.getString("logo"))).put("img", pictures);
	}
}
