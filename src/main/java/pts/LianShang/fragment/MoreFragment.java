/*
 * Shows a "more" menu of eight icon buttons in three rows, each row as tall as a third of the
 * screen width. Seven buttons open other activities. The update button starts a one-shot Timer
 * thread that posts the app key and version code and reads a JSON reply. That thread talks to the
 * UI through moreHandler, which shows and dismisses the progress indicator and offers an update
 * dialog. Accepting the update downloads the file named by the server to external storage on
 * another thread, then hands it to the system package installer.
 */
package pts.LianShang.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.yjtgw1268.AboutUsActivity;
import pts.LianShang.yjtgw1268.ContactUsActivity;
import pts.LianShang.yjtgw1268.FeedbackActivity;
import pts.LianShang.yjtgw1268.MainActivity;
import pts.LianShang.yjtgw1268.NewsTypeListFirActivity;
import pts.LianShang.yjtgw1268.R;
import pts.LianShang.yjtgw1268.RenZhengActivity;
import pts.LianShang.yjtgw1268.ServiceCenterActivity;

/**
 * The fragment is the single click listener for all eight buttons, and onClick dispatches on the
 * view id.
 */
public class MoreFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Holds the screen width in pixels, not dp. It is set in onActivityCreated before
	 * setBtnsHeight reads it.
	 */
	private int dpwidth;
	/**
	 * Kept as a field so setBtnDrawable can read scaledDensity after the lookup in
	 * onActivityCreated.
	 */
	private DisplayMetrics displayMetrics;

	private LinearLayout linear_btns_1, linear_btns_2, linear_btns_3;
	private TextView tv_more_title;
	private TextView tv_line;

	private Button btn_more_news, btn_more_about, btn_more_contact,
			btn_more_kefu, btn_more_fankui, btn_more_shaomiao,
			btn_more_updata, btn_more_renzheng;

	/**
	 * Message codes for moreHandler. MSG_UPDATA means the server reported a newer version and
	 * updata_url has been filled in.
	 */
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_UPDATA = 3;

	private GetDateFromHttp getDateFromHttp;
	/**
	 * Built on the UI thread at click time and read by MoreTask on the timer thread.
	 */
	private String postdata;
	/**
	 * Written by MoreTask on the timer thread and read by moreHandler on its own thread. An empty
	 * value suppresses the update dialog.
	 */
	private String updata_url = "";
	/**
	 * Each update click creates a new Timer for a single immediate run.
	 */
	private Timer timer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent; the views are looked up later through getView in
		// onActivityCreated.
		View view = inflater.inflate(R.layout.fragment_more, null);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The metrics must be filled before setBtnsHeight, because row height derives from
		// dpwidth.
		displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		dpwidth = displayMetrics.widthPixels;

		getDateFromHttp = new GetDateFromHttp(getActivity());

		linear_btns_1 = (LinearLayout) getView().findViewById(
				R.id.linearlayout_more_btns_1);
		linear_btns_2 = (LinearLayout) getView().findViewById(
				R.id.linearlayout_more_btns_2);
		linear_btns_3 = (LinearLayout) getView().findViewById(
				R.id.linearlayout_more_btns_3);

		// Each row becomes (width - 2) / 3 pixels tall; for example, a width of 1080 gives 359.
		setBtnsHeight(linear_btns_1);
		setBtnsHeight(linear_btns_2);
		setBtnsHeight(linear_btns_3);

		tv_more_title = (TextView) getView().findViewById(R.id.tv_more_title);
		// A title stored in MainActivity's static field wins when it is non-empty; otherwise the
		// string resource is used.
		if (!TextUtils.isEmpty(MainActivity.tv_more_title)) {
			tv_more_title.setText(MainActivity.tv_more_title);
		} else {
			tv_more_title.setText(getResources()
					.getString(R.string.main_btns_5));
		}
		tv_line = (TextView) getView().findViewById(R.id.tv_line);
		// The divider spans two thirds of the screen, for example 720 px on a 1080 px screen.
		tv_line.getLayoutParams().width = displayMetrics.widthPixels * 2 / 3;

		btn_more_news = (Button) getView().findViewById(R.id.btn_more_1);
		btn_more_about = (Button) getView().findViewById(R.id.btn_more_2);
		btn_more_contact = (Button) getView().findViewById(R.id.btn_more_3);
		btn_more_kefu = (Button) getView().findViewById(R.id.btn_more_4);
		btn_more_fankui = (Button) getView().findViewById(R.id.btn_more_5);
		btn_more_shaomiao = (Button) getView().findViewById(R.id.btn_more_7);
		btn_more_updata = (Button) getView().findViewById(R.id.btn_more_8);
		btn_more_renzheng = (Button) getView().findViewById(R.id.btn_more_9);

		btn_more_news.setOnClickListener(this);
		btn_more_about.setOnClickListener(this);
		btn_more_contact.setOnClickListener(this);
		btn_more_kefu.setOnClickListener(this);
		btn_more_fankui.setOnClickListener(this);
		btn_more_shaomiao.setOnClickListener(this);
		btn_more_updata.setOnClickListener(this);
		btn_more_renzheng.setOnClickListener(this);

		setBtnDrawable(btn_more_news, R.drawable.more_news_icon);
		setBtnDrawable(btn_more_about, R.drawable.more_about_icon);
		setBtnDrawable(btn_more_contact, R.drawable.more_contact_icon);
		setBtnDrawable(btn_more_kefu, R.drawable.more_service_icon);
		setBtnDrawable(btn_more_fankui, R.drawable.more_feedback_icon);
		setBtnDrawable(btn_more_shaomiao, R.drawable.more_code_icon);
		setBtnDrawable(btn_more_updata, R.drawable.more_update_icon);
		setBtnDrawable(btn_more_renzheng, R.drawable.more_certificate_icon);

		// Runs after tv_more_title is assigned, since themeChange colours it.
		themeChange();

		String test = "http://www.baidu.com/aaa/bbb/ccc/ggggggg.txt";
		// Uses the same last-separator substring rule as the download file name; here it logs
		// "ggggggg.txt".
		Log.e("MoreFragment",
				"----file----"
						+ test.substring(test.lastIndexOf(File.separator) + 1));
	}

	private void setBtnDrawable(Button btn, int id) {
		// Icons are square with a side of 80 * (scaledDensity / 1.5). A scaledDensity of 3.0 gives
		// 160 px, and 1.5 gives 80 px.
		Drawable drawable = getResources().getDrawable(id);
		drawable.setBounds(0, 0,
				(int) (80.0 * (displayMetrics.scaledDensity / 1.5)),
				(int) (80.0 * (displayMetrics.scaledDensity / 1.5))); // 设置
																		// 图片的宽高
		btn.setCompoundDrawablePadding(-5); // 设置文字 边距
		// setCompoundDrawables draws using the bounds set above; without setBounds the icon would
		// have zero size.
		btn.setCompoundDrawables(null, drawable, null, null); // 使用setCompoundDrawables
																// 把 图片方到按钮上面
	}

	private void setBtnsHeight(View view) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
				.getLayoutParams();
		// The cast assumes each row's parent is a LinearLayout; any other parent type throws
		// ClassCastException.
		params.height = (dpwidth - 2) / 3;
		view.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_more_1:
			Intent intent_1 = new Intent(getActivity(),
					NewsTypeListFirActivity.class);
			startActivity(intent_1);
			break;

		case R.id.btn_more_2:
			Intent intent_2 = new Intent(getActivity(), AboutUsActivity.class);
			startActivity(intent_2);
			break;

		case R.id.btn_more_3:
			Intent intent_3 = new Intent(getActivity(),
					ContactUsActivity.class);
			startActivity(intent_3);
			break;

		case R.id.btn_more_4:
			Intent intent_4 = new Intent(getActivity(),
					ServiceCenterActivity.class);
			startActivity(intent_4);
			break;

		case R.id.btn_more_5:
			Intent intent_5 = new Intent(getActivity(), FeedbackActivity.class);
			startActivity(intent_5);
			break;

		case R.id.btn_more_7:
			Intent intent_7 = new Intent(getActivity(), CaptureActivity.class);
			startActivity(intent_7);
			break;

		case R.id.btn_more_8:
			// The query has the form "appkey=<key>&version=<versionCode>". The Timer runs MoreTask
			// with no delay, which keeps the HTTP post off the UI thread.
			try {
				postdata = "appkey=" + Interfaces.appKey + "&version="
						+ getActivity().getPackageManager().getPackageInfo(
								getActivity().getPackageName(), 0).versionCode;
				timer = new Timer();
				timer.schedule(new MoreTask(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				// When package info cannot be read, no request is sent and only a toast appears.
				ToastUtil.showToast("无法获取版本号！", getActivity());
			}
			break;

		case R.id.btn_more_9:
			Intent intent_9 = new Intent(getActivity(), RenZhengActivity.class);
			startActivity(intent_9);
			break;
		}
	}

	/**
	 * Runs on the Timer's thread and reaches the UI through sendHandlerMessage, apart from the
	 * toast.
	 */
	private class MoreTask extends TimerTask {

		@Override
		public void run() {
			// Gives this thread a Looper so the toast created below can be built here.
			Looper.prepare();

			// Progress is shown before the blocking request starts.
			sendHandlerMessage(MSG_PROGRESS_SHOW);

			String result = getDateFromHttp.obtainDataForPost(
					Interfaces.URL_APP_UPDATA, postdata);

			// A null or empty reply is treated as failure and only dismisses the progress
			// indicator.
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					// A "returns" value of "0" means up to date. Any other value reads "url" and
					// posts MSG_UPDATA. A missing key throws JSONException, which leads to
					// dismissal.
					if (jsonObject.getString("returns").equals("0")) {
						ToastUtil.showToast("当前版本是最新版本！", getActivity());
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					} else {
						updata_url = jsonObject.getString("url");
						sendHandlerMessage(MSG_UPDATA);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
			} else {
				sendHandlerMessage(MSG_PROGRESS_DISMISS);
			}
			Looper.myLooper().quit(); // 先退出，loop()随即返回，线程得以结束
			Looper.loop();
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		// themeColor comes from BaseFragment and must be a colour string that Color.parseColor
		// accepts, or it throws IllegalArgumentException.
		tv_more_title.setBackgroundColor(Color.parseColor(themeColor));
	}

	/**
	 * 文件下载
	 * 
	 * @param url
	 *            下载地址
	 * @param file
	 *            需携带后缀
	 */
	public void downFile(final String url, final String file) {
		// Blocking network and file I/O run on a fresh thread, and completion is posted back to
		// moreHandler.
		new Thread() {
			public void run() {

				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);

				try {
					HttpResponse response = client.execute(get);
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {

						// The file sits at the root of external storage under the given name,
						// replacing any existing file of that name.
						File file2 = new File(Environment
								.getExternalStorageDirectory(), file);

						fileOutputStream = new FileOutputStream(file2);
						byte[] buf = new byte[1024];
						int ch = -1;
						// read returns -1 at end of stream, and only ch bytes are written, so the
						// final short chunk is not padded.
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
						}
						is.close();
					}

					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}

					/** 文件下载成功 */
					moreHandler.post(new Runnable() {

						@Override
						public void run() {
							// Runs on moreHandler's thread, so the progress indicator is dismissed
							// before the installer is launched.
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
							install(file);
						}
					});

				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
					// Either failure dismisses progress and shows a toast from this download
					// thread.
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
					ToastUtil.showToast("下载失败！", getActivity());
				} catch (IOException e) {

					e.printStackTrace();
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
					ToastUtil.showToast("下载失败！", getActivity());
				}
			}

		}.start();
	}

	/**
	 * 安装程序
	 */
	public void install(String file) {
		// ACTION_VIEW with the package-archive MIME type hands the file to the system installer.
		// The path must match the one downFile built: the external storage root plus the same
		// name.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), file)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment, and
	 * every message is processed there.
	 */
	private Handler moreHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;

			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_UPDATA:
				dismissProgress();
				// The dialog appears only when the server supplied a non-empty url.
				if (!TextUtils.isEmpty(updata_url)) {
					Dialog dialog = new AlertDialog.Builder(getActivity())
							.setTitle("更新")
							.setMessage("发现新的版本,是否更新？")

							.setPositiveButton("更新",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											sendHandlerMessage(MSG_PROGRESS_SHOW);
											// The file name is the text after the last separator,
											// so ".../app/new.apk" gives "new.apk". With no
											// separator, lastIndexOf returns -1 and the whole url
											// is used.
											downFile(
													updata_url,
													updata_url
															.substring(updata_url
																	.lastIndexOf(File.separator) + 1));
										}
									})
							.setNegativeButton("暂不更新",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.cancel();
										}
									}).create();
					dialog.show();
				}
				break;
			}
		}

	};

	/**
	 * Called from the timer, download and handler threads. sendMessage queues the message onto
	 * moreHandler's Looper, and obtainMessage reuses pooled Message objects.
	 */
	private void sendHandlerMessage(int msg_id) {
		Message message = moreHandler.obtainMessage();
		message.what = msg_id;
		moreHandler.sendMessage(message);
	}

}
