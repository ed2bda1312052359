/*
 * Robolectric tests cover the catalogue search and the shop detail screen, each starting with the
 * test server up and the user logged out. The search test switches tabs on a single
 * SearchActivity. It checks that each search refills the shared result list with its own row type
 * and that a row opens the matching screen. The shop test drives one ShopDetailActivity through
 * its products, intro and contact tabs, with paging done by simulated pull gestures on
 * PullToRefreshView2. It then covers favourites and finishes with a shop id the server does not
 * know.
 */
package pts.LianShang.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pts.LianShang.TestSupport.logout;
import static pts.LianShang.TestSupport.post;
import static pts.LianShang.TestSupport.row;
import static pts.LianShang.TestSupport.setText;
import static pts.LianShang.TestSupport.started;
import static pts.LianShang.TestSupport.text;
import static pts.LianShang.TestSupport.touch;
import static pts.LianShang.TestSupport.waitForText;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pts.LianShang.TestSupport;
import pts.LianShang.control.ParseData;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.NewsListItemBean;
import pts.LianShang.data.PdcListItemBean;
import pts.LianShang.data.ShopCollectListItemBean;
import pts.LianShang.data.ShopListItemBean;
import pts.LianShang.fragment.ShopdetailProductFragment;
import pts.LianShang.fragment.ShopdetailProductView;
import pts.LianShang.widget.PullToRefreshView2;
import pts.LianShang.yjtgw1268.NewsDetailActivity;
import pts.LianShang.yjtgw1268.ProductDetailActivity;
import pts.LianShang.yjtgw1268.R;
import pts.LianShang.yjtgw1268.SearchActivity;
import pts.LianShang.yjtgw1268.ShopDetailActivity;

@RunWith(RobolectricTestRunner.class)
public class SearchAndShopTest {

	/**
	 * Runs before each test so every test begins with the server up and nobody logged in.
	 */
	@Before
	public void setUp() {
		TestSupport.startServer();
		logout();
	}

	@Test
	public void searchFindsProductsShopsAndNewsEachInItsTab() {
		SearchActivity screen = Ui.start(SearchActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.listview_search_result);
		// With an empty box, the search is refused by a toast.
		screen.findViewById(R.id.btn_search).performClick();
		TestSupport.waitForToast("请输入搜索内容");

		setText(screen, R.id.edit_search, "龙井");
		screen.findViewById(R.id.btn_search).performClick();
		// The product tab is chosen by default, and its first hit for the term is the tea product
		// with id 8.
		TestSupport.waitFor("product", () -> list.getAdapter() != null
				&& ((PdcListItemBean) list.getAdapter().getItem(0)).getName().equals("明前龙井茶250g"));
		// the shop tab chosen, the products still shown: a tap opens the tapped product
		screen.findViewById(R.id.btn_search_2).performClick();
		Ui.clickRow(list, 0);
		assertEquals("8", started(screen, ProductDetailActivity.class).getStringExtra("id"));

		// Searching again with the shop tab chosen replaces the rows with shop items, and the
		// first one opens shop 2.
		screen.findViewById(R.id.btn_search).performClick();
		TestSupport.waitFor("shop", () -> list.getAdapter().getItem(0) instanceof ShopListItemBean);
		assertEquals("龙井茶庄", text(row(list, 0), R.id.tv_item_shop_title));
		Ui.clickRow(list, 0);
		Intent shop = started(screen, ShopDetailActivity.class);
		assertEquals("2", shop.getStringExtra("id"));

		// With the news tab chosen, exactly one news item matches, with id 3.
		screen.findViewById(R.id.btn_search_3).performClick();
		screen.findViewById(R.id.btn_search).performClick();
		TestSupport.waitFor("news", () -> list.getAdapter().getItem(0) instanceof NewsListItemBean);
		assertEquals(1, list.getAdapter().getCount());
		Ui.clickRow(list, 0);
		Intent news = started(screen, NewsDetailActivity.class);
		assertEquals("3", news.getStringExtra("id"));
		// a product search that finds nothing shows no rows, not the last ones
		screen.findViewById(R.id.btn_search_1).performClick();
		setText(screen, R.id.edit_search, "无此商品");
		screen.findViewById(R.id.btn_search).performClick();
		// Zero rows proves the adapter was replaced when the search found nothing.
		TestSupport.waitForRows(list, 0);
		TestSupport.waitForLoopsToEnd(SearchActivity.class);
	}

	/**
	 * Simulates a drag on the refresh view. It presses at y 200, moves a tenth of dy, then the
	 * full dy, and releases there. For dy -300 the points are 200, 170, -100 and -100: an upward
	 * drag. A positive dy drags downward.
	 */
	private void pull(PullToRefreshView2 view, int dy) {
		touch(view, MotionEvent.ACTION_DOWN, 100, 200);
		touch(view, MotionEvent.ACTION_MOVE, 100, 200 + dy / 10);
		touch(view, MotionEvent.ACTION_MOVE, 100, 200 + dy);
		touch(view, MotionEvent.ACTION_UP, 100, 200 + dy);
	}

	@Test
	public void shopDetailShowsItsTabsPagesFavouritesAndReloads() {
		ShopDetailActivity screen = Ui.start(ShopDetailActivity.class, "id", "1", "title", "西湖");
		// The shop name appearing in tv_shopdetail_id shows the detail load is done.
		waitForText(screen, R.id.tv_shopdetail_id, "西湖服饰旗舰店");
		ImageView level = (ImageView) screen.findViewById(R.id.image_shopdetail_level);
		// The level icon is compared by the drawable resource it was created from; shop 1 has the
		// diamond level.
		assertEquals(R.drawable.level_diamond, shadowOf(level.getDrawable()).getCreatedFromResId());

		// products tab (shown first): a page of 5 rows, each with its divider; a pull up loads the rest
		LinearLayout products = (LinearLayout) screen.findViewById(R.id.linear_content);
		TestSupport.waitFor("first page", () -> products.getChildCount() == 10);
		PullToRefreshView2 refresh = (PullToRefreshView2) screen.findViewById(R.id.refreshview);
		// The refresh view's second child is the scroll view. Scrolling it far past the end puts
		// it at the bottom before the upward pull.
		ScrollView scroll = (ScrollView) refresh.getChildAt(1);
		scroll.scrollTo(0, 100000);
		pull(refresh, -300);
		// Each row adds two children, so 14 children means the second page added 2 rows, 7 in all.
		TestSupport.waitFor("second page", () -> products.getChildCount() == 14);
		// a pull down reloads the first page
		scroll.scrollTo(0, 0);
		pull(refresh, 300);
		// Going back to 10 shows the reload replaced the old rows instead of adding to them.
		TestSupport.waitFor("reloaded", () -> products.getChildCount() == 10);
		TestSupport.waitForLoopsToEnd(ShopdetailProductFragment.class);
		// the shop's products as a list view of their own: a row opens its product
		ListView own = (ListView) new ShopdetailProductView(screen).getShopdetailProductView()
				.findViewById(R.id.listview_shopdetail_product);
		TestSupport.waitForRows(own, 5);
		Ui.clickRow(own, 0);
		started(screen, ProductDetailActivity.class);
		TestSupport.waitForLoopsToEnd(ShopdetailProductView.class);

		// The intro tab loads HTML mentioning the shop into its WebView and shows the banner.
		screen.findViewById(R.id.btn_shopdetail_1).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(shadowOf((android.webkit.WebView) screen.findViewById(R.id.webview_shopdetail_intro_content))
				.getLastLoadDataWithBaseURL().data.contains("西湖"));
		// 0 is View.VISIBLE.
		assertEquals(0, screen.findViewById(R.id.image_shopdetail_intro_banner).getVisibility());

		// The contact tab fills in the company, contact name, phone, web address and street
		// address.
		screen.findViewById(R.id.btn_shopdetail_3).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("西湖服饰旗舰店", text(screen, R.id.tv_shopdetail_company));
		assertEquals("王经理", text(screen, R.id.tv_shopdetail_name));
		assertEquals("0571-86001111", text(screen, R.id.tv_shopdetail_tel));
		assertEquals("www.xihufushi.example", text(screen, R.id.tv_shopdetail_web));
		assertEquals("杭州市西湖区文三路100号", text(screen, R.id.tv_shopdetail_address));
		// The phone row dials the mobile number, which differs from the landline shown in
		// tv_shopdetail_tel.
		screen.findViewById(R.id.relative_shopdetail_phone).performClick();
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13812345678", dial.getDataString());
		// the web address opens in the browser the device has, not only in the stock one
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(screen.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(screen.getPackageManager()).addIntentFilterForActivity(browser, web);
		shadowOf(screen.getApplication()).checkActivities(true);
		screen.findViewById(R.id.relative_shopdetail_web).performClick();
		assertEquals("http://www.xihufushi.example", shadowOf(screen).getNextStartedActivity().getDataString());

		// favourite: logged out a toast; after a login elsewhere the same screen keeps it
		screen.findViewById(R.id.btn_shop_detail_collect).performClick();
		TestSupport.waitForToast("请用户先登录！");
		TestSupport.loginNewMember();
		screen.findViewById(R.id.btn_shop_detail_collect).performClick();
		TestSupport.waitForToast("收藏成功!");
		// A new member's shop favourites start empty, so the first entry must be shop 1.
		ShopCollectListItemBean kept = ParseData.parseShopCollectList(
				post(Interfaces.URL_SHOP_COLLECTLIST, "page=0")).getList().get(0);
		assertEquals("1", kept.getId());
		TestSupport.waitForLoopsToEnd(ShopDetailActivity.class);

		// a shop the server doesn't know: the intro tab opens nothing and nothing breaks
		ShopDetailActivity unknown = Ui.start(ShopDetailActivity.class, "id", "999");
		// The unknown shop is reported by a toast.
		TestSupport.waitForToast("该商家不存在！");
		unknown.findViewById(R.id.btn_shopdetail_1).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The intro view is never inflated for this shop, so its WebView cannot be found.
		assertNull(unknown.findViewById(R.id.webview_shopdetail_intro_content));
	}
}
