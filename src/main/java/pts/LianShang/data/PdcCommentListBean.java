/*
 * Paged list of product comments; it adds nothing to ListBean.
 */
package pts.LianShang.data;

public class PdcCommentListBean extends ListBean<PdcCommentListItemBean> {
}
