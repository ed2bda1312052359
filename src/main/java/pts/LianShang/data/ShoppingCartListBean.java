/*
 * Paged list of cart rows; it adds nothing to ListBean.
 */
package pts.LianShang.data;

public class ShoppingCartListBean extends ListBean<ShoppingCartListItemBean> {
}
