/*
 * Contract for sky view save storage: an availability check, listing all saves, adding a save and
 * removing a save by ID.
 */
package com.sollazo.mobileobservatoryfree.database;

import com.sollazo.mobileobservatoryfree.SkyViewSave;

import java.util.ArrayList;

public interface SkyViewSaveStore {

	boolean isAvailable();

	ArrayList<SkyViewSave> getAllSaves();

	void add(SkyViewSave save);

	void remove(int ID);

}
