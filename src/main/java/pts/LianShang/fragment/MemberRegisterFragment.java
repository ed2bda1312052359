/*
 * Shows the member registration form and checks the account, password, phone and company entries.
 * A dialog lets the user choose account type 0 or 1. A register click builds a form-encoded POST
 * body and runs RegisterTask on a Timer thread, which reports progress and results to
 * registerHandler through sendHandlerMessage. On success the handler saves the name, password and
 * token, then removes this fragment and adds MemberContentFragment without a back-stack entry. The
 * back image instead pops the back stack.
 */
package pts.LianShang.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.RegisterBean;
import pts.LianShang.yjtgw1268.R;

/**
 * 会员注册
 */
public class MemberRegisterFragment extends BaseFragment implements
        View.OnClickListener {

    private RelativeLayout relative_register_title;

    private ImageView image_back;
    private Button btn_register;
    private EditText edit_register_id;
    private EditText edit_register_password;
    private EditText edit_register_company;
    private EditText edit_register_tel;
    private TextView tv_type;
    private GetDateFromHttp getDateFromHttp;
    private ParseData parseData;
    private SaveInfoService saveInfoService;

    /**
     * RegisterTask sets this before it sends MSG_REGISTER_SUCCESS, so the handler can read the
     * token from it.
     */
    private RegisterBean registerBean;
    private String postdata;
    private Timer timer;
    private static final int MSG_PROGRESS_SHOW = 1;
    private static final int MSG_PROGRESS_DISMISS = 2;
    private static final int MSG_REGISTER_SUCCESS = 3;
    private static final int MSG_REGISTER_FAIL = 4;
    /**
     * Sent as the type field. It starts at 0 and changes only through the chooser dialog, which
     * sets 0 or 1.
     */
    private int type = 0;

    private MemberContentFragment memberContentFragment;

    // 注册的handler
    private Handler registerHandler = new Handler() {
        // Bound to the Looper of the thread that constructs the fragment, so the fragment
        // transaction below runs there and not on the timer thread.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS_SHOW:
                    showProgress();
                    break;
                case MSG_PROGRESS_DISMISS:
                    dismissProgress();
                    break;
                case MSG_REGISTER_SUCCESS:
                    dismissProgress();
                    // 保存数据
                    saveInfoService.saveData("name",
                            edit_register_id.getText().toString());// 注册姓名
                    // Unlike on the login screen, the password is saved with no remember-password
                    // check, so the login form will prefill it later.
                    saveInfoService.saveData("password",
                            edit_register_password.getText().toString());// 注册密码
                    if (registerBean != null) {
                /* 保存登录 token 令牌 */
                        saveInfoService.saveData("token", registerBean.getToken());
                    }
                    // 跳转到会员中心界面
                    memberContentFragment = new MemberContentFragment();
                    FragmentTransaction ft = getFragmentManager()
                            .beginTransaction();
                    // add Fragment动画
                    ft.setCustomAnimations(android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right, android.R.anim.slide_in_left,
                            android.R.anim.slide_out_right);
                    // Removes this fragment and adds the content fragment without addToBackStack,
                    // so pressing back does not return to the registration form.
                    ft.remove(MemberRegisterFragment.this);
                    ft.add(R.id.framelayout_member, memberContentFragment);
                    ft.commit();
                    break;
                case MSG_REGISTER_FAIL:
                    dismissProgress();
                    break;
            }
        };
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.subfragment_member_register, null);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getDateFromHttp = new GetDateFromHttp(getActivity());
        parseData = new ParseData();
        saveInfoService = new SaveInfoService(getActivity());

        relative_register_title = (RelativeLayout) this.getView().findViewById(
                R.id.relative_register_title);
        image_back = (ImageView) this.getView().findViewById(R.id.image_back);
        image_back.setOnClickListener(this);

        btn_register = (Button) this.getView().findViewById(R.id.btn_register);
        btn_register.setOnClickListener(this);

        edit_register_id = (EditText) this.getView().findViewById(
                R.id.edit_member_register_id);
        edit_register_company = (EditText) this.getView().findViewById(
                R.id.edit_member_register_company);
        edit_register_password = (EditText) this.getView().findViewById(
                R.id.edit_member_register_password);// 注册密码
        edit_register_tel = (EditText) this.getView().findViewById(
                R.id.edit_member_register_tel);
        // 注册账户类型，默认（0:普通会员；1:商家）
        tv_type = (TextView) this.getView().findViewById(
                R.id.tv_member_register_type);
        // Tapping the type label opens the chooser dialog, which is the only place type changes.
        tv_type.setOnClickListener(this);

        // Runs after the view lookups, because it dereferences relative_register_title and
        // btn_register.
        themeChange();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                // When this fragment was opened from the login screen, this undoes that back-stack
                // entry and shows the login form again.
                getFragmentManager().popBackStack();
                break;
            case R.id.btn_register:
                // checkIsNull returns the full message text, suffixes included, so it is shown as
                // is. An empty string means every check passed.
                String checkResult = checkIsNull();
                if (checkResult.length() > 0) {
                    ToastUtil.showToast(checkResult, getActivity());
                } else {
                    // Every field goes through GetDateFromHttp.encode, including the password,
                    // which login instead passes through MDCode.getMd5Value. The type is appended
                    // as a bare 0 or 1.
                    postdata = "appkey=" + Interfaces.appKey + "&name="
                            + GetDateFromHttp.encode(edit_register_id.getText().toString())
                            + "&password="
                            + GetDateFromHttp.encode(edit_register_password.getText().toString())
                            + "&tel="
                            + GetDateFromHttp.encode(edit_register_tel.getText().toString())
                            + "&uname="
                            + GetDateFromHttp.encode(edit_register_company.getText().toString())
                            + "&type=" + type;
                    // A new Timer per click runs RegisterTask once with zero delay on a background
                    // thread.
                    timer = new Timer();
                    timer.schedule(new RegisterTask(), 0);
                }
                break;
            case R.id.tv_member_register_type:// 注册账户类型
                dialog();
                break;
        }

    }

    /**
     * 更换主题色更新界面
     */
    @Override
    public void themeChange() {
        super.themeChange();
        relative_register_title.setBackgroundColor(Color.parseColor(themeColor));
        btn_register.setBackgroundColor(Color.parseColor(themeColor));

    }

    /**
     * Mirrors the login task. An empty reply only dismisses progress. A returns value of "0" shows
     * the server message and dismisses progress. A null parse result sends MSG_REGISTER_FAIL, and
     * any other returns value sends MSG_REGISTER_SUCCESS.
     */
    private class RegisterTask extends TimerTask {
        @Override
        public void run() {
            // Gives the timer thread a Looper, so Looper.myLooper() below is non-null.
            Looper.prepare();
            sendHandlerMessage(MSG_PROGRESS_SHOW);
            String content = getDateFromHttp.obtainDataForPost(
                    Interfaces.URL_REGISTER, postdata);
            if (!TextUtils.isEmpty(content)) {
                registerBean = ParseData.parseRegister(content);
                if (registerBean != null) {
                    if (registerBean.getReturns().equals("0")) {
                        ToastUtil.showToast(registerBean.getMessage(),
                                getActivity());
                        sendHandlerMessage(MSG_PROGRESS_DISMISS);
                    } else {
                        sendHandlerMessage(MSG_REGISTER_SUCCESS);
                    }
                } else {
                    sendHandlerMessage(MSG_REGISTER_FAIL);
                }
            } else {
                sendHandlerMessage(MSG_PROGRESS_DISMISS);
            }
            Looper.myLooper().quit(); // 先退出，loop()随即返回，线程得以结束
            Looper.loop();
        }
    }

    private void dialog() {
        // List positions match type values: position 0 sets type 0 and position 1 sets type 1.
        String[] types = new String[] { "普通会员", "商家" };// 注册账户类型，默认（0:普通会员；1:商家）
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("选择类型");
        // The preselected item is always index 0, whatever type currently holds. Picking an item
        // closes the dialog through cancel, then updates both type and the label.
        builder.setSingleChoiceItems(types, 0,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        switch (which) {
                            case 0:
                                type = 0;
                                tv_type.setText("普通会员");
                                break;
                            case 1:
                                type = 1;
                                tv_type.setText("商家");
                                break;
                        }
                    }
                });
        builder.show();
    }

    /**
     * 向Handler发送msg
     *
     * @param msgCode
     */
    private void sendHandlerMessage(int msgCode) {
        // obtainMessage takes a pooled Message targeted at registerHandler. sendMessage works from
        // the timer thread.
        Message msg = registerHandler.obtainMessage();
        msg.what = msgCode;
        registerHandler.sendMessage(msg);
    }

    /**
     * 判断注册信息是否填写正确
     *
     * @return
     */
    private String checkIsNull() {
        // Messages are appended in a fixed order, and nothing is trimmed, so spaces count as
        // content. For example, account "abc", an empty password, phone "1381234567" and a filled
        // company give "密码,不能为空！账号不能少于6位！手机号必须是11位！".
        String checkResult = "";
        if (TextUtils.isEmpty(edit_register_id.getText().toString())) {
            checkResult += "账号,";
        }
        if (TextUtils.isEmpty(edit_register_password.getText().toString())) {
            checkResult += "密码,";
        }
        if (TextUtils.isEmpty(edit_register_tel.getText().toString())) {
            checkResult += "手机,";
        }
        if (TextUtils.isEmpty(edit_register_company.getText().toString())) {
            checkResult += "公司,";
        }
        // The shared suffix is added once after all the emptiness checks. For example, an empty
        // password and company give "密码,公司,不能为空！".
        if (checkResult.length() > 0) {
            checkResult += "不能为空！";
        }
        // The length checks skip empty fields, which were already reported, so an empty account
        // gets no extra too-short message.
        if (edit_register_id.getText().toString().length() > 0
                && edit_register_id.getText().toString().length() < 6) {
            checkResult += "账号不能少于6位！";
        }
        if (edit_register_password.getText().toString().length() > 0
                && edit_register_password.getText().toString().length() < 6) {
            checkResult += "密码不能少于6位！";
        }
        // A number of 1 to 10 characters gets the length message. Exactly 11 characters is matched
        // against ^1[3-9]\d{9}$: a 1, a digit from 3 to 9, then nine digits. So "13812345678"
        // passes and "12812345678" fails.
        if (edit_register_tel.getText().toString().length() > 0
                && edit_register_tel.getText().toString().length() < 11) {
            checkResult += "手机号必须是11位！";
        } else if (edit_register_tel.getText().toString().length() == 11) {
            Pattern pattern = Pattern
                    .compile("^1[3-9]\\d{9}$");
            Matcher matcher = pattern.matcher(edit_register_tel.getText()
                    .toString());
            if (!matcher.matches()) {
                checkResult += "请输入正确格式的号码！";
            }
        }
        return checkResult;
    }
}
