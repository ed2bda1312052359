package pts.LianShang.data;

/**
 * The member's cart.
 */
public class ShoppingCartListBean extends ListBean<ShoppingCartListItemBean> {
}
