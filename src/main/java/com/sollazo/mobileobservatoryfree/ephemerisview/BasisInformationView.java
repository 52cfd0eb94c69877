/*
 * Shows an information page as a list of sections. show copies the current DatePosition and lets
 * the subclass fill sectionList in initSections. It then puts a new vertical RecyclerView with
 * that adapter into the parent view and pushes the copied time into the sections. Later times come
 * in through bindModel or refreshSections, which copy the time, pass it to the adapter and make it
 * refresh. The class declares its own fields with the same names as the panel's, so its methods
 * read and write these, not the panel's.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.ViewGroup;
import android.content.Context;
import android.os.Parcelable;
import android.util.Log;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;
import com.sollazo.mobileobservatoryfree.newlayout.LayoutHost;

public abstract class BasisInformationView extends BasisInformationPanel implements Parcelable
{
	String title;
	int titleResId;
	String viewTag;
	int helpResId;
	CelestialObject ephemerisModel;
	DatePosition model;
	TimeSliderView timeSlider;
	/**
	 * Set by initSections. refreshSections dereferences it, so it needs to be non-null before that
	 * runs.
	 */
	protected EphemerisAdapter sectionList;

	BasisInformationView()
	{
		super();
		Log.d("BasisInformationView", "empty constructor " + this.hashCode());
	}

	BasisInformationView(CelestialObject ephemeris, int titleResId, int helpResId, String viewTag)
	{
		this.ephemerisModel = ephemeris;
		this.title = ephemeris.getKey();
		this.titleResId = titleResId;
		this.helpResId = helpResId;
		this.viewTag = viewTag;
	}

	public CelestialObject getEphemerisModel(final Context context)
	{
		if(this.ephemerisModel == null)
			this.ephemerisModel = CelestialObjectFactory.create(context, this.title, this.model);

		return this.ephemerisModel;
	}

	public EphemerisAdapter getSections()
	{
		return this.sectionList;
	}

	public int getHelpResId()
	{
		return this.helpResId;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public String getViewTag()
	{
		return this.viewTag;
	}

	public int getTitleResId()
	{
		return this.titleResId;
	}

	public abstract void initSections(final Context context, final DatePositionModel model);

	public void onResume()
	{
	}

	public void onPause()
	{
		// Pushes the page's stored time back into the sections, which needs sectionList to exist
		// already.
		this.refreshSections(model);
	}

	public void updateTimeSlider()
	{
		if(this.timeSlider != null)
			this.timeSlider.update();
	}

	public void onHide(DatePositionModel model)
	{
		model.setTimeSliderVisible(false);
	}

	public BasisInformationView setModel(final DatePosition model)
	{
		// Keeps a copy so the caller's DatePosition can change without moving this page, and
		// returns this for chaining.
		this.model = model.copy();

		return this;
	}

	public void onLayoutChanged(LayoutHost layout)
	{
	}

	/**
	 * Only copies the current time and sets up the slider. It neither records the context nor
	 * builds the list.
	 */
	public boolean show(final Context context, final DatePositionModel model, final TimeSliderView slider)
	{
		Log.d("BasisInformationView", "show");
		this.model = model.getDatePosition().copy();
		this.timeSlider = slider;

		if(this.timeSlider != null)
		{
			this.timeSlider.setModelController(model);
			this.timeSlider.setPreferenceKey("preferenceTimeSliderViewTimeStepMoons");
		}

		return true;
	}

	public void releaseTimeSlider()
	{
		if(this.timeSlider != null)
			this.timeSlider.release();
	}

	public void refreshSections(DatePosition model)
	{
		this.model = model.copy();
		// The adapter gets the argument itself, while this.model holds a copy of it.
		this.sectionList.setTime(model);
		this.sectionList.refresh();
	}

	// The information fragment shows a page as a BasisInformationPanel: its sections in a list.

	@Override
	public boolean show(final Context context, final ViewGroup parentView, final DatePositionModel model, final TimeSliderView slider)
	{
		// The three-argument show does the time copy and the slider setup first.
		if(!show(context, model, slider))
			return false;
		getEphemerisModel(context); // a page restored from its parcel has only the object's key
		initSections(context, model);
		final RecyclerView list = new RecyclerView(context);
		list.setLayoutManager(new LinearLayoutManager(context));
		list.setAdapter(this.sectionList);
		// Earlier content of parentView is dropped, so calling show again still leaves exactly one
		// list.
		parentView.removeAllViews();
		parentView.addView(list);
		// Uses the copy just made by show, and refreshSections copies it once more.
		refreshSections(this.model);
		return true;
	}

	@Override
	public void bindModel(final DatePosition model)
	{
		// Before initSections has built the adapter the time is only stored. show later replaces
		// it with the controller's current time.
		if(this.sectionList != null)
			refreshSections(model);
		else
			setModel(model);
	}
}
