/*
 * Shows the member's shopping cart and lets the member change an item's quantity in a dialog,
 * delete selected items or go on to order confirmation, while keeping the goods total current.
 * Every server call runs in ShoppingCartListTask on a Timer thread, picked by a type code: 1 loads
 * the list, 2 changes a quantity, 3 deletes. Click handlers write the request body into a field
 * before scheduling the task. The task stores the parsed cart in shoppingCartListBean, and
 * shoppingCartHandler applies each result to the adapter on the main thread. The quantity dialog
 * carries the item id and list position from the tap until the server replies.
 */
package pts.LianShang.yjtgw1268;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import pts.LianShang.adapter.ShoppingCartListAdapter;
import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.ShoppingCartListBean;
import pts.LianShang.data.ShoppingCartListItemBean;
import pts.LianShang.widget.NumberAlterWindow;

/**
 * 个人中心 购物车
 * 
 */
public class MemberShoppingCartActivity extends BaseActivity implements
		View.OnClickListener,ShoppingCartListAdapter.OnAlterHappenListener {

	private Timer timer;
	private RelativeLayout relative_title;
	private ImageView image_back;

	private ListView listView;

	private TextView tv_total;
	private TextView tv_price_total;
	private TextView tv_post_total;

	private Button btn_del;
	private Button btn_pay;
	private Button btn_alter_num_cancle;
	private Button btn_alter_num_add;
	private Button btn_alter_num_reduce;
	private Button btn_alter_num_sure;
	private TextView tv_alter_num;

	/**
	 * Static, so it can be set from outside this instance; onResume reloads the list once when it
	 * is true and then clears it.
	 */
	public static boolean isrefresh = false;// 判断是否购物车数据需要刷新

	private ShoppingCartListBean shoppingCartListBean;// 购物车的bean
	private ShoppingCartListAdapter shoppingCartListAdapter;// 购物车的adapter

	/**
	 * Holds the id and list position of the item being edited from the time it is shown until it
	 * is cancelled; the cancel listener resets them to position 0 and an empty id.
	 */
	private NumberAlterWindow numberAlterWindow;

	private String postdata;// 获取购物车列表的网络请求post数据
	private String postdata_alternum_1;// 修改数量的网络请求post数据
	/**
	 * Full body for a quantity change: the fixed prefix postdata_alternum_1 plus id and num,
	 * rebuilt on each confirm.
	 */
	private String postdata_alternum;
	/**
	 * Read by the handler after a successful reply to update the row, so it must still hold the
	 * submitted value when MSG_UPDATA_LIST arrives.
	 */
	private String num_alter;// 已提交修改的数量
	/**
	 * Fixed prefix for deletions, built once in onCreate with type=del; postdata_del appends the
	 * comma-separated ids for each request.
	 */
	private String postdata_del_1;
	private String postdata_del;
	private SaveInfoService saveInfoService;// 保存偏好设置的工作类
	private GetDateFromHttp getDateFromHttp;// 获取网络数据的工作类

	/**
	 * 显示加载进度条
	 */
	private static final int MSG_PROGRESS_SHOW = 1;
	/**
	 * 隐藏加载进度条
	 */
	private static final int MSG_PROGRESS_DISMISS = 2;
	/**
	 * 显示列表
	 */
	private static final int MSG_ADDDATA_LIST = 3;
	/**
	 * 修改购物车列表
	 */
	private static final int MSG_UPDATA_LIST = 4;
	/**
	 * 删除成功
	 */
	private static final int MSG_DELETE_SUCCESS = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_shopping_cart);
		getDateFromHttp = new GetDateFromHttp(this);
		saveInfoService = new SaveInfoService(this);
		relative_title = (RelativeLayout) findViewById(R.id.relative_shopping_cart_1);
		listView = (ListView) findViewById(R.id.listview_member_shopping_cart);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		btn_pay = (Button) findViewById(R.id.btn_shopping_cart_pay);
		btn_pay.setOnClickListener(this);
		tv_total = (TextView) findViewById(R.id.tv_shopping_cart_total);
		tv_price_total = (TextView) findViewById(R.id.tv_shopping_cart_proprice);
		tv_post_total = (TextView) findViewById(R.id.tv_shopping_cart_freight);
		btn_del = (Button) findViewById(R.id.btn_shopping_cart_delete);
		btn_del.setOnClickListener(this);

		// 列表中点击弹出数量修改dialog
		numberAlterWindow = new NumberAlterWindow(this, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, R.style.NumberAlterDialog);
		numberAlterWindow.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (numberAlterWindow != null) {
					numberAlterWindow.setPos(0);
					numberAlterWindow.setId_alter("");
				}
			}
		});
		// These views belong to the dialog's layout, so they are looked up on numberAlterWindow
		// rather than on the activity; their clicks still go to this activity's onClick.
		tv_alter_num = (TextView) numberAlterWindow
				.findViewById(R.id.tv_modify_number_num);
		btn_alter_num_add = (Button) numberAlterWindow
				.findViewById(R.id.btn_modify_number_add);
		btn_alter_num_reduce = (Button) numberAlterWindow
				.findViewById(R.id.btn_modify_number_reduce);
		btn_alter_num_sure = (Button) numberAlterWindow
				.findViewById(R.id.btn_modify_number_sure);
		btn_alter_num_cancle = (Button) numberAlterWindow
				.findViewById(R.id.btn_modify_number_cancle);
		btn_alter_num_cancle.setOnClickListener(this);
		btn_alter_num_add.setOnClickListener(this);
		btn_alter_num_reduce.setOnClickListener(this);
		btn_alter_num_sure.setOnClickListener(this);

		// Called only after relative_title and btn_pay are assigned, because themeChange colours
		// both.
		themeChange();

		// The token is read once here, so all three base bodies keep the token that was stored
		// when the screen was created.
		postdata = "appkey=" + Interfaces.appKey + "&token="
				+ saveInfoService.getData("token");
		postdata_alternum_1 = "appkey=" + Interfaces.appKey + "&token="
				+ saveInfoService.getData("token");
		postdata_del_1 = "appkey=" + Interfaces.appKey + "&token="
				+ saveInfoService.getData("token") + "&type=del";
		timer = new Timer();
		// The first load runs on a Timer thread after 380 ms.
		timer.schedule(new ShoppingCartListTask(1), 380);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isrefresh) {// 如果购物车已经发生了变化，则重新刷新
			timer = new Timer();
			// A shorter 100 ms delay; the flag is cleared right after scheduling, so each change
			// causes one reload.
			timer.schedule(new ShoppingCartListTask(1), 100);
			isrefresh = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		// The tapped quantity view carries the item id under the R.string.tag_id key and its list
		// position under R.integer.tag_pos. Tapping while the dialog is open just closes it.
		case R.id.tv_item_shopping_cart_number:
			if (numberAlterWindow != null) {
				if (numberAlterWindow.isShowing()) {
					numberAlterWindow.dismiss();
				} else {
					numberAlterWindow.show();
					numberAlterWindow.setId_alter(String.valueOf(v
							.getTag(R.string.tag_id)));
					// Drops the first three characters of the displayed text to keep the count.
					// The reduce and add buttons later parse what remains with Integer.valueOf,
					// which throws NumberFormatException if it is not numeric.
					tv_alter_num.setText((((TextView) v).getText().toString())
							.substring(3));
					numberAlterWindow.setPos((Integer) v.getTag(R.integer.tag_pos));
				}
			}
			break;
		case R.id.btn_modify_number_reduce:// 减少
			if (numberAlterWindow != null) {
				int count = Integer.valueOf(tv_alter_num.getText().toString());
				// Keeps the quantity at 1 or more; at 1 the button does nothing.
				if (count > 1) {
					count--;
					tv_alter_num.setText(String.valueOf(count));
				}
			}
			break;
		case R.id.btn_modify_number_add:// 增加
			if (numberAlterWindow != null) {
				int count = Integer.valueOf(tv_alter_num.getText().toString());
				// No upper bound, and nothing is sent to the server until the confirm button is
				// pressed.
				count++;
				tv_alter_num.setText(String.valueOf(count));
			}
			break;
		case R.id.btn_modify_number_cancle:// 取消
			if (numberAlterWindow != null && numberAlterWindow.isShowing()) {
				numberAlterWindow.cancel();
			}
			break;
		case R.id.btn_modify_number_sure:// 发送网络请求更新数据个数
			if (numberAlterWindow != null && numberAlterWindow.isShowing()) {
				// The dialog stays open here and is closed only by MSG_UPDATA_LIST, so a failed
				// request leaves it showing with the chosen number.
				num_alter = tv_alter_num.getText().toString();
				postdata_alternum = postdata_alternum_1 + "&id="
						+ numberAlterWindow.getId_alter() + "&num="
						+ num_alter;
				timer = new Timer();
				timer.schedule(new ShoppingCartListTask(2), 0);
			}
			break;
		case R.id.btn_shopping_cart_pay:// 付款
			// With no adapter or an empty list the button does nothing and shows no toast.
			if (shoppingCartListAdapter != null
					&& shoppingCartListAdapter.getCount() > 0) {
				String ids_pay = getIDFromSelectedItem();
				if (!TextUtils.isEmpty(ids_pay)) {
					Intent intent = new Intent(this,
							MemberSureOrderActivity.class);
					intent.putExtra("id", ids_pay);
					// Passes on the from extra this activity was started with.
					intent.putExtra("from",
							getIntent().getStringExtra("from"));
					startActivity(intent);
				} else {
					ToastUtil.showToast("请选择产品！", this);
				}
			}
			break;
		case R.id.btn_shopping_cart_delete:// 删除
			if (shoppingCartListAdapter != null
					&& shoppingCartListAdapter.getCount() > 0) {
				String ids_del = getIDFromSelectedItem();
				if (!TextUtils.isEmpty(ids_del)) {
					postdata_del = postdata_del_1 + "&id=" + ids_del;
					timer = new Timer();
					timer.schedule(new ShoppingCartListTask(3), 0);
				} else {
					ToastUtil.showToast("请选择产品！", this);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 主题色修改后，重新绘制相关控件
	 */
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
		btn_pay.setBackgroundColor(Color.parseColor(themeColor));
	}

	/**
	 * 获得选中的item的id，以逗号分隔
	 */
	public String getIDFromSelectedItem() {
		// Joins the ids in list order. For example, rows with ids 4, 7 and 9 where 4 and 9 are
		// selected give "4,9". No selection gives "", which the pay and delete handlers treat as
		// nothing chosen.
		String result = "";
		int count = 0;
		if (shoppingCartListAdapter != null
				&& shoppingCartListAdapter.getCount() > 0) {
			// Loops up to getCount() while indexing getListContent(), so both must agree on the
			// number of rows.
			for (int i = 0; i < shoppingCartListAdapter.getCount(); i++) {
				ShoppingCartListItemBean itemBean = shoppingCartListAdapter
						.getListContent().get(i);
				if (itemBean.isSelect()) {
					if (count == 0) {
						result += itemBean.getId();
					} else if (count > 0) {// 从结果中第二个开始进行拼接
						result += ("," + itemBean.getId());
					}
					count++;
				}
			}
		}
		return result;
	}

	/**
	 * 向更新主界面UI的handler发送消息
	 */
	private void sendHandlerMessage(int what) {
		// obtainMessage takes a Message from the shared pool and sendMessage only enqueues it, so
		// the timer thread can call this while handleMessage runs on the main thread.
		Message msg = shoppingCartHandler.obtainMessage();
		msg.what = what;
		shoppingCartHandler.sendMessage(msg);
	}

	private Handler shoppingCartHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_ADDDATA_LIST:// 显示购物车列表
				dismissProgress();
				// The adapter is created on the first successful load, with this activity passed
				// as the listener. Later loads hand the new list to updata instead of replacing
				// the adapter.
				if (shoppingCartListAdapter == null) {
					shoppingCartListAdapter = new ShoppingCartListAdapter(
							MemberShoppingCartActivity.this,
							shoppingCartListBean.getList(),
							MemberShoppingCartActivity.this);
					listView.setAdapter(shoppingCartListAdapter);
				} else {
					shoppingCartListAdapter.updata(shoppingCartListBean
							.getList());
				}
				break;
			case MSG_UPDATA_LIST:// 修改购物车列表
				dismissProgress();
				if (shoppingCartListAdapter != null) {
					// getPos is read before the dialog is cancelled because the cancel listener
					// resets the position to 0.
					shoppingCartListAdapter.alter(numberAlterWindow
							.getPos(), num_alter);
					Log.e("shoppingCartListAdapter","---alterpos---"+numberAlterWindow
							.getPos()+"---sum---"+num_alter);
					if (numberAlterWindow != null && numberAlterWindow.isShowing()) {
						numberAlterWindow.cancel();
					}
				}
				break;
			case MSG_DELETE_SUCCESS://删除成功，重新显示列表
				dismissProgress();
				if (shoppingCartListAdapter != null) {
					// Runs only after the server has confirmed the deletion; on failure the
					// displayed rows are left as they are.
					shoppingCartListAdapter.delete();
				}
				break;
			default:
				break;
			}
		}
	};

	private class ShoppingCartListTask extends TimerTask {
		/**
		 * 1 loads the cart list, 2 sends a quantity change, 3 deletes the selected items.
		 */
		private int type;

		public ShoppingCartListTask(int which) {
			type = which;
		}

		@Override
		public void run() {
			// Prepared because ToastUtil.showToast is called from this background thread.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			switch (type) {
			case 1:
				String content = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_SHOPPINGCART_LIST, postdata);
				if (!TextUtils.isEmpty(content)) {
					// Written on this thread and read by the handler for MSG_ADDDATA_LIST; that
					// message is sent only after this assignment.
					shoppingCartListBean = ParseData
							.parseShoppingCartList(content);
					if (shoppingCartListBean != null) {
						// A returns value of "0" marks failure and shows the server's message; any
						// other value counts as success.
						if (shoppingCartListBean.getReturns().equals("0")) {
							ToastUtil.showToast(
									shoppingCartListBean.getMessage(),
									MemberShoppingCartActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						} else {
							sendHandlerMessage(MSG_ADDDATA_LIST);
						}
					} else {// 数据解析结果为空，则解析不成功，显示等待过程消失，并且不进行任何数据刷新
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				break;

			case 2:
				content = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_SHOPPINGCART_UPDATA_COUNT,
						postdata_alternum);
				if (!TextUtils.isEmpty(content)) {
					try {
						JSONObject jsonObject = new JSONObject(content);
						// Same convention as the list load: "0" is a failure whose message is
						// shown, and anything else lets the handler update the row.
						if (jsonObject.getString("returns").equals("0")) {
							ToastUtil.showToast(jsonObject.getString("message"),
									MemberShoppingCartActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						} else {
							ToastUtil
									.showToast("修改数量成功！", MemberShoppingCartActivity.this);
							sendHandlerMessage(MSG_UPDATA_LIST);
						}
					} catch (JSONException e) {
						e.printStackTrace();// 若数据解析失败，则关闭等待进度条
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				break;

			case 3:
				content = getDateFromHttp.obtainDataForPost(Interfaces.URL_SHOPPINGCART_UPDATA_DEL,
						postdata_del);
				if (!TextUtils.isEmpty(content)) {			
					try {
						JSONObject jsonObject = new JSONObject(content);
						// The local rows are changed only through MSG_DELETE_SUCCESS, so a failed
						// deletion leaves the list untouched.
						if (jsonObject.getString("returns").equals("0")) {
							ToastUtil.showToast(jsonObject.getString("message"), MemberShoppingCartActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						}else{
							ToastUtil.showToast("删除成功！", MemberShoppingCartActivity.this);
							sendHandlerMessage(MSG_DELETE_SUCCESS);
						}		
					} catch (JSONException e) {						
						e.printStackTrace();// 数据解析失败，则关闭等待进度条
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

	@Override
	public void alterHappen(List<ShoppingCartListItemBean> list) {
		// Implements the adapter's OnAlterHappenListener by summing price times quantity over the
		// selected rows of the list it receives.
		double prices = 0;
		// Freight is never added to, so it stays 0 and the total always equals the goods total.
		double posts = 0;
		for (int i = 0; i < list.size(); i++) {
			ShoppingCartListItemBean itemBean = list.get(i);
			if (itemBean.isSelect()) {
				// A field holding the text "null" counts as zero; otherwise both strings must
				// parse as numbers, or Double.valueOf throws NumberFormatException.
				if (itemBean.getNum().equals("null")
						|| itemBean.getPrice().equals("null")) {
					prices += 0;
				} else {
					prices += ((Double.valueOf(itemBean.getPrice()))
							* (Double.valueOf(itemBean.getNum())));
				}
			}
		}
		double total = prices + posts;
		// Example: one selected row with price 12.5 and num 2 gives prices 25.0, so the labels
		// read ￥25.0, 商品总额:￥25.0 and 运费:￥0.0.
		tv_total.setText("￥" + total);
		tv_price_total.setText("商品总额:￥" + prices);
		tv_post_total.setText("运费:￥" + posts);
	}
}
