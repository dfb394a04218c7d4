/*
 * Builds a platform version string such as "Android/<release>", and reads the app's "isTablet"
 * boolean resource, which is looked up by name through Resource.
 */
package com.alvelix.slauncher.android.lang;

import android.content.Context;
import android.os.Build;

public final class AppVersion {

  public static String version() {
    return "Android/" + Build.VERSION.RELEASE;
  }
  
  public static boolean isTablet(Context context) {
    return context.getResources().getBoolean(Resource.getBool(context, "isTablet"));
  }

}
