/*
 * Connects this module's six data-binding layouts to their generated binding classes. Layout
 * resource IDs are first turned into local codes 1 to 6. The view's tag is then checked against
 * the expected "layout/<name>_0" string before a binding is built. Reverse tables map tags back to
 * layout IDs and BR numbers back to property names. collectDependencies lists the other modules'
 * mappers, which handle layouts this mapper does not know.
 */
package com.branezo.mdm;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.branezo.mdm.databinding.ActivityDoBindingImpl;
import com.branezo.mdm.databinding.ActivityFinalizeBindingImpl;
import com.branezo.mdm.databinding.ActivityMainBindingImpl;
import com.branezo.mdm.databinding.ActivityOfflineBindingImpl;
import com.branezo.mdm.databinding.FragmentDetailBindingImpl;
import com.branezo.mdm.databinding.FragmentHomeBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYDO = 1;

  private static final int LAYOUT_ACTIVITYFINALIZE = 2;

  private static final int LAYOUT_ACTIVITYMAIN = 3;

  private static final int LAYOUT_ACTIVITYOFFLINE = 4;

  private static final int LAYOUT_FRAGMENTDETAIL = 5;

  private static final int LAYOUT_FRAGMENTHOME = 6;

  /**
   * Maps each R.layout ID to a local code. Lookups of unknown IDs return 0, which is why the
   * callers test for a value greater than zero.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.branezo.mdm.R.layout.activity_do, LAYOUT_ACTIVITYDO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.branezo.mdm.R.layout.activity_finalize, LAYOUT_ACTIVITYFINALIZE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.branezo.mdm.R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.branezo.mdm.R.layout.activity_offline, LAYOUT_ACTIVITYOFFLINE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.branezo.mdm.R.layout.fragment_detail, LAYOUT_FRAGMENTDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.branezo.mdm.R.layout.fragment_home, LAYOUT_FRAGMENTHOME);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A result of 0 means the layout is not one of this module's, so the method returns null at
    // the end.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A view with a recognised layout but no tag is an error, not a miss.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYDO: {
          // The tag must match exactly. For example, activity_main inflated with tag
          // "layout/activity_main_0" yields ActivityMainBindingImpl; any other tag throws.
          if ("layout/activity_do_0".equals(tag)) {
            return new ActivityDoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_do is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYFINALIZE: {
          if ("layout/activity_finalize_0".equals(tag)) {
            return new ActivityFinalizeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_finalize is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYOFFLINE: {
          if ("layout/activity_offline_0".equals(tag)) {
            return new ActivityOfflineBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_offline is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDETAIL: {
          if ("layout/fragment_detail_0".equals(tag)) {
            return new FragmentDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHOME: {
          if ("layout/fragment_home_0".equals(tag)) {
            return new FragmentHomeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_home is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No cases exist, so for this module's layouts the method still rejects a missing tag on the
      // first view, then returns null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unknown tag both map to 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for any ID outside 0 to 5.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Order matches the add calls below; the initial capacity of 6 equals the number of mappers
    // added.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(6);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.branezo.commonpages.DataBinderMapperImpl());
    result.add(new com.branezo.dpc.DataBinderMapperImpl());
    result.add(new com.branezo.file.DataBinderMapperImpl());
    result.add(new com.branezo.settings.DataBinderMapperImpl());
    result.add(new com.branezo.toolkit.DataBinderMapperImpl());
    return result;
  }

  /**
   * Held in a nested class, so this table is built only on first use under Java
   * class-initialisation rules. Its entries mirror the constants in BR.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(6);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "aversion");
      sKeys.put(2, "buildNumber");
      sKeys.put(3, "deviceId");
      sKeys.put(4, "mVersion");
      sKeys.put(5, "model");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Reverse of INTERNAL_LAYOUT_ID_LOOKUP, keyed by the same tag strings that getDataBinder
     * checks.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(6);

    static {
      sKeys.put("layout/activity_do_0", com.branezo.mdm.R.layout.activity_do);
      sKeys.put("layout/activity_finalize_0", com.branezo.mdm.R.layout.activity_finalize);
      sKeys.put("layout/activity_main_0", com.branezo.mdm.R.layout.activity_main);
      sKeys.put("layout/activity_offline_0", com.branezo.mdm.R.layout.activity_offline);
      sKeys.put("layout/fragment_detail_0", com.branezo.mdm.R.layout.fragment_detail);
      sKeys.put("layout/fragment_home_0", com.branezo.mdm.R.layout.fragment_home);
    }
  }
}
