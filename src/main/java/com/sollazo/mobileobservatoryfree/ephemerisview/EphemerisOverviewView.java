/*
 * Builds the overview page for one celestial object as seven section rows in an EphemerisAdapter,
 * and attaches a loader to five of the views so those loaders can fill them. Each initSections
 * call rebuilds the views, but a loader is created only while its field is null, so a rebuilt page
 * reuses the same loaders. The overview section is started and stopped along with the page's
 * resume and pause. A Parcel carries only the title, the resource ids, the tag and the model, so a
 * restored page recreates its loaders on its next initSections call.
 */
package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.sollazo.mobileobservatoryfree.R;

import java.util.ArrayList;

public class EphemerisOverviewView extends BasisInformationView {
    public static final Parcelable.Creator<EphemerisOverviewView> CREATOR = new Parcelable.Creator<EphemerisOverviewView>() {
        @Override
        public EphemerisOverviewView createFromParcel(Parcel source) {
            return new EphemerisOverviewView(source);
        }

        @Override
        public EphemerisOverviewView[] newArray(int size) {
            return new EphemerisOverviewView[size];
        }
    };
    private PlanetsLoader planetsLoader;
    private PlanetsView planetsView;
    private GeneralDataTableView generalDataView;
    private TimeDataLoader timeDataLoader;
    private OverviewSection overviewSection;
    private VisibilityDayPage sunView;
    private DescriptionPage sunLoader;
    private MoonView moonView;
    private EphemerisTableView moonLoader;
    private CelestialPositionLoader mercuryLoader;
    private MeteorActivityPage marsView;
    private PlanetPositionsLoader marsLoader;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later value.
     */
    protected EphemerisOverviewView(Parcel in) {
        super();
        this.title = in.readString();
        this.titleResId = in.readInt();
        this.viewTag = in.readString();
        this.helpResId = in.readInt();
        this.model = in.readParcelable(com.sollazo.mobileobservatoryfree.DatePosition.class.getClassLoader());
    }

    public EphemerisOverviewView(com.sollazo.mobileobservatoryfree.celestial.CelestialObject ephemeris) {
        super(ephemeris, R.string.Overview, R.raw.help_ephemeris, "EphemerisView");
    }

    @Override
    public void initSections(Context context, com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel model) {
        ArrayList<EphemerisRow> list = new ArrayList<>();
        // The moon view gets no loader in this method.
        moonView = new MoonView(context, ephemerisModel, model, false);
        planetsView = new PlanetsView(context, ephemerisModel, model, false);
        // Created only on the first call; later calls attach the existing loader to the freshly
        // built view.
        if (planetsLoader == null)
            planetsLoader = new PlanetsLoader(context, ephemerisModel, model);
        planetsView.setLoader(planetsLoader);
        moonLoader = new EphemerisTableView(context, ephemerisModel, model, false);
        if (mercuryLoader == null)
            mercuryLoader = new CelestialPositionLoader(context, ephemerisModel, model);
        moonLoader.setLoader(mercuryLoader);
        generalDataView = new GeneralDataTableView(context, ephemerisModel, model, false, 1);
        if (timeDataLoader == null)
            timeDataLoader = new TimeDataLoader(context, ephemerisModel, model);
        generalDataView.setLoader(timeDataLoader);
        marsView = new MeteorActivityPage(context, ephemerisModel, model, false);
        if (marsLoader == null)
            marsLoader = new PlanetPositionsLoader(context, ephemerisModel, model);
        marsView.setLoader(marsLoader);
        sunView = new VisibilityDayPage(context, ephemerisModel, model, false);
        if (sunLoader == null)
            sunLoader = new DescriptionPage(context, ephemerisModel, model);
        sunView.setLoader(sunLoader);
        // Like moonView, this section has no loader attached here.
        overviewSection = new OverviewSection(context, ephemerisModel, model, false);
        // Rows enter the adapter in this order, which is not the order in which they were built.
        list.add(moonView);
        list.add(overviewSection);
        list.add(sunView);
        list.add(marsView);
        list.add(planetsView);
        list.add(moonLoader);
        list.add(generalDataView);
        sectionList = new EphemerisAdapter(context, list);
    }

    @Override
    public void onResume() {
        // The field is null until initSections has run, so a resume before that call starts
        // nothing.
        if (overviewSection != null) overviewSection.start();
    }

    @Override
    public void onPause() {
        // Stops the section first and only then runs the base pause.
        if (overviewSection != null) overviewSection.stop();
        super.onPause();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the read order in the Parcel constructor; loaders and views are not written.
        dest.writeString(this.title);
        dest.writeInt(this.titleResId);
        dest.writeString(this.viewTag);
        dest.writeInt(this.helpResId);
        dest.writeParcelable(this.model, flags);
    }
}
