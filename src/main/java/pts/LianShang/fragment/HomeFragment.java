/*
 * Home screen with a search button, a scan button that opens the ZXing capture screen, and four
 * category buttons. After the views are bound, a worker thread posts the app key to the
 * product-type URL and parses the reply into list_types. It then signals homeHandler, which labels
 * and tags the buttons from the first entries. A tagged button opens TypeActivity with its id, and
 * an untagged button does nothing.
 */
package pts.LianShang.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.zxing.client.android.CaptureActivity;

import java.util.List;

import pts.LianShang.control.GetDateFromHttp;
import pts.LianShang.control.ParseData;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.PdcTypeItemBean;
import pts.LianShang.yjtgw1268.R;
import pts.LianShang.yjtgw1268.SearchActivity;
import pts.LianShang.yjtgw1268.TypeActivity;

// 首页：搜索、扫一扫、前四个分类
public class HomeFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Array order decides the data shown: button i displays the type at index i of the parsed
	 * list.
	 */
	private static final int[] BTN_IDS = { R.id.home_btn_1, R.id.home_btn_2, R.id.home_btn_3, R.id.home_btn_4 };

	private View view_title;
	private Button[] btns = new Button[BTN_IDS.length];
	private List<PdcTypeItemBean> list_types;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		view_title = getView().findViewById(R.id.framelayout_home_title);
		getView().findViewById(R.id.btn_home_search).setOnClickListener(this);
		getView().findViewById(R.id.btn_home_code).setOnClickListener(this);
		for (int i = 0; i < BTN_IDS.length; i++) {
			btns[i] = (Button) getView().findViewById(BTN_IDS[i]);
			btns[i].setOnClickListener(this);
		}
		// view_title must already be bound here, because themeChange dereferences it.
		themeChange();
		final GetDateFromHttp getDateFromHttp = new GetDateFromHttp(getActivity());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String content = getDateFromHttp.obtainDataForPost(Interfaces.URL_PDCTYPE,
						"appkey=" + Interfaces.appKey);
				// An empty or failed reply sends no message, so the buttons keep their layout text
				// and stay untagged.
				if (!TextUtils.isEmpty(content)) {
					list_types = ParseData.parsePdcType(content);
					homeHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_home_search:
			startActivity(new Intent(getActivity(), SearchActivity.class));
			break;
		case R.id.btn_home_code:
			startActivity(new Intent(getActivity(), CaptureActivity.class));
			break;
		default:
			// A category button has a tag only after homeHandler has filled it, so a click before
			// the data arrives is ignored.
			if (v.getTag(R.string.tag_id) != null) {
				Intent intent = new Intent(getActivity(), TypeActivity.class);
				intent.putExtra("id", String.valueOf(v.getTag(R.string.tag_id)));
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	public void themeChange() {
		super.themeChange();
		view_title.setBackgroundColor(Color.parseColor(themeColor));
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * handleMessage runs there rather than on the worker thread that sent the signal.
	 */
	private Handler homeHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (list_types == null) {
				return;
			}
			// Stops at the shorter length: with 2 types only the first 2 buttons change, and with
			// 10 types only 4 are used.
			for (int i = 0; i < btns.length && i < list_types.size(); i++) {
				btns[i].setText(list_types.get(i).getName());
				btns[i].setTag(R.string.tag_id, list_types.get(i).getId());
			}
		}
	};
}
