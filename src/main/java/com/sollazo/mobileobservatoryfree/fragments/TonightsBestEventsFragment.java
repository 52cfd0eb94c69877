package com.sollazo.mobileobservatoryfree.fragments;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.events.EventFactory;

/**
 * The events tab of the Tonight page: the events of today and the next days (EventFactory's
 * ALL_OBJECT_EVENTS_TODAY), beside the lists of tonight's best objects.
 */
public class TonightsBestEventsFragment extends BaseEventsFragment {

	public static TonightsBestEventsFragment newInstance(Context context, boolean isSubFragment,
			EventFactory.EventType eventType, String objectId, int helpResId) {
		// The tag setup builds starts with this class's name, apart from the other event pages.
		TonightsBestEventsFragment fragment = new TonightsBestEventsFragment();
		fragment.setup(context, isSubFragment, eventType, objectId, helpResId);
		return fragment;
	}
}
