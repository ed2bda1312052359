/*
 * Registration screen that collects an account, password, phone, company name and member type,
 * checks them locally, then posts them as an encoded form body on a background Timer thread. The
 * worker sends message codes to registerHandler on the main thread, which shows or hides progress
 * and, on success, stores the name, password and token through SaveInfoService and closes the
 * screen. The click handler builds postdata before the task is scheduled, and the worker writes
 * registerBean before it sends the success code, so both are set before the other side reads them.
 */
package pts.LianShang.yjtgw1268;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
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
import pts.LianShang.fragment.MemberContentFragment;

/**
 * 注册
 */
public class login_null_Register extends BaseActivity implements
        View.OnClickListener {

    private EditText edit_register_id, edit_register_password,
            edit_register_tel, edit_register_company;
    private TextView tv_type;
    private ImageView image_back;
    private Button btn_register;
    private RelativeLayout relative_register_title;

    private int type = 0;// 会员（0：普通会员,1：商家）

    private SaveInfoService saveInfoService;// 保存信息
    private GetDateFromHttp getDateFromHttp;
    private ParseData parseData;
    private RegisterBean registerBean;
    private MemberContentFragment memberContentFragment;
    /**
     * A new Timer is created on each valid register click, so each attempt runs on its own thread.
     */
    private Timer timer;

    /**
     * Codes sent from RegisterTask to registerHandler. The handler hides progress for every code
     * except MSG_PROGRESS_SHOW; only MSG_REGISTER_SUCCESS also saves data and finishes.
     */
    private static final int MSG_PROGRESS_SHOW = 1;
    private static final int MSG_PROGRESS_DISMISS = 2;
    private static final int MSG_REGISTER_SUCCESS = 3;
    private static final int MSG_REGISTER_FAIL = 4;

    /**
     * Form body built on the main thread in onClick and read by RegisterTask on the timer thread.
     */
    private String postdata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subfragment_member_register);
        getDateFromHttp = new GetDateFromHttp(this);
        parseData = new ParseData();
        saveInfoService = new SaveInfoService(this);

        relative_register_title = (RelativeLayout) findViewById(R.id.relative_register_title);
        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(this);

        btn_register = (Button) findViewById(R.id.btn_register);
        btn_register.setOnClickListener(this);
        edit_register_id = (EditText) findViewById(R.id.edit_member_register_id);
        edit_register_company = (EditText) findViewById(R.id.edit_member_register_company);
        edit_register_password = (EditText) findViewById(R.id.edit_member_register_password);
        edit_register_tel = (EditText) findViewById(R.id.edit_member_register_tel);
        tv_type = (TextView) findViewById(R.id.tv_member_register_type);
        tv_type.setOnClickListener(this);

        // Called after the views are found because it colours relative_register_title and
        // btn_register, which would still be null before findViewById.
        themeChange();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.btn_register:
                // An empty string means every check passed; otherwise it holds all the messages
                // joined together, shown as one toast.
                String checkResult = checkIsNull();
                if (checkResult.length() > 0) {
                    ToastUtil.showToast(checkResult, this);
                } else {
                    // Each user value goes through GetDateFromHttp.encode before being joined with
                    // '&'. type is added raw because it is only ever 0 or 1.
                    postdata = "appkey=" + Interfaces.appKey + "&name="
                            + GetDateFromHttp.encode(edit_register_id.getText().toString())
                            + "&password="
                            + GetDateFromHttp.encode(edit_register_password.getText().toString())
                            + "&tel=" + GetDateFromHttp.encode(edit_register_tel.getText().toString())
                            + "&uname="
                            + GetDateFromHttp.encode(edit_register_company.getText().toString())
                            + "&type=" + type;

                    // Delay 0 runs RegisterTask at once, but on the Timer's thread, so the network
                    // call stays off the UI thread.
                    timer = new Timer();
                    timer.schedule(new RegisterTask(), 0);
                }
                break;
            case R.id.tv_member_register_type:
                dialog();
                break;

            default:
                break;
        }
    }

    @Override
    public void themeChange() {
        super.themeChange();

        relative_register_title.setBackgroundColor(Color.parseColor(themeColor));
        btn_register.setBackgroundColor(Color.parseColor(themeColor));

    }

    // 弹出单选框
    private void dialog() {
        String[] items = {"普通会员", "商家"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择类型");
        // Index 0 is pre-checked, matching the default type = 0 and its label.
        builder.setSingleChoiceItems(items, 0,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes on the first tap, so a single tap both picks and
                        // confirms.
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

                            default:
                                break;
                        }
                    }
                });

        builder.show();

    }

    // 发消息
    private void sendHandlerMessage(int what) {
        // obtainMessage takes a Message from the shared pool. sendMessage queues it on the
        // handler's thread, so callers on the timer thread never touch views directly.
        Message msg = registerHandler.obtainMessage();
        msg.what = what;
        registerHandler.sendMessage(msg);
    }

    /**
     * Created during activity construction with no Looper argument, so it binds to the main
     * thread's Looper and handleMessage runs on the UI thread.
     */
    private Handler registerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS_SHOW:
                    showProgress();
                    break;

                case MSG_PROGRESS_DISMISS:
                    dismissProgress();
                    break;

                case MSG_REGISTER_SUCCESS:
                    dismissProgress();
                    // Reads the fields again at success time. If the user edited them while the
                    // request ran, the saved values can differ from what was posted.
                    saveInfoService.saveData("name",
                            edit_register_id.getText().toString());
                    saveInfoService.saveData("password",
                            edit_register_password.getText().toString());
                    // The worker sends success only after it has set a non-null registerBean, so
                    // this check guards against other paths.
                    if (registerBean != null)
                        saveInfoService.saveData("token",
                                registerBean.getToken());
                    finish();
                    break;

                case MSG_REGISTER_FAIL:
                    dismissProgress();
                    break;

            }
        }

    };

    // 线程提交注册
    private class RegisterTask extends TimerTask {

        @Override
        public void run() {
            // Gives the timer thread a Looper for the toast shown on the error path. prepare works
            // here because each Timer has a fresh thread that has not prepared one yet.
            Looper.prepare();

            sendHandlerMessage(MSG_PROGRESS_SHOW);
            // Blocks this thread until the POST returns. An empty or null result counts as a
            // failure and only dismisses progress.
            String content = getDateFromHttp
                    .obtainDataForPost(Interfaces.URL_REGISTER, postdata);
            if (!TextUtils.isEmpty(content)) {
                registerBean = parseData.parseRegister(content);
                if (null != registerBean) {
                    // "0" is the server's error flag. Any other value counts as success.
                    if (registerBean.getReturns().equals("0")) {
                        // 返回数据有错
                        ToastUtil.showToast(registerBean.getMessage(),
                                login_null_Register.this);
                        // Only progress is dismissed here, so the screen stays open and the user
                        // can correct the input and retry.
                        sendHandlerMessage(MSG_PROGRESS_DISMISS);
                    } else {
                        sendHandlerMessage(MSG_REGISTER_SUCCESS);
                    }
                } else {
                    // The response text was present but could not be turned into a RegisterBean.
                    sendHandlerMessage(MSG_REGISTER_FAIL);
                }

            } else {
                sendHandlerMessage(MSG_PROGRESS_DISMISS);
            }

            Looper.myLooper().quit(); // 先退出，loop()随即返回，线程得以结束
            Looper.loop();
        }

    }

    // 判断非空
    private String checkIsNull() {
        // Collects messages in a fixed order: empty-field names first, then one suffix, then the
        // length and format errors.
        String checkResult = "";

        if (TextUtils.isEmpty(edit_register_id.getText().toString())) {
            checkResult = checkResult + "账号,";
        }
        if (TextUtils.isEmpty(edit_register_password.getText().toString())) {
            checkResult = checkResult + "密码,";
        }
        if (TextUtils.isEmpty(edit_register_tel.getText().toString())) {
            checkResult = checkResult + "手机,";
        }
        if (TextUtils.isEmpty(edit_register_company.getText().toString())) {
            checkResult = checkResult + "公司,";
        }

        // The suffix is added once after all the empty-field names. For example, an empty password
        // and company give "密码,公司,不能为空！".
        if (checkResult.length() > 0) {
            checkResult = checkResult + "不能为空！";
        }

        // The length rules skip empty fields, because those are already reported above. Example:
        // id "abc", password empty, tel "1381234567" (10 digits) gives
        // "密码,不能为空！账号不能少于6位！手机号必须是11位！".
        if (edit_register_id.getText().toString().length() > 0
                && edit_register_id.getText().toString().length() < 6) {
            checkResult = checkResult + "账号不能少于6位！";
        }

        if (edit_register_password.getText().toString().length() > 0
                && edit_register_password.getText().toString().length() < 6) {
            checkResult = checkResult + "密码不能少于6位！";
        }

        // Only a phone number of exactly 11 characters reaches the pattern check.
        if (edit_register_tel.getText().toString().length() > 0
                && edit_register_tel.getText().toString().length() < 11) {
            checkResult = checkResult + "手机号必须是11位！";
        } else if (edit_register_tel.getText().toString().length() == 11) {
            // Requires 11 digits in total: a leading 1, a second digit from 3 to 9, then nine more
            // digits. "13812345678" passes; "12812345678" fails.
            Pattern pattern = Pattern
                    .compile("^1[3-9]\\d{9}$");
            Matcher matcher = pattern.matcher(edit_register_tel.getText()
                    .toString());
            if (!matcher.matches()) {
                checkResult = checkResult + "请输入正确格式的号码！";
            }
        }

        return checkResult;
    }

}
