package pts.LianShang.data;

/**
 * The answer to adding or removing a favourite (products and shops).
 */
public class PdcCollectBean extends ResultBean {
}
