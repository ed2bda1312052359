/*
 * Checks the informational screens. Three web screens must be handed HTML through
 * loadDataWithBaseURL that contains their heading. The feedback screen must refuse empty text,
 * then refuse a guest, and only then accept. The certificate screen must end up showing a decoded
 * bitmap. The content arrives asynchronously, so each check polls with TestSupport.waitFor instead
 * of asserting right after start.
 */
package pts.LianShang.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pts.LianShang.TestSupport.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mallserver.MallServer;
import pts.LianShang.TestSupport;
import pts.LianShang.yjtgw1268.AboutUsActivity;
import pts.LianShang.yjtgw1268.AboutUsPageActivity;
import pts.LianShang.yjtgw1268.ContactUsActivity;
import pts.LianShang.yjtgw1268.FeedbackActivity;
import pts.LianShang.yjtgw1268.R;
import pts.LianShang.yjtgw1268.RenZhengActivity;
import pts.LianShang.yjtgw1268.ServiceCenterActivity;

@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

	/** Waits until the screen's web view shows a page holding the text, handed over as HTML (not as a data: URL). */
	private static void waitForPage(Class<? extends Activity> screen, int webview, final String text) {
		// The view is looked up once, outside the Callable, so every poll reads the shadow of the
		// same WebView.
		final WebView view = (WebView) start(screen, new Intent()).findViewById(webview);
		TestSupport.waitFor(text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Only content passed through loadDataWithBaseURL is recorded here; a page loaded
				// by URL would never satisfy this check.
				return shadowOf(view).getLastLoadDataWithBaseURL().data.contains(text);
			}
		});
	}

	@Test
	public void aboutContactAndServiceCentreShowTheirPages() {
		waitForPage(AboutUsActivity.class, R.id.webview_aboutus, "<h3>关于我们</h3>");
		waitForPage(ContactUsActivity.class, R.id.webview_contactus, "<h3>联系我们</h3>");
		waitForPage(ServiceCenterActivity.class, R.id.webview_servicecenter, "<h3>服务中心</h3>");
		TestSupport.waitForLoopsToEnd(AboutUsPageActivity.class);
		TestSupport.waitForLoopsToEnd(ContactUsActivity.class);
		TestSupport.waitForLoopsToEnd(ServiceCenterActivity.class);
	}

	@Test
	public void feedbackNeedsTextAndMember() {
		// The same screen instance is used for all three submits, so the login made later must
		// reach it without restarting the screen.
		FeedbackActivity screen = start(FeedbackActivity.class, new Intent());
		TextView text = (TextView) screen.findViewById(R.id.edit_feedback_content);
		screen.findViewById(R.id.btn_feedback_submit).performClick();
		// Empty text is refused before membership is checked.
		TestSupport.waitForToast("反馈内容不能为空！");
		text.setText("希望增加更多商家");
		screen.findViewById(R.id.btn_feedback_submit).performClick();
		// With text present, a guest is refused next.
		TestSupport.waitForToast("请用户登录帐号");
		TestSupport.loginNewMember();
		screen.findViewById(R.id.btn_feedback_submit).performClick();
		TestSupport.waitForToast("反馈成功！");
		// The check goes past the toast to confirm the text was actually stored.
		assertTrue(MallServer.holdsFeedback("希望增加更多商家"));
		TestSupport.waitForLoopsToEnd(FeedbackActivity.class);
	}

	@Test
	public void certificatePictureIsLoaded() {
		final ImageView picture = (ImageView) start(RenZhengActivity.class, new Intent())
				.findViewById(R.id.image_renzheng);
		TestSupport.waitFor("the certificate", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The wait ends at the first bitmap-backed drawable; a drawable of another type
				// keeps the poll going.
				return picture.getDrawable() instanceof BitmapDrawable;
			}
		});
		// The width of 40 ties the bitmap to the expected picture, not just to any BitmapDrawable
		// that was set.
		assertEquals(40, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
	}
}
