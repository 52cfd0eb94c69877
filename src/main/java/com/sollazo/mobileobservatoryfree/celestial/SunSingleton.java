/*
 * Computes the Sun's geocentric ecliptic, geocentric equatorial and topocentric equatorial
 * coordinates through one lazily created shared instance, and reuses the last result when a
 * request repeats the previous time (and, for topocentric, the previous place). Each public static
 * entry point forwards to the matching Companion method. That method creates the instance if
 * absent, recomputes into a cached Vector3 through the shared SunPosition only on a cache miss,
 * then copies the cached x, y and z into the caller's vector. The equatorial path refreshes the
 * ecliptic cache on the way, so the two paths share geoEclCoord and cachedLongitude.
 */
package com.sollazo.mobileobservatoryfree.celestial;

import com.sollazo.mobileobservatoryfree.DatePosition;
import com.sollazo.mobileobservatoryfree.GeoLocation;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SunSingleton {
   /**
    * Single Companion object whose synchronized methods serialize lazy creation and every cache
    * read and write; the field on the next line refers to the same object.
    */
   public static final SunSingleton.Companion Companion = new SunSingleton.Companion((DefaultConstructorMarker)null);
   public static final SunSingleton.Companion companion = Companion;
   /**
    * Last computed geocentric ecliptic vector, filled in place by computeGeocentricEcliptic; it
    * matches the time held in cachedLongitude.
    */
   private final Vector3 geoEclCoord = new Vector3();
   /**
    * Time key for geoEclCoord, written by both the ecliptic and the equatorial paths; it starts at
    * 0.0.
    */
   private double cachedLongitude;
   /**
    * Time key for geocEquCoord, written only by the equatorial path.
    */
   private double cachedLatitude;
   /**
    * Value from AstroMath.julianDay of the last topocentric miss; together with cachedPlace it
    * forms the topocentric cache key.
    */
   private double cachedJulianDate;
   private GeoLocation cachedPlace;
   /**
    * Replaced, not filled in place, on each topocentric miss by the vector that
    * getTopocentricEquatorialCoordinates returns.
    */
   private Vector3 topoEquCoord;
   private Vector3 geocEquCoord;
   /**
    * Shared calculator for all three paths; every entry point returns this same object.
    */
   private final SunPosition sunObject = new SunPosition();
   /**
    * Set lazily by the Companion methods and reached only through the static accessors below.
    */
   private static SunSingleton instance;

   /**
    * Holds the SunSingleton class lock, then takes the Companion lock inside, so direct Companion
    * calls are still serialized by the Companion lock.
    */
   public static final synchronized SunPosition sunGeoEclCoord(double julianCenturies, Vector3 geoEclCoordSun) {
      return Companion.computeGeoEclCoord(julianCenturies, geoEclCoordSun);
   }

   public static final synchronized SunPosition sunGeocEquCoord(double julianCenturies, Vector3 geocRectEquCoord) {
      return Companion.computeGeocEquCoord(julianCenturies, geocRectEquCoord);
   }

   public static final synchronized SunPosition sunTopoEquCoord(DatePosition datePosition, Vector3 topoEquCoord) {
      return Companion.computeTopoEquCoord(datePosition, topoEquCoord);
   }

   public SunSingleton() {
      this.topoEquCoord = new Vector3();
      this.geocEquCoord = new Vector3();
   }

   /**
    * Static accessors that let Companion read and write the private state; each is a plain get or
    * set with no cache logic.
    */
   public static final Vector3 access$getGeocEquCoord$p(SunSingleton $this) {
      return $this.geocEquCoord;
   }

   public static final double access$getCachedLongitude$p(SunSingleton $this) {
      return $this.cachedLongitude;
   }

   public static final void access$setCachedLongitude$p(SunSingleton $this, double value) {
      $this.cachedLongitude = value;
   }

   public static final Vector3 access$getGeoEclCoord$p(SunSingleton $this) {
      return $this.geoEclCoord;
   }

   public static final double access$getCachedLatitude$p(SunSingleton $this) {
      return $this.cachedLatitude;
   }

   public static final void access$setCachedLatitude$p(SunSingleton $this, double value) {
      $this.cachedLatitude = value;
   }

   public static final double access$getCachedJulianDate$p(SunSingleton $this) {
      return $this.cachedJulianDate;
   }

   public static final void access$setCachedJulianDate$p(SunSingleton $this, double value) {
      $this.cachedJulianDate = value;
   }

   public static final Vector3 access$getTopoEquCoord$p(SunSingleton $this) {
      return $this.topoEquCoord;
   }

   public static final void access$setTopoEquCoord$p(SunSingleton $this, Vector3 value) {
      $this.topoEquCoord = value;
   }

   public static final SunPosition access$getSunObject$p(SunSingleton $this) {
      return $this.sunObject;
   }

   public static final SunSingleton access$getInstance$cp() {
      return instance;
   }

   public static final void access$setInstance$cp(SunSingleton value) {
      instance = value;
   }

   public static final class Companion {
      /**
       * Example: two calls with 0.25 compute once; the second finds cachedLongitude equal to 0.25,
       * skips computeGeocentricEcliptic and only copies geoEclCoord out. The test is exact double
       * equality, so 0.25 and 0.2500000001 count as different times.
       */
      public final synchronized SunPosition computeGeoEclCoord(double julianCenturies, Vector3 geoEclCoordSun) {
         Intrinsics.checkParameterIsNotNull(geoEclCoordSun, "geoEclCoordSun");
         // Runs while holding the Companion lock, so two first calls through these methods cannot
         // both create an instance.
         if(SunSingleton.access$getInstance$cp() == null) {
            SunSingleton.access$setInstance$cp(new SunSingleton());
         }

         SunSingleton singleton;
         Vector3 eclCoord;
         SunPosition sun;
         if(SunSingleton.access$getInstance$cp() != null) {
            singleton = SunSingleton.access$getInstance$cp();
            if(singleton == null) {
               Intrinsics.throwNpe();
            }

            // Recompute only when the requested time differs from the cached one
            if(julianCenturies != SunSingleton.access$getCachedLongitude$p(singleton)) {
               singleton = SunSingleton.access$getInstance$cp();
               if(singleton == null) {
                  Intrinsics.throwNpe();
               }

               // The key is stored before computing; if computeGeocentricEcliptic throws, a later
               // call with the same time finds a matching key and skips recomputation.
               SunSingleton.access$setCachedLongitude$p(singleton, julianCenturies);
               singleton = SunSingleton.access$getInstance$cp();
               if(singleton == null) {
                  Intrinsics.throwNpe();
               }

               sun = SunSingleton.access$getSunObject$p(singleton);
               singleton = SunSingleton.access$getInstance$cp();
               if(singleton == null) {
                  Intrinsics.throwNpe();
               }

               eclCoord = SunSingleton.access$getGeoEclCoord$p(singleton);
               sun.computeGeocentricEcliptic(julianCenturies, eclCoord);
            }

            singleton = SunSingleton.access$getInstance$cp();
            if(singleton == null) {
               Intrinsics.throwNpe();
            }

            double x = SunSingleton.access$getGeoEclCoord$p(singleton).x;
            singleton = SunSingleton.access$getInstance$cp();
            if(singleton == null) {
               Intrinsics.throwNpe();
            }

            double y = SunSingleton.access$getGeoEclCoord$p(singleton).y;
            singleton = SunSingleton.access$getInstance$cp();
            if(singleton == null) {
               Intrinsics.throwNpe();
            }

            // Copies by component, so the caller's vector never aliases geoEclCoord, which later
            // misses overwrite.
            geoEclCoordSun.set(x, y, SunSingleton.access$getGeoEclCoord$p(singleton).z);
            singleton = SunSingleton.access$getInstance$cp();
            if(singleton == null) {
               Intrinsics.throwNpe();
            }

            SunPosition result = SunSingleton.access$getSunObject$p(singleton);
            return result;
         } else {
            // Reached only if the instance is still null after lazy creation; throwNpe raises a
            // NullPointerException, and the explicit throw ends the method on that path.
            Intrinsics.throwNpe();
            throw new NullPointerException();
         }
      }

      /**
       * Example: a first call with 0.5 misses on cachedLatitude, sets both keys to 0.5, refreshes
       * geoEclCoord, then converts it into geocEquCoord. A following computeGeoEclCoord(0.5, v)
       * then hits, because cachedLongitude is already 0.5.
       */
      public final synchronized SunPosition computeGeocEquCoord(double julianCenturies, Vector3 geocRectEquCoord) {
         Intrinsics.checkParameterIsNotNull(geocRectEquCoord, "geocRectEquCoord");
         if(SunSingleton.access$getInstance$cp() == null) {
            SunSingleton.access$setInstance$cp(new SunSingleton());
         }

         SunSingleton singleton;
         SunPosition sun;
         if(SunSingleton.access$getInstance$cp() != null) {
            singleton = SunSingleton.access$getInstance$cp();
            if(singleton == null) {
               Intrinsics.throwNpe();
            }

            // Recompute only when the requested time differs from the cached one
            if(julianCenturies != SunSingleton.access$getCachedLatitude$p(singleton)) {
               singleton = SunSingleton.access$getInstance$cp();
               if(singleton == null) {
                  Intrinsics.throwNpe();
               }

               SunSingleton.access$setCachedLatitude$p(singleton, julianCenturies);
               singleton = SunSingleton.access$getInstance$cp();
               if(singleton == null) {
                  Intrinsics.throwNpe();
               }

               // Keeps cachedLongitude in step with geoEclCoord, which is overwritten just below.
               // Without this, a key of 0.3 left from an earlier ecliptic call would still match
               // after geoEclCoord was recomputed for 0.5, and computeGeoEclCoord(0.3) would
               // return the 0.5 vector.
               SunSingleton.access$setCachedLongitude$p(singleton, julianCenturies);
               singleton = SunSingleton.access$getInstance$cp();
               if(singleton == null) {
                  Intrinsics.throwNpe();
               }

               sun = SunSingleton.access$getSunObject$p(singleton);
               singleton = SunSingleton.access$getInstance$cp();
               if(singleton == null) {
                  Intrinsics.throwNpe();
               }

               sun.computeGeocentricEcliptic(julianCenturies, SunSingleton.access$getGeoEclCoord$p(singleton));
               singleton = SunSingleton.access$getInstance$cp();
               if(singleton == null) {
                  Intrinsics.throwNpe();
               }

               sun = SunSingleton.access$getSunObject$p(singleton);
               singleton = SunSingleton.access$getInstance$cp();
               if(singleton == null) {
                  Intrinsics.throwNpe();
               }

               Vector3 eclCoord = SunSingleton.access$getGeoEclCoord$p(singleton);
               singleton = SunSingleton.access$getInstance$cp();
               if(singleton == null) {
                  Intrinsics.throwNpe();
               }

               // Reads geoEclCoord, so the ecliptic step above must run first; the result is
               // written into geocEquCoord in place.
               sun.eclipticToEquatorial(eclCoord, SunSingleton.access$getGeocEquCoord$p(singleton));
            }

            singleton = SunSingleton.access$getInstance$cp();
            if(singleton == null) {
               Intrinsics.throwNpe();
            }

            double x = SunSingleton.access$getGeocEquCoord$p(singleton).x;
            singleton = SunSingleton.access$getInstance$cp();
            if(singleton == null) {
               Intrinsics.throwNpe();
            }

            double y = SunSingleton.access$getGeocEquCoord$p(singleton).y;
            singleton = SunSingleton.access$getInstance$cp();
            if(singleton == null) {
               Intrinsics.throwNpe();
            }

            // Copies values so the caller holds its own numbers even after a later miss rewrites
            // geocEquCoord.
            geocRectEquCoord.set(x, y, SunSingleton.access$getGeocEquCoord$p(singleton).z);
            singleton = SunSingleton.access$getInstance$cp();
            if(singleton == null) {
               Intrinsics.throwNpe();
            }

            SunPosition result = SunSingleton.access$getSunObject$p(singleton);
            return result;
         } else {
            Intrinsics.throwNpe();
            throw new NullPointerException();
         }
      }

      /**
       * A change in either the time or the place forces a recompute; both must match the cached
       * pair for a hit.
       */
      public final synchronized SunPosition computeTopoEquCoord(DatePosition datePosition, Vector3 topoEquCoord) {
         Intrinsics.checkParameterIsNotNull(datePosition, "datePosition");
         Intrinsics.checkParameterIsNotNull(topoEquCoord, "topoEquCoord");
         if(SunSingleton.access$getInstance$cp() == null) {
            SunSingleton.access$setInstance$cp(new SunSingleton());
         }

         // This key comes from AstroMath.julianDay and not from a caller-supplied value, so this
         // cache is kept apart from cachedLongitude and cachedLatitude.
         double julianCenturies = AstroMath.julianDay(datePosition);
         SunSingleton singleton;
         SunPosition result;
         if(SunSingleton.access$getInstance$cp() != null) {
            singleton = SunSingleton.access$getInstance$cp();
            if(singleton == null) {
               Intrinsics.throwNpe();
            }

            // Recompute only when the requested time or place differs from the cached one
            if(julianCenturies != SunSingleton.access$getCachedJulianDate$p(singleton) || !datePosition.getPlaceRef().equals(singleton.cachedPlace)) {
               singleton = SunSingleton.access$getInstance$cp();
               if(singleton == null) {
                  Intrinsics.throwNpe();
               }

               SunSingleton.access$setCachedJulianDate$p(singleton, julianCenturies);
               // Stores the result of copyOfPlace as the place half of the key, for the equals
               // test on the next call.
               singleton.cachedPlace = datePosition.copyOfPlace();
               // The instance that receives the freshly returned vector below.
               SunSingleton target = SunSingleton.access$getInstance$cp();
               if(target == null) {
                  Intrinsics.throwNpe();
               }

               singleton = SunSingleton.access$getInstance$cp();
               if(singleton == null) {
                  Intrinsics.throwNpe();
               }

               Vector3 topoCoord = SunSingleton.access$getSunObject$p(singleton).getTopocentricEquatorialCoordinates(datePosition);
               // checkExpressionValueIsNotNull throws an IllegalStateException if the call
               // returned null, before that value could be cached.
               Intrinsics.checkExpressionValueIsNotNull(topoCoord, "sunSingleton!!.sunObject\u2026Coordinates(datePosition)");
               SunSingleton.access$setTopoEquCoord$p(target, topoCoord);
            }

            singleton = SunSingleton.access$getInstance$cp();
            if(singleton == null) {
               Intrinsics.throwNpe();
            }

            double x = SunSingleton.access$getTopoEquCoord$p(singleton).x;
            singleton = SunSingleton.access$getInstance$cp();
            if(singleton == null) {
               Intrinsics.throwNpe();
            }

            double y = SunSingleton.access$getTopoEquCoord$p(singleton).y;
            singleton = SunSingleton.access$getInstance$cp();
            if(singleton == null) {
               Intrinsics.throwNpe();
            }

            // Component copy into the caller's vector, as in the other two paths.
            topoEquCoord.set(x, y, SunSingleton.access$getTopoEquCoord$p(singleton).z);
            singleton = SunSingleton.access$getInstance$cp();
            if(singleton == null) {
               Intrinsics.throwNpe();
            }

            // The same SunPosition object that the other two paths return.
            result = SunSingleton.access$getSunObject$p(singleton);
            return result;
         } else {
            Intrinsics.throwNpe();
            throw new NullPointerException();
         }
      }

      /**
       * Private constructor; the Companion field initializer reaches it through the marker
       * constructor below.
       */
      private Companion() {
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}
