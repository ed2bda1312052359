/*
 * Drives the account-binding screen through two paths. In the first, a platform row is tapped
 * while no sign-in is possible, and the test expects a failure toast with nothing bound. In the
 * second, the SDK is given an account, the row is bound, the screen is reopened to see the binding
 * kept, and a second tap unbinds it. Every tap goes through the tap helper, so the work the click
 * posts has run before anything is asserted.
 */
package pts.LianShang.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static pts.LianShang.TestSupport.text;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;
import pts.LianShang.yjtgw1268.R;
import pts.LianShang.yjtgw1268.WeiboBindActivity;

@RunWith(RobolectricTestRunner.class)
public class WeiboBindTest {

	/**
	 * Clicks the view with this id, then lets the main looper run what is due within the next
	 * second, so toasts and text changes posted by the click are visible to the assertions that
	 * follow.
	 */
	private static void tap(WeiboBindActivity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void bindingFailsWhileTheSignInServiceCantBeReached() {
		WeiboBindActivity activity = Robolectric.setupActivity(WeiboBindActivity.class);
		assertEquals("off", text(activity, R.id.btn_weibobind_sina_off));
		// The failure toast is only one part of the check; the button text and the account label
		// must also stay unchanged.
		tap(activity, R.id.relative_weibobind_11);
		assertEquals("绑定失败！", ShadowToast.getTextOfLatestToast());
		assertEquals("off", text(activity, R.id.btn_weibobind_sina_off));
		assertEquals("", text(activity, R.id.tv_weibobind_1));
		// isValid being false shows the failed attempt stored no authorization for this platform.
		assertFalse(ShareSDK.getPlatform(activity, "SinaWeibo").isValid());
	}

	@Test
	public void aKnownAccountBindsShowsAndUnbinds() {
		WeiboBindActivity activity = Robolectric.setupActivity(WeiboBindActivity.class);
		// An account is handed to the SDK for the second platform before the tap, which is what
		// lets row 21 reach the success path.
		ShareSDK.giveAccount(activity, "TencentWeibo", "qq_weibo_user");
		tap(activity, R.id.relative_weibobind_21);
		assertEquals("绑定成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("qq_weibo_user", text(activity, R.id.tv_weibobind_2));
		assertEquals("on", text(activity, R.id.btn_weibobind_tencent_off));
		// The first platform's label stays empty, so binding one platform leaves the other alone.
		assertEquals("", text(activity, R.id.tv_weibobind_1));

		// reopened: the bound account shows, the other platform is off
		WeiboBindActivity again = Robolectric.setupActivity(WeiboBindActivity.class);
		assertEquals("qq_weibo_user", text(again, R.id.tv_weibobind_2));
		assertEquals("on", text(again, R.id.btn_weibobind_tencent_off));
		assertEquals("off", text(again, R.id.btn_weibobind_sina_off));

		// Tapping a row that is already bound unbinds it, clearing both the label and the SDK's
		// authorization.
		tap(again, R.id.relative_weibobind_21);
		assertEquals("off", text(again, R.id.btn_weibobind_tencent_off));
		assertEquals("", text(again, R.id.tv_weibobind_2));
		assertFalse(ShareSDK.getPlatform(again, "TencentWeibo").isValid());
	}
}
