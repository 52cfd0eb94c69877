/*
 * Opens the what's-new entry of the main window's drawer through AppPages and finds the dialog
 * fragment by its tag. It then compares the HTML the dialog's WebView last loaded with a raw
 * resource, first right after opening and again after the dialog's spinner selects its third
 * entry.
 */
package com.sollazo.mobileobservatoryfree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.Spinner;

import com.sollazo.mobileobservatoryfree.newlayout.AppPages;
import com.sollazo.mobileobservatoryfree.newlayout.MobileObservatoryNew;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The drawer's what's new dialog shows the raw HTML page chosen in its spinner
@RunWith(RobolectricTestRunner.class)
public class InfoDialogFragmentTest {

	/**
	 * Reads the whole raw resource and decodes it as UTF-8, so the comparison is against the
	 * resource's exact text; try-with-resources closes the stream even when reading fails.
	 */
	private static String raw(int id) throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(id)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void whatsNewShowsTheVersionInformationThenTheChosenPage() throws Exception {
		MobileObservatoryNew activity = AppPages.start();
		AppPages.open(activity, R.id.WhatsNew);
		InfoDialogFragment dialog = (InfoDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("HtmlDialogBuilderNoListeners");

		WebView webView = dialog.getDialog().findViewById(R.id.webView);
		assertEquals(raw(R.raw.version_info), shadowOf(webView).getLastLoadDataWithBaseURL().data);

		((Spinner) dialog.getDialog().findViewById(R.id.spinner)).setSelection(2);
		// Running the main looper's queued work lets the selection reach the dialog before the
		// WebView's last load is read again.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(raw(R.raw.credits), shadowOf(webView).getLastLoadDataWithBaseURL().data);
	}
}
