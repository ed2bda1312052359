/*
 * Robolectric tests drive the product screens: the detail page, its comment list, and the
 * add-to-cart and buy-now option screens. Each test starts with the test server running and the
 * user logged out. It opens a screen through Ui.start with String or list extras, clicks its
 * buttons, and checks both the views and what the server now returns, read back through
 * TestSupport.post and ParseData. Login happens partway through a test via
 * TestSupport.loginNewMember, so several tests check that a screen opened while logged out uses
 * the login on its next tap. Tests that drive background work end with
 * TestSupport.waitForLoopsToEnd for the screen they used.
 */
package pts.LianShang.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pts.LianShang.TestSupport.logout;
import static pts.LianShang.TestSupport.post;
import static pts.LianShang.TestSupport.setText;
import static pts.LianShang.TestSupport.start;
import static pts.LianShang.TestSupport.started;
import static pts.LianShang.TestSupport.text;
import static pts.LianShang.TestSupport.waitForRows;
import static pts.LianShang.TestSupport.waitForText;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import pts.LianShang.TestSupport;
import pts.LianShang.control.ParseData;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.PdcCommentListItemBean;
import pts.LianShang.data.PdcDetailBufItem;
import pts.LianShang.data.PdcLineBean;
import pts.LianShang.data.ShoppingCartListItemBean;
import pts.LianShang.widget.ImageDialog;
import pts.LianShang.yjtgw1268.BuyActivity;
import pts.LianShang.yjtgw1268.CommentActivity;
import pts.LianShang.yjtgw1268.MemberShoppingCartActivity;
import pts.LianShang.yjtgw1268.MemberSureOrderActivity;
import pts.LianShang.yjtgw1268.ProdetailDetailActivity;
import pts.LianShang.yjtgw1268.ProductDetailActivity;
import pts.LianShang.yjtgw1268.R;
import pts.LianShang.yjtgw1268.ShopDetailActivity;
import pts.LianShang.yjtgw1268.ShoppingCartActivity;
import pts.LianShang.yjtgw1268.login_null;

@RunWith(RobolectricTestRunner.class)
public class ProductTest {

	/**
	 * Runs before every test. The server must be up before any screen loads. Logging out puts each
	 * test in the logged-out state whatever the previous test left, and the login checks below
	 * depend on that.
	 */
	@Before
	public void setUp() {
		TestSupport.startServer();
		logout();
	}

	/**
	 * Opens the detail page for a product id and blocks until the content title shows the given
	 * name, which means the asynchronous detail load has filled the screen. Callers can then read
	 * prices and click buttons without racing the load.
	 */
	private ProductDetailActivity detail(String id, String name) {
		ProductDetailActivity screen = Ui.start(ProductDetailActivity.class, "id", id);
		waitForText(screen, R.id.tv_prodetail_content, name);
		return screen;
	}

	@Test
	public void productDetailShowsPricesPhotosTiersAndZoomsTheTappedPhoto() {
		ProductDetailActivity screen = detail("1", "男士纯棉衬衫");
		// The current price is shown with a full-width yen sign, a space and two decimals.
		assertEquals("￥ 99.00", text(screen, R.id.tv_prodetail_price));
		TextView original = (TextView) screen.findViewById(R.id.tv_prodetail_price_yj);
		assertEquals("￥ 159.00", original.getText().toString());
		// The original price must be struck through, so the STRIKE_THRU flag has to be set on its
		// paint.
		assertTrue((original.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		LinearLayout tiers = (LinearLayout) screen.findViewById(R.id.linear_pifa);
		// Product 1 has two wholesale tiers, each a child row. The first row's tv_2 shows the tier
		// price per piece.
		assertEquals(2, tiers.getChildCount());
		assertEquals("￥89.00/PCS", text(tiers.getChildAt(0), R.id.tv_2));
		ViewGroup pager = (ViewGroup) screen.findViewById(R.id.viewpager_prodetail);
		// The photo pager has one page per photo, and product 1 has two.
		assertEquals(2, ((android.support.v4.view.ViewPager) pager).getAdapter().getCount());

		// Ui.tap sends a raw down/up touch pair to the pager. The latest dialog must then be a
		// showing ImageDialog, and a tap on its image must close it.
		Ui.tap(pager);
		Dialog big = ShadowDialog.getLatestDialog();
		assertTrue(big instanceof ImageDialog && big.isShowing());
		Ui.tap(big.findViewById(R.id.image_dialog));
		// The close is checked only after the main looper runs one second of posted work, so a
		// delayed close still passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(big.isShowing());
	}

	@Test
	public void productDetailButtonsOpenShopDialerDetailsAndShare() {
		ProductDetailActivity screen = detail("1", "男士纯棉衬衫");
		// The shop button passes the product's shop id, which is 1 for product 1.
		screen.findViewById(R.id.btn_prodetail_shop).performClick();
		Intent shop = started(screen, ShopDetailActivity.class);
		assertEquals("1", shop.getStringExtra("id"));
		screen.findViewById(R.id.btn_prodetail_tel).performClick();
		// The phone button starts a tel: URI with the shop's number. getNextStartedActivity
		// consumes each started intent, so the next check sees the next start.
		assertEquals("tel:0571-86001111", shadowOf(screen).getNextStartedActivity().getDataString());

		screen.findViewById(R.id.btn_prodetail_3).performClick();
		// The details button's intent is really started, so that the detail screen's title and the
		// HTML in its WebView can be checked.
		ProdetailDetailActivity details = start(ProdetailDetailActivity.class, shadowOf(screen).getNextStartedActivity());
		assertEquals("男士纯棉衬衫", text(details, R.id.tv_prodetail_detail_title));
		assertTrue(shadowOf((WebView) details.findViewById(R.id.webview_prodetail_detail))
				.getLastLoadDataWithBaseURL().data.contains("100%纯棉"));

		// The share button wraps a send intent in a chooser; the send intent itself is in
		// EXTRA_INTENT.
		screen.findViewById(R.id.btn_prodetail_1).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("男士纯棉衬衫", share.getStringExtra(Intent.EXTRA_TEXT));
		// The shared image's file name is expected to be the hashCode of the first photo's URL
		// followed by .jpeg. The URL is taken from the server's own detail answer, so the name is
		// worked out rather than hard-coded.
		String firstPhoto = ParseData.parsePdcDetail(post(Interfaces.URL_PDCDETAIL, "id=1")).getList_photoItems()
				.get(0).image;
		assertEquals(firstPhoto.hashCode() + ".jpeg",
				((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
	}

	/** Opened logged out, the favourite must carry the token saved at the tap. */
	@Test
	public void favouriteLoggedOutOpensLoginThenAfterLoginIsKept() {
		ProductDetailActivity screen = detail("3", "男士夹克");
		// Logged out, the favourite button opens the login screen instead of saving anything.
		screen.findViewById(R.id.btn_prodetail_2).performClick();
		started(screen, login_null.class);
		// loginNewMember logs in without going through that login screen. The same detail screen
		// then gets the second tap, so the token must be read at the tap.
		TestSupport.loginNewMember();
		screen.findViewById(R.id.btn_prodetail_2).performClick();
		TestSupport.waitForToast("收藏成功!");
		TestSupport.waitForLoopsToEnd(ProductDetailActivity.class);
		// A new member has no other favourites, so the first entry of page 0 of the collect list
		// must be product 3.
		assertEquals("3", ParseData.parsePdcCollectList(post(Interfaces.URL_PDC_COLLECTLIST, "page=0"))
				.getList_collectList().get(0).getId());
	}

	@Test
	public void commentsListRefuseEmptyOrLoggedOutAndShowThePostedOneOnTop() {
		CommentActivity screen = Ui.start(CommentActivity.class, "id", "1");
		ListView list = (ListView) screen.findViewById(R.id.listview_comment);
		// The server's comment count sets how many rows to wait for, capped at 5 for the first
		// page. For example, 7 comments means 5 rows and 2 comments means 2 rows.
		int before = Integer.valueOf(ParseData.parsePdcCommentList(post(Interfaces.URL_PDC_COMMENTLIST, "id=1&page=0")).getCount());
		waitForRows(list, Math.min(before, 5));
		// The text contains &, = and +, which a post body that is not form-encoded would split or
		// change. nanoTime makes the text unique, so an older comment cannot match it.
		String text = "很好 a&b=c+d" + System.nanoTime();
		setText(screen, R.id.edit_comment, text);
		screen.findViewById(R.id.btn_comment_send).performClick();
		// Logged out, the send is refused with a toast and nothing is posted.
		TestSupport.waitForToast("请用户先登录！");
		TestSupport.loginNewMember();
		// Once logged in, an empty text is refused with a different toast.
		setText(screen, R.id.edit_comment, "");
		screen.findViewById(R.id.btn_comment_send).performClick();
		TestSupport.waitForToast("评论内容不能为空！");

		setText(screen, R.id.edit_comment, text);
		screen.findViewById(R.id.btn_comment_send).performClick();
		// The posted comment must become row 0 of the screen's adapter, and the server must list
		// it first as well.
		TestSupport.waitFor("posted on top", () -> text.equals(((PdcCommentListItemBean) list.getAdapter().getItem(0)).getPinglun()));
		assertEquals(text, ParseData.parsePdcCommentList(post(Interfaces.URL_PDC_COMMENTLIST, "id=1&page=0"))
				.getList().get(0).getPinglun());
		TestSupport.waitForLoopsToEnd(CommentActivity.class);
	}

	/**
	 * Fetches the product's option groups (getList_buffItems of the detail answer). The cart and
	 * buy screens take this list as their list_buff extra.
	 */
	private ArrayList<PdcDetailBufItem> options(String id) {
		return ParseData.parsePdcDetail(post(Interfaces.URL_PDCDETAIL, "id=" + id)).getList_buffItems();
	}

	@Test
	public void addToCartChecksCountAndLoginThenOffersTheCart() {
		// Started as if from the detail page, with product 1's option list passed as a parcelable
		// list extra.
		ShoppingCartActivity screen = Ui.start(ShoppingCartActivity.class, "list_buff", options("1"), "id", "1",
				"from", "productdetail");
		LinearLayout groups = (LinearLayout) screen.findViewById(R.id.linear_shoppingcart_content);
		// Product 1 has two option groups, and the second one has three choices.
		assertEquals(2, groups.getChildCount());
		LinearLayout sizes = (LinearLayout) groups.getChildAt(1).findViewById(R.id.linear_item_shoppingcart_content);
		assertEquals(3, sizes.getChildCount());
		// The first choice starts with a GradientDrawable background and the second without one;
		// the test uses this to tell which choice is marked.
		assertTrue(sizes.getChildAt(0).getBackground() instanceof GradientDrawable);
		assertFalse(sizes.getChildAt(1).getBackground() instanceof GradientDrawable);

		// Logged out, adding opens the login screen.
		screen.findViewById(R.id.btn_shopping_cart_add).performClick();
		started(screen, login_null.class);
		TestSupport.loginNewMember();
		// An empty count and a non-numeric count such as 2a each get their own toast and add
		// nothing.
		setText(screen, R.id.edit_shoppingcart_count, "");
		screen.findViewById(R.id.btn_shopping_cart_add).performClick();
		TestSupport.waitForToast("请填写数量！");
		setText(screen, R.id.edit_shoppingcart_count, "2a");
		screen.findViewById(R.id.btn_shopping_cart_add).performClick();
		TestSupport.waitForToast("请正确填写数量！");

		// Picks the third choice of the second group, then a valid count of 3.
		sizes.getChildAt(2).performClick();
		setText(screen, R.id.edit_shoppingcart_count, "3");
		screen.findViewById(R.id.btn_shopping_cart_add).performClick();
		// A successful add shows a yes/no dialog that offers to open the cart. Its positive button
		// starts the member cart screen.
		TestSupport.waitFor("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "加入购物车成功，是否进入购物车？".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		TestSupport.waitForLoopsToEnd(ShoppingCartActivity.class);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MemberShoppingCartActivity cart = start(MemberShoppingCartActivity.class, shadowOf(screen).getNextStartedActivity());
		ListView lines = (ListView) cart.findViewById(R.id.listview_member_shopping_cart);
		waitForRows(lines, 1);
		// The new member's cart has exactly one line, product 1 with count 3, so the add used the
		// typed count.
		PdcLineBean line = (PdcLineBean) lines.getAdapter().getItem(0);
		assertEquals("男士纯棉衬衫", line.getName());
		assertEquals("3", line.getNum());
	}

	@Test
	public void buyNowConfirmsAnOrderOfExactlyThatLine() {
		TestSupport.loginNewMember();
		// A different product is put in the cart first, so the order screen must list only the
		// buy-now line and not the whole cart.
		post(Interfaces.URL_SHOPPINGCART_ADD, "pid=2&num=1");
		// Product 7 has a single option group.
		BuyActivity screen = Ui.start(BuyActivity.class, "list_buff", options("7"), "id", "7", "from", "productdetail");
		LinearLayout groups = (LinearLayout) screen.findViewById(R.id.linear_buy_content);
		assertEquals(1, groups.getChildCount());
		setText(screen, R.id.edit_buy_count, "2");
		screen.findViewById(R.id.btn_buy_sure).performClick();
		// Buy-now talks to the server before it starts the order screen, so the test waits for a
		// started activity.
		TestSupport.waitFor("order confirmation", () -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent confirm = started(screen, MemberSureOrderActivity.class);
		// The confirm intent carries a cart line id. The server's cart must hold that id as the
		// ordered product with count 2.
		String lineId = confirm.getStringExtra("id");
		boolean inCart = false;
		for (ShoppingCartListItemBean line : ParseData.parseShoppingCartList(post(Interfaces.URL_SHOPPINGCART_LIST, "page=0")).getList()) {
			inCart |= line.getId().equals(lineId) && line.getName().equals("女士连衣裙") && line.getNum().equals("2");
		}
		assertTrue(inCart);
		MemberSureOrderActivity order = start(MemberSureOrderActivity.class, confirm);
		ListView lines = (ListView) order.findViewById(R.id.listview_member_sureorder);
		waitForRows(lines, 1);
		// The order screen loads exactly the one line, named as product 7.
		assertEquals("女士连衣裙", ((PdcLineBean) lines.getAdapter().getItem(0)).getName());
	}
}
