/*
 * Holds the name of the custom JPush message permission as a constant.
 */
package com.pelvaro.mobplatappdroidplus;

public final class Manifest {
  public final static class permission {
    public static final java.lang.String JPUSH_MESSAGE = "com.pelvaro.mobapprove.gd.permission.JPUSH_MESSAGE";
  }

}
