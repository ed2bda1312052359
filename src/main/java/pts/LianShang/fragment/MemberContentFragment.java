/*
 * Shows the logged-in member's page. It wires up the header, portrait and menu list, then fetches
 * the user's info on a Timer thread. The result goes to userInfoHandler, which fills in the name
 * and company on the handler's thread. The fetched bean is shared through the userInfoBean field:
 * the task writes it before sending MSG_USER_INFO, and both the handler and the edit click read
 * it. Camera, gallery and edit screens are started on the hosting activity, so their results go to
 * the activity rather than to this fragment. Logging out clears the saved token and swaps in the
 * login fragment.
 */
package pts.LianShang.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.adapter.MemberContentListAdapter;
import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.UserInfoBean;
import pts.LianShang.yjtgw1268.LogisticManagerActivity;
import pts.LianShang.yjtgw1268.MemberEditActivity;
import pts.LianShang.yjtgw1268.MemberShoppingCartActivity;
import pts.LianShang.yjtgw1268.MyOrderActivity;
import pts.LianShang.yjtgw1268.ProductCollectActivity;
import pts.LianShang.yjtgw1268.R;
import pts.LianShang.yjtgw1268.ShopCollectActivity;
import pts.LianShang.yjtgw1268.WeiboBindActivity;

/**
 * 会员中心
 */
public class MemberContentFragment extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /** 拍照（MainActivity 处理结果） */
    private static final int REQUEST_CAMERA = 401;
    /** 相册（MainActivity 处理结果） */
    private static final int REQUEST_PHOTO = 402;
    /** 修改会员信息（MainActivity 处理结果） */
    private static final int REQUEST_EDIT = 403;

    private RelativeLayout relative_content_title;
    private Button btn_exit;
    private ImageView image_portrait;
    private ImageView image_arrow;
    private TextView tv_id;
    private TextView tv_company;
    private ListView listView;

    private GetDateFromHttp getDateFromHttp;
    private SaveInfoService saveInfoService;
    private UserInfoBean userInfoBean;
    /**
     * Form body for the user info request, built once in onActivityCreated from the app key and
     * the token saved at that moment.
     */
    private String postdata;
    /**
     * Kept apart from userInfoBean so that updataUserInfo can change the shown company without a
     * new fetch; it is also passed to the edit screen.
     */
    private String company;
    private Timer timer;

    /**
     * Codes sent by UserInfoTask. Only MSG_USER_INFO depends on userInfoBean having been set
     * before the message was sent.
     */
    private static final int MSG_PROGRESS_SHOW = 1;
    private static final int MSG_PROGRESS_DISMISS = 2;
    private static final int MSG_USER_INFO = 3;

    // 会员信息的handler
    private Handler userInfoHandler = new Handler() {
        // Runs on the looper of the thread that created this handler, so the view updates happen
        // there and not on the Timer thread.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS_SHOW:
                    showProgress();
                    break;
                case MSG_PROGRESS_DISMISS:
                    dismissProgress();
                    break;
                case MSG_USER_INFO:
                    dismissProgress();
                    // Non-null here, because UserInfoTask assigns userInfoBean before it sends
                    // this code.
                    company = userInfoBean.getCompany();
                    tv_id.setText(userInfoBean.getName());
                    tv_company.setText(company);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.subfragment_member_content, null);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both must exist before the task scheduled at the end of this method runs: UserInfoTask
        // uses getDateFromHttp, and postdata is built from saveInfoService.
        getDateFromHttp = new GetDateFromHttp(getActivity());
        saveInfoService = new SaveInfoService(getActivity());

        relative_content_title = (RelativeLayout) getView().findViewById(
                R.id.relative_content_title);
        btn_exit = (Button) getView().findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(this);
        image_portrait = (ImageView) getView().findViewById(
                R.id.image_member_content_portrait);
        image_portrait.setOnClickListener(this);
        image_arrow = (ImageView) getView().findViewById(
                R.id.imageview_member_content_arrow);
        image_arrow.setOnClickListener(this);
        tv_id = (TextView) getView().findViewById(R.id.tv_member_content_id);
        tv_company = (TextView) getView().findViewById(
                R.id.tv_member_content_companyname);
        listView = (ListView) getView().findViewById(R.id.listview_member_content);
        listView.setAdapter(new MemberContentListAdapter(getActivity()));
        listView.setOnItemClickListener(this);

        // Must come after relative_content_title is looked up, because themeChange sets its
        // background.
        themeChange();

        // For example, the result is appkey=<key>&token=<saved token>, with the token appended
        // without URL encoding.
        postdata = "appkey=" + Interfaces.appKey + "&token="
                + saveInfoService.getData("token");
        timer = new Timer();
        // A delay of 0 starts the fetch immediately on the Timer's own thread, which keeps the
        // blocking HTTP call off the UI thread.
        timer.schedule(new UserInfoTask(), 0);
    }

    /**
     * 更换主题色更新界面
     */
    @Override
    public void themeChange() {
        super.themeChange();
        relative_content_title.setBackgroundColor(Color.parseColor(themeColor));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exit:// 退出登录，回到登录界面
                // Logging out stores an empty token rather than removing it. BuyActivity, for one,
                // treats an empty token as not logged in.
                saveInfoService.saveData("token", "");
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.framelayout_member, new MemberLoginFragment());
                ft.commit();
                break;
            case R.id.imageview_member_content_arrow:// 修改会员信息
                // Before the fetch succeeds there is no info to edit, so the tap is ignored.
                if (userInfoBean != null) {
                    Intent intent = new Intent(getActivity(), MemberEditActivity.class);
                    intent.putExtra("id", userInfoBean.getName());
                    intent.putExtra("company", company);
                    intent.putExtra("tel", userInfoBean.getTel());
                    // Started on the activity, so the REQUEST_EDIT result arrives in the
                    // activity's onActivityResult and not in this fragment.
                    getActivity().startActivityForResult(intent, REQUEST_EDIT);
                }
                break;
            case R.id.image_member_content_portrait:// 设置头像
                portraitDialog();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Class<?> cls = null;
        // Positions must match the row order of MemberContentListAdapter. Any position above 5
        // leaves cls null, and the tap does nothing.
        switch (position) {
            case 0:// 商品收藏
                cls = ProductCollectActivity.class;
                break;
            case 1:// 购物车
                cls = MemberShoppingCartActivity.class;
                break;
            case 2:// 我的订单
                cls = MyOrderActivity.class;
                break;
            case 3:// 商铺收藏
                cls = ShopCollectActivity.class;
                break;
            case 4:// 收货地址
                cls = LogisticManagerActivity.class;
                break;
            case 5:// 微博绑定
                cls = WeiboBindActivity.class;
                break;
        }
        if (cls != null) {
            startActivity(new Intent(getActivity(), cls));
        }
    }

    /**
     * 头像：拍照或从相册选择，结果由 MainActivity 交给 setPortrait()
     */
    private void portraitDialog() {
        // Item order fixes the meaning of which below: 0 is the camera and 1 is the gallery.
        String[] items = new String[] { "拍照", "从相册选择" };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("设置头像");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 拍的照片和缩小的图片都放在这里（见 MainActivity.onActivityResult）
                File dir = new File(Environment.getExternalStorageDirectory()
                        + File.separator + "LianShangImageCache");
                // The directory is created before either intent is launched, so the camera has a
                // folder for portrait.jpeg.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                switch (which) {
                    case 0:
                        Intent intent_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera is asked to write the photo to this file rather than return
                        // it in the result.
                        intent_camera.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File(dir, "portrait.jpeg")));
                        getActivity().startActivityForResult(intent_camera,
                                REQUEST_CAMERA);
                        break;
                    case 1:
                        Intent intent_photo = new Intent(Intent.ACTION_PICK, null);
                        intent_photo.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        getActivity().startActivityForResult(intent_photo,
                                REQUEST_PHOTO);
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * 设置头像
     *
     * @param bitmap_flag 是否有图片
     * @param path        图片路径
     */
    public void setPortrait(boolean bitmap_flag, String path) {
        // Falls back to the default head picture when the flag is false or the path is null or
        // empty. decodeFile returns null for an unreadable file, which leaves the image empty.
        if (bitmap_flag && !TextUtils.isEmpty(path)) {
            image_portrait.setImageBitmap(BitmapFactory.decodeFile(path));
        } else {
            image_portrait.setImageResource(R.drawable.default_head_pic);
        }
    }

    /**
     * 修改用户信息后显示新的公司/个人
     *
     * @param userInfo
     */
    public void updataUserInfo(String userInfo) {
        // Only the company changes; the name in tv_id and the fetched userInfoBean stay as they
        // were.
        company = userInfo;
        tv_company.setText(userInfo);
    }

    /**
     * Runs on the Timer thread. After MSG_PROGRESS_SHOW it sends exactly one more code:
     * MSG_USER_INFO on success, or MSG_PROGRESS_DISMISS on an empty response, a parse failure or a
     * server error.
     */
    private class UserInfoTask extends TimerTask {
        @Override
        public void run() {
            // Gives this thread a looper so that ToastUtil.showToast can be called from it.
            Looper.prepare();
            sendHandlerMessage(MSG_PROGRESS_SHOW);
            String content = getDateFromHttp.obtainDataForPost(
                    Interfaces.URL_USER_INFO, postdata);
            // Empty content means the request failed or returned a non-200 status, so the spinner
            // is just dismissed.
            if (!TextUtils.isEmpty(content)) {
                UserInfoBean bean = ParseData.parseUserInfo(content);
                if (bean != null) {
                    // A returns value of "0" is a server-side error. Its message is shown, and the
                    // name and company keep their old text.
                    if (bean.getReturns().equals("0")) {
                        ToastUtil.showToast(bean.getMessage(), getActivity());
                        sendHandlerMessage(MSG_PROGRESS_DISMISS);
                    } else {
                        // Assigned before the message is sent, so the handler reads the new bean.
                        userInfoBean = bean;
                        sendHandlerMessage(MSG_USER_INFO);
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

    /**
     * 向Handler发送msg
     *
     * @param msgCode
     */
    private void sendHandlerMessage(int msgCode) {
        // obtainMessage takes a Message from the pool with its target already set to
        // userInfoHandler.
        Message msg = userInfoHandler.obtainMessage();
        msg.what = msgCode;
        userInfoHandler.sendMessage(msg);
    }
}
