/*
 * Holds one information page about a celestial object and the page state that is written to a
 * parcel: its title key, title and help resource ids, view tag and a copy of the observation time
 * and place. Call show before using the page. It records the context and model controller, takes
 * its own copy of the current DatePosition and builds the celestial object from the stored key if
 * it is missing. It also hands the time slider the controller. Subclasses supply bindModel and may
 * override refresh and loadModel, which onResume runs in that order once show has set the
 * controller.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObjectFactory;
import com.sollazo.mobileobservatoryfree.draw.TimeSliderView;
import com.sollazo.mobileobservatoryfree.newlayout.LayoutHost;

public abstract class BasisInformationPanel implements Parcelable
{
	Context context;
	/**
	 * Stays null until show sets it, and onResume does nothing while it is null.
	 */
	DatePositionModel modelController;
	int titleResId;
	String viewTag;
	int helpResId;
	String title;
	CelestialObject ephemerisModel;
	DatePosition model;
	TimeSliderView timeSlider;

	BasisInformationPanel()
	{
		super();
		Log.d("BasisInformationView", "empty constructor " + this.hashCode());
	}

	// a page restored from its parcel (as writeToParcel wrote it)
	BasisInformationPanel(final Parcel in)
	{
		this();
		this.title = in.readString();
		this.titleResId = in.readInt();
		this.viewTag = in.readString();
		this.helpResId = in.readInt();
		// ephemerisModel is not in the parcel, so it stays null until getEphemerisModel rebuilds
		// it from title and model.
		this.model = in.readParcelable(DatePosition.class.getClassLoader());
	}

	BasisInformationPanel(CelestialObject ephemeris, int titleResId, int helpResId, String viewTag)
	{
		this.ephemerisModel = ephemeris;
		this.title = ephemeris.getKey();
		this.titleResId = titleResId;
		this.helpResId = helpResId;
		this.viewTag = viewTag;
	}

	public CelestialObject getEphemerisModel(final Context context)
	{
		// Built only once; after that the same object is returned even if model or the passed
		// context change.
		if(this.ephemerisModel == null)
			this.ephemerisModel = CelestialObjectFactory.create(context, this.title, this.model);

		return this.ephemerisModel;
	}

	public int getHelpResId()
	{
		return this.helpResId;
	}

	public String getViewTag()
	{
		return this.viewTag;
	}

	public int getTitleResId()
	{
		return this.titleResId;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags)
	{
		// The order must match the Parcel constructor's reads: title, titleResId, viewTag,
		// helpResId, then model.
		dest.writeString(this.title);
		dest.writeInt(this.titleResId);
		dest.writeString(this.viewTag);
		dest.writeInt(this.helpResId);
		dest.writeParcelable(this.model, flags);
	}

	public abstract void bindModel(final DatePosition model);

	// reads the page's time from the model again and shows it
	public void refresh(final Context context)
	{
	}

	// takes the model's current time as the page's time
	public void loadModel()
	{
	}

	public void onCreateContent(final Bundle arguments, final LinearLayout parent, final DatePositionModel model)
	{
		// The base page keeps the time slider hidden whenever its content is created.
		model.setTimeSliderVisible(false);
	}

	public void onResume()
	{
		// the time may have been changed elsewhere while the page was away
		if(this.modelController != null)
		{
			loadModel();
			refresh(this.context);
		}
	}

	public void onPause()
	{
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

	public void onLayoutChanged(LayoutHost layout)
	{
	}

	public boolean show(final Context context, final ViewGroup parentView, final DatePositionModel model, final TimeSliderView slider)
	{
		Log.d("BasisInformationView", "show");
		this.context = context;
		this.modelController = model;
		// A copy, so later changes to the controller's time do not move this page's time.
		this.model = model.getDatePosition().copy();
		getEphemerisModel(context); // a page restored from its parcel has only the object's key
		this.timeSlider = slider;

		if(this.timeSlider != null)
		{
			this.timeSlider.setModelController(model);
			// Every page shown through this method uses the same time-step preference key for its
			// slider.
			this.timeSlider.setPreferenceKey("preferenceTimeSliderViewTimeStepMoons");
		}

		return true;
	}

	public void releaseTimeSlider()
	{
		if(this.timeSlider != null)
			this.timeSlider.release();
	}
}
