package pts.LianShang.data;

/**
 * A page of products; {@code rows} is the number of pages.
 */
public class PdcListBean extends ListBean<PdcListItemBean> {
}
