/*
 * Lets the user pick one option in each spec group and enter a quantity, then adds the product to
 * the cart and opens order confirmation on success. Spec groups arrive as a parcelable list in the
 * launching intent. addBuffRow builds one row of buttons per group and records the selected option
 * in buff_map_send, keyed by group name. The confirm click checks the saved token and the count,
 * then builds a form body that includes the selections as a URL-encoded JSON array.
 * AddShoppingCartTask posts that body on a Timer thread, and on success it passes the result bean
 * to buyHandler.
 */
package pts.LianShang.yjtgw1268;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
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

/**
 * 立即购买: 选规格和数量, 加入购物车后直接进入确认订单
 */
public class BuyActivity extends BaseActivity implements View.OnClickListener {

	private GetDateFromHttp getDateFromHttp;
	private SaveInfoService saveInfoService;
	private RelativeLayout relative_title;
	private ImageView image_back;
	private Button btn_sure;
	private EditText edit_count;
	private LinearLayout linear_content;

	/**
	 * Null when the intent carries no list; then no rows are built and buff_map_send stays empty,
	 * so the confirm click never walks this list.
	 */
	private ArrayList<PdcDetailBufItem> list_buff;
	// 每组规格选中的 {"id": 规格组id, "val": 选项值}
	private HashMap<String, JSONObject> buff_map_send = new HashMap<String, JSONObject>();
	private Timer timer;

	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADD_SUCCESS = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy);
		getDateFromHttp = new GetDateFromHttp(this);
		saveInfoService = new SaveInfoService(this);
		relative_title = (RelativeLayout) findViewById(R.id.relative_buy_1);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		btn_sure = (Button) findViewById(R.id.btn_buy_sure);
		btn_sure.setOnClickListener(this);
		edit_count = (EditText) findViewById(R.id.edit_buy_count);
		linear_content = (LinearLayout) findViewById(R.id.linear_buy_content);
		themeChange();
		list_buff = getIntent().getParcelableArrayListExtra("list_buff");
		if (list_buff != null) {
			for (PdcDetailBufItem itemBean : list_buff) {
				addBuffRow(itemBean);
			}
		}
	}

	// 一组规格一行按钮, 默认选中第一个
	private void addBuffRow(final PdcDetailBufItem itemBean) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		View view = LayoutInflater.from(this).inflate(R.layout.item_scrollview_shoppingcart, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_item_shoppingcart_title);
		final LinearLayout linearLayout = (LinearLayout) view
				.findViewById(R.id.linear_item_shoppingcart_content);
		tv_title.setText(itemBean.getName());
		HashMap<String, String> map = itemBean.getArray();
		// Fits three buttons across the width: the screen width minus 60 scaled pixels, divided by
		// 3. For example, 1080 px at density 3 gives (1080 - 180) / 3 = 300 px wide and 36 * 3 =
		// 108 px tall.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) ((displayMetrics.widthPixels - 60 * displayMetrics.scaledDensity) / 3),
				(int) (36 * displayMetrics.scaledDensity));
		params.leftMargin = 10;
		params.rightMargin = 10;
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Walks every button in the row, so only the clicked one gets the theme-colored
				// background and all the others go back to the default shape.
				for (int i = 0; i < linearLayout.getChildCount(); i++) {
					View child = linearLayout.getChildAt(i);
					if (child.equals(v)) {
						GradientDrawable background = new GradientDrawable();
						background.setStroke(1, Color.parseColor("#dddddd"));
						background.setColor(Color.parseColor(themeColor));
						child.setBackgroundDrawable(background);
						try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("id", String.valueOf(itemBean.id));
							// val is the option value stored in the button's tag, turned into a
							// string.
							jsonObject.put("val", String.valueOf(v.getTag(R.string.tag_id)));
							// Replaces the group's earlier choice, so each group holds at most one
							// selection.
							buff_map_send.put(itemBean.getName(), jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						child.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.shape_merchant_listitem_bg));
					}
				}
			}
		};
		// Buttons follow the HashMap's iteration order, so the preselected first button is
		// whichever key the map yields first.
		for (String name : map.keySet()) {
			Button button = new Button(this);
			button.setLayoutParams(params);
			button.setText(name);
			button.setTextColor(Color.parseColor("#888888"));
			button.setTextSize(15);
			button.setPadding(0, 0, 0, 0);
			button.setTag(R.string.tag_id, map.get(name));
			button.setOnClickListener(listener);
			linearLayout.addView(button);
		}
		if (linearLayout.getChildCount() > 0) {
			// A simulated click gives each non-empty group a default selection; a group with no
			// options gets an empty row and no map entry.
			listener.onClick(linearLayout.getChildAt(0));
		}
		linear_content.addView(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_buy_sure:
			String count = edit_count.getText().toString();
			// An empty token means not logged in: the login screen opens and no request is sent.
			if (TextUtils.isEmpty(saveInfoService.getData("token"))) {
				startActivity(new Intent(this, login_null.class));
				ToastUtil.showToast("请用户登录帐号！", this);
			} else if (TextUtils.isEmpty(count)) {
				ToastUtil.showToast("请填写数量！", this);
			} else if (!count.matches("^[0-9]*$")) {
				ToastUtil.showToast("请正确填写数量！", this);
			} else {
				String postdata = "appkey=" + Interfaces.appKey + "&token="
						+ saveInfoService.getData("token") + "&pid="
						+ getIntent().getStringExtra("id") + "&num=" + count;
				if (!buff_map_send.isEmpty()) {
					JSONArray jsonArray = new JSONArray();
					// Iterates list_buff rather than the map, so the JSON array follows the
					// groups' list order, as in [{"id":..,"val":..}, ...].
					for (PdcDetailBufItem itemBean : list_buff) {
						if (buff_map_send.containsKey(itemBean.getName())) {
							jsonArray.put(buff_map_send.get(itemBean.getName()));
						}
					}
					// The JSON contains braces and quotes, so it is URL-encoded. The other values
					// in the body are appended unencoded.
					postdata += "&buff=" + GetDateFromHttp.encode(jsonArray.toString());
				}
				showProgress();
				timer = new Timer();
				// A delay of 0 runs the request immediately on the Timer's thread; buyHandler
				// dismisses the progress shown above for every outcome.
				timer.schedule(new AddShoppingCartTask(postdata), 0);
			}
			break;
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
		btn_sure.setBackgroundColor(Color.parseColor(themeColor));
	}

	private Handler buyHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every reply dismisses the progress; only MSG_ADD_SUCCESS carries a result bean in
			// obj.
			dismissProgress();
			if (msg.what == MSG_ADD_SUCCESS) {
				// 确认订单: 只含刚加入的这一条
				Intent intent = new Intent(BuyActivity.this, MemberSureOrderActivity.class);
				// The id from the add response identifies the single cart entry to confirm. jid,
				// hprice and from are passed on unchanged from this activity's intent.
				intent.putExtra("id", ((AddShoppingCartResultBean) msg.obj).getId());
				intent.putExtra("jid", getIntent().getStringExtra("jid"));
				intent.putExtra("hprice", getIntent().getStringExtra("hprice"));
				intent.putExtra("from", getIntent().getStringExtra("from"));
				startActivity(intent);
			}
		};
	};

	/**
	 * 加入购物车
	 */
	private class AddShoppingCartTask extends TimerTask {
		private String postdata;

		public AddShoppingCartTask(String postdata) {
			this.postdata = postdata;
		}

		@Override
		public void run() {
			// Starts as a dismiss-only message. It becomes MSG_ADD_SUCCESS only when a bean is
			// parsed and its returns value is not "0"; an empty response, a parse failure or a
			// server error just dismisses the progress.
			Message msg = buyHandler.obtainMessage(MSG_PROGRESS_DISMISS);
			String result = getDateFromHttp.obtainDataForPost(Interfaces.URL_SHOPPINGCART_ADD, postdata);
			if (!TextUtils.isEmpty(result)) {
				AddShoppingCartResultBean resultBean = ParseData.parseAddShoppingCart(result);
				if (resultBean != null && resultBean.getReturns().equals("0")) {
					ToastUtil.showToast(resultBean.getMessage(), BuyActivity.this);
				} else if (resultBean != null) {
					msg.what = MSG_ADD_SUCCESS;
					msg.obj = resultBean;
				}
			}
			buyHandler.sendMessage(msg);
		}
	}
}
