package com.sollazo.mobileobservatoryfree.celestial;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of Jupiter's four great moons at one time, as BodyCatalog computes it: for each moon its place
 * beside Jupiter seen from the Earth (x to the west and y to the north, in Jupiter's equatorial radii) and its
 * shadow's place on the disk, whether it is in transit, occulted, eclipsed, or casting its shadow on the disk,
 * the order to draw them (farthest first), the Great Red Spot's angle from the central meridian and whether
 * Jupiter stands above the horizon.
 */
public class MoonPosition2 {
    /** A moon's (or shadow's) place beside Jupiter, Jupiter radii; offset and separation are x. */
    public static class Point {
        public float x;
        public float y;
        public float offset;
        public float separation;
        /** Distance from Jupiter in its equatorial radii and orbital angle from superior conjunction, degrees. */
        public float radius;
        public float angle;
        /** Distance towards the Earth (positive in front of Jupiter), Jupiter radii. */
        public float depth;

        /**
         * offset and separation are always set equal to x.
         */
        void set(float x, float y, float radius, float angle, float depth) {
            this.x = x;
            this.y = y;
            this.offset = x;
            this.separation = x;
            this.radius = radius;
            this.angle = angle;
            this.depth = depth;
        }

        /** The orbit as the 3D view draws it: x the radius in km (71492 km to Jupiter's radius), y the orbital angle in degrees. */
        public Vector32 getPosition() {
            // Example: radius 5.9 gives 5.9 * 71492 = 421802.8 km.
            return new Vector32(radius * 71492.0, angle, depth);
        }

        /**
         * A new Point, so the copy does not share the object with the original.
         */
        Point copy() {
            Point p = new Point();
            p.set(x, y, radius, angle, depth);
            return p;
        }
    }

    public final List<Point> positions = new ArrayList<>();
    public final List<Point> shadows = new ArrayList<>();
    public final List<Boolean> inTransit = new ArrayList<>();
    public final List<Boolean> inOccultation = new ArrayList<>();
    public final List<Boolean> inEclipse = new ArrayList<>();
    public final List<Boolean> inShadowTransit = new ArrayList<>();
    /** The same as inEclipse and inShadowTransit, under the names the drawings read. */
    public final List<Boolean> eclipsed = new ArrayList<>();
    public final List<Boolean> shadowVisible = new ArrayList<>();
    private int[] drawOrder = new int[0];
    private float redSpotAngle;
    private boolean visible;

    public MoonPosition2(int count) {
        for (int i = 0; i < count; i++) {
            positions.add(new Point());
            shadows.add(new Point());
            inTransit.add(false);
            inOccultation.add(false);
            inEclipse.add(false);
            inShadowTransit.add(false);
            eclipsed.add(false);
            shadowVisible.add(false);
        }
        // One slot per moon plus slot 0 for Jupiter.
        drawOrder = new int[count + 1];
    }

    public MoonPosition2 copy() {
        MoonPosition2 copy = new MoonPosition2(positions.size());
        for (int i = 0; i < positions.size(); i++) {
            // The copy gets new Point objects; its lists are its own.
            copy.positions.set(i, positions.get(i).copy());
            copy.shadows.set(i, shadows.get(i).copy());
            copy.inTransit.set(i, inTransit.get(i));
            copy.inOccultation.set(i, inOccultation.get(i));
            copy.inEclipse.set(i, inEclipse.get(i));
            copy.inShadowTransit.set(i, inShadowTransit.get(i));
            copy.eclipsed.set(i, eclipsed.get(i));
            copy.shadowVisible.set(i, shadowVisible.get(i));
        }
        // Cloned so the copy keeps its own order even if the original array is later changed.
        copy.drawOrder = drawOrder.clone();
        copy.redSpotAngle = redSpotAngle;
        copy.visible = visible;
        return copy;
    }

    void setMoon(int index, Point position, Point shadow, boolean transit, boolean occultation, boolean eclipse,
                 boolean shadowTransit) {
        // Stores the given Point objects themselves, not copies of them.
        positions.set(index, position);
        shadows.set(index, shadow);
        inTransit.set(index, transit);
        inOccultation.set(index, occultation);
        inEclipse.set(index, eclipse);
        inShadowTransit.set(index, shadowTransit);
        // eclipsed and shadowVisible are always set together with inEclipse and inShadowTransit,
        // so the two sets of lists stay in step.
        eclipsed.set(index, eclipse);
        shadowVisible.set(index, shadowTransit);
    }

    void setDrawOrder(int[] order) {
        // Stores the caller's array without copying it.
        this.drawOrder = order;
    }

    void setRedSpotAngle(float angle) {
        this.redSpotAngle = angle;
    }

    void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Back to front: 0 stands for Jupiter, i + 1 for moon i; the moons behind Jupiter come before it. */
    public int[] getDrawOrder() {
        // Returns the stored array itself, so writes to it change this state.
        return drawOrder;
    }

    /** Angle of the Great Red Spot from the central meridian (System II), degrees: positive before it transits. */
    public float getRedSpotAngle() {
        return redSpotAngle;
    }

    /** Whether Jupiter stands above the horizon at the place. */
    public boolean isVisible() {
        return visible;
    }
}
