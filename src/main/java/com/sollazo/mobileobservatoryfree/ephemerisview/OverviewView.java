/*
 * Overview page for a general celestial object. initSections builds the section rows and attaches
 * each data row to a loader. The loaders cover rise/set, solar-system position, spiral, time data,
 * visibility, observation day and compass. Rows are rebuilt on every initSections call, while each
 * loader is created only once and kept across rebuilds. The page parcels its title, resource ids,
 * view tag and time, and starts and stops the time slider row on resume and pause. Unlike the star
 * page, it casts to no subtype and has no conditional rows.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;

import java.util.ArrayList;

public class OverviewView extends BasisInformationView
{
	private ObjectImageRow obliquity;
	private PhysicalDataTableView physicalDataTableView;
	private TwilightRow twilightRow;
	private NamesRow namesRow;
	private ObservationDayRow observationDayRow;
	private ObservationDayLoader observationDayLoader;
	private AltitudeAzimuthView altitudeAzimuthView;
	private CompassInformationView compassInformationView;
	private RiseSetPage riseSetPage;
	private RiseSetLoader riseSetLoader;
	private SolarSystemPositionView solarSystemPositionView;
	private SolarSystemPositionLoader solarSystemPositionLoader;
	private SpiralView spiralView;
	private SpiralDataLoader spiralLoader;
	private GeneralDataTableView generalDataTable;
	private TimeDataLoader timeDataLoader;
	private VisibilityDayPage visibilityDayPage;
	private DescriptionPage descriptionPage;
	private TypeRow typeRow;
	private DesignationsRow designationsRow;
	private TimeSliderRow timeSliderRow;

	/**
	 * Reads in the order writeToParcel below writes. ephemerisModel is not restored here, so it
	 * stays null until something sets it.
	 */
	protected OverviewView(Parcel in)
	{
		super();
		this.title = in.readString();
		this.titleResId = in.readInt();
		this.viewTag = in.readString();
		this.helpResId = in.readInt();
		this.model = in.readParcelable(DatePosition.class.getClassLoader());
	}

	public OverviewView(final CelestialObject ephemeris)
	{
		// Uses the same title, help resource and view tag as the other overview pages in this
		// package.
		super(ephemeris, R.string.Overview, R.raw.help_ephemeris, "EphemerisView");
	}

	@Override
	public void initSections(final Context context, final DatePositionModel model)
	{
		final ArrayList<EphemerisRow> rows = new ArrayList<>();

		// These four rows get no loader.
		this.namesRow = new NamesRow(context, this.ephemerisModel, model, false);
		this.typeRow = new TypeRow(context, this.ephemerisModel, model, false);
		this.designationsRow = new DesignationsRow(context, this.ephemerisModel, model, false);
		this.obliquity = new ObjectImageRow(context, this.ephemerisModel, model, false);

		this.riseSetPage = new RiseSetPage(context, this.ephemerisModel, model, false);
		// Created only when missing. A rebuild therefore pairs a new row with the existing loader,
		// which keeps the context and model it was first made with.
		if(this.riseSetLoader == null)
			this.riseSetLoader = new RiseSetLoader(context, this.ephemerisModel, model);
		this.riseSetPage.setLoader(this.riseSetLoader);

		this.solarSystemPositionView = new SolarSystemPositionView(context, this.ephemerisModel, model, false);
		if(this.solarSystemPositionLoader == null)
			this.solarSystemPositionLoader = new SolarSystemPositionLoader(context, this.ephemerisModel, model);
		this.solarSystemPositionView.setLoader(this.solarSystemPositionLoader);

		this.spiralView = new SpiralView(context, this.ephemerisModel, model, false);
		if(this.spiralLoader == null)
			this.spiralLoader = new SpiralDataLoader(context, this.ephemerisModel, model);
		this.spiralView.setLoader(this.spiralLoader);

		this.generalDataTable = new GeneralDataTableView(context, this.ephemerisModel, model, false, 1);
		if(this.timeDataLoader == null)
			this.timeDataLoader = new TimeDataLoader(context, this.ephemerisModel, model);
		this.generalDataTable.setLoader(this.timeDataLoader);

		// The twilight and physical-data rows get no loader.
		this.twilightRow = new TwilightRow(context, this.ephemerisModel, model, false);
		this.physicalDataTableView = new PhysicalDataTableView(context, this.ephemerisModel, model, false);

		this.visibilityDayPage = new VisibilityDayPage(context, this.ephemerisModel, model, false);
		if(this.descriptionPage == null)
			this.descriptionPage = new DescriptionPage(context, this.ephemerisModel, model);
		// A DescriptionPage acts as the visibility row's loader.
		this.visibilityDayPage.setLoader(this.descriptionPage);

		this.observationDayRow = new ObservationDayRow(context, this.ephemerisModel, model, false);
		if(this.observationDayLoader == null)
			this.observationDayLoader = new ObservationDayLoader(context, this.ephemerisModel, model);
		this.observationDayRow.setLoader(this.observationDayLoader);

		this.altitudeAzimuthView = new AltitudeAzimuthView(context, this.ephemerisModel, model, false);
		if(this.compassInformationView == null)
			this.compassInformationView = new CompassInformationView(context, this.ephemerisModel, model);
		this.altitudeAzimuthView.setLoader(this.compassInformationView);

		this.timeSliderRow = new TimeSliderRow(context, this.ephemerisModel, model, false);

		// The list order is the display order; the adapter is built from the rows in this exact
		// sequence.
		rows.add(this.namesRow);
		rows.add(this.designationsRow);
		rows.add(this.typeRow);
		rows.add(this.obliquity);
		rows.add(this.timeSliderRow);
		rows.add(this.visibilityDayPage);
		rows.add(this.observationDayRow);
		rows.add(this.riseSetPage);
		rows.add(this.solarSystemPositionView);
		rows.add(this.spiralView);
		rows.add(this.physicalDataTableView);
		rows.add(this.twilightRow);
		rows.add(this.altitudeAzimuthView);
		rows.add(this.generalDataTable);
		// Each call makes a new adapter and replaces any earlier one, so show attaches the list
		// only after this returns.
		this.sectionList = new EphemerisAdapter(context, rows);
	}


	@Override
	public void onResume()
	{
		// Null until initSections has run, for example on a page restored from a parcel but not
		// yet shown.
		if(this.timeSliderRow != null)
			this.timeSliderRow.resume();
	}

	@Override
	public void onPause()
	{
		if(this.timeSliderRow != null)
			this.timeSliderRow.pause();

		// super.onPause calls refreshSections, which uses sectionList, so this relies on the page
		// having been shown.
		super.onPause();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Same order as the Parcel constructor reads.
		dest.writeString(this.title);
		dest.writeInt(this.titleResId);
		dest.writeString(this.viewTag);
		dest.writeInt(this.helpResId);
		dest.writeParcelable(this.model, flags);
	}

	/**
	 * Lets Android rebuild the page from a Parcel through the Parcel constructor.
	 */
	public static final Parcelable.Creator<OverviewView> CREATOR = new Parcelable.Creator<OverviewView>()
	{
		public OverviewView createFromParcel(Parcel in)
		{
			return new OverviewView(in);
		}

		public OverviewView[] newArray(int size)
		{
			return new OverviewView[size];
		}
	};
}
