/*
 * Builds a screen where the user picks one option for each entry of the "list_buff" extra and
 * enters a quantity, then posts the choice to the shopping-cart service. addDataShoppingCart
 * renders one row per entry, with one button per option. Tapping a button highlights it and stores
 * an {id, val} JSON object in buff_map_send under that row's title. onClick checks for a stored
 * token and a digits-only quantity, writes postdata and schedules AddShoppingCartTask on a Timer
 * thread. The task does the request and reports back only through addCartHandler messages, so
 * progress and dialogs are handled on the main thread.
 */
package pts.LianShang.yjtgw1268;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.AddShoppingCartResultBean;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.PdcDetailBufItem;

public class ShoppingCartActivity extends BaseActivity implements View.OnClickListener {

	private GetDateFromHttp getDateFromHttp;
	private LayoutInflater inflater;
	/**
	 * Screen width in pixels, not dp; it is combined with scaledDensity to size the option
	 * buttons.
	 */
	private int dpwidth;
	private DisplayMetrics displayMetrics;
	private SaveInfoService saveInfoService;

	private RelativeLayout relative_title;
	private ImageView image_back;
	private Button btn_add;
	private EditText edit_count;
	private LinearLayout linear_content;

	private ArrayList<PdcDetailBufItem> list_buff;
	private AddShoppingCartResultBean resultBean;
	private String postdata;
	/**
	 * Product id from the "id" extra, sent as pid.
	 */
	private String id = "";

	/**
	 * Current option per row, keyed by the row title; each tap overwrites that row's entry, so a
	 * row never holds more than one selection.
	 */
	private HashMap<String, JSONObject> buff_map_send;

	/**
	 * Codes handled by addCartHandler; AddShoppingCartTask sends them from its timer thread.
	 */
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADD_SHOPPINGCART_SUCCESS = 3;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart);
		initview();
	}

	private void initview() {
		inflater = getLayoutInflater();
		WindowManager wm = this.getWindowManager();
		displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		dpwidth = displayMetrics.widthPixels;
		buff_map_send = new HashMap<>();
		getDateFromHttp = new GetDateFromHttp(this);
		saveInfoService = new SaveInfoService(this);

		relative_title = (RelativeLayout) findViewById(R.id.relative_shopping_cart_1);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		btn_add = (Button) findViewById(R.id.btn_shopping_cart_add);
		btn_add.setOnClickListener(this);
		edit_count = (EditText) findViewById(R.id.edit_shoppingcart_count);
		linear_content = (LinearLayout) findViewById(R.id.linear_shoppingcart_content);
		// Must come after the findViewById calls, since it recolors relative_title and btn_add.
		themeChange();
		list_buff = getIntent().getParcelableArrayListExtra("list_buff");
		id = getIntent().getStringExtra("id");
		addDataShoppingCart(list_buff);

	}

	private void addDataShoppingCart(ArrayList<PdcDetailBufItem> list) {
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				final PdcDetailBufItem itemBean = list.get(i);
				View view = inflater.inflate(
						R.layout.item_scrollview_shoppingcart, null);
				final TextView tv_title = (TextView) view
						.findViewById(R.id.tv_item_shoppingcart_title);
				final LinearLayout linearLayout = (LinearLayout) view
						.findViewById(R.id.linear_item_shoppingcart_content);

				tv_title.setText(itemBean.getName());
				// The entry id rides on the title view so that the shared row listener can read it
				// back as the JSON "id".
				tv_title.setTag(R.string.tag_id, itemBean.id);
				HashMap<String, String> map = itemBean.getArray();
				Object[] names = map.keySet().toArray();
				if (names.length > 0) {
					// Three buttons fit a row. For example, with 1080 px and scaledDensity 3, the
					// width is (1080 - 180) / 3 = 300 px and the height is 36 * 3 = 108 px; the
					// margins are raw pixels, not scaled.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							(int) ((dpwidth - 60 * displayMetrics.scaledDensity) / 3),
							(int) (36 * displayMetrics.scaledDensity));
					params.leftMargin = 10;
					params.rightMargin = 10;
					// One listener is shared by every button of this row. It walks linearLayout's
					// children, paints the clicked one in the theme color and resets the rest.
					// Because it is also called on the first child after the loop, any row with
					// options is in buff_map_send before the user taps.
					View.OnClickListener listener = new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							for (int i = 0; i < linearLayout.getChildCount(); i++) {
								View view = linearLayout.getChildAt(i);
								if (view.equals(v)) {
									GradientDrawable background = new GradientDrawable();
									background.setStroke(1,
											Color.parseColor("#dddddd"));
									background.setColor(Color
											.parseColor(themeColor));
									view.setBackgroundDrawable(background);
									JSONObject jsonObject = new JSONObject();
									try {
										jsonObject.put("id", String.valueOf(tv_title
												.getTag(R.string.tag_id)));
										jsonObject.put("val",
												String.valueOf(v.getTag(R.string.tag_id)));
									} catch (JSONException e) {
										e.printStackTrace();
										// When put fails, the tap is not recorded in
										// buff_map_send, although the button is already painted as
										// selected.
										jsonObject = null;
									}
									if (jsonObject != null) {
										if (buff_map_send.containsKey(tv_title
												.getText())) {
											buff_map_send.remove(tv_title
													.getText());
										}
										buff_map_send.put(tv_title.getText()
												+ "", jsonObject);
									}
								} else {
									view.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.shape_merchant_listitem_bg));
								}
							}

						}
					};
					for (int j = 0; j < names.length; j++) {
						Button button = new Button(this);
						button.setLayoutParams(params);
						button.setText(names[j] + "");
						button.setTextColor(Color.parseColor("#888888"));
						button.setTextSize(15);
						button.setPadding(0, 0, 0, 0);
						button.setBackgroundDrawable(getResources()
								.getDrawable(
										R.drawable.shape_merchant_listitem_bg));
						button.setOnClickListener(listener);
						// The tag holds the map value for this option name; the listener sends it
						// as "val".
						button.setTag(R.string.tag_id,
								map.get(button.getText()));
						linearLayout.addView(button);
					}
					// 默认选中第一个规格
					listener.onClick(linearLayout.getChildAt(0));
				}
				linear_content.addView(view);
			}
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_shopping_cart_add:// 添加到购物车
			// Without a stored token the user is sent to login_null and nothing is posted.
			if (!TextUtils.isEmpty(saveInfoService.getData("token"))) {
				if (TextUtils.isEmpty(edit_count.getText().toString())) {
					ToastUtil.showToast("请填写数量！", ShoppingCartActivity.this);
				} else {
					// Accepts digits only, so "0" or "007" pass while "-1" or "1.5" are rejected;
					// the empty case was already handled above.
					Pattern p = Pattern.compile("^[0-9]*$");
					java.util.regex.Matcher matcher = p.matcher(edit_count
							.getText().toString());
					if (!matcher.matches()) {
						ToastUtil.showToast("请正确填写数量！",
								ShoppingCartActivity.this);
					} else {
						// Selections are written in list_buff order, not map order, and only for
						// names present in buff_map_send. When no row had options, the buff field
						// is left out.
						if (buff_map_send != null && buff_map_send.size() > 0) {
							JSONArray jsonArray = new JSONArray();
							for (int i = 0; i < list_buff.size(); i++) {
								if (buff_map_send.containsKey(list_buff.get(i)
										.getName())) {
									jsonArray.put(buff_map_send
											.get(list_buff.get(i).getName()));
								}
							}
							// Only the JSON array is passed through GetDateFromHttp.encode; the
							// other values are appended as they are.
							postdata = "appkey=" + Interfaces.appKey + "&token="
									+ saveInfoService.getData("token") + "&pid="
									+ id + "&num="
									+ edit_count.getText().toString()
									+ "&buff=" + GetDateFromHttp.encode(jsonArray.toString());
						} else {
							postdata = "appkey=" + Interfaces.appKey + "&token="
									+ saveInfoService.getData("token") + "&pid="
									+ id + "&num="
									+ edit_count.getText().toString();
						}
						// postdata is set before scheduling and read by the task on the timer
						// thread; a delay of 0 runs the task at once.
						timer = new Timer();
						timer.schedule(new AddShoppingCartTask(), 0);
					}

				}
			} else {
				intent = new Intent(this, login_null.class);
				startActivity(intent);
				ToastUtil.showToast("请用户登录帐号！", ShoppingCartActivity.this);
			}
			break;

		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
		btn_add.setBackgroundColor(Color.parseColor(themeColor));
	}

	/**
	 * Created without a Looper argument while the activity is being constructed, so its messages
	 * run on the main thread.
	 */
	private Handler addCartHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			// Success closes the progress and asks whether to open the member cart.
			case MSG_ADD_SHOPPINGCART_SUCCESS:
				dismissProgress();
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ShoppingCartActivity.this);
				builder.setTitle("提示");
				builder.setMessage("加入购物车成功，是否进入购物车？");
				builder.setPositiveButton("是",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Intent intent = new Intent(ShoppingCartActivity.this,
										MemberShoppingCartActivity.class);
								// "from" is passed on as "productdetail" only when this screen
								// received that value; any other value becomes an empty string.
								if(!TextUtils.isEmpty(getIntent().getStringExtra("from")) && getIntent().getStringExtra("from").equals("productdetail")){
									intent.putExtra("from", "productdetail");
								}else{
									intent.putExtra("from", "");
								}
								startActivity(intent);
							}
						});
				builder.setNegativeButton("否",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				break;
			default:
				break;
			}
		};
	};

	private void sendHandlerMessage(int msg) {
		Message message = addCartHandler.obtainMessage();
		message.what = msg;
		addCartHandler.sendMessage(message);
	}

	/**
	 * 添加购物车
	 */
	private class AddShoppingCartTask extends TimerTask {

		/**
		 * Runs on the Timer's thread: shows progress, posts postdata and turns the parsed reply
		 * into a single handler message.
		 */
		@Override
		public void run() {
			// Gives the timer thread a Looper for the duration of the request; the Looper is quit
			// at the end of run.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			String result = getDateFromHttp.obtainDataForPost(
					Interfaces.URL_SHOPPINGCART_ADD, postdata);
			if (!TextUtils.isEmpty(result)) {
				resultBean = ParseData.parseAddShoppingCart(result);
				if (resultBean != null) {
					// A returns value of "0" counts as failure and shows the server message; any
					// other value counts as success. A null bean or an empty reply only closes the
					// progress.
					if (resultBean.getReturns().equals("0")) {
						ToastUtil.showToast(resultBean.getMessage(),
								ShoppingCartActivity.this);
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					} else {
						sendHandlerMessage(MSG_ADD_SHOPPINGCART_SUCCESS);
					}
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
			} else {
				sendHandlerMessage(MSG_PROGRESS_DISMISS);
			}
			Looper.myLooper().quit(); // 先退出，loop()随即返回，线程得以结束
			Looper.loop();
		}

	}
}
