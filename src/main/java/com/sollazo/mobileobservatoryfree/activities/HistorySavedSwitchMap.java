/*
 * Keeps two static tables that map each LocationDatabase.LocationTable ordinal to a case number,
 * History to 1 and Saved to 2, filled once at class initialization.
 */
package com.sollazo.mobileobservatoryfree.activities;

import com.sollazo.mobileobservatoryfree.database.LocationDatabase;

// Ordinal lookup tables for switch statements over LocationDatabase.LocationTable.
public final class HistorySavedSwitchMap {
    /**
     * One slot per enum constant; any constant besides History and Saved stays 0, and both tables
     * hold identical values, so either gives the same answer.
     */
    public static final int[] $SwitchMap$com$zima$mobileobservatoryfree$database$LocationDatabase$LocationTable = new int[LocationDatabase.LocationTable.values().length];
    public static final int[] $SwitchMap$com$zima$mobileobservatoryfree$database$LocationDatabase$LocationTable$;

    static {
        $SwitchMap$com$zima$mobileobservatoryfree$database$LocationDatabase$LocationTable[LocationDatabase.LocationTable.History.ordinal()] = 1;
        $SwitchMap$com$zima$mobileobservatoryfree$database$LocationDatabase$LocationTable[LocationDatabase.LocationTable.Saved.ordinal()] = 2;
        $SwitchMap$com$zima$mobileobservatoryfree$database$LocationDatabase$LocationTable$ = new int[LocationDatabase.LocationTable.values().length];
        $SwitchMap$com$zima$mobileobservatoryfree$database$LocationDatabase$LocationTable$[LocationDatabase.LocationTable.History.ordinal()] = 1;
        $SwitchMap$com$zima$mobileobservatoryfree$database$LocationDatabase$LocationTable$[LocationDatabase.LocationTable.Saved.ordinal()] = 2;
    }
}
