package com.sollazo.mobileobservatoryfree.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.sollazo.mobileobservatoryfree.FirstRunData;
import com.sollazo.mobileobservatoryfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// J42: the in-app browser loads the page address it is started with, and its home button loads it again
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	@Test
	public void loadsThePageAddressOfTheIntentAndHomeReturnsToIt() throws Exception {
		FirstRunData.prepare();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra("WebPageAddress", "http://www.spaceweather.com/");
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView webView = activity.findViewById(R.id.webView);

		assertEquals("http://www.spaceweather.com/", shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());

		webView.loadUrl("http://www.solarham.net/");
		activity.findViewById(R.id.imageViewHome).performClick();
		assertEquals("http://www.spaceweather.com/", shadowOf(webView).getLastLoadedUrl());
	}
}
