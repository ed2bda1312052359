/*
 * Status-only reply for product comments; it adds nothing to ResultBean.
 */
package pts.LianShang.data;

public class PdcCommentBean extends ResultBean {
}
