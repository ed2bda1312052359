/*
 * Shows one shop's detail page: a header with logo, level badge and name, plus three tabbed
 * fragments for intro, products and contact. ShopDetailTask runs on one-shot Timer threads. Type 1
 * fetches the detail into shopDetailBean and type 2 posts a collect request, and each reports
 * through shopDetailHandler on the UI thread. When the detail arrives, addDataShopdetail fills the
 * header and opens the product tab. showFragmentById creates each fragment once, only after a
 * valid detail exists, and afterwards only shows or hides it. Pull-to-refresh re-fetches the
 * detail and forwards list refresh and load-more to the product fragment.
 */
package pts.LianShang.yjtgw1268;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.PdcCollectBean;
import pts.LianShang.data.ShopDetailBean;
import pts.LianShang.fragment.ShopdetailContactFragment;
import pts.LianShang.fragment.ShopdetailIntroFragment;
import pts.LianShang.fragment.ShopdetailProductFragment;
import pts.LianShang.widget.PullToRefreshView2;

public class ShopDetailActivity extends BaseFragmentActivity implements View.OnClickListener, PullToRefreshView2.OnFooterRefreshListener, PullToRefreshView2.OnHeaderRefreshListener {

	/**
	 * Written by the timer thread and read on the UI thread. A returns value of "0" marks a failed
	 * load, and both the collect button and fragment creation check for it.
	 */
	public ShopDetailBean shopDetailBean;

	private RelativeLayout relative_title;
	private TextView tv_shop_detail_title;
	private ImageView image_back;
	private Button btn_intro;
	private Button btn_contact;
	private Button btn_product;
	private LinearLayout linear_btns;
	private PullToRefreshView2 refreshView;

	private ImageView image_logo;
	private ImageView image_level;
	private TextView tv_shopname;
	private Button btn_collect;
	private FrameLayout frameLayout;

	private GetDateFromHttp getDateFromHttp;
	private Timer timer;
	private SaveInfoService saveInfoService;
	private PdcCollectBean shopCollectBean;

	private ShopdetailIntroFragment introFragment;
	private ShopdetailProductFragment productFragment;
	private ShopdetailContactFragment contactFragment;

	private DisplayImageOptions options_logo;
	private ImageLoader imageLoader;
	/**
	 * Fades each logo in only the first time its URI is displayed.
	 */
	private AnimateFirstDisplayListener animateFirstDisplayListener = new AnimateFirstDisplayListener();

	private String postdata_shopdetail;
	private String postdata_collect;

	/**
	 * Index of the open tab, matching showFragmentById: 0 intro, 1 products, 2 contact.
	 */
	private int current = 0;

	private static final int MSG_PROGRESS_SHOW = 0x01;
	private static final int MSG_PROGRESS_DISMISS = 0x02;
	private static final int MSG_ADDDATA_SHOPDETAIL = 0x03;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_detail);
		initview();
	}

	@SuppressLint("NewApi")
	private void initview() {
		getDateFromHttp = new GetDateFromHttp(this);
		saveInfoService = new SaveInfoService(ShopDetailActivity.this);

		imageLoader = ImageLoader.getInstance();
		// The default head picture shows while loading, for an empty URI and on failure; RGB_565
		// uses 2 bytes per pixel instead of the 4 of ARGB_8888.
		options_logo = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_head_pic).showImageForEmptyUri(R.drawable.default_head_pic)
				.showImageOnFail(R.drawable.default_head_pic).cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

		relative_title = (RelativeLayout) findViewById(R.id.relative_shop_detail_title);
		tv_shop_detail_title = (TextView) findViewById(R.id.tv_shop_detail_title);

		linear_btns = (LinearLayout) findViewById(R.id.linear_shopdetail_btns);
		btn_intro = (Button) findViewById(R.id.btn_shopdetail_1);
		btn_contact = (Button) findViewById(R.id.btn_shopdetail_3);
		btn_product = (Button) findViewById(R.id.btn_shopdetail_2);

		btn_intro.setOnClickListener(this);
		btn_contact.setOnClickListener(this);
		btn_product.setOnClickListener(this);

		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);

		image_logo = (ImageView) findViewById(R.id.image_shopdetail_portrait);
		image_level = (ImageView) findViewById(R.id.image_shopdetail_level);
		tv_shopname = (TextView) findViewById(R.id.tv_shopdetail_id);

		btn_collect = (Button) findViewById(R.id.btn_shop_detail_collect);
		btn_collect.setOnClickListener(this);
		frameLayout = (FrameLayout) findViewById(R.id.framelayout_shop_detail);
		
		refreshView = (PullToRefreshView2) findViewById(R.id.refreshview);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		themeChange();

		// A missing title extra throws inside the check and lands in the empty catch, which leaves
		// the layout's own title text.
		try {
			String title = getIntent().getStringExtra("title");
			if(!title.equals("") || !title.isEmpty()) {
				tv_shop_detail_title.setText(title);
			}
		} catch (NullPointerException e) {
		}
		
		// A shop id saved under "NearMe" takes precedence over the intent's id and is cleared
		// right after, so the next open falls back to the intent.
		String id = saveInfoService.getData("NearMe");
		if (!id.equals("")) {
			postdata_shopdetail = "appkey=" + Interfaces.appKey + "&id=" + id;
			// The token is left off here and appended when the collect task runs, so a login made
			// after this page opened is still used.
			postdata_collect = "appkey=" + Interfaces.appKey + "&id=" + id + "&type=add&action=partner";
			saveInfoService.saveData("NearMe", "");
		} else {
			postdata_shopdetail = "appkey=" + Interfaces.appKey + "&id=" + getIntent().getStringExtra("id");
			postdata_collect = "appkey=" + Interfaces.appKey + "&id=" + getIntent().getStringExtra("id") + "&type=add&action=partner";
		}
		timer = new Timer();
		// The first detail load starts after a 350 ms delay on its own timer thread.
		timer.schedule(new ShopDetailTask(1), 350);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_shop_detail_collect:
			// Collecting needs a saved token and a loaded, successful detail; without a token only
			// a login prompt shows.
			if (!TextUtils.isEmpty(saveInfoService.getData("token"))) {
				// 当前活动已经有数据
				if (shopDetailBean != null && !shopDetailBean.getReturns().equals("0")) {
					timer = new Timer();
					timer.schedule(new ShopDetailTask(2), 0);
				}
			} else {
				ToastUtil.showToast("请用户先登录！", ShopDetailActivity.this);
			}
			break;
		// 商家亮点
		case R.id.btn_shopdetail_1:
			// Each tab button records its index, marks itself selected, then shows the matching
			// fragment.
			current = 0;
			changeBtnState(v);
			showFragmentById(current);
			break;
		// 商家商品
		case R.id.btn_shopdetail_2:
			current = 1;
			changeBtnState(v);
			showFragmentById(current);
			break;
		// 商家
		case R.id.btn_shopdetail_3:
			current = 2;
			changeBtnState(v);
			showFragmentById(current);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds one transaction that shows the chosen fragment and hides the other two. For example,
	 * id 1 with intro already created hides intro, shows product or adds it to the frame on first
	 * use with a ready detail, and hides contact if it exists.
	 */
	public void showFragmentById(int id) {
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		boolean ready = shopDetailBean != null && !shopDetailBean.getReturns().equals("0"); // 详情未到或失败时不建新页
		if (id == 0) {
			if (introFragment != null) {
				ft.show(introFragment);
			} else if (ready) {
				introFragment = new ShopdetailIntroFragment();
				Bundle bundle = new Bundle();
				// The intro banner is the second entry of the detail's image array, so that array
				// needs at least two entries.
				bundle.putString("banner", shopDetailBean.getImg()[1]);
				bundle.putString("content", shopDetailBean.getConcent());
				introFragment.setArguments(bundle);
				ft.add(R.id.framelayout_shop_detail, introFragment);
			}
		} else {
			if (introFragment != null) {
				ft.hide(introFragment);
			}
		}

		if (id == 1) {
			if (productFragment != null) {
				ft.show(productFragment);
			} else if (ready) {
				productFragment = new ShopdetailProductFragment();
				ft.add(R.id.framelayout_shop_detail, productFragment);
			}
		} else {
			if (productFragment != null) {
				ft.hide(productFragment);
			}
		}

		if (id == 2) {
			if (contactFragment != null) {
				ft.show(contactFragment);
			} else if (ready) {
				contactFragment = new ShopdetailContactFragment();
				ft.add(R.id.framelayout_shop_detail, contactFragment);
			}
		} else {
			if (contactFragment != null) {
				ft.hide(contactFragment);
			}
		}
		// Committed even when nothing was added or shown, which leaves the frame empty for a tab
		// opened before the detail arrives.
		ft.commit();
	}

	public void changeBtnState(View v) {
		// Only Button children change colour: the pressed one gets white text on the theme colour,
		// and the rest get the reverse.
		for (int i = 0; i < linear_btns.getChildCount(); i++) {
			View view = linear_btns.getChildAt(i);
			if (view instanceof Button) {
				if (view.equals(v)) {
					((Button) view).setTextColor(Color.WHITE);
					((Button) view).setBackgroundColor(Color.parseColor(themeColor));
				} else {
					((Button) view).setTextColor(Color.parseColor(themeColor));
					((Button) view).setBackgroundColor(Color.WHITE);
				}
			}
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
		linear_btns.setBackgroundColor(Color.parseColor(themeColor));
	}

	public void addDataShopdetail() {
		// Runs on the UI thread after a successful detail load. The level string is parsed as an
		// integer: codes 20, 21 and 22 pick their own drawables, any other code gets the gold one,
		// and an empty level leaves the badge as it was.
		imageLoader.displayImage(shopDetailBean.getLogo(), image_logo, options_logo, animateFirstDisplayListener);
		if (!TextUtils.isEmpty(shopDetailBean.getLevel())) {
			switch (Integer.valueOf(shopDetailBean.getLevel())) {
			case 20:
				image_level.setImageDrawable(getResources().getDrawable(R.drawable.level_diamond));
				break;
			case 21:
				image_level.setImageDrawable(getResources().getDrawable(R.drawable.level_platinum));
				break;
			case 22:
				image_level.setImageDrawable(getResources().getDrawable(R.drawable.leve_gold));
				break;
			default:
				image_level.setImageDrawable(getResources().getDrawable(R.drawable.leve_gold));
				break;
			}
		}
		tv_shopname.setText(shopDetailBean.getName());

		// Every detail load, including a pull-down refresh, reopens the product tab.
		current = 1;
		changeBtnState(btn_product);
		showFragmentById(current);

	}

	private class ShopDetailTask extends TimerTask {

		private int type;

		public ShopDetailTask(int which) {
			this.type = which;
		}

		@Override
		public void run() {
			// Gives this timer thread its own Looper before any ToastUtil call on it; each Timer
			// runs a single task, so prepare is reached once per thread.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			switch (type) {
			case 1:
				String content = getDateFromHttp.obtainDataForPost(Interfaces.URL_SHOPDETAIL, postdata_shopdetail);
				if (!TextUtils.isEmpty(content)) {
					shopDetailBean = ParseData.parseShopDetail(content);
					if (shopDetailBean != null) {
						if (shopDetailBean.getReturns().equals("0")) {
							ToastUtil.showToast(shopDetailBean.getMessage(), ShopDetailActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						} else {
							sendHandlerMessage(MSG_ADDDATA_SHOPDETAIL);
						}
					} else {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				break;
			case 2:
				// The token is read at send time. Success toasts a fixed message and, unlike the
				// detail load, changes nothing else on screen.
				String collect_content = getDateFromHttp.obtainDataForPost(Interfaces.URL_PDCCOLLECT, postdata_collect + "&token=" + saveInfoService.getData("token"));
				if (!TextUtils.isEmpty(collect_content)) {
					shopCollectBean = ParseData.parsePdcCollect(collect_content);
					if (shopCollectBean != null) {
						if (shopCollectBean.getReturns().equals("0")) {
							ToastUtil.showToast(shopCollectBean.getMessage(), ShopDetailActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						} else {
							ToastUtil.showToast("收藏成功!", ShopDetailActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						}
					} else {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				break;
			}
			Looper.myLooper().quit(); // 先退出，loop()随即返回，线程得以结束
			Looper.loop();
		}
	}

	/**
	 * Built in a field initializer on the UI thread, so it binds to the main Looper and runs
	 * addDataShopdetail and the progress calls there.
	 */
	private Handler shopDetailHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_ADDDATA_SHOPDETAIL:
				dismissProgress();
				// 更新店铺详情
				addDataShopdetail();
				break;
			}
		};
	};

	private void sendHandlerMessage(int what) {
		Message msg = shopDetailHandler.obtainMessage();
		msg.what = what;
		shopDetailHandler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (animateFirstDisplayListener != null) {
			// The shown-URI list is static, so clearing it resets the fade-in for every instance
			// of this page.
			AnimateFirstDisplayListener.displayedImages.clear();
		}
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so URIs already faded in stay recorded across instances until onDestroy clears
		 * them; wrapped as a synchronized list.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only a non-null bitmap whose URI is not yet recorded gets the 300 ms fade, and
				// its URI is then recorded.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 300);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView2 pullToRefreshView) {
		// Starts a new detail fetch at once. The header is marked complete right away rather than
		// after the fetch ends, and a visible product fragment refreshes its own list.
		timer = new Timer();
		timer.schedule(new ShopDetailTask(1), 0);
		refreshView.onHeaderRefreshComplete();
		if (productFragment != null && productFragment.isVisible()) {
			productFragment.updataList();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView2 view) {
		// Load-more goes only to a visible product fragment; on other tabs the footer just
		// completes.
		if (productFragment != null && productFragment.isVisible()) {
			productFragment.addMore();
		}
		refreshView.onFooterRefreshComplete();
	}

}
