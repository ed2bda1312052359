/*
 * Shows one product's details. After a short delay a timer thread posts the product id to the
 * detail endpoint and parses the reply into pdcDetailBean. It then signals a main-thread handler
 * that fills in the price, the photo pager and the wholesale price rows. The same task class, run
 * with type 2, posts a collect request that carries the stored token. pdcDetailBean is written on
 * the timer thread and read by the click handler, so the buttons that use product data do nothing
 * until a load has succeeded; the share button copies the first photo's cached image into a share
 * file and offers it through a system chooser.
 */
package pts.LianShang.yjtgw1268;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.adapter.PdcPreviewAdapter;
import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.PdcCollectBean;
import pts.LianShang.data.PdcDetailBean;
import pts.LianShang.data.PdcPCSItemBean;
import pts.LianShang.onekeyshare.OnekeyShare;
import pts.LianShang.onekeyshare.ShareContentCustomizeDemo;
import pts.LianShang.photozoom.PhotoViewAttacher;
import pts.LianShang.widget.ChildViewPager;
import pts.LianShang.widget.ImageDialog;

/**
 * 描述:商品详情
 */
public class ProductDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView image_back;
    private ChildViewPager viewPager_preview;
    private Button btn_shoppingcart, btn_buynow, btn_shop, btn_tel;
    private Button btn_share, btn_collect, btn_detail, btn_comment; // 详情界面各模块切换按钮
    private RelativeLayout relative_title;
    private LinearLayout linear_btns;

    private TextView tv_content, tv_price, tv_price_yj, tv_yunfei, tv_prodetail_title;

    /**
     * Source of the stored login token, read before a collect request is sent.
     */
    private SaveInfoService saveInfoService;
    /**
     * Holds the latest Timer; initview and each collect click replace it with a new one, and each
     * runs its single task on its own thread.
     */
    private Timer timer;
    /**
     * What-codes sent by the timer thread to pdcDetailHandler; code 3 both hides the progress and
     * fills the views.
     */
    private static final int MSG_PROGRESS_SHOW = 1;
    private static final int MSG_PROGRESS_DISMISS = 2;
    private static final int MSG_ADDDATA_PDCDETAIL = 3;
    /**
     * Appended to the app's files directory when external storage is not mounted in initImagePath.
     */
    private static final String FILE_NAME = "/pic.jpg";
    private GetDateFromHttp getDateFromHttp;
    /**
     * Form-encoded bodies built once in initview from the id extra; postdata_collect gets the
     * token appended at send time.
     */
    private String postdata, postdata_collect;
    private LayoutInflater inflater;
    private DisplayMetrics displayMetrics;
    /**
     * Screen width in pixels despite the name, used to size the photo pager and its pages.
     */
    private int dpwidth;
    /**
     * Set on the timer thread by the detail task and read on the main thread; null until a parse
     * succeeds.
     */
    private PdcDetailBean pdcDetailBean;
    private PdcCollectBean pdcCollectBean;
    private LinearLayout linear_pcs;
    private ImageLoader imageLoader;

    private ImageButton ib_product_detail_qq;

    /**
     * Zoom helper for the image dialog that is currently open; replaced on every single tap and
     * cleaned up when that dialog is cancelled.
     */
    private PhotoViewAttacher mAttacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        // initview looks up every view by id, so the content view must be set first.
        initview();
    }

    /**
     * Binds views and listeners, applies theme colours, builds the request bodies and schedules
     * the first detail load.
     */
    @SuppressLint("NewApi")
    private void initview() {
        getDateFromHttp = new GetDateFromHttp(this);
        imageLoader = ImageLoader.getInstance();
        saveInfoService = new SaveInfoService(this);
        inflater = LayoutInflater.from(this);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        dpwidth = displayMetrics.widthPixels;
        relative_title = (RelativeLayout) findViewById(R.id.relative_prodetail_1);
        tv_prodetail_title = (TextView) findViewById(R.id.tv_prodetail_title);
        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(this);
        viewPager_preview = (ChildViewPager) findViewById(R.id.viewpager_prodetail);
        ViewGroup.LayoutParams params = viewPager_preview.getLayoutParams();
        // Keeps the pager at a 140:320 height-to-width ratio; for a 1080-pixel-wide screen, 1080 *
        // 140 / 320 = 472 after integer division.
        params.height = dpwidth * 140 / 320;
        viewPager_preview.setLayoutParams(params);
        btn_shoppingcart = (Button) findViewById(R.id.btn_prodetail_gouwuche);
        btn_buynow = (Button) findViewById(R.id.btn_prodetail_goumai);
        btn_shop = (Button) findViewById(R.id.btn_prodetail_shop);
        btn_tel = (Button) findViewById(R.id.btn_prodetail_tel);
        btn_buynow.setOnClickListener(this);
        btn_shop.setOnClickListener(this);
        btn_shoppingcart.setOnClickListener(this);
        btn_tel.setOnClickListener(this);
        linear_btns = (LinearLayout) findViewById(R.id.linear_prodetail_btns);
        btn_share = (Button) findViewById(R.id.btn_prodetail_1);
        btn_collect = (Button) findViewById(R.id.btn_prodetail_2);
        btn_detail = (Button) findViewById(R.id.btn_prodetail_3);
        btn_comment = (Button) findViewById(R.id.btn_prodetail_4);
        btn_share.setOnClickListener(this);
        btn_collect.setOnClickListener(this);
        btn_detail.setOnClickListener(this);
        btn_comment.setOnClickListener(this);
        tv_content = (TextView) findViewById(R.id.tv_prodetail_content);
        tv_price = (TextView) findViewById(R.id.tv_prodetail_price);
        tv_price_yj = (TextView) findViewById(R.id.tv_prodetail_price_yj);
        tv_price_yj.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置删除线
        tv_yunfei = (TextView) findViewById(R.id.tv_prodetail_yunfei);
        linear_pcs = (LinearLayout) findViewById(R.id.linear_pifa);
        ib_product_detail_qq = (ImageButton) findViewById(R.id.ib_product_detail_qq);
        ib_product_detail_qq.setOnClickListener(this);
        // Runs only after every view it colours has been found; calling it earlier would
        // dereference null fields.
        themeChange();
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        // A missing title extra makes title.equals throw, and the catch swallows it, leaving the
        // layout's own title; an empty title is likewise skipped.
        try {
            if (title.equals("") || title.isEmpty()) {
            } else {
                tv_prodetail_title.setText(title);
            }
        } catch (NullPointerException e) {
        }
        // A missing id extra is concatenated as the text null.
        postdata = "appkey=" + Interfaces.appKey + "&id="
                + intent.getStringExtra("id");
        postdata_collect = "appkey=" + Interfaces.appKey +
                "&id=" + intent.getStringExtra("id") +
                "&type=add";
        timer = new Timer();
        // Type 1 fetches the product detail 400 ms later on the timer's thread, not the main
        // thread.
        timer.schedule(new PdcDetailTask(1), 400);
    }

    /**
     * Dispatches by view id; the product-based actions silently do nothing while pdcDetailBean is
     * null.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        String token;
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.ib_product_detail_qq:
                // Launches any installed app whose launcher label is exactly this name; see
                // openApp.
                openApp(this, "QQ");
                break;
            // Buy and cart forward the buffered item list and the product id, tagging the screen
            // they came from; unlike the shop, dial, collect, detail and comment actions, they
            // don't check the returns value.
            case R.id.btn_prodetail_goumai:
                if (pdcDetailBean != null) {
                    intent = new Intent(this, BuyActivity.class);
                    intent.putExtra("list_buff",
                            pdcDetailBean.getList_buffItems());
                    intent.putExtra("id", pdcDetailBean.getId());
                    intent.putExtra("from", "productdetail");
                    startActivity(intent);
                }
                break;
            case R.id.btn_prodetail_gouwuche:
                if (pdcDetailBean != null) {
                    intent = new Intent(this, ShoppingCartActivity.class);
                    intent.putExtra("list_buff",
                            pdcDetailBean.getList_buffItems());
                    intent.putExtra("id", pdcDetailBean.getId());
                    intent.putExtra("from", "productdetail");
                    startActivity(intent);
                }
                break;
            case R.id.btn_prodetail_shop:
                // A returns value of "0" marks a failed detail reply, so the shop link is skipped.
                if ((pdcDetailBean != null) && !pdcDetailBean.getReturns().equals("0")) {
                    intent = new Intent(this, ShopDetailActivity.class);
                    intent.putExtra("id", pdcDetailBean.getPartner_id());
                    startActivity(intent);
                }
                break;
            case R.id.btn_prodetail_tel:
                if ((pdcDetailBean != null) && !pdcDetailBean.getReturns().equals("0")) {
                    intent = new Intent();
                    // DIAL only fills the dialer with the partner number; the user still has to
                    // place the call.
                    intent.setAction("android.intent.action.DIAL");
                    intent.setData(Uri.parse("tel:"
                            + pdcDetailBean.getPartner_tel()));
                    startActivity(intent);
                }
                break;
            case R.id.btn_prodetail_1: // 分享
                // Each tab button first moves the highlight to itself, even when no product is
                // loaded.
                changeBtnState(v);
                if ((pdcDetailBean != null) && pdcDetailBean.getList_photoItems() != null && pdcDetailBean.getList_photoItems().size() > 0) {
                    // The source is the image cache file named by the hash of the first photo's
                    // URL string; the share copy uses the same hash plus a .jpeg suffix in a
                    // sibling ShareCache folder.
                    File cachefile = new File(Environment
                            .getExternalStorageDirectory().getAbsolutePath()
                            + "/LianShang/ImageCache/"
                            + String.valueOf(pdcDetailBean.getList_photoItems().get(0).image).hashCode());
                    File imagefile = new File(Environment
                            .getExternalStorageDirectory().getAbsolutePath()
                            + "/LianShang/ShareCache/"
                            + pdcDetailBean.getList_photoItems().get(0).image.hashCode() + ".jpeg");
                    File dirfile = new File(Environment
                            .getExternalStorageDirectory().getAbsolutePath()
                            + "/LianShang/ShareCache");
                    // mkdir creates only the last folder, so LianShang must already exist for the
                    // copy to be written.
                    if (!dirfile.exists()) {
                        dirfile.mkdir();
                    }
                    // Starts from a fresh, empty file on every share.
                    if (imagefile.exists()) {
                        imagefile.delete();
                    }
                    try {
                        imagefile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Bitmap bitmap = null;
                    try {
                        // decodeFile returns null rather than throwing when the cache file is
                        // missing or can't be decoded; in that case the share file stays empty but
                        // is still attached below.
                        bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
                                .getAbsolutePath()
                                + "/LianShang/ImageCache/"
                                + String.valueOf(pdcDetailBean.getList_photoItems().get(0).image).hashCode());
                        FileOutputStream fos = new FileOutputStream(imagefile);
                        // the cached image may not exist yet
                        if (bitmap != null) {
                            // Quality 100 writes the JPEG at full quality.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        }
                        fos.close(); // 关闭，图片写完整
                        // Recycling here and nulling the reference means the finally block only
                        // recycles a bitmap left live when an exception skipped this step.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                            bitmap = null;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }finally {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }

                    Intent imageIntent = new Intent(Intent.ACTION_SEND);
                    imageIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imagefile));
                    imageIntent.setType("image/*");
                    imageIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                    imageIntent.putExtra(Intent.EXTRA_TEXT, pdcDetailBean.getName());
                    imageIntent.putExtra(Intent.EXTRA_TITLE, pdcDetailBean.getName());
                    imageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(imageIntent, "请选择"));
                }
                break;
            case R.id.btn_prodetail_2: // 收藏
                changeBtnState(v);
                // The token is read before the product check; an empty or missing token sends the
                // user to the login screen instead of posting.
                token = saveInfoService.getData("token");
                if ((pdcDetailBean != null) && !pdcDetailBean.getReturns().equals("0")) {
                    if (TextUtils.isEmpty(token)) {
                        intent = new Intent(this, login_null.class);
                        startActivity(intent);
                    } else {
                        // Each collect click needs a fresh Timer with its own thread, and task 2
                        // runs at once.
                        timer = new Timer();
                        timer.schedule(new PdcDetailTask(2), 0);
                    }
                }
                break;
            case R.id.btn_prodetail_3: // 详情
                changeBtnState(v);
                // Passes the product's content field and name on to the detail screen.
                if ((pdcDetailBean != null) && !pdcDetailBean.getReturns().equals("0")) {
                    intent = new Intent(this, ProdetailDetailActivity.class);
                    intent.putExtra("content", pdcDetailBean.getConcent());
                    intent.putExtra("title", pdcDetailBean.getName());
                    startActivity(intent);
                }
                break;
            case R.id.btn_prodetail_4: // 评论
                changeBtnState(v);
                if ((pdcDetailBean != null) && !pdcDetailBean.getReturns().equals("0")) {
                    intent = new Intent(this, CommentActivity.class);
                    intent.putExtra("id", pdcDetailBean.getId());
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Inverts colours across the row: the pressed button gets white text on the theme colour, and
     * every other Button in linear_btns gets theme-coloured text on white; non-Button children are
     * left alone.
     */
    public void changeBtnState(View v) {
        for (int i = 0; i < linear_btns.getChildCount(); i++) {
            View view = linear_btns.getChildAt(i);
            if (view instanceof Button) {
                if (view.equals(v)) {
                    ((Button) view).setTextColor(Color.WHITE);
                    ((Button) view).setBackgroundColor(Color
                            .parseColor(themeColor));
                } else {
                    ((Button) view).setTextColor(Color.parseColor(themeColor));
                    ((Button) view).setBackgroundColor(Color.WHITE);
                }

            }
        }
    }

    /**
     * Applies themeColor to the title bar, the button row and the bottom buttons; share starts
     * highlighted, matching the state changeBtnState gives a selected tab. Color.parseColor throws
     * IllegalArgumentException if themeColor is not a parseable colour.
     */
    @Override
    public void themeChange() {
        super.themeChange();
        relative_title.setBackgroundColor(Color.parseColor(themeColor));
        linear_btns.setBackgroundColor(Color.parseColor(themeColor));
        btn_collect.setTextColor(Color.parseColor(themeColor));
        btn_share.setBackgroundColor(Color.parseColor(themeColor));
        btn_share.setTextColor(Color.WHITE);
        btn_detail.setTextColor(Color.parseColor(themeColor));
        btn_comment.setTextColor(Color.parseColor(themeColor));
        btn_shoppingcart.setBackgroundColor(Color.parseColor(themeColor));
        btn_buynow.setBackgroundColor(Color.parseColor(themeColor));
        btn_shop.setBackgroundColor(Color.parseColor(themeColor));
        btn_tel.setBackgroundColor(Color.parseColor(themeColor));
    }

    /**
     * Path of the sample share image set by initImagePath, or null after any failure there.
     */
    public static String TEST_IMAGE;
    public static final String SDK_TENCENTWEIBO_UID = "shareSDK";
    public static final String SDK_SINAWEIBO_UID = "YOUR_SINAWEIBO_UID";

    /**
     * Prefers external storage when it is mounted and present, else the app's files directory; the
     * bundled drawable is written as a JPEG only when the file does not exist yet, so an existing
     * file is never overwritten.
     */
    private void initImagePath() {
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())
                    && Environment.getExternalStorageDirectory().exists()) {
                TEST_IMAGE = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/pic.jpg";
            } else {
                TEST_IMAGE = getApplication().getFilesDir().getAbsolutePath()
                        + FILE_NAME;
            }
            File file = new File(TEST_IMAGE);
            if (!file.exists()) {
                file.createNewFile();
                Bitmap pic = BitmapFactory.decodeResource(getResources(),
                        R.drawable.pic);
                FileOutputStream fos = new FileOutputStream(file);
                pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            }
        } catch (Throwable t) {
            // Any Throwable, including running out of memory while decoding, leaves TEST_IMAGE
            // null.
            t.printStackTrace();
            TEST_IMAGE = null;
        }
    }

    /**
     * Builds a one-key share panel titled with the product name; pdcDetailBean must already be
     * loaded, since it is dereferenced without a check. When there is a photo, both the local
     * cache path (the hash of the first URL) and the URL itself are set; a non-null platform is
     * passed through, and silent is forwarded as given.
     */
    private void showShare(boolean silent, String platform) {
        final OnekeyShare oks = new OnekeyShare();
        // 分享时Notification的图标和文字
        oks.setNotification(R.drawable.ic_launcher,
                getResources().getString(R.string.app_name));
        oks.setTitle(pdcDetailBean.getName());
        oks.setText(pdcDetailBean.getName());
        if (pdcDetailBean.getList_photoItems() != null && pdcDetailBean.getList_photoItems().size() > 0) {
            oks.setImagePath(Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + "/LianShang/ImageCache/"
                    + String.valueOf(pdcDetailBean.getList_photoItems().get(0).image).hashCode());
            oks.setImageUrl(pdcDetailBean.getList_photoItems().get(0).image);
        }
        oks.setSilent(silent);
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
        oks.show(this);
    }

    /**
     * Called from the timer thread; obtainMessage takes a pooled Message, and the handler delivers
     * it on the thread whose looper it was created with.
     */
    private void sendHandlerMessage(int what) {
        Message msg = pdcDetailHandler.obtainMessage();
        msg.what = what;
        pdcDetailHandler.sendMessage(msg);
    }

    /**
     * One-shot TimerTask: type 1 loads the product detail and type 2 posts a collect request. For
     * those two types every path shows progress first and ends either with a dismiss or with the
     * fill message, which also dismisses it.
     */
    private class PdcDetailTask extends TimerTask {
        private int type = 1;

        public PdcDetailTask(int which) {
            type = which;
        }

        @Override
        public void run() {
            // Gives the timer thread a Looper so that Looper.myLooper() below returns one instead
            // of null; each Timer's thread runs this task once, so prepare is never called twice
            // on one thread.
            Looper.prepare();
            sendHandlerMessage(MSG_PROGRESS_SHOW);
            String content;
            switch (type) {
                case 1:
                    // Blocking POST of the appkey and id; empty or null content counts as failure.
                    content = getDateFromHttp.obtainDataForPost(
                            Interfaces.URL_PDCDETAIL, postdata);
                    if (!TextUtils.isEmpty(content)) {
                        pdcDetailBean = ParseData.parsePdcDetail(content);
                        if (pdcDetailBean != null) {
                            // A returns value of "0" is the reply's error flag: its message is
                            // toasted and the fill step is skipped.
                            if (pdcDetailBean.getReturns().equals("0")) {
                                ToastUtil.showToast(
                                        pdcDetailBean.getMessage(),
                                        ProductDetailActivity.this);
                                sendHandlerMessage(MSG_PROGRESS_DISMISS);
                            } else {
                                sendHandlerMessage(MSG_ADDDATA_PDCDETAIL);
                            }
                        } else {
                            sendHandlerMessage(MSG_PROGRESS_DISMISS);
                        }
                    } else {
                        sendHandlerMessage(MSG_PROGRESS_DISMISS);
                    }
                    break;
                case 2:
                    // The token is read again at send time, so a login that happened after
                    // initview is picked up.
                    content = getDateFromHttp.obtainDataForPost(
                            Interfaces.URL_PDCCOLLECT, postdata_collect + "&token=" + saveInfoService.getData("token"));
                    if (!TextUtils.isEmpty(content)) {
                        pdcCollectBean = ParseData.parsePdcCollect(content);
                        if (pdcCollectBean != null) {
                            if (pdcCollectBean.getReturns().equals("0")) {
                                ToastUtil.showToast(
                                        pdcCollectBean.getMessage(),
                                        ProductDetailActivity.this);
                                sendHandlerMessage(MSG_PROGRESS_DISMISS);
                            } else {
                                ToastUtil.showToast("收藏成功!",
                                        ProductDetailActivity.this);
                                sendHandlerMessage(MSG_PROGRESS_DISMISS);
                            }
                        } else {
                            sendHandlerMessage(MSG_PROGRESS_DISMISS);
                        }
                    } else {
                        sendHandlerMessage(MSG_PROGRESS_DISMISS);
                    }
                    break;
                default:
                    break;
            }
            Looper.myLooper().quit(); // 先退出，loop()随即返回，线程得以结束
            Looper.loop();
        }
    }

    /**
     * Created during field initialisation on the thread that constructs the activity, so it uses
     * that thread's looper, and all view updates happen there rather than on the timer thread.
     */
    private Handler pdcDetailHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS_SHOW:
                    showProgress();
                    break;
                case MSG_PROGRESS_DISMISS:
                    dismissProgress();
                    break;
                case MSG_ADDDATA_PDCDETAIL:
                    // Reads the field, which the timer thread assigned before sending this
                    // message.
                    dismissProgress();
                    addDataProductDetail(pdcDetailBean);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fills the text, the photo pager and the wholesale rows from the bean; the parameter shadows
     * the field of the same name.
     */
    private void addDataProductDetail(PdcDetailBean pdcDetailBean) {
        if (pdcDetailBean != null) {
            tv_content.setText(pdcDetailBean.getName());
            tv_price.setText("￥ " + pdcDetailBean.getPrice());
            // The original price shows only when it is non-empty and not 0.00 after trimming, and
            // INVISIBLE keeps its space in the layout; for example " 0.00" hides it, while "12.50"
            // shows "￥ 12.50".
            if (!TextUtils.isEmpty(pdcDetailBean.getPrice_yj())) {
                if (!pdcDetailBean.getPrice_yj().trim().equals("0.00")) {
                    tv_price_yj.setText("￥ " + pdcDetailBean.getPrice_yj());
                } else {
                    tv_price_yj.setVisibility(View.INVISIBLE);
                }
            } else {
                tv_price_yj.setVisibility(View.INVISIBLE);
            }
            List<ImageView> list_preview = new ArrayList<ImageView>();
            // Pages get the same 140:320 height as the pager itself.
            AbsListView.LayoutParams params2 = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dpwidth * 140 / 320);
            List<PdcDetailBean.PhotoItem> list_photoItems = pdcDetailBean.getList_photoItems();
            if (list_photoItems != null && list_photoItems.size() > 0) {
                for (int i = 0; i < list_photoItems.size(); i++) {
                    ImageView imageView = new ImageView(this);
                    imageView.setLayoutParams(params2);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);// 图片自适应
                    // The tag carries the large image URL that the tap dialog shows later, while
                    // the page itself displays the smaller image field.
                    imageView.setTag(list_photoItems.get(i).getImg_big());
                    imageLoader.displayImage(list_photoItems.get(i).getImage(), imageView);
                    // Requests the large image without any view, ahead of a tap.
                    imageLoader.loadImage(list_photoItems.get(i).getImg_big(), null);
                    list_preview.add(imageView);
                }
                PdcPreviewAdapter previewAdapter = new PdcPreviewAdapter(this,
                        list_preview);
                viewPager_preview.setAdapter(previewAdapter);
                viewPager_preview.setCurrentItem(0);
                // A single tap opens a full-screen dialog with the current page's large image.
                viewPager_preview.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {

                    @Override
                    public void onSingleTouch() {
                        final ImageDialog imageDialog = new ImageDialog(ProductDetailActivity.this,
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, R.style.MyThemeDialog);
                        ImageView image_dialog = (ImageView) imageDialog.findViewById(R.id.image_dialog);
                        // Appending an empty string turns the tag Object into a String; a null tag
                        // would become the text null.
                        imageLoader.displayImage(list_preview.get(viewPager_preview.getCurrentItem()).getTag() + "", image_dialog);
                        // Each tap replaces mAttacher, so the cancel listener cleans up the one
                        // belonging to the latest dialog.
                        mAttacher = new PhotoViewAttacher(image_dialog);
                        mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                            @Override
                            public void onViewTap(View view, float x, float y) {
                                imageDialog.cancel();

                            }
                        });
                        imageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                if (mAttacher != null) {
                                    mAttacher.cleanup();
                                }

                            }
                        });
                        imageDialog.setCanceledOnTouchOutside(true);
                        imageDialog.show();

                    }
                });
            }
            // Each wholesale tier becomes an inflated row appended to linear_pcs; rows are never
            // removed, so calling this again would add a second set.
            if (pdcDetailBean.getList_pcs() != null && pdcDetailBean.getList_pcs().size() > 0) {
                for (int i = 0; i < pdcDetailBean.getList_pcs().size(); i++) {
                    PdcPCSItemBean itemBean = pdcDetailBean.getList_pcs().get(i);
                    View view = inflater.inflate(R.layout.item_price_pifa, null);
                    TextView tv_num = (TextView) view.findViewById(R.id.tv_1);
                    // This local tv_price shadows the field; it is the row's own price view,
                    // formatted like ￥2.5/PCS.
                    TextView tv_price = (TextView) view.findViewById(R.id.tv_2);
                    tv_num.setText(itemBean.getNum());
                    tv_price.setText("￥" + itemBean.getPrice() + "/PCS");
                    linear_pcs.addView(view);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // ImageLoader is a process-wide singleton, so this also empties the memory cache for every
        // other screen.
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
        }
        super.onDestroy();
    }

    /**
     * Scans every launcher activity, sorted by display name, and starts each one whose label
     * equals APPName exactly; no match does nothing, and several matches start several activities.
     */
    private void openApp(Context mContext, String APPName) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager mPackageManager = mContext.getPackageManager();
        List<ResolveInfo> mAllApps = mPackageManager.queryIntentActivities(
                mainIntent, 0);
        Collections.sort(mAllApps,
                new ResolveInfo.DisplayNameComparator(mPackageManager));
        ArrayList<ResolveInfo> mList = new ArrayList<ResolveInfo>();
        for (ResolveInfo res : mAllApps) {
            String pkg = res.activityInfo.packageName;
            String cls = res.activityInfo.name;
            String appname = res.activityInfo.applicationInfo
                    .loadLabel(mPackageManager).toString();
            if (appname.contentEquals(APPName)) {
                ComponentName component = new ComponentName(pkg, cls);
                Intent intent = new Intent();
                intent.setComponent(component);
                // NEW_TASK lets the start work from any Context, not only from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }
    }


}
