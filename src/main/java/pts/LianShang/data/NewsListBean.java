package pts.LianShang.data;

/**
 * A page of news; {@code rows} is the number of pages.
 */
public class NewsListBean extends ListBean<NewsListItemBean> {
}
