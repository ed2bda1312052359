/*
 * Paged list of products; it adds nothing to ListBean.
 */
package pts.LianShang.data;

public class PdcListBean extends ListBean<PdcListItemBean> {
}
