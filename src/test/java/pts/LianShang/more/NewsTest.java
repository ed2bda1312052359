/*
 * Walks the news area. The top category list opens a sub-category list of the same activity class,
 * whose rows open a paged news list; news rows open a detail screen, and that screen opens its
 * comments. The paging test calls the activity's footer and header refresh callbacks directly, and
 * checks NewsTypeListSecAdapter's row reuse with a second adapter. The comment test posts through
 * the screen, then reads the comments back with GetDateFromHttp and ParseData to confirm the
 * stored name, text and time.
 */
package pts.LianShang.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pts.LianShang.TestSupport.row;
import static pts.LianShang.TestSupport.start;
import static pts.LianShang.TestSupport.started;
import static pts.LianShang.TestSupport.text;
import static pts.LianShang.TestSupport.waitForRows;
import static pts.LianShang.TestSupport.waitForText;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pts.LianShang.TestSupport;
import pts.LianShang.adapter.NewsTypeListSecAdapter;
import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.NewsCommentListItemBean;
import pts.LianShang.data.NewsListItemBean;
import pts.LianShang.widget.PullToRefreshView;
import pts.LianShang.yjtgw1268.NewsCommentActivity;
import pts.LianShang.yjtgw1268.NewsDetailActivity;
import pts.LianShang.yjtgw1268.NewsTypeListFirActivity;
import pts.LianShang.yjtgw1268.NewsTypeListSecActivity;
import pts.LianShang.yjtgw1268.R;
import pts.LianShang.yjtgw1268.SearchActivity;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Test
	public void categoriesOpenSubCategoriesNewsListsAndSearch() {
		NewsTypeListFirActivity screen = start(NewsTypeListFirActivity.class, new Intent());
		ListView list = (ListView) screen.findViewById(R.id.listview_news_typelist_fir);
		// The categories load asynchronously, so the test waits for two rows before reading any.
		waitForRows(list, 2);
		assertEquals("商城动态", text(row(list, 0), R.id.tv_item_new_typelist_fir));
		TestSupport.waitForLoopsToEnd(NewsTypeListFirActivity.class);
		shadowOf(list).performItemClick(0);
		// The click only records an intent for the same activity class; the test starts that
		// intent itself to get the sub-category screen.
		Intent sub = started(screen, NewsTypeListFirActivity.class);
		NewsTypeListFirActivity subScreen = start(NewsTypeListFirActivity.class, sub);
		ListView subList = (ListView) subScreen.findViewById(R.id.listview_news_typelist_fir);
		assertEquals("商城动态", text(subScreen, R.id.tv_news_typelist_fir_title));
		assertEquals(2, subList.getAdapter().getCount());
		assertEquals("商家新闻", text(row(subList, 1), R.id.tv_item_new_typelist_fir));
		shadowOf(subList).performItemClick(1);
		Intent news = started(subScreen, NewsTypeListSecActivity.class);
		// The row at index 1 passes its id 12 and its title into the news list intent.
		assertEquals("12", news.getStringExtra("id"));
		assertEquals("商家新闻", news.getStringExtra("title"));

		screen.findViewById(R.id.image_search).performClick();
		// The search button passes type 3; getIntExtra's default of 0 would show up if the extra
		// were missing.
		assertEquals(3, started(screen, SearchActivity.class).getIntExtra("type", 0));
	}

	@Test
	public void newsListPagesAndOpensItsItem() {
		Intent intent = new Intent().putExtra("id", "2").putExtra("title", "行业资讯");
		NewsTypeListSecActivity screen = start(NewsTypeListSecActivity.class, intent);
		ListView list = (ListView) screen.findViewById(R.id.listview_news_typelist_sec);
		PullToRefreshView pull = (PullToRefreshView) screen.findViewById(R.id.refreshview);
		assertEquals("行业资讯", text(screen, R.id.tv_news_typelist_sec_title));
		// the type's six news, newest first, five a page
		waitForRows(list, 5);
		assertEquals("物流服务升级", text(row(list, 0), R.id.tv_item_news_typelist_sec_1));
		assertEquals("2014-05-05 09:00:00", text(row(list, 0), R.id.tv_item_news_typelist_sec_3));
		screen.onFooterRefresh(pull);
		waitForRows(list, 6);
		assertEquals("移动电商发展报告", text(row(list, 5), R.id.tv_item_news_typelist_sec_1));
		// no page left: nothing more is asked for
		screen.onFooterRefresh(pull);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(6, list.getAdapter().getCount());
		// A header refresh reloads from the first page, so the list drops back to 5 rows.
		screen.onHeaderRefresh(pull);
		waitForRows(list, 5);
		TestSupport.waitForLoopsToEnd(NewsTypeListSecActivity.class);

		// an adapter made with the context alone, then filled: its photo shows; a reused row of a news
		// without photo shows no picture
		NewsTypeListSecAdapter alone = new NewsTypeListSecAdapter(screen);
		// The second item is a bare NewsListItemBean, so it carries no photo.
		alone.updata(new ArrayList<NewsListItemBean>(
				Arrays.asList((NewsListItemBean) list.getAdapter().getItem(0), new NewsListItemBean())));
		// A null convertView makes the adapter inflate a new row; this row is then reused for item
		// 1.
		View reused = alone.getView(0, null, list);
		final ImageView image = (ImageView) reused.findViewById(R.id.image_item_news_typelist_sec);
		TestSupport.waitFor("the photo", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return image.getDrawable() instanceof BitmapDrawable;
			}
		});
		// Rebinding the reused row to the item without a photo must clear item 0's picture, and
		// assertNull checks that.
		alone.getView(1, reused, list);
		assertNull(image.getDrawable());

		shadowOf(list).performItemClick(0);
		Intent detail = started(screen, NewsDetailActivity.class);
		// Row 0 is the newest news item, id 10, and its id goes into the detail intent.
		assertEquals("10", detail.getStringExtra("id"));
	}

	@Test
	public void newsItemShowsTitleTimeAndBody() {
		NewsDetailActivity screen = start(NewsDetailActivity.class, new Intent().putExtra("id", "3"));
		// The title arrives asynchronously, so the test waits for it before checking the time and
		// the body.
		waitForText(screen, R.id.tv_news_detail_newstitle, "龙井茶庄新茶上市");
		assertEquals("2014-04-01 09:00:00", text(screen, R.id.tv_news_detail_time));
		WebView body = (WebView) screen.findViewById(R.id.webview_news_detail);
		// The body is expected verbatim, passed as HTML data rather than loaded from a URL.
		assertEquals("<p>今年明前龙井已到货，欢迎选购。</p>", shadowOf(body).getLastLoadDataWithBaseURL().data);
		TestSupport.waitForLoopsToEnd(NewsDetailActivity.class);

		screen.findViewById(R.id.btn_news_detail_comment).performClick();
		assertEquals("3", started(screen, NewsCommentActivity.class).getStringExtra("id"));
	}

	@Test
	public void commentsListAndPosting() {
		NewsCommentActivity screen = start(NewsCommentActivity.class, new Intent().putExtra("id", "1"));
		final ListView list = (ListView) screen.findViewById(R.id.listview_news_comment);
		// Comments are listed newest first, so the seed comment sits in the last row; the wait
		// ends once it shows there.
		TestSupport.waitFor("the seed comment", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				int last = list.getAdapter().getCount() - 1;
				return text(row(list, last), R.id.tv_item_comment_content).equals("活动力度不错！");
			}
		});
		// The count is kept so that exactly one more row is expected after the post.
		int before = list.getAdapter().getCount();
		TextView text = (TextView) screen.findViewById(R.id.edit_news_comment);
		text.setText("写得好");
		screen.findViewById(R.id.btn_news_comment_send).performClick();
		// A guest is refused before the text is checked, even though the text is not empty here.
		TestSupport.waitForToast("请用户先登录！");

		String name = TestSupport.loginNewMember();
		text.setText("");
		screen.findViewById(R.id.btn_news_comment_send).performClick();
		// Once logged in, empty text is the next refusal.
		TestSupport.waitForToast("评论内容不能为空！");

		// Adding the member's name makes the comment unique to this run.
		String comment = "好消息" + name;
		text.setText(comment);
		screen.findViewById(R.id.btn_news_comment_send).performClick();
		waitForRows(list, before + 1);
		// The new comment appears at row 0 because the list is newest first.
		assertEquals(name, text(row(list, 0), R.id.tv_item_comment_name));
		assertEquals(comment, text(row(list, 0), R.id.tv_item_comment_content));

		// Reads page 0 of news 1's comments straight from the server, so the check does not depend
		// on what the screen shows.
		String answer = new GetDateFromHttp(RuntimeEnvironment.getApplication()).obtainDataForPost(
				Interfaces.URL_NEWS_COMMENT_LIST, "appkey=" + Interfaces.appKey + "&id=1&page=0");
		NewsCommentListItemBean top = ParseData.parseNewsCommentList(answer).getList().get(0);
		assertEquals(name, top.getName());
		assertEquals(comment, top.getPinglun());
		// Only a non-empty time is required, because its value depends on when the post ran.
		assertTrue(top.getTime().length() > 0);
		TestSupport.waitForLoopsToEnd(NewsCommentActivity.class);
	}
}
