/*
 * Collected shop row, with the same fields as a collected product row.
 */
package pts.LianShang.data;

public class ShopCollectListItemBean extends PdcCollectListItemBean {
}
