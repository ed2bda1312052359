/*
 * Shows and toggles the binding of the ShareSDK platforms "SinaWeibo" and "TencentWeibo", each
 * with a sliding on/off button. A tap on a platform's row plays a slide-right animation when the
 * platform is not yet valid, or a slide-left one when it is. The end of the right slide starts
 * authorize(), and the end of the left slide removes the account. ShareSDK reports results through
 * the PlatformActionListener callbacks, which pass the platform to WeiboBindHandler. On success
 * the handler fills in the user name; on cancel or error it calls recover() to put the switch
 * back.
 */
package pts.LianShang.yjtgw1268;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

public class WeiboBindActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener{
	private final String TAG = "WeiboBindActivity";
	
	private RelativeLayout relative_title;          //标题栏
	private ImageView image_back;                   //返回按钮
	
	/**
	 * Only receives the theme colour in this class; no click listener is registered for it.
	 */
	private Button btn_bind;                        //解除绑定按钮
	private TextView tv_account_sina;               //新浪微博帐号
	private TextView tv_account_tencent;            //腾讯微博
	
	//按钮
	private Button btn_sina_off;                    //新浪微博控制按钮
	private Button btn_tencent_off;                 //腾讯微博控制按钮
	
	/**
	 * The row that holds the Sina switch; taps on the row, not the button, toggle the binding, and
	 * half of its layout width is the slide distance.
	 */
	private RelativeLayout relative_sina_btn_1;
	private RelativeLayout relative_tencent_btn_1;
	
	//动画组件
	private TranslateAnimation translateAnimation_sina_1;
	private TranslateAnimation translateAnimation_sina_2;
	private TranslateAnimation translateAnimation_tencent_1;
	private TranslateAnimation translateAnimation_tencent_2;
	
	//系统参数
	private DisplayMetrics displayMetrics;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibobind);
		// Created on the main thread before any authorize() call, so callback messages posted to
		// it are handled on the UI thread.
		weiboBindHandler = new WeiboBindHandler();
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		//获取组件
		relative_title = (RelativeLayout) findViewById(R.id.relative_weibobind_title);
		image_back = (ImageView) findViewById(R.id.image_back);
		btn_bind = (Button) findViewById(R.id.btn_weibobind_bind);
		tv_account_sina = (TextView) findViewById(R.id.tv_weibobind_1);
		tv_account_tencent = (TextView) findViewById(R.id.tv_weibobind_2);
		btn_sina_off = (Button) findViewById(R.id.btn_weibobind_sina_off);
		btn_tencent_off = (Button) findViewById(R.id.btn_weibobind_tencent_off);
		relative_sina_btn_1 = (RelativeLayout) findViewById(R.id.relative_weibobind_11);
		relative_tencent_btn_1 = (RelativeLayout) findViewById(R.id.relative_weibobind_21);
		
		//注册监听
		image_back.setOnClickListener(this);
		relative_sina_btn_1.setOnClickListener(this);
		relative_tencent_btn_1.setOnClickListener(this);
		
		// Order matters: themeChange needs the views found above, and initAnimation must run
		// before showState, which starts the *_1 animations.
		themeChange(); 
		initAnimation();
		
		showState();
	}

	/**
	 * 初始化动画
	 * */
	private void initAnimation() {
		// The slide distance is half the row's layout-params width in integer division, so a 101
		// px row slides the button 50 px to the right.
		translateAnimation_sina_1 = new TranslateAnimation(0f, relative_sina_btn_1.getLayoutParams().width/2, 0f, 0f);
		// Fill-after keeps the button drawn at the end of the slide, but its layout position and
		// leftMargin stay unchanged.
		translateAnimation_sina_1.setFillAfter(true);
		translateAnimation_sina_1.setFillBefore(false);
		translateAnimation_sina_1.setDuration(200);
		translateAnimation_sina_1.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				btn_sina_off.setText("on");
				Platform weibo = ShareSDK.getPlatform(WeiboBindActivity.this, "SinaWeibo");
				// Authorization starts only when no valid account exists, so replaying this
				// animation from showState for a bound account just shows it as on.
				if(!weibo.isValid()){
					weibo.setPlatformActionListener(WeiboBindActivity.this);
					weibo.authorize();
				}
			}
		});
		
		// Reverse slide from the half-width position back to 0; it plays when the platform is
		// already valid.
		translateAnimation_sina_2 = new TranslateAnimation(relative_sina_btn_1.getLayoutParams().width/2, 0, 0, 0);
		translateAnimation_sina_2.setDuration(200);
		translateAnimation_sina_2.setFillAfter(true);
		translateAnimation_sina_2.setFillBefore(false);
		translateAnimation_sina_2.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				btn_sina_off.setText("off");
				Platform weibo = ShareSDK.getPlatform(WeiboBindActivity.this, "SinaWeibo");
				if(weibo.isValid()){
					weibo.removeAccount();
					tv_account_sina.setText("");
				}
				// Clearing and resetting drops the fill-after offset, so the button sits at its
				// layout position and the animation can be started again on the next tap.
				btn_sina_off.clearAnimation();
				translateAnimation_sina_2.reset();
			}
		});
		
		// Same right slide and authorize step as for Sina, sized from the Tencent row's width.
		translateAnimation_tencent_1 = new TranslateAnimation(0f, relative_tencent_btn_1.getLayoutParams().width/2, 0f, 0f);
		translateAnimation_tencent_1.setDuration(200);
		translateAnimation_tencent_1.setFillAfter(true);
		translateAnimation_tencent_1.setFillBefore(false);
		translateAnimation_tencent_1.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				btn_tencent_off.setText("on");
				Platform tencent = ShareSDK.getPlatform(WeiboBindActivity.this, "TencentWeibo");
				if(!tencent.isValid()){
					tencent.setPlatformActionListener(WeiboBindActivity.this);
					tencent.authorize();
				}
			}
		});
		
		// Reverse slide for Tencent; at its end a valid account is removed and the name label
		// cleared.
		translateAnimation_tencent_2 = new TranslateAnimation(relative_tencent_btn_1.getLayoutParams().width/2, 0, 0, 0);
		translateAnimation_tencent_2.setDuration(200);
		translateAnimation_tencent_2.setFillAfter(true);
		translateAnimation_tencent_2.setFillBefore(false);
		translateAnimation_tencent_2.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				btn_tencent_off.setText("off");
				Platform tencent = ShareSDK.getPlatform(WeiboBindActivity.this, "TencentWeibo");
				if(tencent.isValid()){
					tencent.removeAccount();
					tv_account_tencent.setText("");
				}
				btn_tencent_off.clearAnimation();
				translateAnimation_tencent_2.reset();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.relative_weibobind_11:
			// The direction comes from the current validity: a valid platform slides back and
			// unbinds, an invalid one slides right and authorizes.
			btn_sina_off.startAnimation(ShareSDK.getPlatform(this, "SinaWeibo").isValid() ? translateAnimation_sina_2 : translateAnimation_sina_1);
			break;
		case R.id.relative_weibobind_21:
			btn_tencent_off.startAnimation(ShareSDK.getPlatform(this, "TencentWeibo").isValid() ? translateAnimation_tencent_2 : translateAnimation_tencent_1);
			break;
		default:
			break;
		}
	}
	
	

	@Override
	public void themeChange() {
		super.themeChange();
		// themeColor comes from BaseActivity; Color.parseColor throws IllegalArgumentException if
		// the string is not a colour it recognises.
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
		btn_bind.setBackgroundColor(Color.parseColor(themeColor));
	}
	
	/**
	 * Syncs both switches with stored authorization: a bound platform shows its user name, "on"
	 * and the right slide, and an unbound one shows an empty name, "off" and a zero left margin.
	 */
	public void showState(){
		Platform weibo = ShareSDK.getPlatform(this, "SinaWeibo");
		if(weibo.isValid()){
			tv_account_sina.setText(weibo.getDb().getUserName());
			btn_sina_off.setText("on");
			btn_sina_off.startAnimation(translateAnimation_sina_1);
		}else{
			tv_account_sina.setText("");
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)btn_sina_off.getLayoutParams();
			// scaledDensity*0 is always 0, so this puts the button back at the left edge.
			layoutParams.leftMargin = (int) (displayMetrics.scaledDensity*0);
			btn_sina_off.setLayoutParams(layoutParams);
			btn_sina_off.setText("off");
		}
		
		Platform tencent = ShareSDK.getPlatform(this, "TencentWeibo");
		if(tencent.isValid()){
			tv_account_tencent.setText(tencent.getDb().getUserName());
			btn_tencent_off.setText("on");
			btn_tencent_off.startAnimation(translateAnimation_tencent_1);
		}else{
			tv_account_tencent.setText("");
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)btn_tencent_off.getLayoutParams();
			layoutParams.leftMargin = (int) (displayMetrics.scaledDensity*0);
			btn_tencent_off.setLayoutParams(layoutParams);
			btn_tencent_off.setText("off");
		}
	}
	
	/**
	 * 授权取消或失败时，把对应平台的开关恢复到原来的位置
	 * */
	public void recover(Platform platform){
		if(platform.getName().equals("SinaWeibo")){
			btn_sina_off.clearAnimation();
			translateAnimation_sina_1.reset();
			translateAnimation_sina_2.reset();
			// After a failed bind, the right slide's end has already set the text to "on", so this
			// branch sets the margin to 0 and shows "off".
			if(btn_sina_off.getText().equals("on")){
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)btn_sina_off.getLayoutParams();
				layoutParams.leftMargin = (int) (displayMetrics.scaledDensity*0);
				btn_sina_off.setLayoutParams(layoutParams);
				
				btn_sina_off.setText("off");
			}
			else if(btn_sina_off.getText().equals("off")){
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)btn_sina_off.getLayoutParams();
				// The on position is 25 scaled pixels, for example 50 px when scaledDensity is
				// 2.0.
				layoutParams.leftMargin = (int) (displayMetrics.scaledDensity*25);
				btn_sina_off.setLayoutParams(layoutParams);
				
				btn_sina_off.setText("on");
			}
		}
		
		if(platform.getName().equals("TencentWeibo")){
			// Same restore steps for the Tencent switch; the platform name decides which branch
			// runs.
			btn_tencent_off.clearAnimation();
			translateAnimation_tencent_1.reset();
			translateAnimation_tencent_2.reset();
			if(btn_tencent_off.getText().equals("on")){
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)btn_tencent_off.getLayoutParams();
				layoutParams.leftMargin = (int) (displayMetrics.scaledDensity*0);
				btn_tencent_off.setLayoutParams(layoutParams);
				
				btn_tencent_off.setText("off");
			}
			else if(btn_tencent_off.getText().equals("off")){
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)btn_tencent_off.getLayoutParams();
				layoutParams.leftMargin = (int) (displayMetrics.scaledDensity*25);
				btn_tencent_off.setLayoutParams(layoutParams);
				
				btn_tencent_off.setText("on");
			}
		}
	}
	
	//设置消息
	public static final int MSG_WEIBOBIND_SUCCESS = 0;
	public static final int MSG_WEIBOBIND_CANCEL = 1;
	public static final int MSG_WEIBOBIND_ERROR = 2;
	
	private WeiboBindHandler weiboBindHandler;
	
	@Override
	public void onCancel(Platform platform, int action) {
		// Each callback only packs the platform into a message, so all view changes run in
		// WeiboBindHandler.
		Message message = weiboBindHandler.obtainMessage();
		message.what = MSG_WEIBOBIND_CANCEL;
		message.obj = platform;
		weiboBindHandler.sendMessage(message);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
		Message message = weiboBindHandler.obtainMessage();
		message.what = MSG_WEIBOBIND_SUCCESS;
		message.obj = platform;
		weiboBindHandler.sendMessage(message);
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		Message message = weiboBindHandler.obtainMessage();
		message.what = MSG_WEIBOBIND_ERROR;
		message.obj = platform;
		weiboBindHandler.sendMessage(message);
	}

	/**
	 * Inner handler that works on the activity's views: success sets the name label and shows a
	 * toast, cancel only restores the switch, and error restores it and shows a failure toast.
	 */
	private class WeiboBindHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case MSG_WEIBOBIND_SUCCESS:
				//绑定成功
				Platform platform = (Platform)msg.obj;
				if(platform.getName().equals("SinaWeibo")){
					tv_account_sina.setText(platform.getDb().getUserName());
				}
				if(platform.getName().equals("TencentWeibo")){
					tv_account_tencent.setText(platform.getDb().getUserName());
				}
				
				Toast.makeText(WeiboBindActivity.this, "绑定成功！", Toast.LENGTH_SHORT).show();
				break;
			case MSG_WEIBOBIND_CANCEL:
				//取消绑定
				Platform platform_cancel = (Platform)msg.obj;
				recover(platform_cancel);
				break;
			case MSG_WEIBOBIND_ERROR:
				//绑定错误
				Platform platform2 = (Platform)msg.obj;
				recover(platform2);
				Toast.makeText(WeiboBindActivity.this, "绑定失败！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			
		}
	}
}
