package pts.LianShang.data;

/**
 * A news item's comments; {@code count} is their number.
 */
public class NewsCommentListBean extends ListBean<NewsCommentListItemBean> {
}
