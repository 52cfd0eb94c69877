package com.sollazo.mobileobservatoryfree.celestial;

import com.sollazo.mobileobservatoryfree.DatePosition;
import f.m.b.b_2;
import f.m.b.d_2;

public final class SunSingleton {
   public static final SunSingleton.Companion Companion = new SunSingleton.Companion((b_2)null);
   private final Vector3 geoEclCoord = new Vector3();
   private double cachedLongitude;
   private double cachedLatitude;
   private double cachedJulianDate;
   private Vector3 topoEquCoord;
   private Vector3 geocEquCoord;
   private final SunPosition sunObject = new SunPosition();
   private static SunSingleton instance;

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
      public final synchronized SunPosition computeGeoEclCoord(double julianCenturies, Vector3 geoEclCoordSun) {
         d_2.c(geoEclCoordSun, "geoEclCoordSun");
         if(SunSingleton.access$getInstance$cp() == null) {
            SunSingleton.access$setInstance$cp(new SunSingleton());
         }

         SunSingleton singleton;
         Vector3 eclCoord;
         SunPosition sun;
         if(SunSingleton.access$getInstance$cp() != null) {
            singleton = SunSingleton.access$getInstance$cp();
            if(singleton == null) {
               d_2.f();
            }

            // Recompute only when the requested time differs from the cached one
            if(julianCenturies != SunSingleton.access$getCachedLongitude$p(singleton)) {
               singleton = SunSingleton.access$getInstance$cp();
               if(singleton == null) {
                  d_2.f();
               }

               SunSingleton.access$setCachedLongitude$p(singleton, julianCenturies);
               singleton = SunSingleton.access$getInstance$cp();
               if(singleton == null) {
                  d_2.f();
               }

               sun = SunSingleton.access$getSunObject$p(singleton);
               singleton = SunSingleton.access$getInstance$cp();
               if(singleton == null) {
                  d_2.f();
               }

               eclCoord = SunSingleton.access$getGeoEclCoord$p(singleton);
               sun.Y0(julianCenturies, eclCoord);
            }

            singleton = SunSingleton.access$getInstance$cp();
            if(singleton == null) {
               d_2.f();
            }

            double x = SunSingleton.access$getGeoEclCoord$p(singleton).b;
            singleton = SunSingleton.access$getInstance$cp();
            if(singleton == null) {
               d_2.f();
            }

            double y = SunSingleton.access$getGeoEclCoord$p(singleton).c;
            singleton = SunSingleton.access$getInstance$cp();
            if(singleton == null) {
               d_2.f();
            }

            geoEclCoordSun.D(x, y, SunSingleton.access$getGeoEclCoord$p(singleton).d);
            singleton = SunSingleton.access$getInstance$cp();
            if(singleton == null) {
               d_2.f();
            }

            SunPosition result = SunSingleton.access$getSunObject$p(singleton);
            return result;
         } else {
            d_2.f();
            throw new NullPointerException();
         }
      }

      public final synchronized SunPosition computeGeocEquCoord(double julianCenturies, Vector3 geocRectEquCoord) {
         d_2.c(geocRectEquCoord, "geocRectEquCoord");
         if(SunSingleton.access$getInstance$cp() == null) {
            SunSingleton.access$setInstance$cp(new SunSingleton());
         }

         SunSingleton singleton;
         SunPosition sun;
         if(SunSingleton.access$getInstance$cp() != null) {
            singleton = SunSingleton.access$getInstance$cp();
            if(singleton == null) {
               d_2.f();
            }

            // Recompute only when the requested time differs from the cached one
            if(julianCenturies != SunSingleton.access$getCachedLatitude$p(singleton)) {
               singleton = SunSingleton.access$getInstance$cp();
               if(singleton == null) {
                  d_2.f();
               }

               SunSingleton.access$setCachedLatitude$p(singleton, julianCenturies);
               singleton = SunSingleton.access$getInstance$cp();
               if(singleton == null) {
                  d_2.f();
               }

               SunSingleton.access$setCachedLongitude$p(singleton, julianCenturies);
               singleton = SunSingleton.access$getInstance$cp();
               if(singleton == null) {
                  d_2.f();
               }

               sun = SunSingleton.access$getSunObject$p(singleton);
               singleton = SunSingleton.access$getInstance$cp();
               if(singleton == null) {
                  d_2.f();
               }

               sun.Y0(julianCenturies, SunSingleton.access$getGeoEclCoord$p(singleton));
               singleton = SunSingleton.access$getInstance$cp();
               if(singleton == null) {
                  d_2.f();
               }

               sun = SunSingleton.access$getSunObject$p(singleton);
               singleton = SunSingleton.access$getInstance$cp();
               if(singleton == null) {
                  d_2.f();
               }

               Vector3 eclCoord = SunSingleton.access$getGeoEclCoord$p(singleton);
               singleton = SunSingleton.access$getInstance$cp();
               if(singleton == null) {
                  d_2.f();
               }

               sun.f1(eclCoord, SunSingleton.access$getGeocEquCoord$p(singleton));
            }

            singleton = SunSingleton.access$getInstance$cp();
            if(singleton == null) {
               d_2.f();
            }

            double x = SunSingleton.access$getGeocEquCoord$p(singleton).b;
            singleton = SunSingleton.access$getInstance$cp();
            if(singleton == null) {
               d_2.f();
            }

            double y = SunSingleton.access$getGeocEquCoord$p(singleton).c;
            singleton = SunSingleton.access$getInstance$cp();
            if(singleton == null) {
               d_2.f();
            }

            geocRectEquCoord.D(x, y, SunSingleton.access$getGeocEquCoord$p(singleton).d);
            singleton = SunSingleton.access$getInstance$cp();
            if(singleton == null) {
               d_2.f();
            }

            SunPosition result = SunSingleton.access$getSunObject$p(singleton);
            return result;
         } else {
            d_2.f();
            throw new NullPointerException();
         }
      }

      public final synchronized SunPosition computeTopoEquCoord(DatePosition datePosition, Vector3 topoEquCoord) {
         d_2.c(datePosition, "datePosition");
         d_2.c(topoEquCoord, "topoEquCoord");
         if(SunSingleton.access$getInstance$cp() == null) {
            SunSingleton.access$setInstance$cp(new SunSingleton());
         }

         double julianCenturies = datePosition.B();
         SunSingleton singleton;
         SunPosition result;
         if(SunSingleton.access$getInstance$cp() != null) {
            singleton = SunSingleton.access$getInstance$cp();
            if(singleton == null) {
               d_2.f();
            }

            // Recompute only when the requested time differs from the cached one
            if(julianCenturies != SunSingleton.access$getCachedJulianDate$p(singleton)) {
               singleton = SunSingleton.access$getInstance$cp();
               if(singleton == null) {
                  d_2.f();
               }

               SunSingleton.access$setCachedJulianDate$p(singleton, julianCenturies);
               SunSingleton target = SunSingleton.access$getInstance$cp();
               if(target == null) {
                  d_2.f();
               }

               singleton = SunSingleton.access$getInstance$cp();
               if(singleton == null) {
                  d_2.f();
               }

               Vector3 topoCoord = SunSingleton.access$getSunObject$p(singleton).l0(datePosition);
               d_2.b(topoCoord, "sunSingleton!!.sunObject\u2026Coordinates(datePosition)");
               SunSingleton.access$setTopoEquCoord$p(target, topoCoord);
            }

            singleton = SunSingleton.access$getInstance$cp();
            if(singleton == null) {
               d_2.f();
            }

            double x = SunSingleton.access$getTopoEquCoord$p(singleton).b;
            singleton = SunSingleton.access$getInstance$cp();
            if(singleton == null) {
               d_2.f();
            }

            double y = SunSingleton.access$getTopoEquCoord$p(singleton).c;
            singleton = SunSingleton.access$getInstance$cp();
            if(singleton == null) {
               d_2.f();
            }

            topoEquCoord.D(x, y, SunSingleton.access$getTopoEquCoord$p(singleton).d);
            singleton = SunSingleton.access$getInstance$cp();
            if(singleton == null) {
               d_2.f();
            }

            result = SunSingleton.access$getSunObject$p(singleton);
            return result;
         } else {
            d_2.f();
            throw new NullPointerException();
         }
      }

      private Companion() {
      }

      public Companion(b_2 constructorMarker) {
         this();
      }
   }
}
