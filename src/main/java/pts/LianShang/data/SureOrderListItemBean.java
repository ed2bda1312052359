package pts.LianShang.data;

/**
 * A line of the order being confirmed.
 */
public class SureOrderListItemBean extends PdcLineBean {
}
