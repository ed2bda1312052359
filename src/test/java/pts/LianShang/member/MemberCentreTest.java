/*
 * Checks the member centre inside MainActivity. memberCentre logs in a new member, opens the
 * member tab and waits for "Test Co". The first test edits the profile through MemberEditActivity,
 * started for result 403, and checks its validation toasts and the saved values on the server. It
 * then feeds the editor's result back to the main screen. The second test picks portraits through
 * the dialog: item 1 goes to the gallery (request 402), answered by the Gallery provider, and item
 * 0 goes to the camera (request 401). It checks the size of the shown bitmap.
 */
package pts.LianShang.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pts.LianShang.TestSupport.setText;
import static pts.LianShang.TestSupport.start;
import static pts.LianShang.TestSupport.text;
import static pts.LianShang.TestSupport.waitForText;
import static pts.LianShang.member.Member.tap;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import pts.LianShang.TestSupport;
import pts.LianShang.control.MDCode;
import pts.LianShang.data.Interfaces;
import pts.LianShang.yjtgw1268.MainActivity;
import pts.LianShang.yjtgw1268.MemberEditActivity;
import pts.LianShang.yjtgw1268.R;

@RunWith(RobolectricTestRunner.class)
public class MemberCentreTest {

	private static MainActivity memberCentre() {
		TestSupport.loginNewMember();
		MainActivity main = Member.openMemberTab();
		// Waiting for the company name ensures the member data has loaded before any tap.
		waitForText(main, R.id.tv_member_content_companyname, "Test Co");
		return main;
	}

	@Test
	public void editProfileChecksSavesAndShowsTheNewCompany() throws Exception {
		MainActivity main = memberCentre();
		tap(main, R.id.imageview_member_content_arrow);
		ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(403, opened.requestCode);
		MemberEditActivity edit = start(MemberEditActivity.class, opened.intent);
		// The editor must show the same member id as the member centre, with the company and phone
		// from registration.
		assertEquals(text(main, R.id.tv_member_content_id), text(edit, R.id.tv_member_edit_id));
		assertEquals("Test Co", text(edit, R.id.edit_member_edit_company));
		assertEquals("13800000000", text(edit, R.id.edit_member_edit_tel));

		// Each pair leaves one field empty: phone empty with a company, then company empty with a
		// phone. Both must give the same toast.
		String[][] bad = { { "", "Co" }, { "13900000000", "" } };
		for (String[] values : bad) {
			setText(edit, R.id.edit_member_edit_tel, values[0]);
			setText(edit, R.id.edit_member_edit_company, values[1]);
			tap(edit, R.id.btn_member_edit);
			TestSupport.waitForToast("手机号或公司/个人不能为空！");
		}
		setText(edit, R.id.edit_member_edit_company, "A&B=c+d");
		// The new password contains &, = and +. The login at the end proves it was stored
		// unchanged.
		setText(edit, R.id.edit_member_edit_password, "p&w=1+2");
		// A 7-digit number gives the length toast, a 129 prefix gives the format toast, and 149 is
		// then accepted.
		setText(edit, R.id.edit_member_edit_tel, "1390000");
		tap(edit, R.id.btn_member_edit);
		TestSupport.waitForToast("手机号必须是11位！");
		setText(edit, R.id.edit_member_edit_tel, "12900000000");
		tap(edit, R.id.btn_member_edit);
		TestSupport.waitForToast("请输入正确格式的号码！");

		setText(edit, R.id.edit_member_edit_tel, "14900000000");
		tap(edit, R.id.btn_member_edit);
		TestSupport.waitForToast("修改信息成功！");
		TestSupport.waitFor("the editor closes", edit::isFinishing);
		assertEquals("A&B=c+d", Member.userInfo().getString("company"));
		assertEquals("14900000000", Member.userInfo().getString("tel"));
		TestSupport.waitForLoopsToEnd(MemberEditActivity.class);

		// The main screen receives the editor's result code and intent, and it must then refresh
		// the shown company name.
		shadowOf(main).receiveResult(opened.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("A&B=c+d", text(main, R.id.tv_member_content_companyname));
		// A login with the member id and the MD5 of the new password must return "1", which shows
		// the password change took effect.
		assertEquals("1", new JSONObject(TestSupport.post(Interfaces.URL_LOGIN, "name=" + text(edit, R.id.tv_member_edit_id)
				+ "&password=" + MDCode.getMd5Value("p&w=1+2"))).getString("returns"));
	}

	/**
	 * The phone's media store: its gallery holds one picture (its file and its size in the third column); its
	 * scanner hands back the file it is given.
	 */
	public static class Gallery extends ContentProvider {
		/**
		 * Shared across calls: the test assigns the picture before each result, and query reports
		 * whatever it points to at that moment.
		 */
		static File file;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One row with an id, the file path in the DATA column, and the file length as a
			// string in "_size".
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", MediaStore.Images.Media.DATA, "_size" });
			cursor.addRow(new Object[] { 1, file.getPath(), String.valueOf(file.length()) });
			return cursor;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Returns a file URI for the path passed as arg, under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Writes a width×height ARGB bitmap as a PNG at file, creating its parent folders. Noisy
	 * pixels come from a Random seeded with 1, so the file is the same on every run. OR-ing with
	 * 0xff000000 makes each pixel opaque. Noise barely compresses, so 900×600 exceeds 100 KB; a
	 * plain all-zero bitmap stays small.
	 */
	private static File picture(File file, int width, int height, boolean noisy) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Random random = new Random(1);
		// When noisy is false the loop condition fails at once, so no pixel is set.
		for (int y = 0; noisy && y < height; y++) {
			for (int x = 0; x < width; x++) {
				bitmap.setPixel(x, y, random.nextInt() | 0xff000000);
			}
		}
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Taps the portrait and chooses item `which` of its dialog; returns what the member centre asked for. */
	private static ShadowActivity.IntentForResult choose(MainActivity main, int which) {
		tap(main, R.id.image_member_content_portrait);
		// Item 1 of the portrait dialog picks from the gallery and item 0 opens the camera, as the
		// request codes asserted below show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(main).getNextStartedActivityForResult();
	}

	private static Bitmap portrait(MainActivity main) {
		// Assumes the portrait view holds a BitmapDrawable once a picture has been chosen.
		return ((BitmapDrawable) ((ImageView) main.findViewById(R.id.image_member_content_portrait)).getDrawable())
				.getBitmap();
	}

	@Test
	public void portraitFromTheGalleryAndTheCameraShowsScaledWhenLarge() throws Exception {
		MainActivity main = memberCentre();
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The member centre's cache folder. The gallery pictures are written to its parent, so
		// they never overlap the files the app writes inside it.
		File dir = new File(Environment.getExternalStorageDirectory(), "LianShangImageCache");

		// a small picture from the gallery shows as it is
		ShadowActivity.IntentForResult pick = choose(main, 1);
		assertEquals(402, pick.requestCode);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// A 60×40 plain PNG is well under 100 KB, so the portrait must keep width 60.
		Gallery.file = picture(new File(dir.getParentFile(), "small.png"), 60, 40, false);
		Uri uri = Uri.parse("content://media/external/images/media/1");
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals(60, portrait(main).getWidth());

		// one over 100 KB is scaled down first
		Gallery.file = picture(new File(dir.getParentFile(), "large.png"), 900, 600, true);
		assertTrue(Gallery.file.length() > 100 * 1024);
		// Lets the resolver open the gallery URI as a stream of the large file. The checked
		// exception is wrapped because the supplier cannot throw it.
		shadowOf(main.getContentResolver()).registerInputStreamSupplier(uri, () -> {
			try {
				return new FileInputStream(Gallery.file);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		shadowOf(main).receiveResult(choose(main, 1).intent, Activity.RESULT_OK, new Intent().setData(uri));
		// From a width of 900, any downscale of at least half keeps the width at 450 or less.
		assertTrue(portrait(main).getWidth() <= 450);
		// The scaled picture is saved as imagecache.jpeg inside the cache folder.
		assertTrue(new File(dir, "imagecache.jpeg").exists());

		// the camera writes the picture where the member centre asked
		ShadowActivity.IntentForResult camera = choose(main, 0);
		assertEquals(401, camera.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera must be told to write portrait.jpeg inside the cache folder.
		assertEquals(new File(dir, "portrait.jpeg").getPath(), output.getPath());
		// The test writes an 80×50 picture at that path, as a camera would. The result then comes
		// with null data, because the member centre reads the file it named.
		picture(new File(output.getPath()), 80, 50, false);
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(80, portrait(main).getWidth());
	}
}
