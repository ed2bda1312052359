/*
 * Runs the app's main screen: a bottom bar of up to five tabs, a content frame holding one
 * fragment per tab type, and a "more" popup with a grid and a JavaScript-enabled web page.
 * onCreate labels and tags the tabs from the static list_btns, selects the first tab, then fetches
 * navigation data on a worker thread. The handler parses that reply into tab labels, shared static
 * titles and the popwin id string that the popup later splits. Camera, gallery, profile and city
 * screens return through onActivityResult, which passes their results to the member or shop
 * fragment. The back key either steps back in a shared WebView or asks whether to exit.
 */
package pts.LianShang.yjtgw1268;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pts.LianShang.adapter.MorePopwinAdepter;
import pts.LianShang.control.ChangeButtonBackground;
import pts.LianShang.control.GetDataFromAssets;
import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.control.UILApplication;
import pts.LianShang.data.ButtonBean;
import pts.LianShang.data.InitMainBean;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.MorePopwinBean;
import pts.LianShang.data.OptionPartnerItemBean;
import pts.LianShang.fragment.HomeFragment;
import pts.LianShang.fragment.MemberFragment;
import pts.LianShang.fragment.MoreFragment;
import pts.LianShang.fragment.ReMaiFragment;
import pts.LianShang.fragment.ShopFragment;
import pts.LianShang.fragment.TuanGouFragment;
import pts.LianShang.fragment.TypeFragment;
import pts.LianShang.fragment.WebViewFragment;
import pts.LianShang.fragment.WodefujinFragment;
import pts.LianShang.fragment.ZuhechaxunFragment;

/**
 * themeColor, themeChange and the progress helpers showProgress, isshowProgress and
 * dismissProgress are not declared here, so they are inherited from BaseFragmentActivity.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener
{
	private String TAG = "MainActivity";
	/**
	 * The row whose children are the tab buttons; onCreate hides the children that have no entry
	 * in list_btns.
	 */
	private LinearLayout linear_btns;
	/**
	 * The a set carries the click listeners and the tag_id type that onClick reads. Of the b set,
	 * only btn_b5 gets a listener; themeChange colours the b set's text.
	 */
	private Button btn_a1;
	private Button btn_a2;
	private Button btn_a3;
	private Button btn_a4;
	private Button btn_a5;

	private Button btn_b1;
	private Button btn_b2;
	private Button btn_b3;
	private Button btn_b4;
	private Button btn_b5;

	/**
	 * Parallel arrays sized to list_btns, where index i pairs a(i+1) with b(i+1); both are handed
	 * to ChangeButtonBackground for highlighting.
	 */
	private Button[] btnArray;
	private Button[] btnArray_1;
	private TextView[] tv_more;

	/**
	 * Each fragment is created lazily the first time its type is shown and is then kept and only
	 * hidden, so null means it has never been shown.
	 */
	private HomeFragment homeFragment;
	private TypeFragment typeFragment;
	private ShopFragment shopFragment;
	private MemberFragment memberFragment;
	private MoreFragment moreFragment;
	private ReMaiFragment remai;
	private TuanGouFragment tuangou;
	private ZuhechaxunFragment zuhechaxun;
	private WodefujinFragment morewodefujin;
	private WebViewFragment myWebView;

	private DisplayMetrics displayMetrics;

	private View view_line;
	private TextView tv_more_a;
	private TextView tv_more_b;
	private ImageView image2;

	/**
	 * Built on the first showWindow call and reused afterwards; the grid listener and JsInterface
	 * dismiss it after a choice.
	 */
	public PopupWindow popup;

	private GetDateFromHttp getDateFromHttp;
	/**
	 * Holds 0 to 3 for a1 to a4; slot 4 is set from the popup paths by passing 4 directly to
	 * changeButtonBackground.
	 */
	private int current = 0;// 记录按钮的位置
	public ChangeButtonBackground changeButtonBackground;
	/**
	 * Overwritten on every initBottomBar call; only the pair that matches the button's type is
	 * used for that button.
	 */
	private Drawable drawable_a1;
	private Drawable drawable_a2;
	private Drawable drawable_a3;
	private Drawable drawable_a4;
	private Drawable drawable_a5;
	private Drawable drawable_b1;
	private Drawable drawable_b2;
	private Drawable drawable_b3;
	private Drawable drawable_b4;
	private Drawable drawable_b5;

	private SaveInfoService saveInfoService;

	/**
	 * Pipe-separated popup ids taken from the server's "active" field. Before any reply, the value
	 * "-1" splits to ["-1"], which matches none of the four fixed ids, so the popup lists only the
	 * 更多 entry.
	 */
	private String popwin ="-1";

	/**
	 * Static so that other screens can read them: list_btns must be filled before onCreate for the
	 * bar to be set up, and the handler fills main_type, main_shop and tv_more_title.
	 */
	public static List<OptionPartnerItemBean> list_option_partner;
	public static ArrayList<ButtonBean> list_btns;
	public static String main_type;
	public static String main_shop;
	public static String tv_more_title;
	public static String home_title;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getDateFromHttp = new GetDateFromHttp(this);
		displayMetrics = new DisplayMetrics();
		// initBottomBar sizes its icons from these metrics, so they must be read before the button
		// loop below.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		saveInfoService = new SaveInfoService(MainActivity.this);

		view_line = findViewById(R.id.view_line);
		image2 = (ImageView) findViewById(R.id.image2);
		tv_more_a = (TextView) findViewById(R.id.tv_more_a);
		tv_more_b = (TextView) findViewById(R.id.tv_more_b);

		btn_a1 = (Button) findViewById(R.id.btn_main_a1);
		btn_a2 = (Button) findViewById(R.id.btn_main_a2);
		btn_a3 = (Button) findViewById(R.id.btn_main_a3);
		btn_a4 = (Button) findViewById(R.id.btn_main_a4);
		btn_a5 = (Button) findViewById(R.id.btn_main_a5);

		btn_b1 = (Button) findViewById(R.id.btn_main_b1);
		btn_b2 = (Button) findViewById(R.id.btn_main_b2);
		btn_b3 = (Button) findViewById(R.id.btn_main_b3);
		btn_b4 = (Button) findViewById(R.id.btn_main_b4);
		btn_b5 = (Button) findViewById(R.id.btn_main_b5);

		btn_a1.setOnClickListener(this);
		btn_a2.setOnClickListener(this);
		btn_a3.setOnClickListener(this);
		btn_a4.setOnClickListener(this);
		btn_a5.setOnClickListener(this);
		btn_b5.setOnClickListener(this);

		linear_btns = (LinearLayout) findViewById(R.id.linearlayout_main_btns);

		// Without a button list, no tags, icons or ChangeButtonBackground are set up, and no tab
		// is selected.
		if (list_btns != null && list_btns.size() > 0)
		{
			// Example: 5 children and 3 entries give num 2, which hides the children at indices 3
			// and 4 (size - 1 + i for i = 1, 2).
			int num = linear_btns.getChildCount() - list_btns.size();
			if (num > 0)
			{
				for (int i = 1; i <= num; i++)
				{
					linear_btns.getChildAt(list_btns.size() - 1 + i).setVisibility(View.GONE);
				}
			}
			btnArray = new Button[list_btns.size()];
			btnArray_1 = new Button[list_btns.size()];
			// Only the first five entries map to buttons; further ones fall into the default
			// branch.
			for (int i = 0; i < list_btns.size(); i++)
			{
				ButtonBean bean = list_btns.get(i);
				switch (i)
				{
				case 0:
					btn_a1.setText(bean.getName());
					btn_b1.setText(bean.getName());
					// The type stored under tag_id is what onClick later passes to
					// showFragmentByType.
					btn_a1.setTag(R.string.tag_id, bean.getType());
					initBottomBar(btn_a1, btn_b1, bean.getType());
					btnArray[0] = btn_a1;
					btnArray_1[0] = btn_b1;
					break;
				case 1:
					btn_a2.setText(bean.getName());
					btn_b2.setText(bean.getName());
					btn_a2.setTag(R.string.tag_id, bean.getType());
					initBottomBar(btn_a2, btn_b2, bean.getType());
					btnArray[1] = btn_a2;
					btnArray_1[1] = btn_b2;
					break;
				case 2:
					btn_a3.setText(bean.getName());
					btn_b3.setText(bean.getName());
					btn_a3.setTag(R.string.tag_id, bean.getType());
					initBottomBar(btn_a3, btn_b3, bean.getType());
					btnArray[2] = btn_a3;
					btnArray_1[2] = btn_b3;
					break;
				case 3:
					btn_a4.setText(bean.getName());
					btn_b4.setText(bean.getName());
					btn_a4.setTag(R.string.tag_id, bean.getType());
					initBottomBar(btn_a4, btn_b4, bean.getType());
					btnArray[3] = btn_a4;
					btnArray_1[3] = btn_b4;
					break;
				case 4:
					btn_a5.setText(bean.getName());
					btn_b5.setText(bean.getName());
					btn_a5.setTag(R.string.tag_id, bean.getType());
					initBottomBar(btn_a5, btn_b5, bean.getType());
					btnArray[4] = btn_a5;
					btnArray_1[4] = btn_b5;
					break;

				default:
					break;
				}
			}

			tv_more = new TextView[2];
			tv_more[0] = tv_more_a;
			tv_more[1] = tv_more_b;
			changeButtonBackground = new ChangeButtonBackground(btnArray, btnArray_1, tv_more);
			// Selecting the first tab here is what puts the first fragment on screen at startup.
			onClick(btn_a1);
		}
		themeChange();

		// 初始化三方SDK
		ShareSDK.initSDK(this);

		// jpush集成
		JPushInterface.init(this);

		// The network call runs off the main thread; the reply is posted to handler, which was
		// created on the main thread and so updates the views there.
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				Looper.prepare();
				String URL = Interfaces.daohang + Interfaces.appKey + "&s=221";
				String json = getDateFromHttp.obtainData(URL);
				// msg.obj carries whatever obtainData returned; parseInit returns null for a null
				// or empty reply, and the handler then leaves the labels unchanged.
				Message msg = handler.obtainMessage();
				msg.obj = json;
				handler.sendMessage(msg);
				Looper.myLooper().quit(); // 先退出，loop()随即返回，线程得以结束
				Looper.loop();
			}
		}).start();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// When another screen has stored the "morehome" flag, returning here switches to the first
		// tab and clears the flag, so the switch happens only once per flag.
		if (saveInfoService.getData("morehome").contentEquals("morehome"))
		{
			onClick(btn_a1);
			saveInfoService.saveData("morehome", "");
		}

	}

	@Override
	public void onClick(View v)
	{
		// The fifth slot in either row opens the more popup instead of switching the fragment, and
		// current keeps its previous value.
		if (v.getId() == R.id.btn_main_a5 || v.getId() == R.id.btn_main_b5)
		{
			image2.setImageResource(R.drawable.open_more);
			FrameLayout f = (FrameLayout) findViewById(R.id.framlayout_1);
			showWindow(f);
		}
		else
		{
			switch (v.getId())
			{
			case R.id.btn_main_a1:
				current = 0;
				break;
			case R.id.btn_main_a2:
				current = 1;
				break;
			case R.id.btn_main_a3:
				current = 2;
				break;
			case R.id.btn_main_a4:
				current = 3;
				break;
			case R.id.btn_main_a5:
				current = 4;
				break;

			default:
				break;
			}
			// A view with no tag yields the text "null". That matches no type, so
			// showFragmentByType then hides every existing fragment.
			if (!TextUtils.isEmpty(String.valueOf(v.getTag(R.string.tag_id))))
			{
				showFragmentByType(String.valueOf(v.getTag(R.string.tag_id)));
			}
			changeButtonBackground.changeButtonBackground(current);
		}
	}

	/**
	 * Builds one transaction that, for each known type, adds the matching fragment on first use or
	 * shows it, and hides every other fragment that exists. Fragments are never removed, so their
	 * state survives tab switches. An unknown type hides them all.
	 */
	public void showFragmentByType(String type)
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (type.equals("home"))
		{
			if (homeFragment == null)
			{
				homeFragment = new HomeFragment();
				ft.add(R.id.framelayout_main_content, homeFragment);
			}
			else
				ft.show(homeFragment);
		}
		else
		{
			if (homeFragment != null)
			{
				ft.hide(homeFragment);
			}
		}
		
		if (type.equals("option"))
		{
			if (typeFragment == null)
			{
				typeFragment = new TypeFragment();
				ft.add(R.id.framelayout_main_content, typeFragment);
			}
			else
				ft.show(typeFragment);
		}
		else
		{
			if (typeFragment != null)
			{
				ft.hide(typeFragment);
			}
		}
		
		if (type.equals("partner"))
		{
			if (shopFragment == null)
			{
				shopFragment = new ShopFragment();
				ft.add(R.id.framelayout_main_content, shopFragment);
			}
			else
				ft.show(shopFragment);
		}
		else
		{
			if (shopFragment != null)
			{
				ft.hide(shopFragment);
			}
		}
		
		if (type.equals("user"))
		{
			if (memberFragment == null)
			{
				memberFragment = new MemberFragment();
				ft.add(R.id.framelayout_main_content, memberFragment);
			}
			else
				ft.show(memberFragment);
		}
		else
		{
			if (memberFragment != null)
			{
				ft.hide(memberFragment);
			}
		}
		
		if (type.equals("more"))
		{
			if (moreFragment == null)
			{
				moreFragment = new MoreFragment();
				ft.add(R.id.framelayout_main_content, moreFragment);
			}
			else
				ft.show(moreFragment);
		}
		else
		{
			if (moreFragment != null)
			{
				ft.hide(moreFragment);
			}
		}
		
		if (type.equals("remai"))
		{
			if (remai == null)
			{
				remai = new ReMaiFragment();
				ft.add(R.id.framelayout_main_content, remai);
			}
			else
				ft.show(remai);
		}
		else
		{
			if (remai != null)
			{
				ft.hide(remai);
			}
		}
		
		if (type.equals("tuangou"))
		{
			if (tuangou == null)
			{
				tuangou = new TuanGouFragment();
				ft.add(R.id.framelayout_main_content, tuangou);
			}
			else
				ft.show(tuangou);
		}
		else
		{
			if (tuangou != null)
			{
				ft.hide(tuangou);
			}
		}
		
		if (type.equals("zuhechaxun"))
		{
			if (zuhechaxun == null)
			{
				zuhechaxun = new ZuhechaxunFragment();
				ft.add(R.id.framelayout_main_content, zuhechaxun);
			}
			else
				ft.show(zuhechaxun);
		}
		else
		{
			if (zuhechaxun != null)
			{
				ft.hide(zuhechaxun);
			}
		}
		
		if (type.equals("morewodefujin"))
		{
			if (morewodefujin == null)
			{
				morewodefujin = new WodefujinFragment();
				ft.add(R.id.framelayout_main_content, morewodefujin);
			}
			else
				ft.show(morewodefujin);
		}
		else
		{
			if (morewodefujin != null)
			{
				ft.hide(morewodefujin);
			}
		}
		
		if (type.equals("myWebView"))
		{
			if (myWebView == null)
			{
				myWebView = new WebViewFragment();
				ft.add(R.id.framelayout_main_content, myWebView);
			}
			else
				ft.show(myWebView);
		}
		else
		{
			if (myWebView != null)
			{
				ft.hide(myWebView);
			}
		}
		
		
	
		// Allowing state loss lets this run from onRestart or from popup callbacks after the state
		// has been saved, without throwing.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Loads all ten asset icons on each call, then puts the gray icon on btn1 and the _01 icon on
	 * btn2 for the given type. A type outside the five listed leaves both buttons without an icon.
	 */
	private void initBottomBar(Button btn1, Button btn2, String type)
	{

		drawable_a1 = GetDataFromAssets.getDrawableFromAssets(this, "home_gray.png",
				1);
		drawable_a2 = GetDataFromAssets.getDrawableFromAssets(this,
				"product_gray.png", 1);

		drawable_a3 = GetDataFromAssets.getDrawableFromAssets(this,
				"shop_gray.png", 1);
		drawable_a4 = GetDataFromAssets.getDrawableFromAssets(this, "member_gray.png",
				1);
		drawable_a5 = GetDataFromAssets.getDrawableFromAssets(this, "more_gray.png",
				1);

		drawable_b1 = GetDataFromAssets.getDrawableFromAssets(this, "home_01.png",
				1);
		drawable_b2 = GetDataFromAssets.getDrawableFromAssets(this, "product_01.png",
				1);
		drawable_b3 = GetDataFromAssets.getDrawableFromAssets(this, "shop_01.png",
				1);
		drawable_b4 = GetDataFromAssets.getDrawableFromAssets(this, "member_01.png",
				1);
		drawable_b5 = GetDataFromAssets.getDrawableFromAssets(this, "more_01.png",
				1);

		
		  // setCompoundDrawables draws at the drawable's bounds, so the bounds must be set first.
		  // Size is scaledDensity / 1.5 * 37.8: at 3.0 that is 75.6, which becomes 75 px; at 1.5
		  // it becomes 37 px.
		  if (type.equals("home")) {
			if (drawable_a1 != null)
			{
				drawable_a1.setBounds(0, 0, (int) ((displayMetrics.scaledDensity / 1.5) * 37.8),
						(int) (displayMetrics.scaledDensity / 1.5 * 37.8));
				btn1.setCompoundDrawables(null, drawable_a1, null, null);
			}
			if (drawable_b1 != null)
			{
				drawable_b1.setBounds(0, 0, (int) ((displayMetrics.scaledDensity / 1.5) * 37.8),
						(int) (displayMetrics.scaledDensity / 1.5 * 37.8));
				btn2.setCompoundDrawables(null, drawable_b1, null, null);
			}
			} if (type.equals("option")) {	
			if (drawable_a2 != null)
			{
				drawable_a2.setBounds(0, 0, (int) ((displayMetrics.scaledDensity / 1.5) * 37.8),
						(int) (displayMetrics.scaledDensity / 1.5 * 37.8));
				btn1.setCompoundDrawables(null, drawable_a2, null, null);
			}
			if (drawable_b2 != null)
			{
				drawable_b2.setBounds(0, 0, (int) ((displayMetrics.scaledDensity / 1.5) * 37.8),
						(int) (displayMetrics.scaledDensity / 1.5 * 37.8));
				btn2.setCompoundDrawables(null, drawable_b2, null, null);
			}
			} if (type.equals("partner")) {	
			if (drawable_a3 != null)
			{
				drawable_a3.setBounds(0, 0, (int) ((displayMetrics.scaledDensity / 1.5) * 37.8),
						(int) (displayMetrics.scaledDensity / 1.5 * 37.8));
				btn1.setCompoundDrawables(null, drawable_a3, null, null);
			}
			if (drawable_b3 != null)
			{
				drawable_b3.setBounds(0, 0, (int) ((displayMetrics.scaledDensity / 1.5) * 37.8),
						(int) (displayMetrics.scaledDensity / 1.5 * 37.8));
				btn2.setCompoundDrawables(null, drawable_b3, null, null);
			}
			} if (type.equals("user")) {		
			if (drawable_a4 != null)
			{
				drawable_a4.setBounds(0, 0, (int) ((displayMetrics.scaledDensity / 1.5) * 37.8),
						(int) (displayMetrics.scaledDensity / 1.5 * 37.8));
				btn1.setCompoundDrawables(null, drawable_a4, null, null);
			}
			if (drawable_b4 != null)
			{
				drawable_b4.setBounds(0, 0, (int) ((displayMetrics.scaledDensity / 1.5) * 37.8),
						(int) (displayMetrics.scaledDensity / 1.5 * 37.8));
				btn2.setCompoundDrawables(null, drawable_b4, null, null);
			}
			} if (type.equals("more")) {
			if (drawable_a5 != null)
			{
				drawable_a5.setBounds(0, 0, (int) ((displayMetrics.scaledDensity / 1.5) * 37.8),
						(int) (displayMetrics.scaledDensity / 1.5 * 37.8));
				btn1.setCompoundDrawables(null, drawable_a5, null, null);
			}
			if (drawable_b5 != null)
			{
				drawable_b5.setBounds(0, 0, (int) ((displayMetrics.scaledDensity / 1.5) * 37.8),
						(int) (displayMetrics.scaledDensity / 1.5 * 37.8));
				btn2.setCompoundDrawables(null, drawable_b5, null, null);
			}
			}
	}
	
	/**
	 * Maps the five parsed positions onto the UI. Position 0 is the more title; 1 to 4 relabel
	 * both buttons of a pair and override the labels set from list_btns; 2 and 3 are also kept in
	 * the statics.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			String temp = (String) msg.obj;
			List<InitMainBean> list = parseInit(temp);
			// A null or empty list, from a failed or malformed reply, leaves everything as
			// onCreate set it.
			if (list != null && list.size() > 0)
			{
				for (int i = 0; i < list.size(); i++)
				{
					InitMainBean item = list.get(i);
					// parseInit always supplies the ids "0" to "4", so parseInt does not fail on
					// them.
					switch (Integer.parseInt(item.getPositionID()))
					{
					case 0:
						// moreName is read only when the popup is first built, so a title that
						// arrives after that does not reach the grid.
						moreName = item.getValue();
						tv_more_title = item.getValue();
						break;
					case 1:
						btn_a1.setText(item.getValue());
						btn_b1.setText(item.getValue());
						break;
					case 2:
						btn_a2.setText(item.getValue());
						btn_b2.setText(item.getValue());
						main_type = item.getValue();
						break;
					case 3:
						btn_a3.setText(item.getValue());
						btn_b3.setText(item.getValue());
						main_shop = item.getValue();
						break;
					case 4:
						btn_a4.setText(item.getValue());
						btn_b4.setText(item.getValue());
						break;

					default:
						break;
					}
				}
			}
		}
	};

	@Override
	public void themeChange()
	{
		super.themeChange();
		// Color.parseColor throws IllegalArgumentException for text it cannot parse, so themeColor
		// must hold a valid colour string.
		view_line.setBackgroundColor(Color.parseColor(themeColor));
		btn_b1.setTextColor(Color.parseColor(themeColor));
		btn_b2.setTextColor(Color.parseColor(themeColor));
		btn_b3.setTextColor(Color.parseColor(themeColor));
		btn_b4.setTextColor(Color.parseColor(themeColor));
		btn_b5.setTextColor(Color.parseColor(themeColor));
	}

	@Override
	protected void onDestroy()
	{
		// 退出SDK
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Only the release of the back key is handled, and it is always consumed; every other
		// event goes to the superclass.
		boolean handled = true;
		WebView wv = UILApplication.webView_1;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
		{
			// Steps back in the shared WebView only when it exists, the saved "moretype" is "-1"
			// and it has history; in every other case the exit dialog appears.
			if (wv != null && saveInfoService.getData("moretype").equals("-1") && wv.canGoBack())
			{
				wv.goBack();
			}
			else
				dialog();
		}
		else
			handled = super.dispatchKeyEvent(event);
		return handled;
	}

	/**
	 * Confirming clears the saved token, finishes the activity and then ends the whole process
	 * with System.exit(0).
	 */
	protected void dialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认退出吗？");
		builder.setTitle(getApplicationInfo().loadLabel(getPackageManager()).toString());
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				saveInfoService.saveData("token", "");
				finish();
				System.exit(0);
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Request codes: 401 reads the portrait file from the cache folder, 402 reads an image Uri
	 * from the result, 403 carries a company name, and 301 carries a city and its id.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		String pathData = "";
		switch (requestCode)
		{
		case 401:
			if (resultCode != RESULT_OK)
				break;
			String status = Environment.getExternalStorageState();
			if (status.equals(Environment.MEDIA_MOUNTED))
			{
				try
				{
					File file = new File(Environment.getExternalStorageDirectory() + File.separator
							+ "LianShangImageCache" + File.separator + "portrait.jpeg");
					if (file.exists())
					{
						// Files over 100 * 1024 = 102400 bytes are scaled down into
						// imagecache.jpeg; smaller ones are passed on at their own path.
						if (Float.valueOf(file.length()) > 100 * 1024f)
						{

							BitmapFactory.Options newOpts = new BitmapFactory.Options();
							// The first decode fills only outWidth and outHeight and allocates no
							// pixels; the flag is cleared so the second decode loads the image.
							newOpts.inJustDecodeBounds = true;

							BitmapFactory.decodeFile(file.getPath(), newOpts);
							newOpts.inJustDecodeBounds = false;
							int w = newOpts.outWidth;
							int h = newOpts.outHeight;
							float hh = 300f;
							float ww = 300f;
							int be = 1;
							// The factor is the longer side divided by 300, truncated. A 1200x900
							// image gives 4 (about 300x225), and 500x400 gives 1. A square image
							// matches neither branch and keeps 1.
							if (w > h && w > ww)
							{
								be = (int) (newOpts.outWidth / ww);
							}
							else if (w < h && h > hh)
							{
								be = (int) (newOpts.outHeight / hh);
							}
							if (be <= 0)
								be = 1;
							newOpts.inSampleSize = be;

							Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), newOpts);

							File file_camera = new File(Environment.getExternalStorageDirectory()
									+ File.separator + "LianShangImageCache" + File.separator + "imagecache.jpeg");
							// FileOutputStream creates the file when it is absent, so the stream
							// below writes a fresh file either way.
							if (file_camera.exists())
							{
								file_camera.delete();
							}
							else
								file_camera.createNewFile();
							FileOutputStream out = new FileOutputStream(file_camera);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
							out.close();
							if (bitmap != null && !bitmap.isRecycled())
								bitmap.recycle();
							pathData = Environment.getExternalStorageDirectory() + File.separator
									+ "LianShangImageCache" + File.separator + "imagecache.jpeg";

						}
						else
							pathData = file.getPath();
						// The path reaches the member fragment only if that tab has been shown at
						// least once.
						if (memberFragment != null)
						{
							Log.e(TAG, "url---camera---" + pathData);
							memberFragment.setPortrait(true, pathData);
						}

					}
				}
				catch (ActivityNotFoundException e)
				{
					Toast.makeText(this, "没有找到储存目录", Toast.LENGTH_LONG).show();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			else
			{

				Toast.makeText(this, "没有储存卡", Toast.LENGTH_LONG).show();
			}
			break;

		case 402:
			try
			{
				// data and its Uri are read without checks, so a cancelled pick throws; the catch
				// below logs it and the case ends.
				Uri uri = data.getData();
				Log.e(TAG, "url--photo----" + uri.toString());
				ContentResolver cr = this.getContentResolver();

				Cursor cursor = getContentResolver().query(uri, null, null, null, null);
				// Get the column index of MediaStore.Images.Media.DATA
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				// Column index 2 of the query result is read as the size in bytes. An empty or
				// null value leaves fileSize null, which sends the image through the downscaling
				// branch.
				String length = cursor.getString(2);
				Log.e(TAG, "length---" + length);
				Float fileSize = null;
				if (length != null && length.length() > 0)
					fileSize = Float.valueOf(length);
				String path = null;
				if (fileSize != null && fileSize < 100 * 1024)
				{

					path = cursor.getString(column_index);
				}

				else
				{
					BitmapFactory.Options newOpts = new BitmapFactory.Options();
					newOpts.inJustDecodeBounds = true;
					// The stream is opened twice because the bounds-only decode consumes it.
					InputStream in = cr.openInputStream(uri);
					Bitmap bitmap = BitmapFactory.decodeStream(in, null, newOpts);
					in.close();
					newOpts.inJustDecodeBounds = false;
					int w = newOpts.outWidth;
					int h = newOpts.outHeight;
					float hh = 300f;
					float ww = 300f;
					int be = 1;
					if (w > h && w > ww)
					{
						be = (int) (newOpts.outWidth / ww);
					}
					else if (w < h && h > hh)
					{
						be = (int) (newOpts.outHeight / hh);
					}
					if (be <= 0)
						be = 1;
					newOpts.inSampleSize = be;
					in = cr.openInputStream(uri);
					bitmap = BitmapFactory.decodeStream(in, null, newOpts);
					in.close();

					File file = new File(Environment.getExternalStorageDirectory() + File.separator
							+ "LianShangImageCache" + File.separator + "imagecache.jpeg");
					if (file.exists())
					{
						file.delete();
					}
					else
						file.createNewFile();
					FileOutputStream out = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
					if (bitmap != null && !bitmap.isRecycled())
						bitmap.recycle();
					path = Environment.getExternalStorageDirectory() + File.separator + "LianShangImageCache"
							+ File.separator + "imagecache.jpeg";
				}
				if (memberFragment != null)
				{

					memberFragment.setPortrait(true, path);
				}
				cursor.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			break;

		case 403:
			// The edited company name is applied only for RESULT_OK and only when the member
			// fragment exists.
			if (memberFragment != null && resultCode == RESULT_OK)
			{
				Log.e(TAG, "---onresult---" + data.getStringExtra("company"));
				memberFragment.updatUserInfo(data.getStringExtra("company"));
			}
			break;

		case 301:
			// The chosen city name and id go to the shop fragment only if that tab has been shown.
			if (resultCode == RESULT_OK && shopFragment != null)
			{
				shopFragment.updataCity(data.getStringExtra("city"), data.getStringExtra("id"));
			}
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	private void showWindow(View parent)
	{

		// 1.加载需要显示的布局框架
		String[] morepopwin = popwin.split("\\|");

		// Computed on every call but used only when the popup is first built, so later changes to
		// popwin do not change the grid.
		List<MorePopwinBean> morePopwinList = getMorePopwinList(morepopwin);

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		if (popup == null)
		{
			View view = layoutInflater.inflate(R.layout.morepopwin, null);

			// 2.实例化GridView
			GridView gridView = (GridView) view.findViewById(R.id.more_gridview);

			MorePopwinAdepter morePopwinAdepter = new MorePopwinAdepter(this, morePopwinList);
			gridView.setAdapter(morePopwinAdepter);
			gridView.requestFocus();
			gridView.setOnItemClickListener(new MorePopwinOnItemListener(morePopwinList));
			// Returning true for ACTION_MOVE swallows drags so the grid does not scroll, while
			// taps still reach the item listener.
			gridView.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if (MotionEvent.ACTION_MOVE == event.getAction())
						return true;
					else
						return false;
				}
			});

			// The progress indicator is shown before loading starts; onPageFinished dismisses it.
			showProgress();
			// Height is three fifths of the screen, divided first: for 1920 px that is 1920 / 5 =
			// 384, times 3 = 1152.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					dm.heightPixels / 5 * 3);
			WebView pop_webview = (WebView) view.findViewById(R.id.pop_webview);
			pop_webview.setLayoutParams(lp);

			WebSettings setting = pop_webview.getSettings();
			pop_webview.setBackgroundColor(Color.TRANSPARENT);
			setting.setJavaScriptEnabled(true);
			pop_webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			// Page scripts call callpd through the object named "demo".
			pop_webview.addJavascriptInterface(new JsInterface(this), "demo");

			pop_webview.setWebViewClient(new WebViewClient()
			{

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					// Links on the same host as moredaohang load inside the popup; any other link,
					// including one without a host, goes to the system through ACTION_VIEW, and
					// returning true stops the WebView from loading it.
					if (isPopwinHost(url))
					{
						return super.shouldOverrideUrlLoading(view, url);
					}
					try
					{
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
					catch (ActivityNotFoundException e)
					{
						e.printStackTrace();
					}
					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon)
				{

					if (!isshowProgress())
					{
						showProgress();
					}
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(WebView view, String url)
				{
					dismissProgress();
					super.onPageFinished(view, url);
				}

			});

			String URL = Interfaces.moredaohang + Interfaces.appKey + "&s=221";

			// The saved token is appended only when it is non-empty.
			if (!TextUtils.isEmpty(saveInfoService.getData("token")))
			{
				URL += "&token=" + saveInfoService.getData("token");
			}

			pop_webview.loadUrl(URL);// 加载WEBVIEW

			popup = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		else
		{
			// A later call first dismisses the existing popup, which runs the dismiss listener,
			// and then shows it again below.
			popup.dismiss();
		}

		// 3.改变背景
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.3f;
		getWindow().setAttributes(lp);
		// A background drawable lets outside touches and the back key dismiss the popup on older
		// platform versions.
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);

		popup.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			public void onDismiss()
			{
				image2.setImageResource(R.drawable.close_more);

				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});

		popup.setTouchInterceptor(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				// 可点击
				return false;
			}
		});

		popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	private boolean isPopwinHost(String url)
	{
		String host = Uri.parse(url).getHost();
		String baseHost = Uri.parse(Interfaces.moredaohang).getHost();
		return host != null && host.equalsIgnoreCase(baseHost);
	}

	/**
	 * Converts dp to pixels with the current display density; 10 dp at density 2.0 gives 20 px.
	 */
	private int dp2px(int dp)
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * Bridge methods are called from the WebView's script thread rather than the main thread, so
	 * view and fragment work is posted with runOnUiThread.
	 */
	private class JsInterface
	{
		private Context mContext;

		JsInterface(Context c)
		{
			mContext = c;
		}

		@SuppressLint("NewApi")
		@JavascriptInterface
		public void callpd(String type, final String title, final String value)
		{
			Log.e("URI", "main id:" + type);
			switch (type)
			{
			case "0":

				runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						popup.dismiss();
						showFragmentByType("more");
						changeButtonBackground.changeButtonBackground(4);
					}
				});
				break;
			case "1":

				runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						popup.dismiss();
						showFragmentByType("morewodefujin");
						changeButtonBackground.changeButtonBackground(4);
					}
				});
				break;
			case "2":

				runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						popup.dismiss();
						showFragmentByType("remai");
						changeButtonBackground.changeButtonBackground(4);
					}
				});
				break;

			case "3":

				runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						popup.dismiss();
						showFragmentByType("tuangou");
						changeButtonBackground.changeButtonBackground(4);
					}
				});
				break;

			case "4":

				runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						popup.dismiss();
						showFragmentByType("zuhechaxun");
						changeButtonBackground.changeButtonBackground(4);
					}
				});
				break;
			case "5":

				runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						popup.dismiss();
						showFragmentByType("user");
						changeButtonBackground.changeButtonBackground(3);
					}
				});
				break;
			case "6":

				// An empty value or the literal text "null" means there is no target, so only a
				// toast is shown.
				if (value.equals("") || value.isEmpty() || value.equals("null"))
				{
					ToastUtil.showToast("没有找到相应的商铺！", MainActivity.this);
				}
				else
				{
					runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							popup.dismiss();
							Intent intent = new Intent(MainActivity.this, ShopDetailActivity.class);
							intent.putExtra("id", value);
							intent.putExtra("title", title);
							startActivity(intent);

						}
					});
				}
				break;
			case "7":

				if (value.equals("") || value.isEmpty() || value.equals("null"))
				{
					ToastUtil.showToast("没有找到相应的产品！", MainActivity.this);
				}
				else
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							popup.dismiss();
						}
					});
					// Here only the dismiss is posted to the main thread; the intent starts from
					// the calling thread.
					Intent intent = new Intent(MainActivity.this, ProductDetailActivity.class);
					intent.putExtra("id", value);
					intent.putExtra("title", title);
					startActivity(intent);
				}
				break;
			case "8":

				if (value.equals("") || value.isEmpty() || value.equals("null"))
				{
					ToastUtil.showToast("没有找到相应的lik！", MainActivity.this);
				}
				else
				{
					// The title and value are saved under My_title and My_value before the web
					// view fragment is shown.
					saveInfoService.saveData("My_title", title);
					saveInfoService.saveData("My_value", value);
					runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							popup.dismiss();
							if (myWebView != null)
							{
								// A separate hide is committed first, and then
								// showFragmentByType's own transaction shows the fragment again.
								getSupportFragmentManager().beginTransaction().hide(myWebView).commit();
							}
							showFragmentByType("myWebView");
							changeButtonBackground.changeButtonBackground(4);
						}
					});
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Defaults to 更多 and is replaced by position0 from the server; it labels the last grid entry.
	 */
	private String moreName = "更多";

	/**
	 * position indexes the same list that was given to the grid adapter, so grid positions and ids
	 * line up.
	 */
	class MorePopwinOnItemListener implements AdapterView.OnItemClickListener
	{
		private List<MorePopwinBean> morePopwinList;

		public MorePopwinOnItemListener(List<MorePopwinBean> morePopwinList)
		{
			super();
			this.morePopwinList = morePopwinList;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Ids "-1" and "1" to "4" map to the more, nearby, hot-sale, group-buy and
			// combined-search fragments; for 2 to 4 an existing fragment is hidden in a separate
			// commit before it is shown again.
			String type = morePopwinList.get(position).getId();
			switch (type)
			{
			case "-1":
				showFragmentByType("more");
				changeButtonBackground.changeButtonBackground(4);
				popup.dismiss();
				break;
			case "1":
				showFragmentByType("morewodefujin");
				changeButtonBackground.changeButtonBackground(4);
				popup.dismiss();
				break;
			case "2":
				if (remai != null)
				{
					getSupportFragmentManager().beginTransaction().hide(remai).commit();
				}

				showFragmentByType("remai");
				changeButtonBackground.changeButtonBackground(4);
				popup.dismiss();
				break;
			case "3":
				if (tuangou != null)
				{
					getSupportFragmentManager().beginTransaction().hide(tuangou).commit();
				}

				showFragmentByType("tuangou");
				changeButtonBackground.changeButtonBackground(4);
				popup.dismiss();
				break;
			case "4":
				if (zuhechaxun != null)
				{
					getSupportFragmentManager().beginTransaction().hide(zuhechaxun).commit();
				}

				showFragmentByType("zuhechaxun");
				changeButtonBackground.changeButtonBackground(4);
				popup.dismiss();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Keeps the fixed entries whose ids appear in moreItem, in moreItem's order, and always
	 * appends the more entry last. "2|4" gives [remai, zuhechaxun, 更多]. Unknown ids are skipped,
	 * and a repeated id adds its entry twice.
	 */
	private List<MorePopwinBean> getMorePopwinList(String[] moreItem)
	{
		List<MorePopwinBean> list = new ArrayList<MorePopwinBean>();
		MorePopwinBean zuhechaxun = new MorePopwinBean("4", R.drawable.more_search, "组合查询");
		MorePopwinBean wodefujin = new MorePopwinBean("1", R.drawable.more_nearme, "我的附近");
		MorePopwinBean remai = new MorePopwinBean("2", R.drawable.more_tuangou, "热卖");
		MorePopwinBean tuangou = new MorePopwinBean("3", R.drawable.more_remai, "团购");

		list.add(tuangou);
		list.add(remai);
		list.add(wodefujin);
		list.add(zuhechaxun);

		MorePopwinBean gengduo = new MorePopwinBean("-1", R.drawable.more_more, moreName);

		// keep only the entries listed by the server, in its order
		List<MorePopwinBean> morePopwinList = new ArrayList<MorePopwinBean>();
		for (int i = 0; i < moreItem.length; i++)
		{
			for (int j = 0; j < list.size(); j++)
			{
				if (moreItem[i].equals(list.get(j).getId()))
					morePopwinList.add(list.get(j));
			}
		}

		morePopwinList.add(gengduo);

		return morePopwinList;
	}

	/**
	 * Returns five beans for positions 0 to 4, or null for a null or empty reply or for JSON that
	 * fails to parse.
	 */
	private List<InitMainBean> parseInit(String obj)
	{
		if (obj != null)
		{
			int length = obj.length();

			try
			{
				if (length > 0)
				{
					JSONObject joData = new JSONObject(obj);
					
					if (!joData.isNull("active"))
					{
						// An absent or JSON-null "active" leaves popwin unchanged, and the text
						// "null" becomes an empty string; the value is saved before the button
						// names are read.
						popwin =joData.getString("active").equals("null") ? "" : joData.getString("active"); 
					}
					
					saveInfoService.saveData("PopWindows", popwin);
					
					
					// A missing btname_code object or position key throws JSONException, which
					// makes the method return null even though popwin has already been saved.
					JSONObject jr = joData.getJSONObject("btname_code");
					List<InitMainBean> data = new ArrayList<InitMainBean>();
					data.add(new InitMainBean("0", jr.getString("position0")));
					data.add(new InitMainBean("1", jr.getString("position1")));
					data.add(new InitMainBean("2", jr.getString("position2")));
					data.add(new InitMainBean("3", jr.getString("position3")));
					data.add(new InitMainBean("4", jr.getString("position4")));

					return data;

				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return null;

	}
	/**
	 * Paints a rounded rectangle with 90 px radii, then draws the source with SRC_IN, which keeps
	 * source pixels only where that shape was painted. A 180x180 input therefore becomes a full
	 * circle, while larger inputs only get rounded corners. The result is a new ARGB_8888 bitmap
	 * of the same size, and the input is left as it was.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xFF424242);
		canvas.drawRoundRect(rectF, 90, 90, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

}
