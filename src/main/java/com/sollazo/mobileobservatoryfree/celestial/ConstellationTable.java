package com.sollazo.mobileobservatoryfree.celestial;

import java.util.HashMap;
import java.util.Locale;

/**
 * Constellation buffer that stores three upper-case name columns per object, plus a reverse lookup
 * from upper-case abbreviation to object index.
 */
public class ConstellationTable extends SkyObjectBuffer {
    private HashMap<Integer, String>[] rows;
    final private HashMap<String, Integer> idsByName = new HashMap<String, Integer>();

    @Override
	public void resize(int count){
    	super.resize(count);
    	rows = new HashMap [count];
    }

    /**
     * Keys are upper-cased with the default locale, so callers must pass the abbreviation in that
     * form; an unknown name gives -1.
     */
    public int getIdByName(String name) {
        Integer id = idsByName.get(name);
        return id != null ? id : -1;
    }

	/**
	 * Column 1 is the abbreviation, 2 the Latin name, 3 the genitive; any other column returns
	 * null.
	 */
	public String getField(int objectId, int column) {
		return rows[objectId].get(column);
	}

	public void addEntry(int objectId, String nameLatin, String nameGenitive, String shortName, float ra, float dec) {
		// Write the coordinates into the base buffer
		super.setRaDec(objectId, ra, dec);

        // The object ID is built from the constellation abbreviation
		this.getObjectIds()[objectId] = ("ID70Constellation" + shortName).trim(); 
		
		// Put the names into an extra table, keyed by column
		rows[objectId] = new HashMap<Integer, String>(); 
		rows[objectId].put(1, shortName.toUpperCase(Locale.getDefault()));
		rows[objectId].put(2, nameLatin.toUpperCase(Locale.getDefault()));
		rows[objectId].put(3, nameGenitive.toUpperCase(Locale.getDefault()));
		
		// Look-up of the object by its upper-case abbreviation
		idsByName.put(shortName.toUpperCase(Locale.getDefault()), objectId);
	}

	/** Screen position of a constellation's label (its centre), pixels. */
	public float getCenterX(int index) {
		return getXyrX(index);
	}

	public float getCenterY(int index) {
		return getXyrY(index);
	}

	/** Number of rows and a row's place (right ascension or longitude, declination or latitude), as the moon ranking reads them. */
	public int getRowCount() {
		return getSize();
	}

	public float getLongitude(int index) {
		return getRa(index);
	}

	public float getLatitude(int index) {
		return getDec(index);
	}
}
