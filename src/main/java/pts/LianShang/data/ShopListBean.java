package pts.LianShang.data;

/**
 * A list of shops; {@code count} is the number of shops.
 */
public class ShopListBean extends ListBean<ShopListItemBean> {
}
