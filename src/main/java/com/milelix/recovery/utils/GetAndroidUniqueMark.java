/*
 * Returns DefaultContext.INSTANCE.getDEVICE_ID() and ignores the given Context.
 */
package com.milelix.recovery.utils;

import android.content.Context;

import com.milelix.recovery.base.DefaultContext;

public class GetAndroidUniqueMark {
  public static String getUniqueId(Context context) {
    return DefaultContext.INSTANCE.getDEVICE_ID();
  }
}
