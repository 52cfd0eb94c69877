/*
 * Overview page for a star. initSections builds the section rows and attaches each data row to its
 * loader. It adds a detail row only for a double star and a variable-star row only for a variable
 * star. The double-star flag is looked up in the stars database and set on the object on every
 * initSections call. Rows are rebuilt on each call, while loaders are created once and reused
 * across rebuilds. The page parcels the same five fields as its base and resumes and pauses the
 * time slider row.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.celestial.StarObject;
import com.sollazo.mobileobservatoryfree.database.DataBaseStarsHelper;
import com.sollazo.mobileobservatoryfree.DatePosition;

import java.util.ArrayList;

public class ConditionalOverviewView extends BasisInformationView
{
	private ObjectImageRow obliquity;
	private PhysicalDataTableView physicalDataTableView;
	private NamesRow namesRow;
	private ObservationDayRow observationDayRow;
	private ObservationDayLoader observationDayLoader;
	private AltitudeAzimuthView altitudeAzimuthView;
	private CompassInformationView compassInformationView;
	private RiseSetPage riseSetPage;
	private RiseSetLoader riseSetLoader;
	private GeneralDataTableView generalDataTable;
	private TimeDataLoader timeDataLoader;
	private VisibilityDayPage visibilityDayPage;
	private DescriptionPage descriptionPage;
	private TypeRow typeRow;
	private DesignationsRow designationsRow;
	private TimeSliderRow timeSliderRow;
	private DetailRow detailRow;
	private DetailLoader detailLoader;
	private VariableStarPage variableStarPage;
	private VariableStarLoader variableStarLoader;
	private PlanetInfoRow planetInfoRow;
	private PlanetInfoLoader planetInfoLoader;
	private EphemerisTableView ephemerisTableView;
	private CelestialPositionLoader celestialPositionLoader;

	/**
	 * Reads in the order writeToParcel below writes. ephemerisModel is not restored here.
	 */
	protected ConditionalOverviewView(Parcel in)
	{
		super();
		this.title = in.readString();
		this.titleResId = in.readInt();
		this.viewTag = in.readString();
		this.helpResId = in.readInt();
		this.model = in.readParcelable(DatePosition.class.getClassLoader());
	}

	public ConditionalOverviewView(final CelestialObject ephemeris)
	{
		// Uses the same title, help resource and view tag as the other overview pages in this
		// package.
		super(ephemeris, R.string.Overview, R.raw.help_ephemeris, "EphemerisView");
	}

	@Override
	public void initSections(final Context context, final DatePositionModel model)
	{
		// create the ephemerisList for the adapter
		final ArrayList<EphemerisRow> rows = new ArrayList<>();

		// These four rows get no loader.
		this.namesRow = new NamesRow(context, this.ephemerisModel, model, false);
		this.typeRow = new TypeRow(context, this.ephemerisModel, model, false);
		this.designationsRow = new DesignationsRow(context, this.ephemerisModel, model, false);
		this.obliquity = new ObjectImageRow(context, this.ephemerisModel, model, false);

		this.riseSetPage = new RiseSetPage(context, this.ephemerisModel, model, false);
		// Each loader is created only when missing. A second initSections call therefore pairs new
		// rows with the same loaders, which keep the context and model from their first creation.
		if(this.riseSetLoader == null)
			this.riseSetLoader = new RiseSetLoader(context, this.ephemerisModel, model);
		this.riseSetPage.setLoader(this.riseSetLoader);

		this.ephemerisTableView = new EphemerisTableView(context, this.ephemerisModel, model, false);
		if(this.celestialPositionLoader == null)
			this.celestialPositionLoader = new CelestialPositionLoader(context, this.ephemerisModel, model);
		this.ephemerisTableView.setLoader(this.celestialPositionLoader);

		this.planetInfoRow = new PlanetInfoRow(context, this.ephemerisModel, model, false);
		if(this.planetInfoLoader == null)
			this.planetInfoLoader = new PlanetInfoLoader(context, this.ephemerisModel, model);
		this.planetInfoRow.setLoader(this.planetInfoLoader);

		this.generalDataTable = new GeneralDataTableView(context, this.ephemerisModel, model, false, 1);
		if(this.timeDataLoader == null)
			this.timeDataLoader = new TimeDataLoader(context, this.ephemerisModel, model);
		this.generalDataTable.setLoader(this.timeDataLoader);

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

		// The casts below require the object to be a StarObject; any other CelestialObject throws
		// ClassCastException here.
		final DataBaseStarsHelper starsHelper = DataBaseStarsHelper.Companion.getInstance(context);
		((StarObject) this.ephemerisModel).setDoubleStar(starsHelper.hasWdsEntry(((StarObject) this.ephemerisModel).getHip(), ((StarObject) this.ephemerisModel).getHd(), ((StarObject) this.ephemerisModel).getHr()));
		// When the test is false, detailRow is not built. It is added below only under the same
		// test, so the two checks must stay matched or a null row would enter the list.
		if(((StarObject) this.ephemerisModel).isDoubleStar())
		{
			this.detailRow = new DetailRow(context, this.ephemerisModel, model, false);
			if(this.detailLoader == null)
				this.detailLoader = new DetailLoader(context, this.ephemerisModel, model);
			this.detailRow.setLoader(this.detailLoader);
		}
		// The variable-star flag is read as the object already holds it; unlike the double-star
		// flag, it is not looked up here.
		if(((StarObject) this.ephemerisModel).isVariableStar())
		{
			this.variableStarPage = new VariableStarPage(context, this.ephemerisModel, model, false);
			if(this.variableStarLoader == null)
				this.variableStarLoader = new VariableStarLoader(context, this.ephemerisModel, model);
			this.variableStarPage.setLoader(this.variableStarLoader);
		}

		// The list order is the display order: identification rows, image and time slider first,
		// then computed sections. The conditional star rows come just before the physical data.
		rows.add(this.namesRow);
		rows.add(this.designationsRow);
		rows.add(this.typeRow);
		rows.add(this.obliquity);
		rows.add(this.timeSliderRow);
		rows.add(this.visibilityDayPage);
		rows.add(this.observationDayRow);
		rows.add(this.riseSetPage);
		rows.add(this.ephemerisTableView);
		rows.add(this.planetInfoRow);
		if(((StarObject) this.ephemerisModel).isDoubleStar())
			rows.add(this.detailRow);
		if(((StarObject) this.ephemerisModel).isVariableStar())
			rows.add(this.variableStarPage);
		rows.add(this.physicalDataTableView);
		rows.add(this.altitudeAzimuthView);
		rows.add(this.generalDataTable);
		// Each call makes a new adapter and replaces any earlier one, so show attaches the list
		// only after this returns.
		this.sectionList = new EphemerisAdapter(context, rows);
	}


	@Override
	public void onResume()
	{
		// Null before initSections has run, for example on a page restored from a parcel but not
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
	public static final Parcelable.Creator<ConditionalOverviewView> CREATOR = new Parcelable.Creator<ConditionalOverviewView>()
	{
		public ConditionalOverviewView createFromParcel(Parcel in)
		{
			return new ConditionalOverviewView(in);
		}

		public ConditionalOverviewView[] newArray(int size)
		{
			return new ConditionalOverviewView[size];
		}
	};
}
