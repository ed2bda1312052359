package pts.LianShang.data;

/**
 * A product of an order's detail.
 */
public class OrderDetailPdcItemBean extends PdcLineBean {
}
