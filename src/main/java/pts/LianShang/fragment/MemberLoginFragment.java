/*
 * Shows the member login form, restores a saved account name, password and remember-password flag,
 * and goes straight to the member content screen when a token is already stored. A login click
 * validates both fields, builds a form-encoded POST body and runs LoginTask on a Timer thread.
 * That task sends progress and result codes through sendHandlerMessage to loginHandler, which runs
 * on the thread that built the fragment. On success the handler stores the name, the password if
 * wanted, and the token, then puts MemberContentFragment into the member frame. The register
 * button opens MemberRegisterFragment with a back-stack entry, so back returns to this form.
 */
package pts.LianShang.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.MDCode;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.LoginBean;
import pts.LianShang.yjtgw1268.R;

/**
 * 会员登陆界面
 */
public class MemberLoginFragment extends BaseFragment implements
        View.OnClickListener {

    /**
     * Title bar that themeChange recolors. It is looked up in onActivityCreated, so themeChange
     * must run after that lookup.
     */
    private RelativeLayout relative_login_title;

    private EditText edit_login_id;
    private EditText edit_login_password;
    private Button btn_login;
    private Button btn_register;
    private CheckBox remember_password;

    private GetDateFromHttp getDateFromHttp;
    private ParseData parseData;
    private SaveInfoService saveInfoService;
    private MemberContentFragment memberContentFragment;
    private MemberRegisterFragment memberRegisterFragment;

    /**
     * LoginTask sets this on the timer thread before it sends MSG_LOGIN_SUCCESS. Because the write
     * comes before the send, loginHandler sees the new value when it saves the token.
     */
    private LoginBean loginBean;
    /**
     * Built on each valid login click and read by LoginTask. A later click overwrites it.
     */
    private String postData;
    private Timer timer;
    /**
     * Codes sent from LoginTask to loginHandler. Codes 1 and 2 only show or hide progress; codes 3
     * and 4 end a login attempt.
     */
    private static final int MSG_PROGRESS_SHOW = 1;
    private static final int MSG_PROGRESS_DISMISS = 2;
    private static final int MSG_LOGIN_SUCCESS = 3;
    private static final int MSG_LOGIN_FAIL = 4;

    // 登陆的handler
    private Handler loginHandler = new Handler() {
        // The no-argument Handler constructor binds to the Looper of the thread that constructs
        // the fragment. That lets the view and fragment-manager calls below run there rather than
        // on the timer thread.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS_SHOW:
                    showProgress();
                    break;
                case MSG_PROGRESS_DISMISS:
                    dismissProgress();
                    break;
                case MSG_LOGIN_SUCCESS:
                    dismissProgress();
                    // 保存数据
                    saveInfoService.saveData("name", edit_login_id.getText()
                            .toString());// 登录姓名
                    // The password is written only when the box is checked. Otherwise no save call
                    // is made, and whatever was stored before stays.
                    if (remember_password.isChecked()) {
                        saveInfoService.saveData("password", edit_login_password
                                .getText().toString());// 登录密码
                    }
                    if (loginBean != null) {
                         /* 保存登录 token 令牌 */
                        saveInfoService.saveData("token", loginBean.getToken());
                    }
                    // 跳转到会员中心界面
                    memberContentFragment = new MemberContentFragment();
                    // Hides this fragment, replaces the member frame with the content fragment and
                    // records a back-stack entry. Pressing back reverses the transaction and
                    // brings the login form back.
                    FragmentTransaction ft = getFragmentManager()
                            .beginTransaction();
                    // add Fragment动画
                    ft.setCustomAnimations(android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right, android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right);
                    ft.hide(MemberLoginFragment.this);
                    ft.replace(R.id.framelayout_member, memberContentFragment);
                    ft.addToBackStack(null);
                    ft.commit();
                    break;
                case MSG_LOGIN_FAIL:
                    dismissProgress();
                    break;
            }
        };
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.subfragment_member_login, null);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getDateFromHttp = new GetDateFromHttp(getActivity());
        parseData = new ParseData();
        saveInfoService = new SaveInfoService(getActivity());

        relative_login_title = (RelativeLayout) this.getView().findViewById(
                R.id.relative_login_title);
        btn_login = (Button) this.getView().findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        btn_register = (Button) this.getView().findViewById(R.id.btn_register);
        btn_register.setOnClickListener(this);
        /* 记住密码复选框 */
        remember_password = (CheckBox) getView().findViewById(
                R.id.cb_remember_password);
        // Syncs the stored remember-password flag to the checkbox's inflated state. If the stored
        // "1"/"0" differs from the box, the box's value is saved and used instead. For example,
        // stored "1" with the box unchecked gives iscb "0", a mismatch, so "0" is saved and the
        // setChecked calls below keep the box unchecked.
        String remember_password_type = saveInfoService
                .getData("is_remember_password");
        String iscb = remember_password.isChecked() ? "1" : "0";
        if (!(remember_password_type.equals(iscb))) {
            saveInfoService.saveData("is_remember_password",
                    remember_password.isChecked() ? "1" : "0");
            remember_password_type = remember_password.isChecked() ? "1" : "0";
        }
        if (remember_password_type.equals("1")) {
            remember_password.setChecked(true);
        } else if (remember_password_type.equals("0")) {
            remember_password.setChecked(false);
        }

        edit_login_id = (EditText) this.getView().findViewById(
                R.id.edit_member_login_id);
        edit_login_password = (EditText) this.getView().findViewById(
                R.id.edit_member_login_password);
        // Prefills both fields from saved values. After a successful login with the box checked,
        // the password reappears on the next visit.
        edit_login_id.setText(saveInfoService.getData("name"));
        edit_login_password.setText(saveInfoService.getData("password"));

        // Called after every view lookup, because it dereferences relative_login_title and
        // btn_login.
        themeChange();

		/* 自动登录到会员中心 */
        if (!TextUtils.isEmpty(saveInfoService.getData("token"))) {
            // Reached only when a token is saved (TextUtils.isEmpty treats null and "" alike). It
            // skips the form with the same transaction as a successful login.
            memberContentFragment = new MemberContentFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // add Fragment动画
            ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                    android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            ft.hide(MemberLoginFragment.this);
            ft.replace(R.id.framelayout_member, memberContentFragment);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                memberRegisterFragment = new MemberRegisterFragment();
                FragmentTransaction ft = getFragmentManager()
                        .beginTransaction();
                // add Fragment动画
                ft.setCustomAnimations(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right, android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                ft.hide(MemberLoginFragment.this);
                ft.replace(R.id.framelayout_member, memberRegisterFragment);
                ft.addToBackStack(null);
                ft.commit();
                break;
            case R.id.btn_login:
                // checkIsNull returns each empty field's name followed by a comma. For example,
                // both fields blank gives "账号,密码,", which becomes "账号,密码,不能为空！" here. An empty
                // result means both fields are filled.
                String checkResult = checkIsNull();
                if (checkResult.length() > 0) {
                    checkResult += "不能为空！";
                    ToastUtil.showToast(checkResult, getActivity());
                } else {
                    // The name goes through GetDateFromHttp.encode and the password through
                    // MDCode.getMd5Value before the parts are joined with the app key.
                    postData = "appkey=" + Interfaces.appKey + "&name="
                            + GetDateFromHttp.encode(edit_login_id.getText().toString()) + "&password="
                            + MDCode.getMd5Value(edit_login_password.getText().toString());
                    // Each click creates a new Timer, which runs LoginTask once with zero delay on
                    // its own background thread. This keeps the network call off the UI thread
                    // that handles clicks.
                    timer = new Timer();
                    timer.schedule(new LoginTask(), 0);
                }
                break;
        }
    }

    /**
     * 更换主题色更新界面
     */
    @Override
    public void themeChange() {
        super.themeChange();
        // Color.parseColor throws IllegalArgumentException if themeColor is not a color string it
        // can parse.
        relative_login_title.setBackgroundColor(Color.parseColor(themeColor));
        btn_login.setBackgroundColor(Color.parseColor(themeColor));

    }

    /**
     * Maps the server reply to a message. An empty reply only dismisses progress. A returns value
     * of "0" shows the server message and dismisses progress. A null parse result sends
     * MSG_LOGIN_FAIL, and any other returns value counts as success.
     */
    private class LoginTask extends TimerTask {
        @Override
        public void run() {
            // Gives the timer thread a Looper, so that Looper.myLooper() below is non-null.
            Looper.prepare();
            sendHandlerMessage(MSG_PROGRESS_SHOW);
            String content = getDateFromHttp.obtainDataForPost(
                    Interfaces.URL_LOGIN, postData);
            if (!TextUtils.isEmpty(content)) {
                loginBean = ParseData.parseLogin(content);
                if (loginBean != null) {
                    if (loginBean.getReturns().equals("0")) {
                        ToastUtil.showToast(loginBean.getMessage(),
                                getActivity());
                        sendHandlerMessage(MSG_PROGRESS_DISMISS);
                    } else {
                        sendHandlerMessage(MSG_LOGIN_SUCCESS);
                    }
                } else {
                    sendHandlerMessage(MSG_LOGIN_FAIL);
                }
            } else {
                sendHandlerMessage(MSG_PROGRESS_DISMISS);
            }
            Looper.myLooper().quit(); // 先退出，loop()随即返回，线程得以结束
            Looper.loop();
        }
    }

    /**
     * 向Handler发送msg
     *
     * @param msgCode
     */
    private void sendHandlerMessage(int msgCode) {
        // obtainMessage takes a pooled Message already targeted at loginHandler. sendMessage may
        // be called from any thread, which is how LoginTask reaches the handler's thread.
        Message msg = loginHandler.obtainMessage();
        msg.what = msgCode;
        loginHandler.sendMessage(msg);
    }

    /**
     * 判断是否为空
     *
     * @return
     */
    public String checkIsNull() {
        String checkResult = "";
        // Input is trimmed first, so spaces alone count as empty. The order of checks fixes the
        // message order: account before password.
        if (edit_login_id.getText().toString().trim().length() == 0) {
            checkResult += "账号,";
        }
        if (edit_login_password.getText().toString().trim().length() == 0) {
            checkResult += "密码,";
        }
        return checkResult;
    }
}
