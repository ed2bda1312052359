/*
 * Checks the member tab of MainActivity; Member.openMemberTab starts the server, the splash screen
 * and MainActivity, then opens the tab. The tests cover the register form shown inside the tab,
 * the login form with its remember-password box, the member centre list and its exit button, and
 * how the tab reacts to a login made elsewhere or a stale token. The register helper fills the
 * four form fields and taps register. A null toast means success is expected and no toast is
 * waited for.
 */
package pts.LianShang.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static pts.LianShang.TestSupport.logout;
import static pts.LianShang.TestSupport.row;
import static pts.LianShang.TestSupport.saved;
import static pts.LianShang.TestSupport.setText;
import static pts.LianShang.TestSupport.started;
import static pts.LianShang.TestSupport.text;
import static pts.LianShang.TestSupport.waitForText;
import static pts.LianShang.member.Member.tap;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import pts.LianShang.TestSupport;
import pts.LianShang.yjtgw1268.LogisticManagerActivity;
import pts.LianShang.yjtgw1268.MainActivity;
import pts.LianShang.yjtgw1268.MemberShoppingCartActivity;
import pts.LianShang.yjtgw1268.MyOrderActivity;
import pts.LianShang.yjtgw1268.ProductCollectActivity;
import pts.LianShang.yjtgw1268.R;
import pts.LianShang.yjtgw1268.ShopCollectActivity;
import pts.LianShang.yjtgw1268.WeiboBindActivity;

@RunWith(RobolectricTestRunner.class)
public class MemberTabTest {

	private static void register(MainActivity main, String name, String password, String tel, String company,
			String expectedToast) {
		setText(main, R.id.edit_member_register_id, name);
		setText(main, R.id.edit_member_register_password, password);
		setText(main, R.id.edit_member_register_tel, tel);
		setText(main, R.id.edit_member_register_company, company);
		tap(main, R.id.btn_register);
		// A null expectedToast skips the wait, for the call that is meant to succeed.
		if (expectedToast != null) {
			TestSupport.waitForToast(expectedToast);
		}
	}

	@Test
	public void registerChecksTheFormRegistersAndShowsTheMemberCentre() throws Exception {
		MainActivity main = Member.openMemberTab();
		tap(main, R.id.btn_register);
		String name = "r" + Long.toString(System.nanoTime(), 36);
		// Each call breaks one rule while the rest are valid: a 3-character name, a 5-character
		// password, a 7-digit phone, a 128 prefix, then an empty company.
		register(main, "abc", "secret1", "13800000000", "Acme", "账号不能少于6位！");
		register(main, name, "12345", "13800000000", "Acme", "密码不能少于6位！");
		register(main, name, "secret1", "1380000", "Acme", "手机号必须是11位！");
		register(main, name, "secret1", "12800000000", "Acme", "请输入正确格式的号码！");
		register(main, name, "secret1", "13800000000", "", "公司,不能为空！");

		tap(main, R.id.tv_member_register_type);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the type dialog must set the shown type to "商家", and the server then stores
		// type "1".
		shadowOf(dialog).clickOnItem(1);
		assertEquals("商家", text(main, R.id.tv_member_register_type));

		register(main, name, "secret1", "17700000000", "A&B=c+d", null);
		// A successful registration turns the tab into the member centre, showing the company
		// exactly as typed.
		waitForText(main, R.id.tv_member_content_companyname, "A&B=c+d");
		assertEquals(name, text(main, R.id.tv_member_content_id));
		assertEquals("1", Member.userInfo().getString("type"));
		assertEquals(name, Member.userInfo().getString("name"));
		TestSupport.waitForLoopsToEnd(pts.LianShang.fragment.MemberRegisterFragment.class);

		// the same name again: the server's refusal
		MainActivity other = Member.openMemberTab();
		tap(other, R.id.btn_exit);
		tap(other, R.id.btn_register);
		register(other, name, "secret2", "18900000000", "Other", "该用户名已被注册！");
	}

	@Test
	public void loginChecksTheAccountRemembersThePasswordAndReopensLoggedIn() {
		String name = TestSupport.loginNewMember();
		logout();
		MainActivity main = Member.openMemberTab();
		assertEquals(name, text(main, R.id.edit_member_login_id));
		// With the account cleared and no password typed, the combined empty-fields toast is
		// expected.
		setText(main, R.id.edit_member_login_id, "");
		tap(main, R.id.btn_login);
		TestSupport.waitForToast("账号,密码,不能为空！");

		setText(main, R.id.edit_member_login_id, name);
		setText(main, R.id.edit_member_login_password, "wrong12");
		tap(main, R.id.btn_login);
		TestSupport.waitForToast("用户名或密码错误！");

		setText(main, R.id.edit_member_login_password, "secret1");
		((CheckBox) main.findViewById(R.id.cb_remember_password)).setChecked(true);
		tap(main, R.id.btn_login);
		waitForText(main, R.id.tv_member_content_companyname, "Test Co");
		assertEquals(name, text(main, R.id.tv_member_content_id));
		assertEquals("secret1", saved().getData("password"));
		assertFalse(saved().getData("token").isEmpty());
		TestSupport.waitForLoopsToEnd(pts.LianShang.fragment.MemberLoginFragment.class);
		TestSupport.waitForLoopsToEnd(pts.LianShang.fragment.MemberContentFragment.class);

		// the app opened again with the saved token goes straight to the member centre
		MainActivity again = Member.openMemberTab();
		waitForText(again, R.id.tv_member_content_companyname, "Test Co");
		assertNull(again.findViewById(R.id.btn_login));
	}

	@Test
	public void memberCentreRowsOpenTheirScreensAndExitLogsOut() {
		TestSupport.loginNewMember();
		MainActivity main = Member.openMemberTab();
		waitForText(main, R.id.tv_member_content_companyname, "Test Co");
		ListView rows = (ListView) main.findViewById(R.id.listview_member_content);
		// Screens and titles are index-aligned with the list rows, and the row count must equal
		// their length of six.
		Class<?>[] screens = { ProductCollectActivity.class, MemberShoppingCartActivity.class, MyOrderActivity.class,
				ShopCollectActivity.class, LogisticManagerActivity.class, WeiboBindActivity.class };
		String[] titles = { "商品收藏", "购物车", "我的订单", "商铺收藏", "收货地址", "微博绑定" };
		assertEquals(screens.length, rows.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			android.view.View row = row(rows, i);
			assertEquals(titles[i], text(row, R.id.tv_item_member_content));
			// Each row is clicked with its own position as both position and id, and must start
			// the screen at the same index.
			rows.performItemClick(row, i, i);
			started(main, screens[i]);
		}

		// Exit must bring back the login form, remove the list and save the token as an empty
		// string.
		tap(main, R.id.btn_exit);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(main.findViewById(R.id.btn_login));
		assertNull(main.findViewById(R.id.listview_member_content));
		assertEquals("", saved().getData("token"));
	}

	@Test
	public void theTabFollowsALoginElsewhereAndAStaleTokenGetsTheServersMessage() {
		MainActivity main = Member.openMemberTab();
		assertNotNull(main.findViewById(R.id.btn_login));
		// Switching to tab a1 and back to a4 after a login elsewhere must show the member centre.
		// The tab therefore checks the login state each time it is shown again.
		tap(main, R.id.btn_main_a1);
		TestSupport.loginNewMember(); // logged in on another screen meanwhile
		tap(main, R.id.btn_main_a4);
		waitForText(main, R.id.tv_member_content_companyname, "Test Co");

		// A token the server does not know, used on a fresh open, must bring the server's
		// login-expired toast.
		saved().saveData("token", "stale");
		Member.openMemberTab();
		TestSupport.waitForToast("登录已失效，请重新登录！");
	}
}
