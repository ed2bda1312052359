/*
 * Shows one level of news categories and lets the user move down through them. If the Intent
 * carries a non-empty "subtypelist" with a "title", that list is shown at once. Otherwise a
 * TypeListTask fetches the top-level news categories on a Timer thread 400 ms later and passes
 * them to typeHandler, which runs on the creating thread and installs the adapter. Tapping a
 * category that has sub-categories opens another instance of this activity with them, so each
 * level stacks a new screen; a leaf opens NewsTypeListSecActivity.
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

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import pts.LianShang.adapter.NewsTypeListFirAdapter;
import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.NewsTypeItemBean;

/*
 * 新闻分类列表中的第一列
 */
public class NewsTypeListFirActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private RelativeLayout relative_title;// 加载主题色（带背景颜色的标题）
	private ImageView image_back;// 返回
	private ImageView image_search;// 搜索

	private TextView tv_title;

	private ListView listView;

	private static final int MSG_PROGRESS_SHOW = 1;// 显示进度条
	private static final int MSG_PROGRESS_DISMISS = 2;// 取消加载进度条
	private static final int MSG_ADDDATA_TYPELIST = 3;// 向listview中添加数据

	private GetDateFromHttp getDateFromHttp;

	private String postdata_typelist;

	private Timer timer;

	private NewsTypeListFirAdapter newsTypeListFirAdapter;
	/**
	 * Filled by TypeListTask on the timer thread. typeHandler reads it only after
	 * MSG_ADDDATA_TYPELIST, which is sent only when the list is non-empty.
	 */
	private ArrayList<NewsTypeItemBean> list_newsType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_typelist_fir);
		getDateFromHttp = new GetDateFromHttp(this);

		relative_title = (RelativeLayout) findViewById(R.id.relative_news_typelist_fir_title);
		tv_title = (TextView) findViewById(R.id.tv_news_typelist_fir_title);
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		image_search = (ImageView) findViewById(R.id.image_search);
		image_search.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listview_news_typelist_fir);
		listView.setOnItemClickListener(this);

		themeChange();
		Intent intent = getIntent();
		ArrayList<NewsTypeItemBean> list = intent.getParcelableArrayListExtra("subtypelist");
		// The title text is set only in this branch; a fetched top level keeps whatever title the
		// layout shows.
		if (list != null && list.size() > 0) {
			tv_title.setText(intent.getStringExtra("title"));
			newsTypeListFirAdapter = new NewsTypeListFirAdapter(this,
					list);
			listView.setAdapter(newsTypeListFirAdapter);
		} else {// 请求获取分类数据
			// Top-level request: type is fixed to news and no parent id is sent.
			postdata_typelist = "appkey=" + Interfaces.appKey + "&type="
					+ "news";
			timer = new Timer();
			timer.schedule(new TypeListTask(), 400);
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;

		case R.id.image_search:// 跳转到搜索页面
			Intent intent_ = new Intent(this, SearchActivity.class);
			intent_.putExtra("type", SearchActivity.TYPE_SEARCH_NEWS);
			startActivity(intent_);
			break;

		default:
			break;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Null until a list is shown, so taps before loading are ignored.
		if (newsTypeListFirAdapter != null) {
			NewsTypeItemBean newsTypeItemBean = (NewsTypeItemBean) newsTypeListFirAdapter
					.getItem(position);
			// getNum() must hold decimal integer text, or Integer.valueOf throws
			// NumberFormatException. For example, a count of 3 opens a nested list of the item's
			// children, and 0 or less opens the article list for the item's id.
			if (Integer.valueOf(newsTypeItemBean.getNum()) > 0) {// 跳转到新闻分类活动
				Intent intent = new Intent(this, NewsTypeListFirActivity.class);
				ArrayList<NewsTypeItemBean> list = newsTypeItemBean.getList();
				intent.putParcelableArrayListExtra("subtypelist", list);
				intent.putExtra("title", newsTypeItemBean.getName());
				startActivity(intent);
			} else {// 跳转到第二列新闻分类列表
				Intent intent = new Intent(this, NewsTypeListSecActivity.class);
				intent.putExtra("title", newsTypeItemBean.getName());
				intent.putExtra("id", newsTypeItemBean.getId());
				startActivity(intent);
			}
		}
	}

	public void themeChange() {
		super.themeChange();

		relative_title.setBackgroundColor(Color.parseColor(themeColor));
	}

	private Handler typeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_SHOW:
				showProgress();
				break;

			case MSG_PROGRESS_DISMISS:
				dismissProgress();
				break;

			case MSG_ADDDATA_TYPELIST: // 将解析到的数据显示到控件上
				dismissProgress();
				// A successful fetch replaces the adapter with a new one over list_newsType
				// instead of updating an existing one.
				newsTypeListFirAdapter = new NewsTypeListFirAdapter(
						NewsTypeListFirActivity.this, list_newsType);
				listView.setAdapter(newsTypeListFirAdapter);
				break;
			}
		}
	};

	/**
	 * 发送handlerMessage
	 */
	private void sendHandlerMessage(int i) {
		Message msg = typeHandler.obtainMessage();
		msg.what = i;
		typeHandler.sendMessage(msg);
	}

	private class TypeListTask extends TimerTask {

		@Override
		public void run() {
			Looper.prepare();
			sendHandlerMessage(MSG_PROGRESS_SHOW);

			String result = getDateFromHttp.obtainDataForPost(
					Interfaces.URL_NEWS_TYPE, postdata_typelist);
			if (!TextUtils.isEmpty(result)) {
				list_newsType = ParseData.parseNewsType(result);
				// A null or empty parse result only dismisses the dialog and leaves the list
				// empty.
				if (list_newsType != null && list_newsType.size() > 0) {
					sendHandlerMessage(MSG_ADDDATA_TYPELIST);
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
}
