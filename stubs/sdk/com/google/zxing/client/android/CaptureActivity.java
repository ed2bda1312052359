package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;

/** Stand-in of ZXing's barcode scanner screen: there is no camera here, so it opens and closes at once. */
public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
