/*
 * Popup page whose URL is the fixed address with the app key appended. The page can call
 * demo.callpd(id) to open ProductDetailActivity for that product id.
 */
package pts.LianShang.fragment;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import pts.LianShang.data.Interfaces;
import pts.LianShang.yjtgw1268.ProductDetailActivity;
import pts.LianShang.yjtgw1268.R;

// 组合查询：网页里的商品链接打开商品详情
public class ZuhechaxunFragment extends MoreWebFragment {

	public ZuhechaxunFragment() {
		super(R.layout.fragment_more_zuhechaxun, R.id.zuhechaxun_web);
	}

	@Override
	protected Object getJsInterface() {
		return new JsInterface();
	}

	@Override
	protected String getUrl() {
		return Interfaces.zuhechaxun + Interfaces.appKey;
	}

	public class JsInterface {

		/**
		 * On API 17 and later the page can only call methods carrying this annotation.
		 */
		@JavascriptInterface
		public void callpd(String id) {
			Intent intent = new Intent();
			intent.putExtra("id", id);
			intent.setClass(getActivity(), ProductDetailActivity.class);
			startActivity(intent);
		}
	}
}
