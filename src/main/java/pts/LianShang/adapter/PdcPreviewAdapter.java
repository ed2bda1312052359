/*
 * Pages a product's preview images in a ViewPager, and each page is one of the supplied ImageViews
 * rather than a newly built view. instantiateItem attaches the list's view and returns it as the
 * page key, and isViewFromObject matches by identity. destroyItem detaches the view, so the same
 * ImageView can be attached again when its page comes back.
 */
package pts.LianShang.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

// 商品详情的图片预览
public class PdcPreviewAdapter extends PagerAdapter {

	private List<ImageView> list_imageViews;

	public PdcPreviewAdapter(Context context, List<ImageView> list) {
		list_imageViews = list;
	}

	@Override
	public int getCount() {
		return list_imageViews != null ? list_imageViews.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = list_imageViews.get(position);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
