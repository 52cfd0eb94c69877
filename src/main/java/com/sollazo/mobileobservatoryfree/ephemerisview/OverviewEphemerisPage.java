/*
 * Builds a scrollable ephemeris page for a solar-system object as an ordered list of fourteen
 * rows, seven of which are paired with a loader that computes the data they bind. initSections
 * creates every row against the inherited ephemerisModel and the caller's DatePositionModel,
 * attaches the loaders, and wraps the list in an EphemerisAdapter stored in sectionList. The page
 * is Parcelable, but only the title, title resource, view tag, help resource and model go through
 * the Parcel, so rows and loaders must be rebuilt by initSections after a restore. onResume and
 * onPause forward to the live sky row.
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

public class OverviewEphemerisPage extends BasisInformationView {


    /**
     * Loader fields survive repeated initSections calls, while the row fields are replaced on
     * every call.
     */
    private RiseSetLoader riseSetLoader;
    private RiseSetPage riseSetRow;
    private SolarSystemPositionView positionRow;
    private SolarSystemPositionLoader positionLoader;
    private EventsRow eventsRow;
    private EventsLoader eventsLoader;
    private ObjectImageRow imageRow;
    private LiveSkyRow liveSkyRow;
    private VisibilityDayPage visibilityDayRow;
    /**
     * Typed as DescriptionPage because that class is the loader whose DescriptionData the
     * VisibilityDayPage row casts in bindData.
     */
    private DescriptionPage visibilityDayLoader;
    private VisibilityYearRow visibilityYearRow;
    private VisibilityYearLoader visibilityYearLoader;
    private AltitudeChartRow altitudeChartRow;
    private AltitudeChartLoader altitudeChartLoader;
    private NamesRow namesRow;
    private ObjectLinksRow linksRow;
    private NotesRow notesRow;
    private SolarSystemDetailsRow detailsRow;
    private ObjectHeaderRow headerRow;
    private SolarSystemPhysicalDataRow physicalDataRow;
    private SolarSystemPhysicalDataLoader physicalDataLoader;


    /**
     * Reads in exactly the order writeToParcel writes (string, int, string, int, then the model
     * parcelable), so any change on one side must be mirrored on the other.
     */
    protected OverviewEphemerisPage(Parcel in) {
        super();
        title = in.readString();
        titleResId = in.readInt();
        viewTag = in.readString();
        helpResId = in.readInt();
        model = in.readParcelable(DatePosition.class.getClassLoader());
    }


    /**
     * Android uses this to rebuild the page from a Parcel; it delegates to the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<OverviewEphemerisPage> CREATOR = new Parcelable.Creator<OverviewEphemerisPage>() {
        public OverviewEphemerisPage createFromParcel(Parcel in) {
            return new OverviewEphemerisPage(in);
        }

        public OverviewEphemerisPage[] newArray(int size) {
            return new OverviewEphemerisPage[size];
        }
    };

    /**
     * Uses the Overview title string, the ephemeris help resource and the EphemerisView tag.
     */
    public OverviewEphemerisPage(CelestialObject obj) {
        super(obj, R.string.Overview, R.raw.help_ephemeris, "EphemerisView");
    }


    /**
     * The model parameter shadows the inherited model field, so rows and loaders get the caller's
     * DatePositionModel. Each loader is built only while its field is null, so a second call
     * creates fresh rows but reattaches the loaders, and whatever they hold, from the first call.
     */
    @Override
    public void initSections(Context context, DatePositionModel model) {

        ArrayList<EphemerisRow> list = new ArrayList<EphemerisRow>();

        headerRow = new ObjectHeaderRow(context, ephemerisModel, model, false);
        imageRow = new ObjectImageRow(context, ephemerisModel, model, false);
        namesRow = new NamesRow(context, ephemerisModel, model, false);
        linksRow = new ObjectLinksRow(context, ephemerisModel, model, false);
        riseSetRow = new RiseSetPage(context, ephemerisModel, model, false);
        if (riseSetLoader == null)
            riseSetLoader = new RiseSetLoader(context, ephemerisModel, model);
        riseSetRow.setLoader(riseSetLoader);

        // The solar-system position row and loader are paired here in place of a generic position
        // table.
        positionRow = new SolarSystemPositionView(context, ephemerisModel, model, false);
        if (positionLoader == null)
            positionLoader = new SolarSystemPositionLoader(context, ephemerisModel, model);
        positionRow.setLoader(positionLoader);

        physicalDataRow = new SolarSystemPhysicalDataRow(context, ephemerisModel, model, false);
        if (physicalDataLoader == null)
            physicalDataLoader = new SolarSystemPhysicalDataLoader(context, ephemerisModel, model);
        physicalDataRow.setLoader(physicalDataLoader);

        eventsRow = new EventsRow(context, ephemerisModel, model, false, 1);
        if (eventsLoader == null)
            eventsLoader = new EventsLoader(context, ephemerisModel, model);
        eventsRow.setLoader(eventsLoader);

        // detailsRow, notesRow, the header, image, names, links and live sky rows have no loader
        // attached in this method.
        detailsRow = new SolarSystemDetailsRow(context, ephemerisModel, model, false);
        notesRow = new NotesRow(context, ephemerisModel, model, false);
        visibilityDayRow = new VisibilityDayPage(context, ephemerisModel, model, false);
        if (visibilityDayLoader == null)
            visibilityDayLoader = new DescriptionPage(context, ephemerisModel, model);
        visibilityDayRow.setLoader(visibilityDayLoader);

        visibilityYearRow = new VisibilityYearRow(context, ephemerisModel, model, false);
        if (visibilityYearLoader == null)
            visibilityYearLoader = new VisibilityYearLoader(context, ephemerisModel, model);
        visibilityYearRow.setLoader(visibilityYearLoader);

        altitudeChartRow = new AltitudeChartRow(context, ephemerisModel, model, false);
        if (altitudeChartLoader == null)
            altitudeChartLoader = new AltitudeChartLoader(context, ephemerisModel, model);
        altitudeChartRow.setLoader(altitudeChartLoader);

        liveSkyRow = new LiveSkyRow(context, ephemerisModel, model, false);

        // The order of these adds, not the creation order above, is the list handed to
        // EphemerisAdapter.
        list.add(headerRow);
        list.add(namesRow);
        list.add(imageRow);
        list.add(linksRow);
        list.add(liveSkyRow);
        list.add(visibilityDayRow);
        list.add(visibilityYearRow);
        list.add(riseSetRow);
        list.add(positionRow);
        list.add(physicalDataRow);
        list.add(notesRow);
        list.add(detailsRow);
        list.add(altitudeChartRow);
        list.add(eventsRow);

        sectionList = new EphemerisAdapter(context, list);

    }

    /**
     * liveSkyRow is null until initSections has run, hence the guard.
     */
    @Override
    public void onResume() {
        if (liveSkyRow != null)
            liveSkyRow.resume();
    }

    /**
     * The live sky row is paused before the base class handles the pause.
     */
    @Override
    public void onPause() {
        if (liveSkyRow != null)
            liveSkyRow.pause();
        super.onPause();
    }

    /**
     * The field order here must match the Parcel constructor; the rows, loaders and ephemerisModel
     * are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(titleResId);
        dest.writeString(viewTag);
        dest.writeInt(helpResId);
        dest.writeParcelable(this.model, flags);
    }
}
