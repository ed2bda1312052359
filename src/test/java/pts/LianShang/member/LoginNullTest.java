/*
 * Checks the standalone login screen and the register screen it opens. Each login test first
 * creates a member with loginNewMember and logs out. It then starts login_null and uses the login
 * helper, which types only a password and taps the login button. The tests expect a toast for an
 * empty or wrong password, and on success a finished screen or a started MainActivity, with the
 * token and password saved. The register test follows the intent that login_null starts into
 * login_null_Register and walks the form's checks through to a registered member.
 */
package pts.LianShang.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pts.LianShang.TestSupport.logout;
import static pts.LianShang.TestSupport.saved;
import static pts.LianShang.TestSupport.setText;
import static pts.LianShang.TestSupport.start;
import static pts.LianShang.TestSupport.started;
import static pts.LianShang.TestSupport.text;
import static pts.LianShang.member.Member.tap;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pts.LianShang.TestSupport;
import pts.LianShang.yjtgw1268.MainActivity;
import pts.LianShang.yjtgw1268.R;
import pts.LianShang.yjtgw1268.login_null;
import pts.LianShang.yjtgw1268.login_null_Register;

@RunWith(RobolectricTestRunner.class)
public class LoginNullTest {

	/**
	 * Only the password is typed; the account field is expected to be prefilled with the last
	 * member's name (checked in the first test).
	 */
	private static void login(login_null screen, String password) {
		setText(screen, R.id.edit_member_login_password, password);
		tap(screen, R.id.btn_login);
	}

	@Test
	public void loginChecksTheAccountAndReturnsToTheCaller() {
		String name = TestSupport.loginNewMember();
		logout();
		login_null screen = start(login_null.class, new Intent());
		assertEquals(name, text(screen, R.id.edit_member_login_id));
		// A password of a single space must be refused with the empty-password toast.
		login(screen, " ");
		TestSupport.waitForToast("密码,不能为空！");
		login(screen, "wrong12");
		TestSupport.waitForToast("用户名或密码错误！");
		// "secret1" is the password the members made by loginNewMember are expected to have.
		login(screen, "secret1");
		TestSupport.waitFor("back to the caller", screen::isFinishing);
		assertFalse(saved().getData("token").isEmpty());
		assertEquals("secret1", saved().getData("password"));
		TestSupport.waitForLoopsToEnd(login_null.class);
	}

	@Test
	public void loginFromHotSaleOrGroupBuyGoesHome() {
		TestSupport.loginNewMember();
		logout();
		// With "isremeituangou" set to -1, a successful login must start MainActivity and save
		// "morehome", instead of only finishing.
		final login_null screen = start(login_null.class, new Intent().putExtra("isremeituangou", -1));
		login(screen, "secret1");
		// The check for the started MainActivity waits until a non-empty token is saved, so the
		// login has completed by then.
		TestSupport.waitFor("the main screen", () -> !saved().getData("token").isEmpty());
		started(screen, MainActivity.class);
		assertEquals("morehome", saved().getData("morehome"));
	}

	@Test
	public void itsRegisterScreenChecksRegistersAndReturns() throws Exception {
		login_null screen = start(login_null.class, new Intent());
		tap(screen, R.id.btn_register);
		// The register screen is started with exactly the intent login_null issued.
		login_null_Register register = start(login_null_Register.class, started(screen, login_null_Register.class));
		// The name is built from nanoTime in base 36, so each run registers a name the server has
		// not seen.
		String name = "n" + Long.toString(System.nanoTime(), 36);
		setText(register, R.id.edit_member_register_id, name);
		setText(register, R.id.edit_member_register_password, "secret1");
		setText(register, R.id.edit_member_register_tel, "18812345678");
		// The phone number is valid here, so the only thing missing is the company, and the
		// company toast is expected.
		tap(register, R.id.btn_register);
		TestSupport.waitForToast("公司,不能为空！");
		// The company contains &, = and +, so the check against userInfo shows that these form
		// characters reach the server intact.
		setText(register, R.id.edit_member_register_company, "A&B=c+d");
		// A number starting with 12 must be refused for its format; the next try with 178 is
		// accepted.
		setText(register, R.id.edit_member_register_tel, "12812345678");
		tap(register, R.id.btn_register);
		TestSupport.waitForToast("请输入正确格式的号码！");
		setText(register, R.id.edit_member_register_tel, "17812345678");
		tap(register, R.id.btn_register);
		TestSupport.waitFor("back to the login", register::isFinishing);
		assertEquals("A&B=c+d", Member.userInfo().getString("company"));
		TestSupport.waitForLoopsToEnd(login_null_Register.class);
		assertEquals(name, saved().getData("name"));
		// No type was chosen on this form, so the server is expected to store type "0".
		assertTrue(Member.userInfo().getString("type").equals("0"));
	}
}
