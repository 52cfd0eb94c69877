/*
 * Keeps minor planets in parallel arrays that share one index: ids and coordinates in the base
 * buffer, and trimmed names and orbit objects here. setPlanet fills one slot. updatePositions
 * recomputes every slot for a date and uploads the RA/Dec/magnitude array. transformOnGpu projects
 * that upload with RenderScript and copies the xyr floats back. resize and growTo keep names and
 * minorPlanets the same length as the base arrays.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import java.util.Arrays;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sollazo.mobileobservatoryfree.DatePosition;

public final class MinorPlanetList extends SkyObjectBuffer {
    public final String[] getNames() {
        return this.names;
    }

    public String[] names;

    @Override
    public void resize(int i) {
        super.resize(i);
        // Fresh arrays drop earlier names and orbit objects, so each slot needs setPlanet again
        // before updatePositions.
        this.names = new String[i];
        this.minorPlanets = new CelestialObject[i];
    }

    @Override
    public void growTo(int newSizeIdentifier) {
        super.growTo(newSizeIdentifier);
        String[] objectArray = this.names;
        // Arrays.copyOf keeps old entries and pads with null; growing from 8 to 12 leaves slots 8
        // to 11 null until setPlanet fills them.
        this.names = Arrays.copyOf(objectArray, newSizeIdentifier);
        CelestialObject[] objectMinorPlanets = this.minorPlanets;
        this.minorPlanets = Arrays.copyOf(objectMinorPlanets, newSizeIdentifier);
        this.allocate();
        this.uploadRaDecMag();
    }

    @Override
    public void transformOnGpu(boolean isRefraction) {
        try {
            if (isRefraction)
                getRenderScript().transformWithRefraction(this.getRaDecMagAllocation(), this.getXyrAllocation());
            else
                getRenderScript().transformWithoutRefraction(this.getRaDecMagAllocation(), this.getXyrAllocation());
        } catch (Exception e) {
            // A kernel failure is only logged with the allocation sizes, and the copy below still
            // runs.
            FirebaseCrashlytics.getInstance().log("isRefraction " + isRefraction);
            if (getRaDecMagAllocation() != null) {
                FirebaseCrashlytics.getInstance().log("allocRADecMag " + getRaDecMagAllocation().getBytesSize());
            } else {
                FirebaseCrashlytics.getInstance().log("allocRADecMag  is null");
            }
            if (getXyrAllocation() != null) {
                FirebaseCrashlytics.getInstance().log("allocXYR " + getXyrAllocation().getBytesSize());
            } else {
                FirebaseCrashlytics.getInstance().log("allocXYR  is null");
            }
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        try {
            // There are four floats per object, so a 160-byte allocation holds 40 floats; if the
            // cached array's length differs, it is recreated with getSize() * 4 floats.
            if (this.getXyrAllocation().getBytesSize() / 4 != this.getXyr().length) {
                setXyr(new float[getSize() * 4]);
            }
            getXyrAllocation().copyTo(this.getXyr());
        } catch (Exception e) {
            if (getXyrAllocation() != null) {
                FirebaseCrashlytics.getInstance().log("allocXYR " + getXyrAllocation().getBytesSize());
            } else {
                FirebaseCrashlytics.getInstance().log("allocXYR  is null");
            }
            if (getXyr() != null) {
                FirebaseCrashlytics.getInstance().log("xyr " + getXyr().length);
            } else {
                FirebaseCrashlytics.getInstance().log("xyr  is null");
            }
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public CelestialObject[] minorPlanets;

    public final CelestialObject[] getMinorPlanets() {
        return this.minorPlanets;
    }

    public final void setPlanet(int index, String objectId, String planetName, CelestialObject planet) {
        getObjectIds()[index] = objectId;
        String[] objectName = this.names;
        // Trim leading and trailing whitespace and control characters
        int startIndex = 0;
        int endIndex = planetName.length() - 1;
        boolean lastCharacter = false;
        // Scans forward past characters at or below space, then backward from the end. For
        // example, "  Ceres\n" gives start 2 and end 6, which stores "Ceres". An empty or
        // all-blank name stores "".
        while (startIndex <= endIndex) {
            boolean initialCharacter = planetName.charAt(!lastCharacter ? startIndex : endIndex) <= ' ';
            if (!lastCharacter) {
                if (!initialCharacter) {
                    lastCharacter = true;
                } else {
                    startIndex++;
                }
            } else if (!initialCharacter) {
                break;
            } else {
                endIndex--;
            }
        }
        objectName[index] = planetName.subSequence(startIndex, endIndex + 1).toString();
        CelestialObject[] objectPlanets = this.minorPlanets;
        objectPlanets[index] = planet;
    }

    public final void updatePositions(DatePosition datePosition) {
        if (!this.isReady()) {
            return;
        }
        try {
            // One coordinate object is reused for every slot, and its values are read before the
            // next computePosition overwrites them.
            SkyCoordinate vector3 = new SkyCoordinate();
            int indexOf = 0;
            for (int indexEnd = getSize(); indexOf < indexEnd; indexOf++) {
                CelestialObject object = this.minorPlanets[indexOf];
                object.computePosition(datePosition, vector3);
                float degreesProvided = (float) vector3.getLongitude();
                float mhzDegrees = (float) vector3.getLatitude();
                CelestialObject minorPlanet = this.minorPlanets[indexOf];
                this.setRaDecMag(indexOf, degreesProvided, mhzDegrees, minorPlanet.getMagnitude());
            }
            // There is one upload after the loop. An exception in any slot skips the remaining
            // slots and this upload.
            this.uploadRaDecMag();
        } catch (Exception exception) {
            // Ignore exception.
        }
    }
}
