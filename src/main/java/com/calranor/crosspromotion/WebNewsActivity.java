package com.calranor.crosspromotion;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the news page named by the "URL" extra; closing it marks the news as dismissed.
 */
public class WebNewsActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("URL"));
	}

	@Override
	public void finish()
	{
		WebNews.b_webNewsDismissed = true;
		super.finish();
	}
}
