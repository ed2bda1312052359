/*
 * Paged list of news rows; it adds nothing to ListBean.
 */
package pts.LianShang.data;

public class NewsListBean extends ListBean<NewsListItemBean> {
}
