/*
 * Loads and posts comments for one item whose id arrives in the launching Intent's "id" extra.
 * initview builds both POST bodies and schedules a CommentTask that fetches the list on a Timer
 * thread 380 ms later. The send button schedules a second CommentTask once a saved token and
 * non-empty text are present. Each task calls the server, parses the reply into a shared field,
 * and posts a message code to commentHandler. That handler runs on the thread that created the
 * activity and updates the progress dialog and the list adapter.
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
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.adapter.NewsCommentListAdapter;
import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.SaveInfoService;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.NewsCommentBean;
import pts.LianShang.data.NewsCommentListBean;
import pts.LianShang.data.NewsCommentListItemBean;

/*
 * 评论列表
 */
public class NewsCommentActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout relative_title;
	private ImageView image_back;

	private ListView listView;

	private Button btn_comment;
	private EditText edit_comment;

	private static final int MSG_PROGRESS_SHOW = 1;// 显示进度条
	private static final int MSG_PROGRESS_DISMISS = 2;// 取消加载进度条
	private static final int MSG_ADDDATA_COMMENTLIST = 3;// 向listview中添加数据
	private static final int MSG_COMMENT_SUCCESS = 4;// 添加评论成功

	private GetDateFromHttp getDateFromHttp;

	/**
	 * Built once in initview from the "id" extra and page, and page stays 0, so the list request
	 * always asks for page 0.
	 */
	private String postdata_commentlist;
	private String postdata_sendcomment;
	/**
	 * Shared prefix of the send body (appkey and id); onClick appends the token and the encoded
	 * text to form postdata_sendcomment.
	 */
	private String postdata_sendcomment_1;

	private NewsCommentListBean newsCommentListBean;
	private NewsCommentListAdapter newsCommentListAdapter;

	private NewsCommentBean newsCommentBean;

	private Timer timer;

	// 用于保存登录信息
	private SaveInfoService saveInfoService;

	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_comment);

		initview();
	}

	/**
	 * 初始化控件
	 */
	private void initview() {
		getDateFromHttp = new GetDateFromHttp(this);
		saveInfoService = new SaveInfoService(this);

		relative_title = (RelativeLayout) findViewById(R.id.relative_comment_1);

		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listview_news_comment);
		newsCommentListAdapter = new NewsCommentListAdapter(this);
		listView.setAdapter(newsCommentListAdapter);

		btn_comment = (Button) findViewById(R.id.btn_news_comment_send);
		btn_comment.setOnClickListener(this);
		edit_comment = (EditText) findViewById(R.id.edit_news_comment);

		// Must run after relative_title and btn_comment are found, since themeChange colors both
		// of them.
		themeChange();

		postdata_commentlist = "appkey=" + Interfaces.appKey + "&id="
				+ getIntent().getStringExtra("id") + "&page=" + page;
		postdata_sendcomment_1 = "appkey=" + Interfaces.appKey + "&id="
				+ getIntent().getStringExtra("id");
		timer = new Timer();
		// Type 1 fetches the comment list on the timer's own thread after a 380 ms delay.
		timer.schedule(new CommentTask(1), 380);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;

		case R.id.btn_news_comment_send: // 发送评论
			// An empty or missing saved token counts as logged out. A send task is scheduled only
			// when there is a token and non-empty text; for example, the text "ok" is sent as
			// pinglun=encode("ok") after the token.
			if (TextUtils.isEmpty(saveInfoService.getData("token"))) {
				ToastUtil.showToast("请用户先登录！", this);
			} else {
				if (TextUtils.isEmpty(edit_comment.getText().toString())) {
					ToastUtil.showToast("评论内容不能为空！", this);
				} else {
					postdata_sendcomment = postdata_sendcomment_1 + "&token="
							+ saveInfoService.getData("token") + "&pinglun="
							+ GetDateFromHttp.encode(edit_comment.getText().toString());
					// A new Timer per send gives each CommentTask its own thread, so run calls
					// Looper.prepare once on each thread.
					timer = new Timer();
					timer.schedule(new CommentTask(2), 0);
				}
			}

			break;

		default:
			break;
		}
	}

	public void themeChange() {
		super.themeChange();

		relative_title.setBackgroundColor(Color.parseColor(themeColor));
		btn_comment.setBackgroundColor(Color.parseColor(themeColor));
	}

	private Handler commentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;

			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;

			case MSG_ADDDATA_COMMENTLIST: // 将解析到的数据显示到控件上
				dismissProgress();
				// The adapter is created in initview before any task is scheduled, so in this
				// class the update branch is the one taken; the null branch would build a fresh
				// adapter from the fetched list.
				if (newsCommentListAdapter == null) {
					newsCommentListAdapter = new NewsCommentListAdapter(
							NewsCommentActivity.this,
							newsCommentListBean.getList());
					listView.setAdapter(newsCommentListAdapter);
				} else {
					newsCommentListAdapter.updata(newsCommentListBean.getList());
				}
				break;

			case MSG_COMMENT_SUCCESS: // 添加评论成功
				dismissProgress();
				// The posted comment is not fetched again. A row is built locally from the saved
				// "name", the text still in edit_comment and today's date as yyyy-MM-dd, with no
				// time part.
				NewsCommentListItemBean newsCommentListItemBean = new NewsCommentListItemBean();
				newsCommentListItemBean.setName(saveInfoService.getData("name"));
				newsCommentListItemBean.setPinglun(edit_comment.getText()
						.toString());

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				newsCommentListItemBean.setTime(sdf.format(System
						.currentTimeMillis()));

				if (newsCommentListAdapter != null) {
					newsCommentListAdapter.addone(newsCommentListItemBean);
				} else {
					List<NewsCommentListItemBean> list_temp = new ArrayList<NewsCommentListItemBean>();
					list_temp.add(newsCommentListItemBean);
					newsCommentListAdapter = new NewsCommentListAdapter(
							NewsCommentActivity.this, list_temp);
					listView.setAdapter(newsCommentListAdapter);
				}
				// Scrolls the list back to its first row after the new item is added.
				listView.setSelection(0);
				break;
			}
		}
	};

	/**
	 * 发送handlerMessage
	 */
	private void sendHandlerMessage(int i) {
		Message msg = commentHandler.obtainMessage();
		msg.what = i;
		commentHandler.sendMessage(msg);
	}

	/**
	 * Runs once on a Timer thread and reports back only through sendHandlerMessage, so all view
	 * changes happen in commentHandler.
	 */
	private class CommentTask extends TimerTask {
		private int type;

		/**
		 * @param type
		 *            1:获取评论列表 2:发表评论
		 */
		public CommentTask(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			// Gives this timer thread a Looper, which Android needs on any thread that creates a
			// Toast or Handler; the quit-then-loop pair at the end of run releases it.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);
			switch (type) {
			case 1:
				String result = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_NEWS_COMMENT_LIST, postdata_commentlist);
				if (!TextUtils.isEmpty(result)) {
					newsCommentListBean = ParseData
							.parseNewsCommentList(result);
					// A count of "0" is handled like a failed parse: the dialog is dismissed and
					// the list is left unchanged.
					if (newsCommentListBean != null
							&& !newsCommentListBean.getCount().equals("0")) {
						sendHandlerMessage(MSG_ADDDATA_COMMENTLIST);
					} else {
						sendHandlerMessage(MSG_PROGRESS_DISMISS);
					}
				} else {
					sendHandlerMessage(MSG_PROGRESS_DISMISS);
				}

				break;
			case 2:
				String result_ = getDateFromHttp.obtainDataForPost(
						Interfaces.URL_NEWS_COMMENT, postdata_sendcomment);
				if (!TextUtils.isEmpty(result_)) {
					newsCommentBean = ParseData.parseNewsComment(result_);
					if (newsCommentBean != null) {
						// A returns value of "0" marks a rejected comment, and the server's
						// message is shown; any other value is taken as success.
						if (newsCommentBean.getReturns().equals("0")) {
							ToastUtil.showToast(newsCommentBean.getMessage(),
									NewsCommentActivity.this);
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

			default:
				break;
			}
			Looper.myLooper().quit(); // 先退出，loop()随即返回，线程得以结束
			Looper.loop();
		}
	}
}
