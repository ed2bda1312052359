/*
 * Shows a certificate image. The base class's onCreate variant receives this layout, the header id
 * and page number 4. initContentView binds the ImageView, and showContent passes the received
 * string to ImageLoader as the image address.
 */
package pts.LianShang.yjtgw1268;

import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 认证：服务器"关于我们"的第4页，其内容是商家证书图片的地址
 */
public class RenZhengActivity extends AboutUsPageActivity {

	private ImageView image_renzheng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreate(savedInstanceState, R.layout.activity_renzheng,
				R.id.relative_renzheng_title, 4);
	}

	@Override
	protected void initContentView() {
		image_renzheng = (ImageView) findViewById(R.id.image_renzheng);
	}

	@Override
	protected void showContent(String content) {
		ImageLoader.getInstance().displayImage(content, image_renzheng);
	}
}
