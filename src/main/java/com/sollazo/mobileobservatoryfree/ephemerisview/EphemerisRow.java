package com.sollazo.mobileobservatoryfree.ephemerisview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.TableColumns;
import com.sollazo.mobileobservatoryfree.callbacks.DatePositionModel;
import com.sollazo.mobileobservatoryfree.celestial.CelestialObject;
import com.sollazo.mobileobservatoryfree.draw.EphemerisInformationSectionView;
import com.sollazo.mobileobservatoryfree.table.TableView;

/**
 * One section of an object's ephemeris page (or a dashboard card): it creates its view once,
 * and shows the values its loader computes for the page's time.
 */
public abstract class EphemerisRow {

	// told when a loader has computed its values in the background
	public interface ResultListener {
		void onResult(Object result);
	}

	protected final Context context;
	protected final CelestialObject ephemeris;
	protected final DatePositionModel model;
	// the larger layout (tablets, expanded sections)
	protected final boolean extendedSize;
	// how many of these share the width of the screen
	protected final int scale;

	/**
	 * Subclasses set title or titleResId. -1 means no resource.
	 */
	protected String title = "";
	protected int titleResId = -1;
	protected int helpResId = -1;
	protected int sortOrder = 0;
	protected int type = 0;
	protected String preferenceString;
	/**
	 * May stay null; rows that show no loader values never get one.
	 */
	protected EphemerisLoader<?> loader;

	private View view;

	public EphemerisRow(Context context, CelestialObject ephemeris, DatePositionModel model, boolean extendedSize,
			int scale) {
		this.context = context;
		this.ephemeris = ephemeris;
		this.model = model;
		this.extendedSize = extendedSize;
		this.scale = scale;
	}

	// creates the view of the section; null when the object has nothing to show here
	public abstract View createView();

	// shows the values of the loader
	public abstract void bindData(EphemerisData data);

	// shows the section for another time
	public abstract void updateDatePosition(DatePosition datePosition);

	// a table of one line per column field, the field's name on the left and its value beside it
	protected TableView createDataTable(TableColumns columns) {
		TableView table = new TableView(context, null);
		table.setVerticalScroll(false);
		TableColumns header = new TableColumns(context);
		// The header column is left empty, so each line shows only the field's name and its value.
		header.setHeader(context.getString(R.string.EmptyString));
		table.setCellGravity(Gravity.LEFT);
		table.setVerticalFieldPadding(1);
		table.setAutoColor(true);
		table.setTableWithTags(columns, header, null, R.style.TextViewTableRowHeader, R.style.TextViewTableCell, null, null);
		return table;
	}

	public View getView() {
		// The view is created once and then reused. If createView returns null, it is asked again
		// on the next call.
		if (view == null)
			view = createView();
		return view;
	}

	public String getTitleString() {
		// A non-empty title wins. titleResId is used only when the title is empty and the resource
		// id is positive.
		if ((title == null || title.length() == 0) && titleResId > 0)
			return context.getString(titleResId);
		return title;
	}

	public int getHelpResId() {
		return helpResId;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public EphemerisLoader<?> getLoader() {
		return loader;
	}

	/**
	 * Replacing the loader does not rebind. The row shows the new values at the next bindData.
	 */
	public void setLoader(EphemerisLoader<?> loader) {
		this.loader = loader;
	}

	// the section around the view, for rows that add buttons to its title bar
	// (the adapter has set its title and help already)
	public void bindView(EphemerisInformationSectionView sectionView) {
	}
}
