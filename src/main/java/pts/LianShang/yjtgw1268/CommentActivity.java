/*
 * Shows the comments for the item whose id comes in the launching intent, and lets a logged-in
 * user post a rated comment. Network work runs in CommentTask on a fresh Timer thread: type 1
 * fetches the list and type 2 posts a comment. The task stores the parsed result in a field, then
 * posts a message code to commentHandler. That handler runs on the main thread and drives the
 * progress dialog and the list adapter. The list query is built once in initview, while the send
 * query is rebuilt in onClick before each post.
 */
package pts.LianShang.yjtgw1268;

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
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.adapter.CommentListAdapter;
import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.PdcCommentBean;
import pts.LianShang.data.PdcCommentListBean;
import pts.LianShang.data.PdcCommentListItemBean;

public class CommentActivity extends BaseActivity implements View.OnClickListener {

	private ImageView imageView_back;
	private ListView list_comment;
	private EditText edit_comment;
	private Button btn_comment;
	private RatingBar ratingBar;

	/**
	 * postdata_sendcomment_1 holds the fixed appkey and id prefix; postdata_sendcomment adds the
	 * token, score and text to it on each send.
	 */
	private String postdata_commentlist, postdata_sendcomment,
			postdata_sendcomment_1;
	private GetDateFromHttp getDateFromHttp;
	private SaveInfoService saveInfoService;
	private PdcCommentBean pdcCommentBean;
	private PdcCommentListBean pdcCommentListBean;
	private CommentListAdapter commentListAdapter;
	private Timer timer;

	private RelativeLayout relative_title;

	/**
	 * Nothing in this class changes it, so the list request always asks for page 0.
	 */
	private int page = 0;
	private static final int MSG_PROGRESS_SHOW = 1;
	private static final int MSG_PROGRESS_DISMISS = 2;
	private static final int MSG_ADDDATA_COMMENTLIST = 3;
	private static final int MSG_COMMENT_SUCCESS = 4;

	/**
	 * Created without a Looper argument on the thread that builds the activity, so handleMessage
	 * runs on the main thread where views may be touched; the timer threads reach it only through
	 * sendHandlerMessage.
	 */
	private Handler commentHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;
			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;
			case MSG_ADDDATA_COMMENTLIST:
				dismissProgress();
				// The first successful load creates and attaches the adapter; later loads pass the
				// new list to the existing adapter instead.
				if (commentListAdapter == null) {
					commentListAdapter = new CommentListAdapter(
							CommentActivity.this, pdcCommentListBean.getList());
					list_comment.setAdapter(commentListAdapter);
				} else {
					commentListAdapter.updata(pdcCommentListBean.getList());
				}
				break;
			// The new entry is built locally instead of reloading the list; the name comes from
			// stored user data, while rating and text are read from the widgets when this message
			// is handled.
			case MSG_COMMENT_SUCCESS:
				dismissProgress();
				PdcCommentListItemBean pdcCommentListItemBean = new PdcCommentListItemBean();
				pdcCommentListItemBean
						.setName(saveInfoService.getData("name"));
				// Stars are doubled to match the posted score, e.g. 3.5 stars gives the float 7.0
				// and the string "7.0".
				pdcCommentListItemBean.setNum(String.valueOf(ratingBar
						.getRating() * 2));
				pdcCommentListItemBean
						.setPinglun(edit_comment.getText().toString());
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				pdcCommentListItemBean.setTime(formatter.format(System
						.currentTimeMillis()));
				if (commentListAdapter != null) {
					commentListAdapter.addone(pdcCommentListItemBean);
				} else {
					List<PdcCommentListItemBean> mlists = new ArrayList<PdcCommentListItemBean>();
					mlists.add(pdcCommentListItemBean);
					commentListAdapter = new CommentListAdapter(
							CommentActivity.this, mlists);
					list_comment.setAdapter(commentListAdapter);
				}
				// Scrolls back to the first row after the entry is added.
				list_comment.setSelection(0);
				break;

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		initview();
	}

	private void initview() {
		getDateFromHttp = new GetDateFromHttp(CommentActivity.this);
		saveInfoService = new SaveInfoService(CommentActivity.this);

		relative_title = (RelativeLayout) findViewById(R.id.relative_comment_1);

		imageView_back = (ImageView) findViewById(R.id.image_back);
		imageView_back.setOnClickListener(this);

		list_comment = (ListView) findViewById(R.id.listview_comment);
		btn_comment = (Button) findViewById(R.id.btn_comment_send);
		btn_comment.setOnClickListener(this);

		ratingBar = (RatingBar) findViewById(R.id.ratingbar_comment_grade);
		edit_comment = (EditText) findViewById(R.id.edit_comment);
		themeChange();

		// Both requests carry the item id from the intent; page is read only here, so the list
		// query never changes after creation.
		postdata_commentlist = "appkey=" + Interfaces.appKey + "&id="
				+ this.getIntent().getStringExtra("id") + "&page=" + page;
		postdata_sendcomment_1 = "appkey=" + Interfaces.appKey + "&id="
				+ this.getIntent().getStringExtra("id");
		// A new Timer runs the list fetch at once on its own thread, keeping network work off the
		// main thread.
		timer = new Timer();
		timer.schedule(new CommentTask(1), 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			this.finish();
			break;
		case R.id.btn_comment_send:
			// A stored token is checked first, then non-empty text; a failed check only shows a
			// toast and sends nothing.
			if (!TextUtils.isEmpty(saveInfoService.getData("token"))) {
				if (!TextUtils.isEmpty(edit_comment.getText().toString())) {
					// The rating is sent doubled, e.g. 4 stars becomes num=8.0, and the text goes
					// through encode before it joins the form body.
					postdata_sendcomment = postdata_sendcomment_1
							+ "&token="
							+ saveInfoService.getData("token")
							+ "&num=" + ratingBar.getRating() * 2 + "&pinglun="
							+ GetDateFromHttp.encode(edit_comment.getText().toString());
					// Each send gets its own Timer, whose new thread has no Looper yet, so the
					// Looper.prepare call in run does not fail.
					timer = new Timer();
					timer.schedule(new CommentTask(2), 0);
				} else {
					ToastUtil.showToast("评论内容不能为空！", CommentActivity.this);
				}
			} else {
				ToastUtil.showToast("请用户先登录！", CommentActivity.this);
			}
			break;
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		relative_title.setBackgroundColor(Color.parseColor(themeColor));
		btn_comment.setBackgroundColor(Color.parseColor(themeColor));
	}

	/**
	 * Takes a pooled Message from the handler so a timer thread can queue a code for the main
	 * thread.
	 */
	private void sendHandlerMessage(int i) {
		Message msg = commentHandler.obtainMessage();
		msg.what = i;
		commentHandler.sendMessage(msg);
	}

	// type 1 loads the comment list, type 2 sends a new comment
	private class CommentTask extends TimerTask {
		private int type;

		public CommentTask(int i) {
			this.type = i;
		}

		@Override
		public void run() {
			// a Looper lets toasts be shown from this timer thread
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			String content = "";
			switch (type) {
			case 1:
				content = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_PDC_COMMENTLIST, postdata_commentlist);
				// An empty response, a null parse result or a count of "0" each end with only a
				// dismiss, leaving the list as it was.
				if (!TextUtils.isEmpty(content)) {
					// The bean is stored before the message is sent, so the handler reads the
					// freshly parsed list.
					pdcCommentListBean = ParseData
							.parsePdcCommentList(content);
					if (pdcCommentListBean != null) {
						if (pdcCommentListBean.getCount().equals("0")) {
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						} else {
							sendHandlerMessage(MSG_ADDDATA_COMMENTLIST);
						}
					} else {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}
				break;
			case 2:
				content = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_PDC_COMMENT, postdata_sendcomment);
				if (!TextUtils.isEmpty(content)) {
					pdcCommentBean = ParseData.parsePdcComment(content);
					if (pdcCommentBean != null) {
						// A returns value of "0" marks a rejected post, whose server message is
						// toasted from this Looper-prepared thread; any other value counts as
						// success.
						if (pdcCommentBean.getReturns().equals("0")) {
							ToastUtil.showToast(pdcCommentBean.getMessage(),
									CommentActivity.this);
							sendHandlerMessage(MSG_PROGRESS_DISMISS);
						} else {
							sendHandlerMessage(MSG_COMMENT_SUCCESS);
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
