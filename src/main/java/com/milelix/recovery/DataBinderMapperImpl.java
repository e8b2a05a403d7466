/*
 * Maps layout resource ids to binding classes for the data binding runtime. A static table turns
 * each of eight R.layout ids into a local case number, and getDataBinder switches on that number,
 * checks the root view's tag against the expected string and builds the matching binding. Two
 * lazily loaded holder classes give the reverse lookups: tag to layout id for getLayoutId, and
 * binding id to property name for convertBrIdToString. collectDependencies adds the library's base
 * adapters mapper.
 */
package com.milelix.recovery;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.milelix.recovery.databinding.ActivityCashManagementBindingImpl;
import com.milelix.recovery.databinding.ActivityExchangeSuccessfulBindingImpl;
import com.milelix.recovery.databinding.ActivityGiftBindingImpl;
import com.milelix.recovery.databinding.ActivityGiftInfoBindingImpl;
import com.milelix.recovery.databinding.ActivityLoginBindingImpl;
import com.milelix.recovery.databinding.ActivityStartBindingImpl;
import com.milelix.recovery.databinding.DialogLoadingBindingImpl;
import com.milelix.recovery.databinding.LayoutActionBar1BindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Case numbers start at 1 because 0 is the not-found value of the lookup below; each constant
   * must stay unique and match one entry put in the static block.
   */
  private static final int LAYOUT_ACTIVITYCASHMANAGEMENT = 1;

  private static final int LAYOUT_ACTIVITYEXCHANGESUCCESSFUL = 2;

  private static final int LAYOUT_ACTIVITYGIFT = 3;

  private static final int LAYOUT_ACTIVITYGIFTINFO = 4;

  private static final int LAYOUT_ACTIVITYLOGIN = 5;

  private static final int LAYOUT_ACTIVITYSTART = 6;

  private static final int LAYOUT_DIALOGLOADING = 7;

  private static final int LAYOUT_LAYOUTACTIONBAR1 = 8;

  /**
   * Keyed by R.layout id and valued by local case number, filled once with eight entries when the
   * class is initialised.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(8);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_cash_management, LAYOUT_ACTIVITYCASHMANAGEMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_exchange_successful, LAYOUT_ACTIVITYEXCHANGESUCCESSFUL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_gift, LAYOUT_ACTIVITYGIFT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_gift_info, LAYOUT_ACTIVITYGIFTINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login, LAYOUT_ACTIVITYLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_start, LAYOUT_ACTIVITYSTART);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_loading, LAYOUT_DIALOGLOADING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_action_bar1, LAYOUT_LAYOUTACTIONBAR1);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get yields 0 for an unregistered layout id, so such ids skip the switch and
    // return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A root view without a tag is reported with a RuntimeException rather than a null result.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCASHMANAGEMENT: {
          // The tag must match exactly: activity_cash_management maps to case 1 and needs tag
          // layout/activity_cash_management_0, and any other tag throws IllegalArgumentException
          // naming the layout and the tag received. The other seven cases follow the same pattern.
          if("layout/activity_cash_management_0".equals(tag)) {
            return new ActivityCashManagementBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_cash_management is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYEXCHANGESUCCESSFUL: {
          if("layout/activity_exchange_successful_0".equals(tag)) {
            return new ActivityExchangeSuccessfulBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_exchange_successful is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYGIFT: {
          if("layout/activity_gift_0".equals(tag)) {
            return new ActivityGiftBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_gift is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYGIFTINFO: {
          if("layout/activity_gift_info_0".equals(tag)) {
            return new ActivityGiftInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_gift_info is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGIN: {
          if("layout/activity_login_0".equals(tag)) {
            return new ActivityLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSTART: {
          if("layout/activity_start_0".equals(tag)) {
            return new ActivityStartBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_start is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGLOADING: {
          if("layout/dialog_loading_0".equals(tag)) {
            return new DialogLoadingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_loading is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTACTIONBAR1: {
          if("layout/layout_action_bar1_0".equals(tag)) {
            return new LayoutActionBar1BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_action_bar1 is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for ids absent from the table, since every case either returns or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty arrays return null before any lookup, so views[0] below is always present.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // With no cases listed, a registered layout only has the first view's tag checked and then
      // gets null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Reverse of the tag check above; a null tag or an unknown tag both give 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Id 0 gives _all and 1 gives model; SparseArray.get returns null for any other id.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Each call builds a new list holding one new base adapters mapper.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Static holder, so its array is built on first use of sKeys rather than when the outer class
   * loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "model");
    }
  }

  /**
   * One entry per layout in the outer table; both tables must stay in step when a layout is added.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(8);

    static {
      sKeys.put("layout/activity_cash_management_0", com.milelix.recovery.R.layout.activity_cash_management);
      sKeys.put("layout/activity_exchange_successful_0", com.milelix.recovery.R.layout.activity_exchange_successful);
      sKeys.put("layout/activity_gift_0", com.milelix.recovery.R.layout.activity_gift);
      sKeys.put("layout/activity_gift_info_0", com.milelix.recovery.R.layout.activity_gift_info);
      sKeys.put("layout/activity_login_0", com.milelix.recovery.R.layout.activity_login);
      sKeys.put("layout/activity_start_0", com.milelix.recovery.R.layout.activity_start);
      sKeys.put("layout/dialog_loading_0", com.milelix.recovery.R.layout.dialog_loading);
      sKeys.put("layout/layout_action_bar1_0", com.milelix.recovery.R.layout.layout_action_bar1);
    }
  }
}
