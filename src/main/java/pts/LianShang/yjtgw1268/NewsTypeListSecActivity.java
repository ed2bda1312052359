/*
 * Shows the news of one category, whose id and title come from the starting intent. Pull-down
 * reloads page 0 and pull-up appends the next page. Each request runs in a NewsListTask on a new
 * Timer thread that posts postdata to the news list URL. The task hands its parsed bean over
 * through a shared field plus a message to newsListHandler, which updates the list and ends the
 * pull gestures on the main thread. page counts the pages already shown and only advances after a
 * next-page reply arrives.
 */
package pts.LianShang.yjtgw1268;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.adapter.NewsTypeListSecAdapter;
import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.control.ToastUtil;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.NewsListBean;
import pts.LianShang.data.NewsListItemBean;
import pts.LianShang.widget.PullToRefreshView;
import pts.LianShang.widget.PullToRefreshView.OnFooterRefreshListener;
import pts.LianShang.widget.PullToRefreshView.OnHeaderRefreshListener;

/*
 * 新闻分类列表中的第二列：一个分类的新闻列表
 */
public class NewsTypeListSecActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		OnHeaderRefreshListener, OnFooterRefreshListener {

	private RelativeLayout relative_title;// 加载主题色（带背景颜色的标题）
	private ImageView image_back;// 返回
	private TextView tv_title;

	private PullToRefreshView refreshView;
	private ListView listView;

	private static final int MSG_PROGRESS_SHOW = 1;// 显示进度条
	private static final int MSG_PROGRESS_DISMISS = 2;// 取消加载进度条
	private static final int MSG_ADDDATA_NEWSLIST = 3;// 向listview中添加数据
	private static final int MSG_ADDMORE_NEWSLIST = 4;// 加载更多

	private GetDateFromHttp getDateFromHttp;

	/**
	 * postdata_1 holds the fixed appkey and category id; postdata adds the page to request and is
	 * rebuilt before every task.
	 */
	private String postdata_1;
	private String postdata;

	private Timer timer;

	/**
	 * Index of the last page shown: the header refresh sets it back to 0 and MSG_ADDMORE_NEWSLIST
	 * raises it by one.
	 */
	private int page = 0;

	/**
	 * newsListBean holds the latest first-page reply, which also gives the page count the footer
	 * checks; newsListBean_more holds the latest next page.
	 */
	private NewsListBean newsListBean, newsListBean_more;
	private NewsTypeListSecAdapter newsTypeListSecAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_typelist_sec);
		getDateFromHttp = new GetDateFromHttp(this);

		relative_title = (RelativeLayout) findViewById(R.id.relative_news_typelist_sec_title);
		tv_title = (TextView) findViewById(R.id.tv_news_typelist_sec_title);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		refreshView = (PullToRefreshView) findViewById(R.id.refreshview);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		listView = (ListView) findViewById(R.id.listview_news_typelist_sec);
		listView.setOnItemClickListener(this);

		themeChange();

		Intent intent = getIntent();
		tv_title.setText(intent.getStringExtra("title"));
		postdata_1 = "appkey=" + Interfaces.appKey + "&id="
				+ intent.getStringExtra("id");
		postdata = postdata_1 + "&page=" + page;
		timer = new Timer();
		// The first load starts 400 ms after creation.
		timer.schedule(new NewsListTask(1), 400);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;

		default:
			break;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (newsTypeListSecAdapter != null) {
			Intent intent = new Intent(this, NewsDetailActivity.class);
			intent.putExtra("id", ((NewsListItemBean) newsTypeListSecAdapter
					.getItem(position)).getId());
			startActivity(intent);
		}
	}

	public void onHeaderRefresh(PullToRefreshView view) {
		// Reloading page 0 replaces the whole list through a new adapter.
		page = 0;
		postdata = postdata_1 + "&page=" + page;
		timer = new Timer();
		timer.schedule(new NewsListTask(1), 0);
	}

	public void onFooterRefresh(PullToRefreshView view) {
		// rows serves as the page count. With rows "3", pages 0 and 1 each load one more page,
		// while at page 2 the test 3 < 3 fails and the footer closes at once. Only a first-page
		// reply sets rows.
		if (newsListBean != null && !TextUtils.isEmpty(newsListBean.getRows())
				&& page + 1 < Integer.valueOf(newsListBean.getRows())) {
			postdata = postdata_1 + "&page=" + (page + 1);// 该页到了才翻页
			timer = new Timer();
			timer.schedule(new NewsListTask(2), 0);
		} else {
			refreshView.onFooterRefreshComplete();
		}
	}

	public void themeChange() {
		super.themeChange();

		relative_title.setBackgroundColor(Color.parseColor(themeColor));
	}

	@Override
	protected void onDestroy() {
		// The adapter is released before super.onDestroy().
		if (newsTypeListSecAdapter != null) {
			newsTypeListSecAdapter.release();
		}
		super.onDestroy();
	}

	private Handler newsListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;

			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				// A failure ends both pull gestures, because either one may have started the task.
				refreshView.onHeaderRefreshComplete();
				refreshView.onFooterRefreshComplete();
				break;

			case MSG_ADDDATA_NEWSLIST: // 将解析到的数据显示到控件上
				dismissProgress();
				refreshView.onHeaderRefreshComplete();
				// Each first-page reply makes a new adapter, which drops any appended pages.
				newsTypeListSecAdapter = new NewsTypeListSecAdapter(
						NewsTypeListSecActivity.this, newsListBean.getList());
				listView.setAdapter(newsTypeListSecAdapter);
				break;

			case MSG_ADDMORE_NEWSLIST: // 加载下一页
				dismissProgress();
				refreshView.onFooterRefreshComplete();
				// page rises only here, so a failed next-page load leaves it unchanged and the
				// same page is asked for again.
				page++;
				newsTypeListSecAdapter.addmore(newsListBean_more.getList());
				break;
			}
		}
	};

	/**
	 * 发送handlerMessage
	 */
	private void sendHandlerMessage(int i) {
		Message msg = newsListHandler.obtainMessage();
		msg.what = i;
		newsListHandler.sendMessage(msg);
	}

	private class NewsListTask extends TimerTask {
		private int type;

		/**
		 * @param type
		 *            1:获取第一页 2:加载下一页
		 */
		public NewsListTask(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			// Each task runs on its own new Timer thread, which has no Looper until prepare() is
			// called.
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);

			String result = getDateFromHttp.obtainDataForPost(
					Interfaces.URL_NEWS_LIST, postdata);
			NewsListBean bean = null;
			if (!TextUtils.isEmpty(result)) {
				bean = ParseData.parseNewsList(result);
			}
			// An empty reply is not parsed and, like an unparsed one, only hides the progress;
			// returns "0" shows the server's message.
			if (bean == null) {
				sendHandlerMessage(MSG_PROGRESS_DISMISS);
			} else if (bean.getReturns().equals("0")) {
				ToastUtil.showToast(bean.getMessage(),
						NewsTypeListSecActivity.this);
				sendHandlerMessage(MSG_PROGRESS_DISMISS);
			} else if (type == 1) {
				newsListBean = bean;
				sendHandlerMessage(MSG_ADDDATA_NEWSLIST);
			} else {
				newsListBean_more = bean;
				sendHandlerMessage(MSG_ADDMORE_NEWSLIST);
			}
			Looper.myLooper().quit(); // 先退出，loop()随即返回，线程得以结束
			Looper.loop();
		}
	}
}
