/*
 * Opens the web embed page of the post a saved file came from, in a full-screen WebView. The
 * post's short code is cut from the file name in the "filePath" extra.
 */
package instastory.video.saver;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import java.io.File;

/**
 * The post a saved file came from. Its name ends in "___" and the post's short code.
 */
public class IFrameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String name = new File(getIntent().getStringExtra("filePath")).getName();
		// For example, "pic___CODE.jpg" gives a last "___" at 3, so the cut starts at 6 and yields
		// "CODE.jpg". The name must contain "___" for this cut to reach the code.
		String code = name.substring(name.lastIndexOf("___") + 3);
		if (code.lastIndexOf('.') >= 0)
			code = code.substring(0, code.lastIndexOf('.'));
		WebView webView = new WebView(this);
		// The embed page is loaded with JavaScript on.
		webView.getSettings().setJavaScriptEnabled(true);
		setContentView(webView);
		webView.loadUrl("https://www.instagram.com/p/" + code + "/embed");
	}
}
