/*
 * Shows the user's orders for one status tab as a paged list inside a pull-to-refresh view, with
 * per-order actions. A change of tab, a header pull or a footer pull rebuilds the form body
 * postdata from postdata_1, page and type, then schedules a MyOrderTask on a fresh Timer thread.
 * The task POSTs, parses the reply into myOrderBean or myOrderBean2, and posts message codes to
 * typeHandler, which dismisses progress and calls addData to inflate rows. The fields postdata,
 * page, type, isUpdate and both beans are shared between the timer threads and the handler.
 * onActivityCreated must run before any fetch, since it builds postdata_1, the views and the
 * helpers every later step uses.
 */
package pts.LianShang.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.MyOrderBean;
import pts.LianShang.data.MyOrderListItemBean;
import pts.LianShang.widget.PullToRefreshView;
import pts.LianShang.widget.PullToRefreshView.OnFooterRefreshListener;
import pts.LianShang.widget.PullToRefreshView.OnHeaderRefreshListener;
import pts.LianShang.yjtgw1268.CommentActivity;
import pts.LianShang.yjtgw1268.OrderDetailActivity;
import pts.LianShang.yjtgw1268.R;

public class MyOrderSubFragment extends BaseFragment implements OnHeaderRefreshListener, OnFooterRefreshListener{
	
	private LayoutInflater inflater;
	private DisplayMetrics displayMetrics;
	private Timer timer;
	private SaveInfoService saveInfoService;
	private GetDateFromHttp getDateFromHttp;
	/**
	 * myOrderBean holds the latest first-page reply, and onFooterRefresh reads its rows value;
	 * myOrderBean2 holds the latest next-page reply.
	 */
	private MyOrderBean myOrderBean,myOrderBean2;
	/**
	 * page is the zero-based page index written into postdata.
	 */
	private int page = 0,dpwidth;
	/**
	 * Tab index 0 to 4 taken from the fragment arguments, mapped to a server status value wherever
	 * postdata is built.
	 */
	private int type;
	private String postdata;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Set by setOrderListType so that the next addData clears the old rows before appending,
	 * instead of appending as a page load does.
	 */
	private boolean isUpdate = false;
	/**
	 * Common request prefix of appkey and saved token, built once in onActivityCreated and reused
	 * by every request body.
	 */
	private String postdata_1;
	private String post_sure_receive;
	/**
	 * Message codes understood by typeHandler; the timer threads send them through
	 * sendHandlerMessage.
	 */
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDDATA = 3;
	private static final int MSG_ADDMORE = 4;
	private static final int MSG_SURE_RECEIVE = 5;
	private LinearLayout linear_content;
	private ScrollView scrollView;
	private PullToRefreshView refreshView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.subfragment_myorder, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getDateFromHttp = new GetDateFromHttp(getActivity());
		saveInfoService = new SaveInfoService(getActivity());
		inflater = LayoutInflater.from(getActivity());
		imageLoader = ImageLoader.getInstance();
		displayMetrics = new DisplayMetrics();
		WindowManager wm =  (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		// Filled once here; addData scales its thumbnail sizes by these metrics.
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		
		linear_content = (LinearLayout) getView().findViewById(R.id.linear_myorder_content);
		scrollView = (ScrollView) getView().findViewById(R.id.scrollview_myorder_content);
		refreshView = (PullToRefreshView) getView().findViewById(R.id.refreshview);
		refreshView.setOnFooterRefreshListener(this);
		refreshView.setOnHeaderRefreshListener(this);
		postdata_1 = "appkey=" + Interfaces.appKey+"&token="+saveInfoService.getData("token");
		// The fragment must be created with arguments that carry an int "type"; this first call
		// triggers the initial load.
		setOrderListType(getArguments().getInt("type"));
	}
	
	/**
	 * Maps the tab to a status filter: 0 gives an empty status, 1 gives 0, 2 gives 1, 3 gives 4
	 * and 4 gives 2. For example, type 3 yields postdata_1 + "&status=4&page=0". A type outside 0
	 * to 4 leaves postdata unchanged. The first page is fetched after a 200 ms delay.
	 */
	public void setOrderListType(int orderType){
		type = orderType;
		page = 0;
		isUpdate = true;
		switch (type) {
		case 0:
			postdata = postdata_1+"&status="+"&page="+page;
			break;
		case 1:
			postdata = postdata_1+"&status="+0+"&page="+page;
			break;
		case 2:
			postdata = postdata_1+"&status="+1+"&page="+page;
			break;
		case 3:
			postdata = postdata_1+"&status="+4+"&page="+page;
			break;
		case 4:
			postdata = postdata_1+"&status="+2+"&page="+page;
			break;
		}
		// Each call starts a new Timer and thread; the field keeps only the most recent one.
		timer = new Timer();
		timer.schedule(new MyOrderTask(1), 200);
	}
	
	/**
	 * Appends one inflated row per order to linear_content, so successive pages stack up. The
	 * clear happens before the empty check, so a fresh load with no orders leaves the list empty.
	 */
	private void addData(List<MyOrderListItemBean> list){
		if(isUpdate){
			linear_content.removeAllViews();
			isUpdate = false;
		}
		if(list == null || list.isEmpty() || list.size() <= 0)
			return;
		for(int i = 0; i < list.size() ; i++){
			MyOrderListItemBean itemBean = list.get(i);
			View view = inflater.inflate(R.layout.item_scrollview_myorder, null);
			TextView tv_ordernum = (TextView) view.findViewById(R.id.tv_item_myorder_ordernum);
			TextView tv_statu = (TextView) view.findViewById(R.id.tv_item_myorder_state);
			TextView tv_price = (TextView) view.findViewById(R.id.tv_item_myorder_price);
			Button btn_dowhat = (Button) view.findViewById(R.id.btn_item_myorder_do);
			HorizontalScrollView scrollView = (HorizontalScrollView) view.findViewById(R.id.scrollview_item_myorder);
			TextView tv_num = (TextView) view.findViewById(R.id.tv_item_myorder_number);
			LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linear_item_myorder_content);
			tv_ordernum.setText("订单号:" + itemBean.getId());
			tv_price.setText("￥ " + itemBean.getPrice());
			tv_num.setText("共" + itemBean.getNum() + "件商品");
			// The status id is parsed with Integer.valueOf, so a non-numeric value throws
			// NumberFormatException; codes other than 0, 1, 2 and 4 keep the layout's default
			// state text.
			if(!TextUtils.isEmpty(itemBean.getStatus_id()))
				switch (Integer.valueOf(itemBean.getStatus_id())) {
				case 0:
					tv_statu.setText("未付款");
					break;
				case 1:
					tv_statu.setText("待发货");
					break;
				case 2:
					tv_statu.setText("交易完成");
					break;
				case 4:
					tv_statu.setText("待收货");
					break;
				}
			btn_dowhat.setBackgroundColor(Color.parseColor(themeColor));
			btn_dowhat.setOnClickListener(new ItemBtnOnClickListener());
			// Order id and status travel on the button's tags so one shared listener class can
			// handle every row.
			btn_dowhat.setTag(R.string.tag_id, itemBean.getId());
			btn_dowhat.setTag(R.string.tag_status, itemBean.getStatus_id());
			// Only statuses 0 (pay) and 4 (confirm receipt) leave the button visible; 1 and 2 hide
			// it, and 2 still sets the text.
			if(!TextUtils.isEmpty(itemBean.getStatus_id()))
			switch (Integer.valueOf(itemBean.getStatus_id())) {
			case 0:
				btn_dowhat.setVisibility(View.VISIBLE);
				btn_dowhat.setText("付款");
				break;
			case 1:
				btn_dowhat.setVisibility(View.INVISIBLE);
				btn_dowhat.setText("");
				break;
			case 2:
				btn_dowhat.setVisibility(View.INVISIBLE);
				btn_dowhat.setText("评论");
				break;
			case 4:
				btn_dowhat.setVisibility(View.VISIBLE);
				btn_dowhat.setText("确认收货");
				break;
			}
			String[] img = itemBean.getImg();
			// Each thumbnail is 75 by 75 scaled pixels with a 10-pixel left margin; at
			// scaledDensity 2.0 that is 150 by 150 px with a 20 px margin. One params object is
			// shared by all images in the row.
			LayoutParams params = new LayoutParams((int)(75*displayMetrics.scaledDensity), (int)(75*displayMetrics.scaledDensity));
			params.leftMargin = (int) (10*displayMetrics.scaledDensity);
			if(img != null && img.length > 0)
			for(int n = 0; n < img.length; n++){
				ImageView imageView = new ImageView(getActivity());
				imageView.setLayoutParams(params);
				imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_merchant_listitem_bg));
				imageView.setPadding(1, 1, 1, 1);
				imageView.setScaleType(ScaleType.FIT_CENTER);
				imageView.setFocusable(false);
				imageView.setFocusableInTouchMode(false);
				imageView.setClickable(false);
				imageLoader.displayImage(img[n], imageView, animateFirstListener);
				linearLayout.addView(imageView);
			}
			// The touch listener reads the order id from this tag because onTouch receives the
			// scroll view as v.
			scrollView.setTag(R.string.tag_id, itemBean.getId());
			// a tap without movement on the image strip opens the order detail
			scrollView.setOnTouchListener(new OnTouchListener() {
				// Coordinates live in the listener instance, so each row's strip tracks its own
				// gesture.
				float startX = 0,startY = 0,endX = 0,endY = 0;
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						startX = event.getX();
						startY = event.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						endX = event.getX();
						endY = event.getY();
						break;
					case MotionEvent.ACTION_UP:
						endX = event.getX();
						endY = event.getY();
						float dis_x = Math.abs(endX - startX);
						float dis_y = Math.abs(endY - startY);
						double distance = Math.sqrt(dis_x * dis_x + dis_y * dis_y);
						// Anything under 2 px of travel counts as a tap: down at (10,10) and up at
						// (11,11) gives about 1.41 and opens the detail, while a 30 px swipe does
						// not. Returning false below lets the strip still scroll.
						if (distance < 2) {
							Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
							intent.putExtra("id", String.valueOf(v.getTag(R.string.tag_id)));
							// Passes the fragment's tab index, whereas the pay button always
							// passes 1.
							intent.putExtra("type", type);
							startActivity(intent);
						}
						break;
					}
					return false;
				}
			});
			linear_content.addView(view);
		}
	}

	/**
	 * Branches on the status tag set in addData: 0 opens the order detail for payment, 4 posts a
	 * receipt confirmation, 2 opens the comment screen, and any other code does nothing.
	 */
	private class ItemBtnOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			if(!TextUtils.isEmpty((String) v.getTag(R.string.tag_status)))
			switch (Integer.valueOf(String.valueOf(v.getTag(R.string.tag_status)))) {
			case 0:
				Intent intent = new Intent(getActivity(),OrderDetailActivity.class);
				intent.putExtra("id", String.valueOf(v.getTag(R.string.tag_id)));
				intent.putExtra("type", 1);
				startActivity(intent);
				break;
			case 4://确定收货
				// Request body for confirming receipt is the common prefix plus the order id; the
				// task runs at once on a new Timer.
				post_sure_receive = postdata_1 + "&id=" + String.valueOf(v.getTag(R.string.tag_id));
				timer = new Timer();
				timer.schedule(new MyOrderTask(3), 0);
				break;
			case 2://评论
				Intent intent1 = new Intent(getActivity(),CommentActivity.class);
				intent1.putExtra("id", String.valueOf(v.getTag(R.string.tag_id)));
				startActivity(intent1);
				break;
			}		
		}
	}
	
	/**
	 * Runs one network operation on a Timer thread: 1 loads the first page, 2 loads the next page,
	 * and 3 confirms receipt. Its type field shadows the fragment's tab type.
	 */
	private class MyOrderTask extends TimerTask{
		private int type;
		public MyOrderTask(int which) {
			this.type = which;
		}
		@Override
		public void run() {
			// Gives this timer thread a Looper, which Android requires of a thread that creates a
			// Handler or Toast. A new Timer per task means prepare runs only once per thread.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			switch (type) {
			case 1:
				String content = getDateFromHttp.obtainDataForPost(Interfaces.URL_ORDER_MY, postdata);
				if (!TextUtils.isEmpty(content)) {
					myOrderBean = ParseData.parseMyOrder(content);
					if (myOrderBean != null) {
						// A returns value of "0" marks a failure; the server message is shown and
						// only the progress is dismissed.
						if (myOrderBean.getReturns().equals("0")) {
							// 失败
							ToastUtil.showToast(myOrderBean.getMessage(), getActivity());
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						} else {
							// The bean is stored in the field before the message is sent, so the
							// handler reads the reply on its own thread.
							sendHandlerMessage(MSG_ADDDATA);
						}
					} else {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
				}else
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				break;
			case 2:
				String content2 = getDateFromHttp.obtainDataForPost(Interfaces.URL_ORDER_MY, postdata);
				if (!TextUtils.isEmpty(content2)) {
					myOrderBean2 = ParseData.parseMyOrder(content2);
					if (myOrderBean2 != null) {
						if (myOrderBean2.getReturns().equals("0")) {
							// 失败
							ToastUtil.showToast(myOrderBean2.getMessage(), getActivity());
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						} else {
							sendHandlerMessage(MSG_ADDMORE);
						}
					} else {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
				}else
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				break;
				case 3:
					// This reply is read as plain JSON with returns and message keys instead of
					// going through ParseData.
					String content_ = getDateFromHttp.obtainDataForPost(Interfaces.URL_SURE_RECEIVE, post_sure_receive);
					if (!TextUtils.isEmpty(content_)) {
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(content_);
							if(jsonObject.getString("returns").equals("0")){
								ToastUtil.showToast(jsonObject.getString("message"), getActivity());
							}else{
								ToastUtil.showToast("成功确认收货!", getActivity());
								// Success also triggers a reload of page 0 in the handler; the
								// dismiss below runs on every path, even after this.
								sendHandlerMessage(MSG_SURE_RECEIVE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						}
					}
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
					break;
			}
			
			Looper.myLooper().quit(); // 先退出，loop()随即返回，线程得以结束
			Looper.loop();
		}
	}
	
	/**
	 * Created on the thread that constructs the fragment, so every view change from a fetch
	 * happens here and not on a timer thread.
	 */
	private Handler typeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				refreshView.onHeaderRefreshComplete();
				break;
			case MSG_ADDDATA:
				dismissProgress();
				refreshView.onHeaderRefreshComplete();
				// Unlike MSG_ADDMORE, a first-page result also ends the header refresh animation.
				addData(myOrderBean.getList());
				break;
			case MSG_ADDMORE:
				dismissProgress();
				addData(myOrderBean2.getList());
				break;
			case MSG_SURE_RECEIVE:
				// After a confirmation, the current tab reloads from page 0. The rows are cleared
				// here because isUpdate is not set on this path.
				page = 0;
				linear_content.removeAllViews(); 
				switch (type) {
				case 0:
					postdata = postdata_1+"&status="+"&page="+page;
					break;
				case 1:
					postdata = postdata_1+"&status="+0+"&page="+page;
					break;
				case 2:
					postdata = postdata_1+"&status="+1+"&page="+page;
					break;
				case 3:
					postdata = postdata_1+"&status="+4+"&page="+page;
					break;
				case 4:
					postdata = postdata_1+"&status="+2+"&page="+page;
					break;
				}
				timer = new Timer();
				timer.schedule(new MyOrderTask(1), 0);
				break;
			}	
		}
		
	};
	
	private void sendHandlerMessage(int what) {
		// obtainMessage reuses a pooled Message already targeted at typeHandler.
		Message msg = typeHandler.obtainMessage();
		msg.what = what;
		typeHandler.sendMessage(msg);
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page = 0;
		linear_content.removeAllViews(); 
		switch (type) {
		case 0:
			postdata = postdata_1+"&status="+"&page="+page;
			break;
		case 1:
			postdata = postdata_1+"&status="+0+"&page="+page;
			break;
		case 2:
			postdata = postdata_1+"&status="+1+"&page="+page;
			break;
		case 3:
			postdata = postdata_1+"&status="+4+"&page="+page;
			break;
		case 4:
			postdata = postdata_1+"&status="+2+"&page="+page;
			break;
		}
		timer = new Timer();
		timer.schedule(new MyOrderTask(1), 0);
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if(myOrderBean != null){
			if(!TextUtils.isEmpty(myOrderBean.getRows())){
				page ++;
				 if(page > Integer.valueOf(myOrderBean.getRows()) -1 ){
					 refreshView.onFooterRefreshComplete();
					 page--;
					 
				 }else{
					 switch (type) {
						case 0:
							postdata = postdata_1+"&status="+"&page="+page;
							break;
						case 1:
							postdata = postdata_1+"&status="+0+"&page="+page;
							break;
						case 2:
							postdata = postdata_1+"&status="+1+"&page="+page;
							break;
						case 3:
							postdata = postdata_1+"&status="+4+"&page="+page;
							break;
						case 4:
							postdata = postdata_1+"&status="+2+"&page="+page;
							break;
						}
					 timer = new Timer();
					 timer.schedule(new MyOrderTask(2), 0);
					 // The footer animation ends as soon as the fetch is scheduled, not when its
					 // data arrives.
					 refreshView.onFooterRefreshComplete();
				 }
			}else{
				 refreshView.onFooterRefreshComplete();
			}
		}else{
			refreshView.onFooterRefreshComplete();
		}
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The URI list is static and shared by every instance; clearing it makes thumbnails fade
		// in again in the next view. The loader's memory cache is dropped too.
		AnimateFirstDisplayListener.displayedImages.clear();
		if (imageLoader!= null) {
			imageLoader.clearMemoryCache();
		}
		linear_content.removeAllViews();
	}
	
	/**
	 * Fades an image in over 300 ms only the first time its URI finishes loading, tracked in a
	 * static list, so reloaded rows show their images without the animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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
	
	
}
