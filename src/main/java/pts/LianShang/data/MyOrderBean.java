package pts.LianShang.data;

/**
 * A page of my orders; {@code rows} is the number of pages.
 */
public class MyOrderBean extends ListBean<MyOrderListItemBean> {
}
