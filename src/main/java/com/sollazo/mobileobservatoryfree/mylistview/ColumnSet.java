package com.sollazo.mobileobservatoryfree.mylistview;

import com.sollazo.mobileobservatoryfree.R;
import com.sollazo.mobileobservatoryfree.celestial.ColumnField;

/**
 * The column sets an object list can show: the name shown in the column-set dialog, the weight of the columns
 * against the name column, and the fields (ColumnField names) of the columns, which become the list's sort modes.
 */
public enum ColumnSet {
	VisibilityReport(R.string.Visibility, 2.0f, "Visibility"),
	DefaultSorting(R.string.Overview, 2.0f, "Magnitude", "Constellation"),
	MeteorShower(R.string.MeteorShowers, 3.0f, "Maximum", "ZHR", "MeteorVelocity"),
	NaturalSatellite(R.string.NaturalSatellites, 2.0f, "Magnitude", "Distance"),
	ObjectType(R.string.Type, 1.0f, "Type"),
	RiseSet(R.string.RiseSet, 3.0f, "Rise", "Transit", "Set"),
	Description(R.string.ObjectDescriptions, 2.0f, "Description"),
	Binary(R.string.Binary, 3.0f, "Separation", "PositionAngle", "Magnitude"),
	AltitudeVelocity(R.string.Altitude, 2.0f, "Altitude", "AngularVelocity"),
	RADecMagConstellation(R.string.CelestialEquator, 4.0f, "RATopo", "DeclinationTopo", "Magnitude", "Constellation"),
	RADecConstellation(R.string.CelestialEquator, 3.0f, "RATopo", "DeclinationTopo", "Constellation"),
	AzAltMag(R.string.AltitudeAzimuth, 3.0f, "Azimuth", "Altitude", "Magnitude"),
	ElonDistance(R.string.Elongation, 2.0f, "Elongation", "Distance"),
	AzAltRADec(R.string.AltitudeAzimuth, 4.0f, "Azimuth", "Altitude", "RATopo", "DeclinationTopo"),
	ElonPhaseDiameterDistance(R.string.Distance, 4.0f, "Elongation", "IlluminatedFraction", "AngularDiameter", "Distance"),
	ShortReport(R.string.Overview, 1.0f, "ShortReport"),
	CompleteReport(R.string.Overview, 1.0f, "CompleteReport"),
	Variable(R.string.VariableStars, 3.0f, "VarMagAmp", "VarPeriod", "Magnitude"),
	CompactReport(R.string.Overview, 1.0f, "CompactReport"),
	DayVisibilityBar(R.string.Visibility, 3.0f, "DayVisibility"),
	YearVisibilityBar(R.string.BestVisibility, 3.0f, "YearVisibility"),
	FavoriteToggler(R.string.FavoriteObjectList, 1.0f, "Favorite");

	private final int nameResId;
	private final float weightSum;
	private final String[] fieldNames;

	/**
	 * Field names are resolved in attach with ColumnField.valueOf, so each must match a constant's
	 * name exactly, case included. The weight is not the field count in every set:
	 * VisibilityReport has 2.0 for one field.
	 */
	ColumnSet(int nameResId, float weightSum, String... fieldNames) {
		this.nameResId = nameResId;
		this.weightSum = weightSum;
		this.fieldNames = fieldNames;
	}

	public int getNameResId() {
		return nameResId;
	}

	public float getWeightSum() {
		return weightSum;
	}

	// Makes the fields of this set the adapter's columns (sort modes); a field this build lacks is left out
	public void attach(ObjectListAdapter adapter) {
		// Cleared first so the sort modes of a set attached earlier do not stay. The order of the
		// field names is the order of the columns.
		adapter.clearSortModes();
		for (String fieldName : fieldNames) {
			try {
				// valueOf throws IllegalArgumentException for any name that is not a constant, so
				// a misspelled name is dropped with no error. If every name is dropped, the set
				// has no sort modes.
				adapter.addSortMode(ColumnField.valueOf(fieldName));
			} catch (IllegalArgumentException unknownField) {
				// not a column of this build
			}
		}
	}
}
