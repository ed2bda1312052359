/*
 * Paged list of orders; it adds nothing to ListBean.
 */
package pts.LianShang.data;

public class MyOrderBean extends ListBean<MyOrderListItemBean> {
}
