/*
 * Status-only reply for news comments; it adds no fields to ResultBean.
 */
package pts.LianShang.data;

public class NewsCommentBean extends ResultBean {
}
