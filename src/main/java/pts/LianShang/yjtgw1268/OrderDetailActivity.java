/*
 * Shows one order fetched from the server and, for an unpaid Alipay order, starts an Alipay
 * payment. initview reads the order id and a type flag from the launching Intent, builds the POST
 * body and schedules OrderDetailTask on a Timer thread. That task parses the reply into the shared
 * orderDetailBean field and messages orderDetailHandler, which fills the views on the main thread.
 * The pay button recovers the RSA key from the bean, builds and signs an order string, and calls
 * AliPay.pay on a new thread whose result reaches mHandler.
 */
package pts.LianShang.yjtgw1268;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.alipay.Result;
import pts.LianShang.alipay.Rsa;
import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.MDCode;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.OrderDetailBean;
import pts.LianShang.data.OrderDetailPdcItemBean;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

	private GetDateFromHttp getDateFromHttp;
	private SaveInfoService saveInfoService;
	private ImageLoader imageLoader;
	private LayoutInflater inflater;
	private RelativeLayout relative_title;
	private Button btn_pay;
	private TextView tv_nametel, tv_status, tv_shopinfo, tv_ordertime,
			tv_ordernum, tv_paytype, tv_logistic, tv_prices;
	private LinearLayout linear_pdcs;
	private ImageView image_back;

	/**
	 * Launch flag from the Intent extra "type"; only 1 shows the pay button, and a missing extra
	 * reads as 0.
	 */
	private int type;

	/**
	 * Written on the Timer thread and read on the main thread by the handler and the pay click;
	 * while it is null, the pay button does nothing.
	 */
	private OrderDetailBean orderDetailBean;
	private String postdata_orderdetail;

	/**
	 * Codes for orderDetailHandler; the RQF_ codes below go to mHandler instead, so the two sets
	 * never meet in one handler.
	 */
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDDATA = 3;
	private static final int MSG_ADDORDER_SUCCESS = 4;

	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;
	private Timer timer;

	private AnimateFirstDisplayListener animateFirstDisplayListener = new AnimateFirstDisplayListener();

	/**
	 * Filled by parsePrivateRSA just before each payment and then used by payFromAlipay to sign.
	 */
	private String rsa_key = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		initview();
	}

	private void initview() {
		getDateFromHttp = new GetDateFromHttp(this);
		saveInfoService = new SaveInfoService(this);
		imageLoader = ImageLoader.getInstance();
		inflater = getLayoutInflater();
		relative_title = (RelativeLayout) findViewById(R.id.relative_order_detail_title);
		btn_pay = (Button) findViewById(R.id.btn_order_detail_pay);
		btn_pay.setOnClickListener(this);
		type = getIntent().getIntExtra("type", 0);
		if (type == 1) {
			btn_pay.setVisibility(View.VISIBLE);
		} else {
			btn_pay.setVisibility(View.GONE);
		}
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		tv_nametel = (TextView) findViewById(R.id.tv_order_detail_nametel);
		tv_status = (TextView) findViewById(R.id.tv_order_detail_status);
		tv_shopinfo = (TextView) findViewById(R.id.tv_order_detail_shop);
		tv_ordernum = (TextView) findViewById(R.id.tv_order_detail_ordernum);
		tv_ordertime = (TextView) findViewById(R.id.tv_order_detail_ordertime);
		tv_logistic = (TextView) findViewById(R.id.tv_order_detail_pay_1);
		tv_prices = (TextView) findViewById(R.id.tv_order_detail_pay_2);
		tv_paytype = (TextView) findViewById(R.id.tv_order_detail_paytype);
		linear_pdcs = (LinearLayout) findViewById(R.id.linear_order_detail_pdcdetail);
		themeChange();

		// Built once here, so the id and token are those present when the screen was created.
		postdata_orderdetail = "appkey=" + Interfaces.appKey + "&id="
				+ getIntent().getStringExtra("id") + "&token="
				+ saveInfoService.getData("token");
		timer = new Timer();
		// Waits 380 ms, then runs the fetch on the Timer's own background thread rather than the
		// main thread.
		timer.schedule(new OrderDetailTask(1), 380);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;

		case R.id.btn_order_detail_pay:
			// getType and getStatus are called without null checks, so both must be set by the
			// parser; "0" is the unpaid status, as addDataOrderDetail shows.
			if (orderDetailBean != null) {
				if (orderDetailBean.getType().equals("alipay")
						&& orderDetailBean.getStatus().equals("0")) {
					// Order matters: payFromAlipay signs with rsa_key, which this call sets from
					// the same bean.
					parsePrivateRSA(orderDetailBean);
					payFromAlipay(orderDetailBean);
				} else {
					ToastUtil.showToast("该商家不支持支付宝支付！", this);
				}
			}
			break;
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
		btn_pay.setBackgroundColor(Color.parseColor(themeColor));
	}

	/**
	 * Callable from any thread; the handler was created with the activity, so messages are handled
	 * on the main thread.
	 */
	private void sendHandlerMessage(int what) {
		Message msg = orderDetailHandler.obtainMessage();
		msg.what = what;
		orderDetailHandler.sendMessage(msg);
	}

	private Handler orderDetailHandler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			// Reached only when the server's returns field was not "0".
			case MSG_ADDDATA:
				dismissProgress();
				addDataOrderDetail(orderDetailBean);
				break;
			case MSG_ADDORDER_SUCCESS:
				dismissProgress();
				break;
			}
		}
	};

	/**
	 * Recovers the key by stripping a marker from partner_rsa: the marker is Base64 of the MD5 of
	 * id followed by price, plus the literal text partner_rsa, and what is left is Base64-decoded
	 * into rsa_key. Example: id "12" and price "9.90" hash the string "129.90". Flag 0 is
	 * Base64.DEFAULT, which ends its output with a newline; the trim calls remove it so replace
	 * can match. With an empty partner_rsa, rsa_key keeps its previous value.
	 */
	private void parsePrivateRSA(OrderDetailBean bean) {
		if (bean != null) {
			String info = MDCode.getMd5Value(bean.getId() + bean.getPrice())
					+ "partner_rsa";
			if (!TextUtils.isEmpty(bean.getPartner_rsa())) {
				String key = bean.getPartner_rsa();
				String aaa = Base64.encodeToString(info.getBytes(), 0);
				String key_1 = key.replace(aaa.trim(), "");
				rsa_key = new String(Base64.decode(key_1.trim(), 0));
			}

		}

	}

	/**
	 * 支付宝支付
	 */
	private void payFromAlipay(OrderDetailBean bean) {
		String orderInfo;
		try {
			// The signature covers only the unsigned string; it is URL-encoded and appended with
			// sign_type, so the text sent differs from the text signed only by that suffix.
			orderInfo = getNewOrderInfo(bean);
			String sign = URLEncoder.encode(Rsa.sign(orderInfo, rsa_key),
					"utf-8");
			orderInfo += "&sign=\"" + sign + "\"&" + "sign_type=\"RSA\"";
			final String tempinfo = orderInfo;
			// alipay.pay returns its result string only when it finishes, so it runs on a separate
			// thread; the string then travels to mHandler as RQF_PAY.
			Thread thread = new Thread() {
				public void run() {
					AliPay alipay = new AliPay(OrderDetailActivity.this,
							mHandler);

					String result = alipay.pay(tempinfo);

					Log.i("membersureorderactivity", "result = " + result);
					Message msg = new Message();
					msg.what = RQF_PAY;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};
			thread.start();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			ToastUtil.showToast("连接远程服务器失败！", this);
		}

	}

	/**
	 * 处理支付宝返回的支付结果
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any non-empty state text is toasted; only the exact text 操作成功 sets the cart screen's
			// refresh flag and opens it with CLEAR_TOP, which drops activities above an existing
			// cart screen in the task.
			Result resultObj = new Result((String) msg.obj);
			switch (msg.what) {
			case RQF_PAY:
			case RQF_LOGIN:
				if (!TextUtils.isEmpty(resultObj.getResultState())) {
					Toast.makeText(OrderDetailActivity.this,
							resultObj.getResultState(), Toast.LENGTH_SHORT)
							.show();
					if (resultObj.getResultState().equals("操作成功")) {
						MemberShoppingCartActivity.isrefresh = true;
						Intent intent = new Intent(OrderDetailActivity.this,
								MemberShoppingCartActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						OrderDetailActivity.this.startActivity(intent);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Every value is wrapped in double quotes and pairs are joined by &; partner and seller_id
	 * both carry the Alipay PID, out_trade_no is the order id, subject the shop name and total_fee
	 * the price.
	 */
	private String getNewOrderInfo(OrderDetailBean bean) {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"");
		sb.append(bean.getAlipay_pid());
		sb.append("\"&out_trade_no=\"");
		sb.append(bean.getId());
		sb.append("\"&subject=\"");
		sb.append(bean.getPartner());
		sb.append("\"&body=\"");
		sb.append(bean.getBody());
		sb.append("\"&total_fee=\"");
		sb.append(bean.getPrice());
		sb.append("\"&notify_url=\"");

		// 网址需要做URL编码
		sb.append(URLEncoder.encode(bean.getHttp_return()));
		sb.append("\"&service=\"mobile.securitypay.pay");
		sb.append("\"&_input_charset=\"UTF-8");
		sb.append("\"&result_url=\"");
		sb.append(URLEncoder.encode("http://m.alipay.com"));
		sb.append("\"&payment_type=\"1");
		sb.append("\"&seller_id=\"");
		sb.append(bean.getAlipay_pid());
		sb.append("\"&it_b_pay=\"1m");
		sb.append("\"");

		return new String(sb);
	}

	/**
	 * Status "0" to "3" map to fixed texts; any other status leaves tv_status as it was. Product
	 * rows are appended to linear_pdcs without clearing it, so each call adds a full set of rows.
	 */
	private void addDataOrderDetail(OrderDetailBean bean) {
		if (bean != null) {
			tv_nametel.setText(bean.getContact() + "," + bean.getTel() + "\n"
					+ bean.getAddress() + "," + bean.getCode());
			if (!TextUtils.isEmpty(bean.getStatus())) {
				if (bean.getStatus().equals("0")) {
					tv_status.setText("未付款");
				} else if (bean.getStatus().equals("1")) {
					tv_status.setText("已付款");
				} else if (bean.getStatus().equals("2")) {
					tv_status.setText("已完成");
				} else if (bean.getStatus().equals("3")) {
					tv_status.setText("已取消");
				}
			}
			if (!TextUtils.isEmpty(bean.getPartner())) {
				tv_shopinfo.setText(bean.getPartner());
			}
			tv_ordertime.setText("订单时间:" + bean.getTime());
			tv_ordernum.setText("订单编号:" + bean.getId());
			if (bean.getType().equals("alipay")) {
				tv_paytype.setText("支付类型:支付宝");
			} else {
				tv_paytype.setText("支付类型:" + bean.getType());
			}
			tv_logistic.setText("运费:" + bean.getPost() + "元");
			tv_prices.setText("￥ " + bean.getPrice());
			// getList must not be null; an empty list adds no rows.
			if (bean.getList().size() > 0) {
				for (int i = 0; i < bean.getList().size(); i++) {
					OrderDetailPdcItemBean itemBean = bean.getList().get(i);
					// Inflated with a null parent, so the row gets default layout params when
					// added to linear_pdcs.
					View view = inflater.inflate(
							R.layout.item_order_detail_shops, null);
					ImageView imageView = (ImageView) view
							.findViewById(R.id.image_item_shopping_cart);
					TextView tv_title = (TextView) view
							.findViewById(R.id.tv_item_shopping_cart_title);
					TextView tv_num = (TextView) view
							.findViewById(R.id.tv_item_shopping_cart_number);
					TextView tv_price = (TextView) view
							.findViewById(R.id.tv_item_shopping_cart_price);
					imageLoader.displayImage(itemBean.getImg(), imageView,
							animateFirstDisplayListener);
					tv_num.setText("数量:" + itemBean.getNum());
					tv_title.setText(itemBean.getName());
					tv_price.setText("￥ " + itemBean.getPrice());
					linear_pdcs.addView(view);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// displayedImages is static and shared by all instances; clearing it makes images fade in
		// again the next time this screen opens.
		AnimateFirstDisplayListener.displayedImages.clear();
	}

	/**
	 * Fades a URI in for 300 ms only on its first successful load; later loads of the same URI,
	 * including from another instance, appear without animation until onDestroy clears the list.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 300);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * type 1 is the only case and fetches the order. Each outcome sends either
	 * MSG_PROGRESS_DISMISS or MSG_ADDDATA, and both hide the progress shown at the start.
	 */
	private class OrderDetailTask extends TimerTask {

		private int type;

		public OrderDetailTask(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			// Gives this Timer thread a looper, which ToastUtil.showToast below may need because
			// Android toasts are created on a thread that has one.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			switch (type) {
			case 1:
				String content1 = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_ORDER_MY_DETAIL, postdata_orderdetail);
				if (!TextUtils.isEmpty(content1)) {
					orderDetailBean = ParseData.parseOrderDetail(content1);
					if (orderDetailBean != null) {
						// returns "0" means the server refused; its message is toasted and the
						// screen stays empty.
						if (orderDetailBean.getReturns().equals("0")) {
							ToastUtil.showToast(orderDetailBean.getMessage(),
									OrderDetailActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						} else {
							sendHandlerMessage(MSG_ADDDATA);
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

}
