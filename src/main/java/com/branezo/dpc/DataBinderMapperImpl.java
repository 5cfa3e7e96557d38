/*
 * Creates data-binding objects for this module's layouts. A layout resource ID is first mapped to
 * a small local ID, and then the root view's tag, which names the layout folder variant, picks the
 * binding class. fragment_lock has four variants (default, ldpi, sw600dp, sw600dp-land), and each
 * other layout has one. getLayoutId runs the reverse lookup from tag to resource ID,
 * convertBrIdToString turns BR property IDs into names, and collectDependencies lists the mappers
 * of the libraries this module relies on.
 */
package com.branezo.dpc;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.branezo.dpc.databinding.ActivityUpdateBindingImpl;
import com.branezo.dpc.databinding.FragmentAboutDialogBindingImpl;
import com.branezo.dpc.databinding.FragmentAppsBindingImpl;
import com.branezo.dpc.databinding.FragmentLoadingBindingImpl;
import com.branezo.dpc.databinding.FragmentLockBindingImpl;
import com.branezo.dpc.databinding.FragmentLockBindingLdpiImpl;
import com.branezo.dpc.databinding.FragmentLockBindingSw600dpImpl;
import com.branezo.dpc.databinding.FragmentLockBindingSw600dpLandImpl;
import com.branezo.dpc.databinding.FragmentProgressBindingImpl;
import com.branezo.dpc.databinding.FragmentQuitDialogBindingImpl;
import com.branezo.dpc.databinding.FragmentSingleBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local IDs start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can mean
   * that the layout is not handled here.
   */
  private static final int LAYOUT_ACTIVITYUPDATE = 1;

  private static final int LAYOUT_FRAGMENTABOUTDIALOG = 2;

  private static final int LAYOUT_FRAGMENTAPPS = 3;

  private static final int LAYOUT_FRAGMENTLOADING = 4;

  private static final int LAYOUT_FRAGMENTLOCK = 5;

  private static final int LAYOUT_FRAGMENTPROGRESS = 6;

  private static final int LAYOUT_FRAGMENTQUITDIALOG = 7;

  private static final int LAYOUT_FRAGMENTSINGLE = 8;

  /**
   * Maps R.layout resource IDs to the local IDs above, sized for its eight entries.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(8);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.branezo.dpc.R.layout.activity_update, LAYOUT_ACTIVITYUPDATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.branezo.dpc.R.layout.fragment_about_dialog, LAYOUT_FRAGMENTABOUTDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.branezo.dpc.R.layout.fragment_apps, LAYOUT_FRAGMENTAPPS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.branezo.dpc.R.layout.fragment_loading, LAYOUT_FRAGMENTLOADING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.branezo.dpc.R.layout.fragment_lock, LAYOUT_FRAGMENTLOCK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.branezo.dpc.R.layout.fragment_progress, LAYOUT_FRAGMENTPROGRESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.branezo.dpc.R.layout.fragment_quit_dialog, LAYOUT_FRAGMENTQUITDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.branezo.dpc.R.layout.fragment_single, LAYOUT_FRAGMENTSINGLE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For R.layout.fragment_lock this gives 5. An unknown layout gives 0 and skips straight to
    // return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout needs its tag to choose a variant, so a missing tag throws instead of
      // returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYUPDATE: {
          if ("layout/activity_update_0".equals(tag)) {
            return new ActivityUpdateBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_update is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTABOUTDIALOG: {
          if ("layout/fragment_about_dialog_0".equals(tag)) {
            return new FragmentAboutDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_about_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTAPPS: {
          if ("layout/fragment_apps_0".equals(tag)) {
            return new FragmentAppsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_apps is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLOADING: {
          if ("layout/fragment_loading_0".equals(tag)) {
            return new FragmentLoadingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_loading is invalid. Received: " + tag);
        }
        // A root tagged layout-sw600dp/fragment_lock_0 gets FragmentLockBindingSw600dpImpl. A tag
        // that names none of the four variants throws.
        case  LAYOUT_FRAGMENTLOCK: {
          if ("layout-sw600dp-land/fragment_lock_0".equals(tag)) {
            return new FragmentLockBindingSw600dpLandImpl(component, view);
          }
          if ("layout/fragment_lock_0".equals(tag)) {
            return new FragmentLockBindingImpl(component, view);
          }
          if ("layout-ldpi/fragment_lock_0".equals(tag)) {
            return new FragmentLockBindingLdpiImpl(component, view);
          }
          if ("layout-sw600dp/fragment_lock_0".equals(tag)) {
            return new FragmentLockBindingSw600dpImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_lock is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPROGRESS: {
          if ("layout/fragment_progress_0".equals(tag)) {
            return new FragmentProgressBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_progress is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTQUITDIALOG: {
          if ("layout/fragment_quit_dialog_0".equals(tag)) {
            return new FragmentQuitDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_quit_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSINGLE: {
          if ("layout/fragment_single_0".equals(tag)) {
            return new FragmentSingleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_single is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout ID is absent from INTERNAL_LAYOUT_ID_LOOKUP, because every case
    // above returns or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Multi-root overload. Null or empty input returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first root's tag is read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No layout has a case here, so after the tag check every call returns null. A known layout
      // whose first view has no tag still throws.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Reverse of the tag lookup. Null or unknown tags give 0, and all four fragment_lock tags give
    // the same R.layout.fragment_lock.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // An ID that is not in InnerBrLookup, such as 6, gives null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 2 fits the two mappers added: the base adapters library's mapper and the
    // toolkit module's mapper.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.branezo.toolkit.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder class. The JVM initializes it, and so fills sKeys, only when sKeys is first referenced.
   */
  private static class InnerBrLookup {
    /**
     * Keys match the BR constants one to one, from 0 to 5.
     */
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
     * Eleven entries, one tag per layout folder variant, so fragment_lock appears four times with
     * the same value.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(11);

    static {
      sKeys.put("layout/activity_update_0", com.branezo.dpc.R.layout.activity_update);
      sKeys.put("layout/fragment_about_dialog_0", com.branezo.dpc.R.layout.fragment_about_dialog);
      sKeys.put("layout/fragment_apps_0", com.branezo.dpc.R.layout.fragment_apps);
      sKeys.put("layout/fragment_loading_0", com.branezo.dpc.R.layout.fragment_loading);
      sKeys.put("layout-sw600dp-land/fragment_lock_0", com.branezo.dpc.R.layout.fragment_lock);
      sKeys.put("layout/fragment_lock_0", com.branezo.dpc.R.layout.fragment_lock);
      sKeys.put("layout-ldpi/fragment_lock_0", com.branezo.dpc.R.layout.fragment_lock);
      sKeys.put("layout-sw600dp/fragment_lock_0", com.branezo.dpc.R.layout.fragment_lock);
      sKeys.put("layout/fragment_progress_0", com.branezo.dpc.R.layout.fragment_progress);
      sKeys.put("layout/fragment_quit_dialog_0", com.branezo.dpc.R.layout.fragment_quit_dialog);
      sKeys.put("layout/fragment_single_0", com.branezo.dpc.R.layout.fragment_single);
    }
  }
}
