package pts.LianShang.data;

/**
 * The answer to posting a news comment.
 */
public class NewsCommentBean extends ResultBean {
}
