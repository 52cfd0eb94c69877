/*
 * Holds three float components, narrowing double input, with accessors that also present x and y
 * as longitude, right ascension or declination.
 */
package com.sollazo.mobileobservatoryfree.celestial;

public class Vector32 {
   public float x = 0;
   public float y = 0;
   public float z = 0;

   public Vector32() {
   }

   public Vector32(double x, double y, double z) {
      this.x = (float) x;
      this.y = (float) y;
      this.z = (float) z;
   }

   public Vector32(float x, float y, float z) {
      this.x = x;
      this.y = y;
      this.z = z;
   }

   public float getY() {
      return y;
   }

   public float getZ() {
      return z;
   }

   public float getYAlias() {
      return y;
   }

   public float getX() {
      return x;
   }

   public float getXAlias() {
      return x;
   }

   public Vector32 toDegrees() {
      // Returns a new vector with x and y turned from radians to degrees; z is passed through
      // unscaled.
      return new Vector32(x * (180D / Math.PI), y * (180D / Math.PI), z);
   }

   public String toString() {
      return "x=" + x + ", y=" + y + ", z=" + z;
   }

   /**
    * getLongitude and getRightAscension both return x, so the same component serves either
    * coordinate system.
    */
   public float getLongitude() {
      return x;
   }

   public float getRightAscension() {
      return x;
   }

   public float getDeclination() {
      return y;
   }
}
