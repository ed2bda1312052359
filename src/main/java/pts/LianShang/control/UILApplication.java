/*
 * Sets up the shared image loader once per process, with a size-unbounded disk cache on external
 * storage, and holds a static web view reference that other code can read.
 */
package pts.LianShang.control;

import android.app.Application;
import android.os.Environment;
import android.webkit.WebView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/** 初始化图片加载器 */
public class UILApplication extends Application {

	/** 当前网页，返回键在其中后退 */
	public static WebView webView_1;

	@Override
	public void onCreate() {
		super.onCreate();
		File cacheDir = new File(Environment.getExternalStorageDirectory(),
				"LianShang" + File.separator + "ImageCache");
		// The mkdirs result is not checked: it is false both when the folder already exists and
		// when it cannot be made.
		cacheDir.mkdirs();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.discCache(new UnlimitedDiscCache(cacheDir, new HashCodeFileNameGenerator()))
				.build();
		// Initializes the singleton, so image loads elsewhere in the app depend on this running
		// first.
		ImageLoader.getInstance().init(config);
	}
}
