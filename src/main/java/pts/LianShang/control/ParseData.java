/*
 * Turns server response text into data beans by reflection. Each public parse method calls
 * object() to read the JSON, then result() for plain beans, list() for beans with an item list, or
 * types() for category trees. These build items through items() and copy matching keys onto each
 * object with fill(). A response that is null, is not JSON or lacks a returns key gives null. fill
 * does not handle arrays of objects, so those are parsed separately and set by list() or by the
 * parse methods themselves.
 */
package pts.LianShang.control;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pts.LianShang.data.AboutUsBean;
import pts.LianShang.data.AddOrderBean;
import pts.LianShang.data.AddShoppingCartResultBean;
import pts.LianShang.data.ListBean;
import pts.LianShang.data.LoginBean;
import pts.LianShang.data.LogisticsAddressAddBean;
import pts.LianShang.data.LogisticsAddressBean;
import pts.LianShang.data.LogisticsAddressDetailBean;
import pts.LianShang.data.LogisticsAddressListItemBean;
import pts.LianShang.data.MyOrderBean;
import pts.LianShang.data.MyOrderListItemBean;
import pts.LianShang.data.NewsCommentBean;
import pts.LianShang.data.NewsCommentListBean;
import pts.LianShang.data.NewsCommentListItemBean;
import pts.LianShang.data.NewsDetailBean;
import pts.LianShang.data.NewsListBean;
import pts.LianShang.data.NewsListItemBean;
import pts.LianShang.data.NewsTypeItemBean;
import pts.LianShang.data.OrderDetailBean;
import pts.LianShang.data.OrderDetailPdcItemBean;
import pts.LianShang.data.PdcCollectBean;
import pts.LianShang.data.PdcCollectListBean;
import pts.LianShang.data.PdcCollectListItemBean;
import pts.LianShang.data.PdcCommentBean;
import pts.LianShang.data.PdcCommentListBean;
import pts.LianShang.data.PdcCommentListItemBean;
import pts.LianShang.data.PdcDetailBean;
import pts.LianShang.data.PdcDetailBufItem;
import pts.LianShang.data.PdcListBean;
import pts.LianShang.data.PdcListItemBean;
import pts.LianShang.data.PdcPCSItemBean;
import pts.LianShang.data.PdcTypeItemBean;
import pts.LianShang.data.PostListItemBean;
import pts.LianShang.data.RegisterBean;
import pts.LianShang.data.ResultBean;
import pts.LianShang.data.ShopCollectListBean;
import pts.LianShang.data.ShopCollectListItemBean;
import pts.LianShang.data.ShopDetailBean;
import pts.LianShang.data.ShopListBean;
import pts.LianShang.data.ShopListItemBean;
import pts.LianShang.data.ShoppingCartListBean;
import pts.LianShang.data.ShoppingCartListItemBean;
import pts.LianShang.data.SureOrderBean;
import pts.LianShang.data.SureOrderListItemBean;
import pts.LianShang.data.TypeItemBean;
import pts.LianShang.data.UserInfoBean;

/**
 * 解析服务器的应答：键名即属性名，值按字符串读；不是JSON或没有returns时返回null。
 * 应答都有returns、message，各方法上只写其他键。
 */
public class ParseData {

	public ParseData() {
	}

	// {content}
	public static AboutUsBean parseAboutUs(String text) {
		return result(object(text), new AboutUsBean());
	}

	// {order_id, price, type, partner, body, alipay_pid, partner_rsa, http_return}
	public static AddOrderBean parseAddOrder(String text) {
		return result(object(text), new AddOrderBean());
	}

	// {id}
	public static AddShoppingCartResultBean parseAddShoppingCart(String text) {
		return result(object(text), new AddShoppingCartResultBean());
	}

	// {token}
	public static LoginBean parseLogin(String text) {
		return result(object(text), new LoginBean());
	}

	// {token}
	public static RegisterBean parseRegister(String text) {
		return result(object(text), new RegisterBean());
	}

	// {name, company, tel}
	public static UserInfoBean parseUserInfo(String text) {
		return result(object(text), new UserInfoBean());
	}

	public static LogisticsAddressAddBean parseLogisticAddressAdd(String text) {
		return result(object(text), new LogisticsAddressAddBean());
	}

	// {name, tel, sheng, city, quyu, address, code}
	public static LogisticsAddressDetailBean parseLogisticAddressDetail(String text) {
		return result(object(text), new LogisticsAddressDetailBean());
	}

	// {list_itemBeans:[{id, name, tel, address}]}
	public static LogisticsAddressBean parseLogisticAddressList(String text) {
		// The items sit under list_itemBeans instead of list, so the key is passed explicitly.
		return list(object(text), new LogisticsAddressBean(), "list_itemBeans", LogisticsAddressListItemBean.class);
	}

	// {rows, list:[{id, price, num, status_id, img:[...]}]}
	public static MyOrderBean parseMyOrder(String text) {
		return list(object(text), new MyOrderBean(), MyOrderListItemBean.class);
	}

	public static NewsCommentBean parseNewsComment(String text) {
		return result(object(text), new NewsCommentBean());
	}

	// {count, list:[{name, pinglun, time}]}
	public static NewsCommentListBean parseNewsCommentList(String text) {
		return list(object(text), new NewsCommentListBean(), NewsCommentListItemBean.class);
	}

	// {id, name, time, content}
	public static NewsDetailBean parseNewsDetail(String text) {
		return result(object(text), new NewsDetailBean());
	}

	// {rows, list:[{id, name, digest, photo, time}]}
	public static NewsListBean parseNewsList(String text) {
		return list(object(text), new NewsListBean(), NewsListItemBean.class);
	}

	// {list:[{id, name, num, list:[子分类]}]}
	public static ArrayList<NewsTypeItemBean> parseNewsType(String text) {
		return types(object(text), NewsTypeItemBean.class);
	}

	// parseAddOrder的键及 {id, status, contact, tel, address, code, time, post, list:[{img, name, num, price}]}
	public static OrderDetailBean parseOrderDetail(String text) {
		// fill leaves the list untouched, so the product lines are parsed here and attached
		// afterwards. A null bean means the response was rejected, and in that case o is not read.
		JSONObject o = object(text);
		OrderDetailBean bean = result(o, new OrderDetailBean());
		if (bean != null) {
			bean.setList(items(o.optJSONArray("list"), OrderDetailPdcItemBean.class));
		}
		return bean;
	}

	public static PdcCollectBean parsePdcCollect(String text) {
		return result(object(text), new PdcCollectBean());
	}

	// {list_collectList:[{id, img}]}
	public static PdcCollectListBean parsePdcCollectList(String text) {
		return list(object(text), new PdcCollectListBean(), "list_collectList", PdcCollectListItemBean.class);
	}

	public static PdcCommentBean parsePdcComment(String text) {
		return result(object(text), new PdcCommentBean());
	}

	// {count, list:[{name, num, pinglun, time}]}
	public static PdcCommentListBean parsePdcCommentList(String text) {
		return list(object(text), new PdcCommentListBean(), PdcCommentListItemBean.class);
	}

	// {id, name, price, price_yj, concent, partner_id, partner_tel, list_photoItems:[{image, img_big}],
	//  list_buffItems:[{id, name, array:{选项:值}}], list_pcs:[{num, price}]}
	public static PdcDetailBean parsePdcDetail(String text) {
		JSONObject o = object(text);
		PdcDetailBean bean = result(o, new PdcDetailBean());
		if (bean != null) {
			// Photo, option and price-tier arrays are parsed separately, because fill sets only
			// String and String[] values.
			bean.setList_photoItems(items(o.optJSONArray("list_photoItems"), PdcDetailBean.PhotoItem.class));
			JSONArray buffs = o.optJSONArray("list_buffItems");
			// Each option group's array object becomes an ordered map from label to value, in the
			// order options.keys() returns them. A group without an array object gets an empty
			// map.
			ArrayList<PdcDetailBufItem> list_buff = items(buffs, PdcDetailBufItem.class);
			for (int i = 0; i < list_buff.size(); i++) {
				LinkedHashMap<String, String> array = new LinkedHashMap<String, String>();
				// Index i of the parsed list is paired with index i of the raw array to read that
				// group's options.
				JSONObject options = buffs.optJSONObject(i).optJSONObject("array");
				if (options != null) {
					Iterator<String> labels = options.keys();
					while (labels.hasNext()) {
						String label = labels.next();
						array.put(label, options.optString(label));
					}
				}
				list_buff.get(i).setArray(array);
			}
			bean.setList_buffItems(list_buff);
			bean.setList_pcs(items(o.optJSONArray("list_pcs"), PdcPCSItemBean.class));
		}
		return bean;
	}

	// {rows, list:[{id, img, name, price, price_yj, shiyong, renqi}]}
	public static PdcListBean parsePdcList(String text) {
		return list(object(text), new PdcListBean(), PdcListItemBean.class);
	}

	// {list:[{id, name, num, list:[子分类]}]}
	public static ArrayList<PdcTypeItemBean> parsePdcType(String text) {
		return types(object(text), PdcTypeItemBean.class);
	}

	// {list_collectList:[{id, img}]}
	public static ShopCollectListBean parseShopCollectList(String text) {
		return list(object(text), new ShopCollectListBean(), "list_collectList", ShopCollectListItemBean.class);
	}

	// {id, name, logo, level, img:[图片, 横幅], concent, uname, utel, tel, net, address, location_x, location_y}
	public static ShopDetailBean parseShopDetail(String text) {
		return result(object(text), new ShopDetailBean());
	}

	// {count, list:[{id, logo, level, name, industry, place, location_x, location_y, nearme_amounts}]}
	public static ShopListBean parseShopList(String text) {
		return list(object(text), new ShopListBean(), ShopListItemBean.class);
	}

	// {list:[{id, img, name, num, price}]}
	public static ShoppingCartListBean parseShoppingCartList(String text) {
		return list(object(text), new ShoppingCartListBean(), ShoppingCartListItemBean.class);
	}

	// {price, post, address_id, address_name, address_tel, address_address,
	//  list:[{img, name, num, price}], list_post:[{id, name, price, price_max}]}
	public static SureOrderBean parseSureOrderList(String text) {
		JSONObject o = object(text);
		// list() fills the product lines under list; the delivery options under list_post are
		// added only when the response was accepted.
		SureOrderBean bean = list(o, new SureOrderBean(), SureOrderListItemBean.class);
		if (bean != null) {
			bean.setList_post(items(o.optJSONArray("list_post"), PostListItemBean.class));
		}
		return bean;
	}

	/**
	 * Null text and text that is not a JSON object both give null, which callers pass on as a
	 * failed parse.
	 */
	private static JSONObject object(String text) {
		if (text == null) {
			return null;
		}
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

	private static <B extends ResultBean> B result(JSONObject o, B bean) {
		// Only the presence of returns is checked, not its value, so a failure response carrying
		// returns and message still produces a bean.
		if (o == null || !o.has("returns")) {
			return null;
		}
		return fill(o, bean);
	}

	private static <B extends ListBean<T>, T> B list(JSONObject o, B bean, Class<T> type) {
		return list(o, bean, "list", type);
	}

	private static <B extends ListBean<T>, T> B list(JSONObject o, B bean, String key, Class<T> type) {
		// result() fills the same bean in place, so only its null check matters here.
		if (result(o, bean) == null) {
			return null;
		}
		bean.setList(items(o.optJSONArray(key), type));
		// When getCount() is still null after filling, the number of parsed items is used instead:
		// three items and no count give "3".
		if (bean.getCount() == null) {
			bean.setCount(String.valueOf(bean.getList().size()));
		}
		return bean;
	}

	private static <T extends TypeItemBean<T>> ArrayList<T> types(JSONObject o, Class<T> type) {
		// Same acceptance test as result(), but only the top-level list is read and no bean is
		// filled.
		if (o == null || !o.has("returns")) {
			return null;
		}
		return typeItems(o.optJSONArray("list"), type);
	}

	private static <T extends TypeItemBean<T>> ArrayList<T> typeItems(JSONArray array, Class<T> type) {
		ArrayList<T> list = items(array, type);
		for (int i = 0; i < list.size(); i++) {
			// Each item's own list is parsed with the same class, recursing to any depth. An item
			// without a list gets an empty one, which ends the recursion.
			list.get(i).setList(typeItems(array.optJSONObject(i).optJSONArray("list"), type));
		}
		return list;
	}

	private static <T> ArrayList<T> items(JSONArray array, Class<T> type) {
		ArrayList<T> list = new ArrayList<T>();
		// A missing array gives an empty list, and entries that are not objects are skipped.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null) {
				try {
					// Each item class needs a public no-arg constructor; otherwise newInstance
					// fails and the error is rethrown as IllegalStateException.
					list.add(fill(o, type.newInstance()));
				} catch (Exception e) {
					throw new IllegalStateException(type + " needs a public no-arg constructor", e);
				}
			}
		}
		return list;
	}

	/** 用同名的键赋值：public的setter（String或String[]）或public字段 */
	private static <T> T fill(JSONObject o, T bean) {
		try {
			// getMethods includes public methods inherited from superclasses, so setters declared
			// there are filled as well.
			for (Method method : bean.getClass().getMethods()) {
				Class<?>[] params = method.getParameterTypes();
				String name = method.getName();
				// Only one-argument methods whose name is set followed by at least one more
				// character are considered.
				if (!name.startsWith("set") || name.length() < 4 || params.length != 1) {
					continue;
				}
				// The key is the method name after set with its first letter lowercased, so
				// setPrice_yj reads price_yj and setList_photoItems reads list_photoItems.
				String key = Character.toLowerCase(name.charAt(3)) + name.substring(4);
				// Keys missing from the response leave the bean's current value unchanged.
				if (!o.has(key)) {
					continue;
				}
				if (params[0] == String.class) {
					// optString turns non-string values into text, so a number 12 is stored as
					// "12".
					method.invoke(bean, o.optString(key));
				} else if (params[0] == String[].class && o.optJSONArray(key) != null) {
					// A String[] setter is called only when the key holds a JSON array, and each
					// element is read as a string.
					JSONArray array = o.optJSONArray(key);
					String[] values = new String[array.length()];
					for (int i = 0; i < values.length; i++) {
						values[i] = array.optString(i);
					}
					// The cast to Object passes the array as the single argument instead of
					// spreading it over invoke's varargs.
					method.invoke(bean, (Object) values);
				}
			}
			// Public non-static String fields are matched by their exact names, after the setters
			// have run.
			for (Field field : bean.getClass().getFields()) {
				if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())
						&& o.has(field.getName())) {
					field.set(bean, o.optString(field.getName()));
				}
			}
		} catch (Exception e) {
			// Reflection failures, including exceptions thrown inside a setter, are rethrown
			// unchecked, naming the bean class.
			throw new IllegalStateException("can't fill " + bean.getClass(), e);
		}
		return bean;
	}
}
