/*
 * Robolectric tests of the WebNews singleton run on a SparkActivity. They cover the page fetch,
 * the version the page reports through a JavaScript prompt, showing and dismissing the news, the
 * update interval and the low-memory guard. The helper start creates the instance, sets a
 * 60-second interval, starts it and drives the main looper until the web view has loaded a URL.
 */
package com.calranor.crosspromotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.calranor.rabbidsappisodes.SparkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebNewsTest
{
	private static final String URL = "https://news.example/page.html";
	private final SparkActivity activity = Robolectric.buildActivity(SparkActivity.class).setup().get();

	/**
	 * The wait loop gives up after 200 tries of 10 ms, about 2 s; the tests' checks on the loaded
	 * URL then report a missing fetch.
	 */
	private WebNews start() throws InterruptedException
	{
		WebNews.createInstance(activity, URL);
		WebNews news = WebNews.getInstance();
		news.setURL(URL);
		news.setMinimumUpdateIntervalSeconds(60);
		news.startComponent();
		// The timer's first fetch posts the load to the main looper.
		for (int i = 0; i < 200 && shadowOf(webView(news)).getLastLoadedUrl() == null; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return news;
	}

	private static WebView webView(WebNews news)
	{
		// mWebView is read by reflection; it is null when the component did not start, as the
		// low-memory test checks.
		return ReflectionHelpers.getField(news, "mWebView");
	}

	private static void pageReports(WebView view, String version)
	{
		// Calls the chrome client's onJsPrompt as the page's script would, with "MY_JS" as the
		// message and the version as the default value; the result's receiver ignores the answer.
		shadowOf(view).getWebChromeClient().onJsPrompt(view, URL, "MY_JS", version, new JsPromptResult(r -> {}));
	}

	@Test
	public void pageIsLoadedVersionedShownAndDismissed() throws Exception
	{
		WebNews news = start();
		List<String> events = new ArrayList<String>();
		// The listener is set only after start, so the list holds just the events from
		// showWebNewsDialog.
		news.dataTrackingListener = events::add;
		WebView view = webView(news);
		ShadowWebView page = shadowOf(view);
		assertEquals(URL, page.getLastLoadedUrl());
		// Robolectric's WebView loads no page, so the client's start and finish callbacks are
		// called by hand.
		page.getWebViewClient().onPageStarted(view, URL, null);
		page.getWebViewClient().onPageFinished(view, URL);
		assertTrue(WebNews.GetWebNewsLoadedState());
		pageReports(view, "7");
		assertTrue(news.hasNewWebNews());

		news.showWebNewsDialog();
		assertFalse(news.hasNewWebNews());
		// One dialog shown raises the counter from 0 to 1.
		assertEquals(1, news.m_counter);
		assertEquals("[CrossPromotion : WebNews shown]", events.toString());
		// The shown version is not new any more, a later one is.
		pageReports(view, "7");
		assertFalse(news.hasNewWebNews());
		pageReports(view, "8");
		assertTrue(news.hasNewWebNews());
		// A version that is no number leaves the news as they were.
		pageReports(view, "soon");
		assertTrue(news.hasNewWebNews());

		// showWebNewsDialog started WebNewsActivity; building it from that very intent shows the
		// page the user would see.
		Intent shown = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebNewsActivity.class.getName(), shown.getComponent().getClassName());
		WebNewsActivity newsActivity = Robolectric.buildActivity(WebNewsActivity.class, shown).setup().get();
		// WebNewsActivity sets a bare WebView as its content view, so it is the first child of the
		// content frame.
		WebView shownView = (WebView) ((ViewGroup) newsActivity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(URL, shadowOf(shownView).getLastLoadedUrl());
		assertFalse(WebNews.GetWebNewsDismissedState());
		newsActivity.finish();
		assertTrue(WebNews.GetWebNewsDismissedState());

		// These states are static, so they are reset here and must not leak into later tests in
		// the same process.
		WebNews.ResetWebNewsDismissedState();
		WebNews.ResetWebNewsLoadedState();
		assertFalse(WebNews.GetWebNewsDismissedState());
		assertFalse(WebNews.GetWebNewsLoadedState());
	}

	@Test
	public void updateIntervalIsInSeconds() throws Exception
	{
		WebView view = webView(start());
		// about:blank marks the view: a second fetch within the wait would replace it with the
		// news URL.
		view.loadUrl("about:blank");
		// 60 s: no second fetch comes within a fraction of a second.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void lowMemoryKeepsNewsFromStarting() throws Exception
	{
		// The ActivityManager shadow reports low memory, so isMemoryCriteriaSatisfied returns
		// false and startComponent creates no web view.
		ActivityManager.MemoryInfo low = new ActivityManager.MemoryInfo();
		low.lowMemory = true;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(low);
		WebNews.createInstance(activity, URL);
		WebNews.getInstance().startComponent();
		assertNull(webView(WebNews.getInstance()));
	}
}
