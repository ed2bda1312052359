/*
 * Paged list of shops; it adds nothing to ListBean.
 */
package pts.LianShang.data;

public class ShopListBean extends ListBean<ShopListItemBean> {
}
