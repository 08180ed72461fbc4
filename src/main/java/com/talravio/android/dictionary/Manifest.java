/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.talravio.android.dictionary;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.talravio.android.dictionary.de.free.permission.C2D_MESSAGE";
  }
}
