/*
 * Maps this module's layouts to their binding classes for the data binding library. A layout
 * resource id is first turned into a local index through INTERNAL_LAYOUT_ID_LOOKUP. getDataBinder
 * then checks the root view's tag against the expected "layout/<name>_0" string before it builds
 * the binding. getLayoutId does the reverse lookup from tag to resource id, and
 * collectDependencies returns the base adapters' and the toolkit's mappers.
 */
package com.branezo.settings;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.branezo.settings.databinding.ActivitySettingsBindingImpl;
import com.branezo.settings.databinding.FragmentMobileDataBindingImpl;
import com.branezo.settings.databinding.FragmentSettingsPageBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local indexes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
   * the layout is not one of these three.
   */
  private static final int LAYOUT_ACTIVITYSETTINGS = 1;

  private static final int LAYOUT_FRAGMENTMOBILEDATA = 2;

  private static final int LAYOUT_FRAGMENTSETTINGSPAGE = 3;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.branezo.settings.R.layout.activity_settings, LAYOUT_ACTIVITYSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.branezo.settings.R.layout.fragment_mobile_data, LAYOUT_FRAGMENTMOBILEDATA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.branezo.settings.R.layout.fragment_settings_page, LAYOUT_FRAGMENTSETTINGSPAGE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.fragment_mobile_data gives 2, while a layout from another module gives
    // 0 and ends in null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag on the root view tells which layout variant was inflated; without it no binding
      // can be chosen.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYSETTINGS: {
          // A known layout with the wrong tag throws instead of returning null, so a mismatched
          // view fails at once.
          if ("layout/activity_settings_0".equals(tag)) {
            return new ActivitySettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMOBILEDATA: {
          if ("layout/fragment_mobile_data_0".equals(tag)) {
            return new FragmentMobileDataBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_mobile_data is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSETTINGSPAGE: {
          if ("layout/fragment_settings_page_0".equals(tag)) {
            return new FragmentSettingsPageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_settings_page is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // This overload handles layouts with several root views.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // None of the three layouts has several roots, so the switch has no cases and such a call
      // returns null after the tag check.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same answer as an unknown tag.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 has an entry; any other id returns null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.branezo.toolkit.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      // Entry 0 is the "_all" name, which data binding uses to stand for every variable of a
      // binding.
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

    static {
      // These keys must match the tags that getDataBinder tests; changing one without the other
      // breaks both lookups.
      sKeys.put("layout/activity_settings_0", com.branezo.settings.R.layout.activity_settings);
      sKeys.put("layout/fragment_mobile_data_0", com.branezo.settings.R.layout.fragment_mobile_data);
      sKeys.put("layout/fragment_settings_page_0", com.branezo.settings.R.layout.fragment_settings_page);
    }
  }
}
