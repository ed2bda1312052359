/*
 * Paged list of news comments; it adds nothing to ListBean.
 */
package pts.LianShang.data;

public class NewsCommentListBean extends ListBean<NewsCommentListItemBean> {
}
