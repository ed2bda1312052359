package pts.LianShang.data;

/**
 * The answer to posting a product comment.
 */
public class PdcCommentBean extends ResultBean {
}
