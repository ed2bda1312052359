/*
 * Product line of an order's details; it is identical to PdcLineBean.
 */
package pts.LianShang.data;

public class OrderDetailPdcItemBean extends PdcLineBean {
}
