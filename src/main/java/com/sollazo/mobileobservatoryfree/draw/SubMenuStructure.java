/*
 * An expandable menu section. A top MenuItem opens and closes a list of sub-items, and opening it
 * can scroll an optional ScrollView to bring the section into view. Each sub-item opens an
 * object-list fragment of a given type through the LayoutHost, using the DatePositionModel set on
 * this view. Both must be set before any item is tapped, because the click handlers read them only
 * at that moment. The items list and the sub-item layout are package-visible so that subclasses
 * can add their own items.
 */
package com.sollazo.mobileobservatoryfree.draw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.sollazo.mobileobservatoryfree.ObjectListLauncher;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.newlayout.LayoutHost;

import java.util.ArrayList;
import java.util.List;

public class SubMenuStructure extends RelativeLayout {

	protected MenuItem topItem;
	final Context context;
	private DatePositionModel model;
	private LayoutHost fragmentManager;
	LinearLayout subItemsLayout;
	/**
	 * Holds every added sub-item in the order it was added, matching the children appended to
	 * subItemsLayout.
	 */
	final List<MenuItem> items = new ArrayList<>();
	/**
	 * Optional. When it is null, opening the list does not scroll.
	 */
	private ScrollView scrollView = null;

	public SubMenuStructure(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initLayout();
	}

	private void initLayout() {
		LayoutInflater.from(context).inflate(R.layout.sub_menu_structure, this);
		topItem = (MenuItem) findViewById(R.id.menuItemTop);

		subItemsLayout = (LinearLayout) findViewById(R.id.linearLayoutSubItems);

		topItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (subItemsLayout.getVisibility() == View.GONE) {
					subItemsLayout.setVisibility(View.VISIBLE);
					if (scrollView != null) {
						// Posted so the scroll runs after the newly visible items have been laid
						// out. getTop is this view's offset within its parent.
						scrollView.post(new Runnable() {
							@Override
							public void run() {
								scrollView.smoothScrollTo(0, getTop());
							}
						});
					}
				} else {
					subItemsLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Both public add methods use this helper. The background is applied only when it is positive,
	 * so 0 or a negative value keeps the item's default.
	 */
	private void addMenuItem(int image, String text, String subText, int background, OnClickListener clickListener, int id) {
		final MenuItem item = new MenuItem(context, null);
		item.setTitleAndSubTitle(image, text, subText);
		if (background > 0) {
			item.setBackground(background);
		}
		item.setOnClickListener(clickListener);
		// -1 is View.NO_ID, so these items carry no id.
		item.setId(id);
		items.add(item);
		subItemsLayout.addView(item);
	}

	// item from string resources
	public void addItemByResource(int image, int text, int subText, final ObjectListLauncher.ObjectListType type, int background) {
		// Builds a new fragment on every tap, reading model and fragmentManager as they are at
		// that moment.
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				fragmentManager.showFragment(ObjectListLauncher.createFragment(context, type,
						model, fragmentManager), 0);
			}
		};
		// A negative subtitle resource means no subtitle. It is replaced by the empty-string
		// resource so that getString still receives a valid id.
		if (subText < 0 ) {
			subText = R.string.EmptyString;
		}
		addMenuItem(image, context.getString(text), context.getString(subText), background, listener, -1);
	}

	// item from plain text
	public void addItemByText(int image, String text, String subText, final ObjectListLauncher.ObjectListType type, int background) {
		// Launches the list the same way as addItemByResource, but uses the given strings as they
		// are, with no subtitle substitution.
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				fragmentManager.showFragment(
						ObjectListLauncher.createFragment(context, type, model, fragmentManager), 0);
			}
		};
		addMenuItem(image, text, subText, background, listener, -1);
	}

	//set top item
	public void setTopItemDetails(int image, int text, int subText, int background) {
		// Changes only the header's content. Its click still opens and closes the list.
		topItem.setTitleAndSubTitleResources(image, text, subText);
		if (background > 0) {
			topItem.setBackground(background);
		}
	}

	public void setModel(DatePositionModel model) {
		this.model = model;
	}

	public void setMyFragmentManager(LayoutHost fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	public void setScrollView(ScrollView scrollView) {
		this.scrollView = scrollView;
	}
}
