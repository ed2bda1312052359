/*
 * Holds the server endpoint URLs and the merchant key that callers combine into requests. Every
 * URL constant is built once at class load from SERVER, which comes from the lianshang.server
 * system property or a local default. Setting the property after the class has loaded therefore
 * changes none of these constants. Most endpoints sit under SERVER plus api/, and three page URLs
 * sit under hotview/. Four of the constants end in an open appkey= query parameter, so the key
 * value must be appended to them.
 */
package pts.LianShang.data;

public class Interfaces {

	/** 服务器地址，默认为本机的模拟服务器 */
	public static final String SERVER = System.getProperty("lianshang.server",
			"http://localhost:18080/newmallapp/");

	/** 商户key，每个请求都带 */
	public static final String appKey = "yjtgw1268";

	/**
	 * Plain string concatenation, so SERVER must end with a slash. For example, a base ending in
	 * 'shop' instead of 'shop/' would give a path segment 'shopapi/'.
	 */
	private static final String API = SERVER + "api/";

	public static final String URL_REGISTER = API + "register.php";
	public static final String URL_LOGIN = API + "login.php";
	public static final String URL_USER_INFO = API + "user_info.php";
	public static final String URL_USER_UPDATA = API + "user_update.php";

	public static final String URL_PDCTYPE = API + "product_type.php";
	public static final String URL_PDCLIST = API + "product_list.php";
	public static final String URL_PDCDETAIL = API + "product_detail.php";
	public static final String URL_PDC_COMMENTLIST = API + "product_comment_list.php";
	public static final String URL_PDC_COMMENT = API + "product_comment.php";
	public static final String URL_PDCCOLLECT = API + "collect.php";
	public static final String URL_PDC_COLLECTLIST = API + "product_collect_list.php";
	public static final String URL_SHOP_COLLECTLIST = API + "shop_collect_list.php";

	public static final String URL_SHOPLIST = API + "shop_list.php";
	public static final String URL_SHOPDETAIL = API + "shop_detail.php";

	public static final String URL_SHOPPINGCART_ADD = API + "cart_add.php";
	public static final String URL_SHOPPINGCART_LIST = API + "cart_list.php";
	public static final String URL_SHOPPINGCART_UPDATA_COUNT = API + "cart_count.php";
	public static final String URL_SHOPPINGCART_UPDATA_DEL = API + "cart_delete.php";

	public static final String URL_ORDER_CHECK = API + "order_check.php";
	public static final String URL_ORDER_ADD = API + "order_add.php";
	public static final String URL_ORDER_MY = API + "order_list.php";
	public static final String URL_ORDER_MY_DETAIL = API + "order_detail.php";
	public static final String URL_SURE_RECEIVE = API + "order_receive.php";

	public static final String URL_LOGISTIC_ADDRESS_ADD = API + "address_add.php";
	public static final String URL_LOGISTIC_ADDRESS_LIST = API + "address_list.php";
	public static final String URL_LOGISTIC_ADDRESS_DETAIL = API + "address_detail.php";
	public static final String URL_LOGISTIC_ADDRESS_DEL = API + "address_delete.php";

	public static final String URL_NEWS_TYPE = API + "news_type.php";
	public static final String URL_NEWS_LIST = API + "news_list.php";
	public static final String URL_NEWS_DETAIL = API + "news_detail.php";
	public static final String URL_NEWS_COMMENT_LIST = API + "news_comment_list.php";
	public static final String URL_NEWS_COMMENT = API + "news_comment.php";

	public static final String URL_ABOUT_US = API + "about_us.php";
	public static final String URL_FEEDBACK = API + "feedback.php";
	public static final String URL_APP_UPDATA = API + "app_update.php";

	/** 子分类（POST） */
	public static final String homeType = API + "home_type.php";
	/** 底部按钮名 */
	public static final String daohang = API + "daohang.php?appkey=";
	/** 更多弹出页 */
	public static final String moredaohang = SERVER + "hotview/more.php?appkey=";
	/** 热卖、团购页 */
	public static final String tuangouremai = SERVER + "hotview/remai.php?appkey=";
	/** 组合查询页 */
	public static final String zuhechaxun = SERVER + "hotview/zuhechaxun.php?appkey=";
}
