/*
 * Integer IDs of bindable properties, which InnerBrLookup maps back to their names.
 */
package com.branezo.dpc;

public class BR {
  public static final int _all = 0;

  public static final int aversion = 1;

  public static final int buildNumber = 2;

  public static final int deviceId = 3;

  public static final int mVersion = 4;

  public static final int model = 5;
}
