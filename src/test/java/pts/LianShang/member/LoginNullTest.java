package pts.LianShang.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pts.LianShang.member.Member.saved;
import static pts.LianShang.member.Member.tap;
import static pts.LianShang.member.Member.type;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pts.LianShang.TestSupport;
import pts.LianShang.yjtgw1268.MainActivity;
import pts.LianShang.yjtgw1268.R;
import pts.LianShang.yjtgw1268.login_null;
import pts.LianShang.yjtgw1268.login_null_Register;

@RunWith(RobolectricTestRunner.class)
public class LoginNullTest {

	private static login_null open(Intent intent) {
		TestSupport.startServer();
		return Robolectric.buildActivity(login_null.class, intent).setup().get();
	}

	private static void login(login_null screen, String password) {
		type(screen, R.id.edit_member_login_password, password);
		tap(screen, R.id.btn_login);
	}

	@Test
	public void loginChecksTheAccountAndReturnsToTheCaller() {
		String name = TestSupport.loginNewMember();
		saved().saveData("token", "");
		login_null screen = open(new Intent());
		assertEquals(name, Member.text(screen, R.id.edit_member_login_id));
		login(screen, " ");
		TestSupport.waitForToast("密码,不能为空！");
		login(screen, "wrong12");
		TestSupport.waitForToast("用户名或密码错误！");
		login(screen, "secret1");
		TestSupport.waitFor("back to the caller", screen::isFinishing);
		assertFalse(saved().getData("token").isEmpty());
		assertEquals("secret1", saved().getData("password"));
	}

	@Test
	public void loginFromHotSaleOrGroupBuyGoesHome() {
		TestSupport.loginNewMember();
		saved().saveData("token", "");
		final login_null screen = open(new Intent().putExtra("isremeituangou", -1));
		login(screen, "secret1");
		TestSupport.waitFor("the main screen", () -> !saved().getData("token").isEmpty());
		Member.started(screen, MainActivity.class);
		assertEquals("morehome", saved().getData("morehome"));
	}

	@Test
	public void itsRegisterScreenChecksRegistersAndReturns() throws Exception {
		login_null screen = open(new Intent());
		tap(screen, R.id.btn_register);
		login_null_Register register = Robolectric
				.buildActivity(login_null_Register.class, Member.started(screen, login_null_Register.class)).setup()
				.get();
		String name = "n" + Long.toString(System.nanoTime(), 36);
		type(register, R.id.edit_member_register_id, name);
		type(register, R.id.edit_member_register_password, "secret1");
		type(register, R.id.edit_member_register_tel, "18812345678");
		tap(register, R.id.btn_register);
		TestSupport.waitForToast("公司,不能为空！");
		type(register, R.id.edit_member_register_company, "Solo");
		type(register, R.id.edit_member_register_tel, "17812345678");
		tap(register, R.id.btn_register);
		TestSupport.waitForToast("请输入正确格式的号码！");
		type(register, R.id.edit_member_register_tel, "18812345678");
		tap(register, R.id.btn_register);
		TestSupport.waitFor("back to the login", register::isFinishing);
		assertEquals("Solo", Member.userInfo().getString("company"));
		assertEquals(name, saved().getData("name"));
		assertTrue(Member.userInfo().getString("type").equals("0"));
	}
}
