package com.sollazo.mobileobservatoryfree.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.sollazo.mobileobservatoryfree.FirstRunData;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.newlayout.AppPages;
import com.sollazo.mobileobservatoryfree.newlayout.MobileObservatoryNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// A page of the web pages list opens the in-app browser, which loads its address, and its home button loads it again
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	@Test
	public void aListedPageOpensInTheBrowserAndHomeReturnsToIt() throws Exception {
		// the drawer's web pages list: a tap on a page starts the browser with its address
		MobileObservatoryNew host = AppPages.start();
		AppPages.open(host, R.id.WebPages);
		ListView list = AppPages.find(host.findViewById(R.id.frame), ListView.class);
		// The list's first row is the page whose address is checked below.
		list.performItemClick(null, 0, 0);
		// The start is only recorded; the test builds the browser from the recorded intent.
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView webView = activity.findViewById(R.id.webView);

		assertEquals("http://www.spaceweather.com/", shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());

		// A different page is loaded first, so the home button's load shows as a change.
		webView.loadUrl("http://www.solarham.net/");
		activity.findViewById(R.id.imageViewHome).performClick();
		assertEquals("http://www.spaceweather.com/", shadowOf(webView).getLastLoadedUrl());
	}
}
