/*
 * Runs an order-confirmation screen. It posts the stock id and login token to the order-check
 * endpoint, shows the returned items, address and freight, and later posts the order to the
 * add-order endpoint. Network calls run in SureOrderTask on Timer threads. Each task stores its
 * parsed bean in a field and then posts a message code to sureOrderHandler, so views are only
 * touched on the main thread. After a successful order, the reply type picks the path: for alipay,
 * parsePrivateRSA must set rsa_key before payFromAlipay signs the order string, and the payment
 * result comes back through mHandler; any other type shows a toast and returns to a list or the
 * main screen.
 */
package pts.LianShang.yjtgw1268;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.adapter.SureOrderListAdapter;
import pts.LianShang.alipay.Result;
import pts.LianShang.alipay.Rsa;
import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.MDCode;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.AddOrderBean;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.PostListItemBean;
import pts.LianShang.data.SureOrderBean;
import pts.LianShang.data.SureOrderListItemBean;

public class MemberSureOrderActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView listView;
	private Button btn_post_list, btn_submit;
	private TextView tv_nametel, tv_total, tv_price_total, tv_post_total;
	private RelativeLayout relative_address, relative_title;
	private EditText edit_feedback;

	private GetDateFromHttp getDateFromHttp;
	private SureOrderListAdapter sureOrderListAdapter;
	private SureOrderBean sureOrderBean;
	/**
	 * Courier picked in the dialog, or the first one the server lists; stays null when none are
	 * listed, and then no post_id is sent.
	 */
	private PostListItemBean selected_PostBean;
	private AddOrderBean addOrderBean;
	private Timer timer;
	/**
	 * Form bodies for the order-check and add-order posts; each is rebuilt before the task that
	 * sends it is scheduled.
	 */
	private String postdata_sureorder;
	private String postdata_xiadan;
	private SaveInfoService saveInfoService;
	private ImageView image_back;
	private String tuangouStateURL;
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDDATA_LIST = 3;
	private static final int MSG_ADDORDER_SUCCESS = 4;
	/**
	 * Codes for mHandler; RQF_PAY shares the value 1 with MSG_PROGRESS_SHOW, but each handler
	 * reads only its own codes.
	 */
	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;
	/**
	 * Signing key set by parsePrivateRSA; it keeps its last value, empty at first, when a reply
	 * carries no partner_rsa.
	 */
	private String rsa_key = "";
	/**
	 * Price taken from the intent; when not null it overrides the server price in the bean, in the
	 * first list item and in total_fee.
	 */
	private String hprice = "";

	/**
	 * Receives the codes posted by SureOrderTask and does all view work for them on the main
	 * thread.
	 */
	private Handler sureOrderHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_ADDDATA_LIST:
				dismissProgress();
				addDataSureOrder();
				break;
			case MSG_ADDORDER_SUCCESS:
				dismissProgress();
				if (addOrderBean != null) {
					// The order reply's type decides whether payment goes through Alipay or the
					// order is only confirmed.
					if (addOrderBean.getType().equals("alipay")) {
						parsePrivateRSA(addOrderBean);
						payFromAlipay(addOrderBean);
					} else {
						ToastUtil.showToast("订单已提交，请等待商家与您联系！",
								MemberSureOrderActivity.this);
						// The "from" extra decides where to return; FLAG_ACTIVITY_CLEAR_TOP brings
						// back an existing instance of that screen and closes the screens above
						// it.
						if (!TextUtils
								.isEmpty(getIntent().getStringExtra("from"))
								&& getIntent().getStringExtra("from").equals(
										"productdetail")) {
							Intent intent = new Intent(
									MemberSureOrderActivity.this,
									ProductListActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						} else {
							Intent intent = new Intent(
									MemberSureOrderActivity.this,
									MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					}
				}
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sureorder);
		initview();
	}

	private void initview() {
		getDateFromHttp = new GetDateFromHttp(this);
		saveInfoService = new SaveInfoService(this);
		relative_title = (RelativeLayout) findViewById(R.id.relative_sureorder_1);

		listView = (ListView) findViewById(R.id.listview_member_sureorder);

		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);

		btn_submit = (Button) findViewById(R.id.btn_sureorder_submit);
		btn_submit.setOnClickListener(this);

		tv_nametel = (TextView) findViewById(R.id.tv_sureorder_nametel);

		relative_address = (RelativeLayout) findViewById(R.id.relative_sureorder_3);
		relative_address.setOnClickListener(this);

		btn_post_list = (Button) findViewById(R.id.btn_post_list);
		btn_post_list.setOnClickListener(this);

		edit_feedback = (EditText) findViewById(R.id.edit_sureorder_1);

		tv_total = (TextView) findViewById(R.id.tv_sureorder_total);
		tv_price_total = (TextView) findViewById(R.id.tv_sureorder_proprice);
		tv_post_total = (TextView) findViewById(R.id.tv_sureorder_freight);

		// Must run after relative_title and btn_submit are looked up, since themeChange colours
		// both.
		themeChange();

		// Group-status URL, fetched after an order succeeds; its reply is only logged.
		tuangouStateURL = Interfaces.SERVER + "hotview/group_status.php?appkey="
				+ Interfaces.appKey + "&jid="
				+ getIntent().getStringExtra("jid");

		postdata_sureorder = "appkey=" + Interfaces.appKey + "&token="
				+ saveInfoService.getData("token") + "&inventory="
				+ getIntent().getStringExtra("id");
		hprice = getIntent().getStringExtra("hprice");
		timer = new Timer();
		// First load of the order-check data, started 380 ms after the views are set up.
		timer.schedule(new SureOrderTask(1), 380);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_post_list:
			// The dialog opens only once an order check has returned at least one courier.
			if (sureOrderBean != null && sureOrderBean.getList_post() != null
					&& sureOrderBean.getList_post().size() > 0) {
				createPostListDialog(sureOrderBean.getList_post());
			}
			break;
		case R.id.btn_sureorder_submit:

			// Without a stored token the order is not sent, and the user is asked to log in.
			if (!TextUtils.isEmpty(saveInfoService.getData("token"))) {
				if (sureOrderBean != null) {
					if (TextUtils.isEmpty(edit_feedback.getText().toString())) {
						postdata_xiadan = "appkey=" + Interfaces.appKey
								+ "&token=" + saveInfoService.getData("token")
								+ "&address=" + sureOrderBean.getAddress_id()
								+ "&inventory="
								+ getIntent().getStringExtra("id");
					} else {
						postdata_xiadan = "appkey=" + Interfaces.appKey
								+ "&token=" + saveInfoService.getData("token")
								+ "&address=" + sureOrderBean.getAddress_id()
								+ "&inventory="
								+ getIntent().getStringExtra("id") + "&remark="
								+ GetDateFromHttp.encode(edit_feedback.getText().toString());
					}
					if (selected_PostBean != null) {
						postdata_xiadan += "&post_id="
								+ selected_PostBean.getId();
					}
					// The token is masked with *** before the body is logged.
					Log.e("membersureorderacitivity", "----post_xiadan----"
							+ postdata_xiadan.replace(
									saveInfoService.getData("token"), "***"));
					timer = new Timer();
					timer.schedule(new SureOrderTask(2), 0);
				}
			} else {
				ToastUtil.showToast("请用户先登录！", MemberSureOrderActivity.this);
			}
			break;
		case R.id.relative_sureorder_3:
			// This compares against the placeholder text that addDataSureOrder sets when there is
			// no address_id, so both strings must match. With no address the add screen opens
			// (501); otherwise the select screen opens (502).
			if (tv_nametel.getText().toString().trim()
					.equals("请添加收货地址")) {
				Intent intent = new Intent(this,
						MemberSureOrderAddressAddActivity.class);
				startActivityForResult(intent, 501);
			} else {
				Intent intent = new Intent(this,
						MemberSureOrderAddressSelectActivity.class);
				startActivityForResult(intent, 502);
			}
			break;
		}
	}

	public void createPostListDialog(final List<PostListItemBean> list) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择快递");
		String[] values = null;
		// With an empty or null list, values stays null and the dialog shows no items.
		if (list != null && list.size() > 0) {
			values = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				PostListItemBean itemBean = list.get(i);
				values[i] = new String(itemBean.getName() + "  "
						+ itemBean.getPrice() + "元");
			}
		}
		builder.setSingleChoiceItems(values, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (list != null) {
							// which is the index into values, and values was built in list order,
							// so it maps straight to the bean.
							selected_PostBean = list.get(which);
							totalPriceChange(selected_PostBean);
						}
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	/**
	 * Shows the courier's name and fee, then recomputes the total. Shipping is free when price_max
	 * is set, above zero and below the goods price. Example: price 120, price_max 99, fee 10 gives
	 * freight ￥0 and total ￥120.0. Price 50 gives ￥60.0. The label uses itemBean's fee but the sum
	 * uses selected_PostBean's; both callers pass selected_PostBean.
	 */
	private void totalPriceChange(PostListItemBean itemBean) {
		btn_post_list.setText(itemBean.getName() + " " + itemBean.getPrice()
				+ "元");
		if (!TextUtils.isEmpty(itemBean.getPrice_max())
				&& Double.valueOf(itemBean.getPrice_max()) > 0.0
				&& Double.valueOf(sureOrderBean.getPrice()) > Double
						.valueOf(itemBean.getPrice_max())) {
			tv_post_total.setText("运费:￥0");
			tv_total.setText("￥" + Double.valueOf(sureOrderBean.getPrice()));
		} else {
			tv_post_total.setText("运费:￥" + itemBean.getPrice());
			tv_total.setText("￥"
					+ (Double.valueOf(sureOrderBean.getPrice()) + Double
							.valueOf(selected_PostBean.getPrice())));
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
		btn_submit.setBackgroundColor(Color.parseColor(themeColor));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// A newly added address changes what the server returns, so the whole order check is run
		// again.
		case 501:
			if (resultCode == RESULT_OK) {
				postdata_sureorder = "appkey=" + Interfaces.appKey + "&token="
						+ saveInfoService.getData("token") + "&inventory="
						+ getIntent().getStringExtra("id");
				timer = new Timer();
				timer.schedule(new SureOrderTask(1), 380);
			}
			break;

		// A chosen address is copied into sureOrderBean, whose address_id is read when the order
		// is next submitted.
		case 502:
			if (resultCode == RESULT_OK) {
				if (sureOrderBean != null) {
					sureOrderBean.setAddress_address(data
							.getStringExtra("address_address"));
					sureOrderBean.setAddress_id(data
							.getStringExtra("address_id"));
					sureOrderBean.setAddress_name(data
							.getStringExtra("address_name"));
					sureOrderBean.setAddress_tel(data
							.getStringExtra("address_tel"));
					tv_nametel.setText(sureOrderBean.getAddress_name() + ","
							+ sureOrderBean.getAddress_tel() + "\n"
							+ sureOrderBean.getAddress_address());
				}
			}
			break;
		}
	}

	/**
	 * Builds a marker: the MD5 of order_id followed by price, with "partner_rsa" appended, then
	 * Base64-encoded. It removes that marker from partner_rsa and Base64-decodes what remains into
	 * rsa_key.
	 */
	private void parsePrivateRSA(AddOrderBean bean) {
		if (bean != null) {
			String info = MDCode.getMd5Value(bean.getOrder_id() + bean.getPrice())
					+ "partner_rsa";

			if (!TextUtils.isEmpty(bean.getPartner_rsa())) {
				String key = bean.getPartner_rsa();
				String aaa = Base64
						.encodeToString(info.getBytes(), Base64.DEFAULT);

				String key_1 = key.replace(aaa.trim(), "");


				rsa_key = new String(Base64.decode(key_1.trim(), Base64.DEFAULT));
			}
		}
	}

	

	/**
	 * 支付宝快速支付接口
	 */
	private void payFromAlipay(AddOrderBean bean) {
		try {
			// 开始组装商户交易信息，同时对信息进行签名加密，组装成最终的订单信息串
			String info = getNewOrderInfo(bean);
			Log.e(MemberSureOrderActivity.class.getSimpleName(),
					"---payFromAlipay----info----" + info);

			// The signature covers info exactly as built, so the order string must not change
			// between signing and sending.
			String sign = URLEncoder.encode(Rsa.sign(info, rsa_key), "utf-8");

			info += "&sign=\"" + sign + "\"&" + "sign_type=\"RSA\"";

			final String orderInfo = info;
			// AliPay.pay returns its result string only when the payment flow ends, so it runs on
			// its own thread. The result is posted to mHandler as RQF_PAY.
			new Thread() {
				public void run() {
					AliPay alipay = new AliPay(MemberSureOrderActivity.this,
							mHandler);

					String result = alipay.pay(orderInfo);

					Log.i("membersureorderactivity", "result = " + result);
					Message msg = new Message();
					msg.what = RQF_PAY;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			}.start();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			ToastUtil.showToast("连接远程服务器失败！", this);
		}
	}
	

	/**
	 * 获取订单信息
	 */
	private String getNewOrderInfo(AddOrderBean bean) {
		// Builds key="value" pairs joined by &, which the signature in payFromAlipay is computed
		// over.
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"");
		sb.append(bean.getAlipay_pid());
		sb.append("\"&out_trade_no=\"");
		sb.append(bean.getOrder_id());
		sb.append("\"&subject=\"");
		sb.append(bean.getPartner());
		sb.append("\"&body=\"");
		sb.append(bean.getBody());
		sb.append("\"&total_fee=\"");
		// When the intent gave hprice, that amount is charged instead of the price in the order
		// reply.
		if (hprice != null) {
			sb.append(hprice);
		} else {
			sb.append(bean.getPrice());
		}
		bean.getPrice();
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
	
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be the result string from AliPay.pay.
			Result result = new Result((String) msg.obj);

			switch (msg.what) {
			case RQF_PAY:
			case RQF_LOGIN:
				// An empty result state leaves the user on this screen; any other state is shown
				// and then the same return path as a non-Alipay order is taken.
				if (!TextUtils.isEmpty(result.getResultState())) {
					Toast.makeText(MemberSureOrderActivity.this,
							result.getResultState(), Toast.LENGTH_SHORT).show();
					if (!TextUtils
							.isEmpty(getIntent().getStringExtra("from"))
							&& getIntent().getStringExtra("from").equals(
									"productdetail")) {
						Intent intent = new Intent(
								MemberSureOrderActivity.this,
								ProductListActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					} else {
						Intent intent = new Intent(MemberSureOrderActivity.this,
								MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				} 
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Fills the list and labels from sureOrderBean. The adapter is created on the first load and
	 * updated after that. The total is first set to price plus the reply's post fee. If couriers
	 * are listed, the first one is selected and totalPriceChange overwrites the freight and total.
	 * With no couriers, the button reads 免邮费.
	 */
	public void addDataSureOrder() {
		if (sureOrderBean != null) {
			if (sureOrderListAdapter == null) {
				sureOrderListAdapter = new SureOrderListAdapter(this,
						sureOrderBean.getList());
				listView.setAdapter(sureOrderListAdapter);
			} else {
				sureOrderListAdapter.updata(sureOrderBean.getList());
			}
			tv_total.setText("￥"
					+ (Double.valueOf(sureOrderBean.getPrice()) + Double
							.valueOf(sureOrderBean.getPost())));
			tv_price_total.setText("商品总额:￥"
					+ Double.valueOf(sureOrderBean.getPrice()));
			tv_post_total.setText("运费:￥"
					+ Double.valueOf(sureOrderBean.getPost()));
			if (!TextUtils.isEmpty(sureOrderBean.getAddress_id())) {
				tv_nametel.setText(sureOrderBean.getAddress_name() + ","
						+ sureOrderBean.getAddress_tel() + "\n"
						+ sureOrderBean.getAddress_address());
			} else {
				tv_nametel.setText("请添加收货地址");
			}
			if (sureOrderBean.getList_post() != null
					&& sureOrderBean.getList_post().size() > 0) {
				selected_PostBean = sureOrderBean.getList_post().get(0);
				totalPriceChange(selected_PostBean);
			} else {
				btn_post_list.setText("免邮费");
			}
		}
	}

	/**
	 * Called from Timer threads; the handler runs each message on the main thread, after the field
	 * the task has just written.
	 */
	private void sendHandlerMessage(int what) {
		Message msg = sureOrderHandler.obtainMessage();
		msg.what = what;
		sureOrderHandler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter exists only if an order check reached addDataSureOrder.
		if (sureOrderListAdapter != null) {
			sureOrderListAdapter.release();
		}
	}

	/**
	 * Runs one network request off the main thread: type 1 is the order check and type 2 places
	 * the order.
	 */
	private class SureOrderTask extends TimerTask {

		private int type;

		public SureOrderTask(int which) {
			type = which;
		}

		@SuppressLint("NewApi")
		@Override
		public void run() {
			// Gives the Timer thread a Looper, so that code run here that needs one, such as
			// ToastUtil, can work.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			switch (type) {
			case 1:
				String content = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_ORDER_CHECK, postdata_sureorder);
				if (!TextUtils.isEmpty(content)) {
					sureOrderBean = ParseData.parseSureOrderList(content);
					if (sureOrderBean != null) {
						// A returns value of "0" marks a refused request; its message is shown and
						// the progress is closed.
						if (sureOrderBean.getReturns().equals("0")) {
							ToastUtil.showToast(sureOrderBean.getMessage(),
									MemberSureOrderActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						} else {
							// Expects getList() to hold at least one item when hprice is set.
							if (hprice != null) {
								sureOrderBean.setPrice(hprice);
								sureOrderBean.getList().get(0)
										.setPrice(hprice);
							}
							sendHandlerMessage(MSG_ADDDATA_LIST);
						}
					} else {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				break;
			case 2:
				String content_add = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_ORDER_ADD, postdata_xiadan);
				Log.e("MemberSureOrderActivity", "xiadan---content----"
						+ content_add);
				if (!TextUtils.isEmpty(content_add)) {
					addOrderBean = ParseData.parseAddOrder(content_add);
					if (addOrderBean != null) {
						if (addOrderBean.getReturns().equals("0")) {
							ToastUtil.showToast(addOrderBean.getMessage(),
									MemberSureOrderActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						} else {
							// 获取团购状态
							String state = getDateFromHttp.obtainData(
									tuangouStateURL).toString();
							Log.e("URI", state + "  团购状态      "
									+ tuangouStateURL);
							sendHandlerMessage(MSG_ADDORDER_SUCCESS);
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
