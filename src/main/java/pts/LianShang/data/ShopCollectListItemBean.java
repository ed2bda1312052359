package pts.LianShang.data;

/**
 * A favourite shop: id and picture, as a favourite product.
 */
public class ShopCollectListItemBean extends PdcCollectListItemBean {
}
