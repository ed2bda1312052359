/*
 * Product line for order confirmation; it is identical to PdcLineBean.
 */
package pts.LianShang.data;

public class SureOrderListItemBean extends PdcLineBean {
}
