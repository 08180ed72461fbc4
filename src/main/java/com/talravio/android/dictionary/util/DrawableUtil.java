package com.talravio.android.dictionary.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class DrawableUtil {

  public static Drawable getCountryFlag(Context context, String lang) {
    // Get flag image (can't use by id since it may not exist)
    int resourceID = context.getResources().getIdentifier("@drawable/ic_lang_" + lang, null, context.getPackageName());
    try {
      return context.getResources().getDrawable(resourceID);
    }
    catch (Resources.NotFoundException e) {
      return null;
    }
  }
}
