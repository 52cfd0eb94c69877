/*
 * Provides static logging and reset hooks whose bodies do nothing.
 */
package com.sollazo.mobileobservatoryfree.tools;

public class NoOpHelper {
    public static void logMessage(String s)
    {

    }

    public static void reset(){

    }
}
