package mallserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import mallserver.MallServer.Api;
import mallserver.MallServer.Call;

/**
 * The mall server stand-in's news and their comments, about-us pages, app update, the tabs' names, the small
 * HTML pages the app shows in web views, and the files: pictures and the APK.
 */
class InfoApi {

	static void addTo(Map<String, Api> routes) {
		routes.put("api/news_type.php", InfoApi::newsTypes);
		routes.put("api/news_list.php", InfoApi::newsList);
		routes.put("api/news_detail.php", InfoApi::newsDetail);
		routes.put("api/news_comment_list.php", InfoApi::newsCommentList);
		routes.put("api/news_comment.php", InfoApi::newsComment);
		routes.put("api/about_us.php", InfoApi::aboutUs);
		routes.put("api/app_update.php", InfoApi::appUpdate);
		routes.put("api/daohang.php", c -> Call.ok("active", c.store.seed.getJSONObject("nav").getString("active"),
				"btname_code", c.store.seed.getJSONObject("nav").getJSONObject("btname_code")));
		routes.put("hotview/more.php", InfoApi::morePage);
		routes.put("hotview/remai.php", InfoApi::hotAndGroupPage);
		routes.put("hotview/zuhechaxun.php", InfoApi::searchPage);
		routes.put("hotview/news.php", c -> page(news(c).getString("name"), "<p>" + news(c).getString("time") + "</p>"
				+ news(c).getString("content")));
		routes.put("images/", InfoApi::picture);
		routes.put("download/", InfoApi::apk);
	}

	private static Object newsTypes(Call c) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject type : c.store.newsTypes) {
			list.put(CatalogueApi.category(c.store, type));
		}
		return Call.ok("list", list, "count", String.valueOf(list.length()));
	}

	/** News of type `id` (with its children) and/or with a `keyword`, newest first. */
	private static Object newsList(Call c) throws Exception {
		List<String> types = new ArrayList<String>();
		for (JSONObject top : c.store.newsTypes) {
			if (top.getString("id").equals(c.p("id"))) {
				types.add(top.getString("id"));
				for (JSONObject child : Store.list(top.getJSONArray("children"))) {
					types.add(child.getString("id"));
				}
			}
		}
		if (types.isEmpty()) {
			types.add(c.p("id"));
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject item : c.store.news) {
			if ((c.p("id").isEmpty() || types.contains(item.getString("type")))
					&& (item.getString("name") + item.getString("digest")).contains(c.p("keyword"))) {
				found.add(item);
			}
		}
		Collections.sort(found, Store.NEWEST);
		return c.page(found, item -> Store.pick(item, "id", "name", "digest", "time")
				.put("photo", c.store.image(item.getString("photo"))));
	}

	private static JSONObject news(Call c) {
		JSONObject item = Store.find(c.store.news, "id", c.p("id"));
		if (item == null) {
			throw Call.refuse("该资讯不存在！");
		}
		return item;
	}

	private static Object newsDetail(Call c) throws Exception {
		JSONObject item = news(c);
		return Store.pick(item, "id", "name", "digest", "time", "content").put("photo", c.store.image(item.getString("photo")))
				.put("returns", "1").put("message", "");
	}

	private static Object newsCommentList(Call c) throws Exception {
		List<JSONObject> found = Store.filter(c.store.newsComments, "news", news(c).getString("id"));
		Collections.sort(found, Store.NEWEST);
		return c.page(found, comment -> Store.pick(comment, "name", "pinglun", "time"));
	}

	private static Object newsComment(Call c) throws Exception {
		JSONObject member = c.member();
		JSONObject item = news(c);
		if (c.p("pinglun").isEmpty()) {
			throw Call.refuse("评论内容不能为空！");
		}
		c.store.newsComments.add(0, Store.obj("news", item.getString("id"), "name", member.getString("name"),
				"pinglun", c.p("pinglun"), "time", Store.now()));
		return Call.ok();
	}

	/** About-us pages: 1 about us, 2 contact, 3 service centre (HTML), 4 the certificate picture's address. */
	private static Object aboutUs(Call c) throws Exception {
		String content = c.store.seed.getJSONObject("about").optString(c.p("id"), null);
		if (content == null) {
			throw Call.refuse("没有该页面！");
		}
		return Call.ok("id", c.p("id"), "content", content);
	}

	/** `returns` "0" when the `version` sent is current, else the newer APK's `url`. */
	private static Object appUpdate(Call c) throws Exception {
		JSONObject app = c.store.seed.getJSONObject("app");
		int sent;
		try {
			sent = Integer.parseInt(c.p("version"));
		} catch (NumberFormatException e) {
			sent = 0;
		}
		if (sent >= app.getInt("version")) {
			throw Call.refuse("当前版本是最新版本！");
		}
		return Call.ok("version", app.getString("version"), "url", c.store.base + "download/" + app.getString("apk"));
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + esc(title) + "</title></head><body>"
				+ body + "</body></html>";
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A link that calls the page's bridge: javascript:window.demo.call(args...). */
	private static String link(String call, String text, String... args) {
		StringBuilder js = new StringBuilder("javascript:window.demo." + call + "(");
		for (int i = 0; i < args.length; i++) {
			js.append(i > 0 ? "," : "").append('\'').append(esc(args[i]).replace("'", "")).append('\'');
		}
		return "<li><a href=\"" + js + ")\">" + esc(text) + "</a></li>";
	}

	private static List<JSONObject> top(List<JSONObject> items, String key, int count) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(items);
		Collections.sort(sorted, CatalogueApi.descending(key));
		return sorted.subList(0, Math.min(count, sorted.size()));
	}

	/**
	 * The "more" popup: the entries the tabs' answer lists as active and the member centre (callpd types 1–5, 0 for
	 * more), popular shops (6), popular products (7) and the latest news as web links (8).
	 */
	private static Object morePage(Call c) throws Exception {
		String[] names = { "更多", "我的附近", "热卖", "团购", "组合查询", "会员中心" };
		StringBuilder body = new StringBuilder("<ul>");
		for (String type : (c.store.seed.getJSONObject("nav").getString("active") + "|5|0").split("\\|")) {
			body.append(link("callpd", names[Integer.parseInt(type)], type, names[Integer.parseInt(type)], ""));
		}
		body.append("</ul><h4>推荐商家</h4><ul>");
		for (JSONObject shop : top(c.store.shops, "renqi", 3)) {
			body.append(link("callpd", shop.getString("name"), "6", shop.getString("name"), shop.getString("id")));
		}
		body.append("</ul><h4>推荐商品</h4><ul>");
		for (JSONObject product : top(c.store.products, "renqi", 4)) {
			body.append(link("callpd", product.getString("name"), "7", product.getString("name"), product.getString("id")));
		}
		body.append("</ul><h4>最新资讯</h4><ul>");
		List<JSONObject> latest = new ArrayList<JSONObject>(c.store.news);
		Collections.sort(latest, Store.NEWEST);
		for (JSONObject item : latest.subList(0, 2)) {
			body.append(link("callpd", item.getString("name"), "8", item.getString("name"),
					c.store.base + "hotview/news.php?appkey=" + c.store.appkey + "&id=" + item.getString("id")));
		}
		return page("更多", body + "</ul>");
	}

	/** Hot sale (`type` 0: best sellers) or group buy (1: running group buys), for a logged-in member. */
	private static Object hotAndGroupPage(Call c) throws Exception {
		if (c.store.memberByToken(c.p("token")) == null) {
			return page("请先登录", "<p>请先登录！</p>");
		}
		StringBuilder body = new StringBuilder("<ul>");
		if (c.p("type").equals("1")) {
			for (JSONObject group : c.store.groupbuys) {
				JSONObject product = CatalogueApi.product(c, group.getString("product"));
				if (group.getString("end").compareTo(Store.now()) > 0) {
					body.append(link("callpd02", product.getString("name") + " 团购价￥" + group.getString("price") + " 原价￥"
							+ product.getString("price"), product.getString("id"), group.getString("price"), group.getString("jid")));
				}
			}
			return page("团购", body + "</ul>");
		}
		for (JSONObject product : top(c.store.products, "shiyong", c.store.pageSize * 2)) {
			body.append(link("callpd02", product.getString("name") + " ￥" + product.getString("price") + " 已售"
					+ product.getString("shiyong"), product.getString("id"), product.getString("price")));
		}
		return page("热卖", body + "</ul>");
	}

	/** Combined search: category (`tid`), keyword and price range (`min`, `max`); each result calls callpd(id). */
	private static Object searchPage(Call c) throws Exception {
		StringBuilder body = new StringBuilder("<form method=\"get\"><input type=\"hidden\" name=\"appkey\" value=\""
				+ c.store.appkey + "\"><select name=\"tid\"><option value=\"\">全部分类</option>");
		for (JSONObject top : c.store.categories) {
			body.append("<option value=\"" + top.getString("id") + "\">" + esc(top.getString("name")) + "</option>");
			for (JSONObject child : Store.list(top.getJSONArray("children"))) {
				body.append("<option value=\"" + child.getString("id") + "\">- " + esc(child.getString("name")) + "</option>");
			}
		}
		body.append("</select><input name=\"keyword\" placeholder=\"关键字\"><input name=\"min\" placeholder=\"最低价\">"
				+ "<input name=\"max\" placeholder=\"最高价\"><input type=\"submit\" value=\"查询\"></form><ul>");
		String tid = c.p("tid");
		double min = c.p("min").matches("[0-9.]+") ? Double.parseDouble(c.p("min")) : 0;
		double max = c.p("max").matches("[0-9.]+") ? Double.parseDouble(c.p("max")) : Double.MAX_VALUE;
		for (JSONObject product : c.store.products) {
			String type = product.getString("tid");
			double price = product.getDouble("price");
			if ((tid.isEmpty() || type.equals(tid) || c.store.parentCategory(type).equals(tid))
					&& product.getString("name").contains(c.p("keyword")) && price >= min && price <= max) {
				body.append(link("callpd", product.getString("name") + " ￥" + product.getString("price"),
						product.getString("id")));
			}
		}
		return page("组合查询", body + "</ul>");
	}

	/** Any address under images/ is a small picture, its colour from its name. */
	private static Object picture(Call c) throws Exception {
		BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(c.path.hashCode() & 0xffffff).getRGB();
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 40; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	/** The app version's APK (a stand-in file). */
	private static Object apk(Call c) throws Exception {
		JSONObject app = c.store.seed.getJSONObject("app");
		if (!c.path.equals("download/" + app.getString("apk"))) {
			throw Call.refuse("没有该文件！");
		}
		return ("stand-in APK of LianShang version " + app.getString("version")).getBytes("UTF-8");
	}
}
