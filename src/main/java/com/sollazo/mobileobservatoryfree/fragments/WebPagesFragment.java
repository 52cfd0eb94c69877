/*
 * Shows a fixed list of astronomy web pages, each row giving a title above its address, and opens
 * the tapped page's address in WebViewActivity. onCreateView builds the rows from WEB_PAGES in
 * array order, so list positions and array rows match one to one.
 */
package com.sollazo.mobileobservatoryfree.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.activities.WebViewActivity;

/**
 * Astronomy web pages worth a look; a tap opens the page in WebViewActivity (extra "WebPageAddress").
 */
public class WebPagesFragment extends AbstractSubPageFragment {

	/** Title and address of each page. */
	private static final String[][] WEB_PAGES = {
			{"Spaceweather", "http://www.spaceweather.com/"},
			{"SolarHam", "http://www.solarham.net/"},
			{"Astronomy Picture of the Day", "https://apod.nasa.gov/apod/"},
			{"Heavens-Above", "https://www.heavens-above.com/"},
			{"Minor Planet Center", "https://minorplanetcenter.net/"},
			{"International Astronomical Union", "https://www.iau.org/"},
			{"ESA Space Science", "https://www.esa.int/Science_Exploration/Space_Science"},
			{"NASA Solar System Exploration", "https://science.nasa.gov/solar-system/"},
	};

	public static WebPagesFragment newInstance(Context context) {
		WebPagesFragment fragment = new WebPagesFragment();
		fragment.setArguments(new Bundle());
		fragment.init(context, "WebPages", R.drawable.ic_tab_menu, 0, -1);
		fragment.tabName = "Web pages";
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		ListView listView = new ListView(context);
		String[] titles = new String[WEB_PAGES.length];
		for (int i = 0; i < WEB_PAGES.length; i++) {
			// The title goes on the first line and the address on the second.
			titles[i] = WEB_PAGES[i][0] + "\n" + WEB_PAGES[i][1];
		}
		listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, titles));
		// position indexes WEB_PAGES directly, because titles has the same order and length.
		listView.setOnItemClickListener((parent, view, position, id) -> {
			Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("WebPageAddress", WEB_PAGES[position][1]);
			startActivity(intent);
		});
		return listView;
	}
}
