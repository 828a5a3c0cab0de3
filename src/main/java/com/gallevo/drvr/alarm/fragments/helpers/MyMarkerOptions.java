/*
 * Declares a class with no fields, methods or supertype beyond Object.
 */
package com.gallevo.drvr.alarm.fragments.helpers;

public class MyMarkerOptions  {
}
