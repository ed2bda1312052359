/*
 * Robolectric tests drive MainActivity as launched by LaunchApp.startMain. They cover the tabs and
 * the more popup, the pages reached from it, the back key and exit dialog, the home shortcuts,
 * city and nearby shop lists, and the return from login. Fragments are found by field name through
 * reflection and checked for visibility together with the highlighted tab. WebView pages are
 * tested by fetching the HTML the view last loaded, extracting the arguments of its demo.xxx(...)
 * links, and invoking the matching method of the interface registered as demo on a separate
 * thread. Outcomes are read as started intents from the activity's shadow.
 */
package pts.LianShang.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pts.LianShang.TestSupport.row;
import static pts.LianShang.TestSupport.saved;
import static pts.LianShang.TestSupport.setText;
import static pts.LianShang.TestSupport.started;
import static pts.LianShang.TestSupport.text;
import static pts.LianShang.TestSupport.waitForRows;
import static pts.LianShang.TestSupport.waitForText;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Html;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import com.google.zxing.client.android.CaptureActivity;

import pts.LianShang.LaunchApp;
import pts.LianShang.TestSupport;
import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.data.CityItemBean;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.MorePopwinBean;
import pts.LianShang.data.ShopListItemBean;
import pts.LianShang.yjtgw1268.BuyActivity;
import pts.LianShang.yjtgw1268.CityListActivity;
import pts.LianShang.yjtgw1268.MainActivity;
import pts.LianShang.yjtgw1268.ProductDetailActivity;
import pts.LianShang.yjtgw1268.ProductListActivity;
import pts.LianShang.yjtgw1268.R;
import pts.LianShang.yjtgw1268.SearchActivity;
import pts.LianShang.yjtgw1268.ShopDetailActivity;
import pts.LianShang.yjtgw1268.TypeActivity;
import pts.LianShang.yjtgw1268.login_null;

/** The main screen's jobs, each from the launcher, against the mall server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * The normal buttons of tabs 1 to 4, at indexes 0 to 3.
	 */
	private static final int[] TABS = { R.id.btn_main_a1, R.id.btn_main_a2, R.id.btn_main_a3, R.id.btn_main_a4 };
	/**
	 * The highlighted buttons. Index 4 is highlighted for the screens opened from the popup.
	 */
	private static final int[] TABS_ON = { R.id.btn_main_b1, R.id.btn_main_b2, R.id.btn_main_b3, R.id.btn_main_b4,
			R.id.btn_main_b5 };

	/**
	 * Kept so that tests can pause, stop, destroy or restart the activity and hand it new intents.
	 */
	private ActivityController<? extends MainActivity> controller;
	private MainActivity main;
	/**
	 * The btname_code object of the server's navigation answer. Its position1 to position4 name
	 * the tabs, and position0 labels the popup's last entry.
	 */
	private JSONObject names;

	@Before
	public void start() throws Exception {
		controller = LaunchApp.startMain();
		main = controller.get();
		// Tab names come from the same navigation URL plus app key that the app uses, so
		// expectations follow the server's data.
		names = new JSONObject(new GetDateFromHttp(main).obtainData(Interfaces.daohang + Interfaces.appKey))
				.getJSONObject("btname_code");
		// The third tab showing its name means the asynchronous navigation load has been applied.
		// Every test starts only after that.
		waitForText(main, TABS[2], names.getString("position3"));
	}

	@Test
	public void startShowsServerTabNamesAndHome() throws Exception {
		for (int i = 0; i < 4; i++) {
			// Both the normal and the highlighted button of each tab carry the server's name.
			assertEquals(names.getString("position" + (i + 1)), text(main, TABS[i]));
			assertEquals(names.getString("position" + (i + 1)), text(main, TABS_ON[i]));
		}
		assertShown("homeFragment", 0);
	}

	@Test
	public void tabsOneToFourShowTheirScreens() {
		String[] fragments = { "homeFragment", "typeFragment", "shopFragment", "memberFragment" };
		// The order 1, 2, 3, 0 ends on home, so it also checks that home comes back after being
		// left.
		for (int i : new int[] { 1, 2, 3, 0 }) {
			main.findViewById(TABS[i]).performClick();
			assertShown(fragments[i], i);
		}
	}

	@Test
	public void morePopupListsActiveEntriesAndPageLinksOpenTheirScreens() throws Throwable {
		String[] shows = { "tuangou", "remai", "morewodefujin", "zuhechaxun", "moreFragment" };
		String[] labels = { "团购", "热卖", "我的附近", "组合查询", names.getString("position0") };
		// The popup is reopened each round because choosing an entry closes it. Each entry shows
		// its fragment with index 4 highlighted.
		for (int i = 0; i < labels.length; i++) {
			GridView grid = openPopup();
			assertEquals(labels.length, grid.getAdapter().getCount());
			assertEquals(labels[i], ((MorePopwinBean) grid.getAdapter().getItem(i)).getText());
			grid.performItemClick(null, i, i);
			assertShown(shows[i], 4);
			assertFalse(main.popup.isShowing());
		}
		// The popup's own WebView holds page links. A link with first argument 6 opens a shop and
		// one with 7 opens a product, in each case with the id as the third argument.
		WebView page = (WebView) openPopup().getRootView().findViewById(R.id.pop_webview);
		String[] shop = pageCall(page, "callpd", "6");
		bridge(page, "callpd", (Object[]) shop);
		assertStarted(ShopDetailActivity.class, shop[2]);
		String[] product = pageCall(page, "callpd", "7");
		bridge(page, "callpd", (Object[]) product);
		assertStarted(ProductDetailActivity.class, product[2]);
		// A 6 link with an empty id and title gives a toast instead of starting a screen.
		bridge(page, "callpd", "6", "", "");
		TestSupport.waitForToast("没有找到相应的商铺！");
	}

	@Test
	public void backKeyGoesBackInAWebTabElseAsksToExitAndClearsTheToken() throws Exception {
		choose(3);
		WebView web = (WebView) view("zuhechaxun").findViewById(R.id.zuhechaxun_web);
		// On the combined-search page with history, back must call goBack exactly once and not ask
		// to exit.
		shadowOf(web).setCanGoBack(true);
		pressBack();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(exitAsked());

		// After a login and a return to home, back asks to exit.
		TestSupport.loginNewMember();
		main.findViewById(TABS[0]).performClick();
		shadowOf(main.getMainLooper()).idle();
		pressBack();
		assertTrue(exitAsked());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The confirm button leads to System.exit, which would end the test JVM. A SecurityManager
		// that throws on checkExit turns the exit into an exception and allows every other check.
		// The previous manager is restored in finally.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
		try {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(main.getMainLooper()).idle();
		} catch (SecurityException exited) {
			// the app leaves through System.exit
		} finally {
			System.setSecurityManager(before);
		}
		// Exiting leaves the saved token as an empty string.
		assertEquals("", saved().getData("token"));
	}

	@Test
	public void homeSearchScanAndCategoryShortcuts() throws Exception {
		// The first home category button showing its server name means the home data is loaded.
		waitForText(main, R.id.home_btn_1, "服装");
		main.findViewById(R.id.btn_home_search).performClick();
		started(main, SearchActivity.class);
		main.findViewById(R.id.btn_home_code).performClick();
		started(main, CaptureActivity.class);

		// The first shortcut opens TypeActivity for category 1, which lists 2 subcategories.
		main.findViewById(R.id.home_btn_1).performClick();
		Intent type = shadowOf(main).getNextStartedActivity();
		assertEquals("1", type.getStringExtra("id"));
		Activity types = TestSupport.start(TypeActivity.class, type);
		waitForRows((ListView) types.findViewById(R.id.listview_type), 2);

		main.findViewById(R.id.home_btn_4).performClick();
		final Activity leaf = TestSupport.start(TypeActivity.class, shadowOf(main).getNextStartedActivity());
		// For the fourth shortcut, TypeActivity goes on by itself to the product list for id 4
		// once its load ends.
		TestSupport.waitFor("the product list", () -> shadowOf(leaf).peekNextStartedActivity() != null);
		assertEquals("4", started(leaf, ProductListActivity.class).getStringExtra("id"));
		TestSupport.waitForLoopsToEnd(TypeActivity.class);
	}

	@Test
	public void shopsOfAChosenCityAndTheirDetail() throws Exception {
		main.findViewById(TABS[2]).performClick();
		shadowOf(main.getMainLooper()).idle();
		final ListView shops = (ListView) view("shopFragment").findViewById(R.id.listview_shop);
		// Unfiltered, the shop list shows all 4 shops.
		waitForRows(shops, 4);

		view("shopFragment").findViewById(R.id.btn_shop_area).performClick();
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		// The area button asks CityListActivity for a result with request code 301.
		assertEquals(301, pick.requestCode);
		Activity cities = TestSupport.start(CityListActivity.class, pick.intent);
		ListView list = (ListView) cities.findViewById(R.id.listview_citylist);
		// The first eight cities must appear in exactly this order.
		String[] byPinyin = { "北京市", "广州市", "深圳市", "南京市", "苏州市", "上海市", "杭州市", "宁波市" };
		for (int i = 0; i < byPinyin.length; i++) {
			assertEquals(byPinyin[i], ((CityItemBean) list.getAdapter().getItem(i)).getCity());
		}
		// Searching filters the list to one city. Picking it sets RESULT_OK on the picker.
		setText(cities, R.id.edit_search_city, "上海");
		cities.findViewById(R.id.btn_search_city).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("上海市", ((CityItemBean) list.getAdapter().getItem(0)).getCity());
		list.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());

		// The picker's result is handed to the main screen by hand for the same request. The list
		// then holds that city's 2 shops, and the area button shows the city's name.
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		waitForRows(shops, 2);
		assertEquals("上海市", text(view("shopFragment"), R.id.btn_shop_area));
		ShopListItemBean shop = (ShopListItemBean) shops.getAdapter().getItem(0);
		assertTrue(shop.getPlace(), shop.getPlace().startsWith("上海市"));
		shops.performItemClick(null, 0, 0);
		assertStarted(ShopDetailActivity.class, shop.getId());

		// The whole-country button returns a result that restores all 4 shops.
		Activity whole = TestSupport.start(CityListActivity.class, pick.intent);
		whole.findViewById(R.id.btn_citylist_whole).performClick();
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(whole).getResultIntent());
		waitForRows(shops, 4);
	}

	@Test
	public void nearbyShopsComeNearestFirst() throws Exception {
		// The position must be in place before the nearby screen is shown, because that screen
		// reads it when it loads.
		placeDevice();
		choose(2);
		final ListView list = (ListView) view("morewodefujin").findViewById(R.id.listview_wodefujin);
		waitForRows(list, 4);
		// Rows are ordered by distance from the placed position.
		String[] nearest = { "静安家居馆", "浦东数码城", "西湖服饰旗舰店", "龙井茶庄" };
		for (int i = 0; i < nearest.length; i++) {
			assertEquals(nearest[i], text(row(list, i), R.id.wodefujin_list_name));
		}
		// The second shop is shown as 6.7 km, with one decimal and the km unit.
		assertEquals("6.7km", text(row(list, 1), R.id.wodefujin_list_distance));
		list.performItemClick(null, 1, 1);
		// Clicking the second row saves 3 under NearMe and starts the shop detail.
		assertEquals("3", saved().getData("NearMe"));
		started(main, ShopDetailActivity.class);
	}

	@Test
	public void nearbyWithoutAPositionSaysSoAndListsShopsWhenShownAgainWithOne() {
		choose(2);
		// With no last known location, the nearby screen shows a toast and stays empty.
		TestSupport.waitForToast("无法获取您的位置！");
		ListView list = (ListView) view("morewodefujin").findViewById(R.id.listview_wodefujin);
		assertEquals(0, list.getCount());

		// Leaving for another tab and choosing nearby again, this time with a position, loads the
		// list.
		main.findViewById(TABS[1]).performClick();
		placeDevice();
		choose(2);
		waitForRows(list, 4);
	}

	@Test
	public void hotSaleAndGroupBuyNeedALoginThenBuyAtThePagePrice() throws Throwable {
		choose(1);
		// Hot sale while logged out shows a toast and opens the login screen.
		TestSupport.waitForToast("请用户登录帐号！");
		started(main, login_null.class);

		TestSupport.loginNewMember();
		String token = saved().getData("token");
		// Each row holds the fragment field, the WebView's id name and the popup index.
		String[][] pages = { { "remai", "remai_web", "1" }, { "tuangou", "tuangou_web", "0" } };
		for (String[] page : pages) {
			choose(Integer.parseInt(page[2]));
			// The id is looked up by name because each page's WebView has its own id.
			WebView web = (WebView) view(page[0]).findViewById(
					main.getResources().getIdentifier(page[1], "id", main.getPackageName()));
			// Each page URL carries the logged-in token.
			assertTrue(shadowOf(web).getLastLoadedUrl().contains("&token=" + token));
			// The first callpd02 link gives an id, a price and optionally a third value.
			// BuyActivity must get them as id, hprice and jid, with jid 0 when there is no third
			// value.
			String[] buy = pageCall(web, "callpd02", null);
			bridge(web, "callpd02", (Object[]) buy);
			TestSupport.waitFor("buy now", () -> shadowOf(main).peekNextStartedActivity() != null);
			Intent intent = started(main, BuyActivity.class);
			assertEquals(buy[0], intent.getStringExtra("id"));
			assertEquals(buy[1], intent.getStringExtra("hprice"));
			assertEquals(buy.length > 2 ? buy[2] : "0", intent.getStringExtra("jid"));
		}
		WebView web = (WebView) view("tuangou").findViewById(R.id.tuangou_web);
		bridge(web, "callpd02", (Object[]) pageCall(web, "callpd02", null));
		// the answer comes after the main screen has gone
		controller.pause().stop().destroy();
		// Idling runs the queued work against the destroyed screen. The test passes only if
		// nothing throws.
		shadowOf(main.getMainLooper()).idle();
	}

	/** A login, or the back key, on the login screen that hot sale opened brings this main screen back at home. */
	@Test
	public void loginOrBackFromHotSaleReturnsToThisMainScreenAtHome() throws Exception {
		TestSupport.loginNewMember();
		// MainActivity is singleTask, which is why the login screen's intent is delivered below as
		// a new intent to this same controller.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
				main.getPackageManager().getActivityInfo(main.getComponentName(), 0).launchMode);
		for (boolean login : new boolean[] { true, false }) {
			TestSupport.logout();
			// Each round starts logged out and reaches the login screen through the hot sale
			// entry.
			choose(1);
			login_null screen = TestSupport.start(login_null.class, started(main, login_null.class));
			// Pausing, stopping and saving state mirror what happens when the login screen covers
			// the main screen.
			controller.pause().stop().saveInstanceState(new Bundle());
			if (login) {
				setText(screen, R.id.edit_member_login_password, "secret1");
				screen.findViewById(R.id.btn_login).performClick();
				// After a login, the login screen starts the main screen.
				TestSupport.waitFor("the main screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
			} else {
				// The back key on the login screen also starts the main screen, without logging
				// in.
				screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
			// singleTask: Android hands the intent to this main screen (restart, start, new intent, resume)
			controller.restart().newIntent(started(screen, MainActivity.class)).resume();
			assertShown("homeFragment", 0);
			// morehome is cleared to an empty string in both rounds.
			assertEquals("", saved().getData("morehome"));
			// The token is set only in the round that logged in.
			assertEquals(login, !saved().getData("token").isEmpty());
		}
	}

	@Test
	public void combinedSearchOpensAProduct() throws Throwable {
		choose(3);
		WebView web = (WebView) view("zuhechaxun").findViewById(R.id.zuhechaxun_web);
		// The combined-search WebView loads the zuhechaxun URL with the app key appended.
		assertEquals(Interfaces.zuhechaxun + Interfaces.appKey, shadowOf(web).getLastLoadedUrl());
		// The first callpd link's first argument is the product id.
		String[] product = pageCall(web, "callpd", null);
		bridge(web, "callpd", (Object[]) product);
		assertStarted(ProductDetailActivity.class, product[0]);
	}

	/** The popup page's web links, called from the bridge's own thread; a second one replaces the first. */
	@Test
	public void webLinksFromThePopupLoadUnderTheirTitles() throws Throwable {
		for (int i = 0; i < 2; i++) {
			WebView page = (WebView) openPopup().getRootView().findViewById(R.id.pop_webview);
			// Round i uses the i-th link whose first argument is 8, so the second round replaces
			// the first page under myWebView.
			String[] link = pageCalls(page, "callpd", "8").get(i);
			shadowOf(main.getMainLooper()).idleFor(Duration.ofSeconds(1)); // lays the screen out: views check their thread
			bridge(page, "callpd", (Object[]) link);
			assertShown("myWebView", 4);
			View shown = view("myWebView");
			assertEquals(link[1], text(shown, R.id.tv_more_title));
			String url = shadowOf((WebView) shown.findViewById(R.id.webview_web)).getLastLoadedUrl();
			assertEquals(link[2], url);
			// The loaded URL is fetched again to confirm that the page's title equals the link's
			// title.
			assertTrue(new GetDateFromHttp(main).obtainData(url).contains("<title>" + link[1] + "</title>"));
		}
	}

	private void assertStarted(Class<?> screen, String id) {
		// Runs posted work first, then takes the next started activity, which must be the given
		// screen with that id extra.
		shadowOf(main.getMainLooper()).idle();
		assertEquals(id, started(main, screen).getStringExtra("id"));
	}

	private View view(String fragment) {
		// Reads a MainActivity fragment field by name through reflection. getView is null until
		// that fragment has created its view.
		return ((Fragment) ReflectionHelpers.getField(main, fragment)).getView();
	}

	/** The fragment shows and its tab is the highlighted one. */
	private void assertShown(String fragment, int tab) {
		// Runs posted fragment transactions first. Then exactly the given tab's highlighted button
		// must be visible.
		shadowOf(main.getMainLooper()).idle();
		assertTrue(fragment, ((Fragment) ReflectionHelpers.getField(main, fragment)).isVisible());
		for (int i = 0; i < TABS_ON.length; i++) {
			assertEquals(fragment + " tab " + i, i == tab, main.findViewById(TABS_ON[i]).getVisibility() == View.VISIBLE);
		}
	}

	/** Gives the device a GPS position in Shanghai. */
	private void placeDevice() {
		// Only the GPS provider's last known location is set.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.23);
		here.setLongitude(121.45);
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	private GridView openPopup() {
		main.findViewById(R.id.btn_main_a5).performClick();
		// The popup must be showing before its grid is returned.
		assertTrue(main.popup.isShowing());
		return (GridView) main.popup.getContentView().findViewById(R.id.more_gridview);
	}

	/** Chooses the popup's n-th entry. */
	private void choose(int n) {
		// Clicking the entry and then idling lets the chosen fragment's transaction run.
		openPopup().performItemClick(null, n, n);
		shadowOf(main.getMainLooper()).idle();
	}

	private static boolean exitAsked() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// True only while the latest alert dialog is showing with the exit question. A dialog with
		// any other message does not count.
		return dialog != null && dialog.isShowing() && "确认退出吗？".equals(String.valueOf(shadowOf(dialog).getMessage()));
	}

	private void pressBack() {
		// Sends only an ACTION_UP back key, then runs posted work.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(main.getMainLooper()).idle();
	}

	/** The arguments of the page's first link that calls demo.method (with that first argument, if given). */
	private static String[] pageCall(WebView page, String method, String first) {
		// Throws through pageCalls when no link matches.
		return pageCalls(page, method, first).get(0);
	}

	/** The arguments of the page's links that call demo.method, decoded as a browser decodes them. */
	private static List<String[]> pageCalls(WebView page, String method, String first) {
		// The shadow WebView does not render pages, so the HTML is fetched again from the URL it
		// last loaded.
		String html = new GetDateFromHttp(RuntimeEnvironment.getApplication())
				.obtainData(shadowOf(page).getLastLoadedUrl());
		List<String[]> calls = new ArrayList<String[]>();
		// The argument text is everything between demo.method( and the first closing parenthesis.
		Matcher call = Pattern.compile("demo\\." + method + "\\(([^)]*)\\)").matcher(html);
		while (call.find()) {
			// Quotes are dropped and HTML entities are decoded before splitting on commas. The
			// limit -1 keeps trailing empty arguments, so demo.callpd('6','','') gives three
			// values: 6 and two empty strings.
			String[] args = Html.fromHtml(call.group(1).replace("'", ""), Html.FROM_HTML_MODE_LEGACY).toString()
					.split(",", -1);
			// A null first keeps every call.
			if (first == null || args[0].equals(first)) {
				calls.add(args);
			}
		}
		if (calls.isEmpty()) {
			// The page HTML goes into the failure message so the mismatch can be read.
			throw new AssertionError("no " + method + " " + first + " on the page: " + html);
		}
		return calls;
	}

	/** Calls the page's bridge "demo" as the WebView does: on a thread of its own. */
	private static void bridge(WebView page, String method, final Object... args) throws Throwable {
		// The object registered on the WebView under the name demo.
		final Object demo = shadowOf(page).getJavascriptInterface("demo");
		final List<Throwable> failures = new ArrayList<Throwable>();
		for (final Method m : demo.getClass().getMethods()) {
			// The first public method with that name and argument count is the one called.
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				// The call runs on its own thread, as a WebView calls its bridge off the main
				// thread. Bridge code that touches views must therefore post to the UI thread.
				Thread thread = new Thread(() -> {
					try {
						m.invoke(demo, args);
					} catch (InvocationTargetException e) {
						// The bridge method's own exception is unwrapped from
						// InvocationTargetException.
						failures.add(e.getCause());
					} catch (Exception e) {
						failures.add(e);
					}
				});
				thread.start();
				// join waits for the call to end. Only then is the failure list read, and the
				// first failure is rethrown on the test thread.
				thread.join();
				if (!failures.isEmpty()) {
					throw failures.get(0);
				}
				return;
			}
		}
		// No public method with that name and argument count exists on the bridge.
		throw new AssertionError("no bridge method " + method);
	}
}
