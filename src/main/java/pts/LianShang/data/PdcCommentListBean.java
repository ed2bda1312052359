package pts.LianShang.data;

/**
 * A product's comments; {@code count} is their number.
 */
public class PdcCommentListBean extends ListBean<PdcCommentListItemBean> {
}
