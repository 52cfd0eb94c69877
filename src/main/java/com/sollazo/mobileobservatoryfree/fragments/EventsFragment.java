package com.sollazo.mobileobservatoryfree.fragments;

import android.content.Context;

import com.sollazo.mobileobservatoryfree.events.EventFactory;

/**
 * The events tab of the object pages and of the events page: the events of one object, or of all
 * objects, in the coming days.
 */
public class EventsFragment extends BaseEventsFragment {

	public static EventsFragment newInstance(Context context, boolean isSubFragment, EventFactory.EventType eventType,
			String objectId, int helpResId) {
		// Like BaseEventsFragment.newInstance, but the tag setup builds starts with this class's
		// name.
		EventsFragment fragment = new EventsFragment();
		fragment.setup(context, isSubFragment, eventType, objectId, helpResId);
		return fragment;
	}
}
