/*
 * Maps layout resource ids and view tags of four bound layouts to their binding classes.
 * getDataBinder first turns the resource id into a local index through INTERNAL_LAYOUT_ID_LOOKUP,
 * then checks the root view's tag against the expected "layout/<name>_0" string before building
 * the binding; getLayoutId goes the other way, from tag to resource id. Layouts not in the tables
 * give null or 0, and collectDependencies returns the mappers of the base adapters and the toolkit
 * module for the data binding library to ask as well.
 */
package com.branezo.file;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.branezo.file.databinding.ActivityFileListBindingImpl;
import com.branezo.file.databinding.ActivityTransferFileBindingImpl;
import com.branezo.file.databinding.FragmentDownloadBindingImpl;
import com.branezo.file.databinding.FragmentUploadBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local indexes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
   * the layout is not one of these four.
   */
  private static final int LAYOUT_ACTIVITYFILELIST = 1;

  private static final int LAYOUT_ACTIVITYTRANSFERFILE = 2;

  private static final int LAYOUT_FRAGMENTDOWNLOAD = 3;

  private static final int LAYOUT_FRAGMENTUPLOAD = 4;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.branezo.file.R.layout.activity_file_list, LAYOUT_ACTIVITYFILELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.branezo.file.R.layout.activity_transfer_file, LAYOUT_ACTIVITYTRANSFERFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.branezo.file.R.layout.fragment_download, LAYOUT_FRAGMENTDOWNLOAD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.branezo.file.R.layout.fragment_upload, LAYOUT_FRAGMENTUPLOAD);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: a layout id not in the table gives 0, the if is skipped and the method returns
    // null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag sits on the root of an inflated bound layout; without it the layout variant cannot
      // be matched, so this throws instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYFILELIST: {
          // Only the _0 variant of each layout is known, so a tag naming any other variant throws
          // rather than falling back.
          if ("layout/activity_file_list_0".equals(tag)) {
            return new ActivityFileListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_file_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYTRANSFERFILE: {
          if ("layout/activity_transfer_file_0".equals(tag)) {
            return new ActivityTransferFileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_transfer_file is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDOWNLOAD: {
          if ("layout/fragment_download_0".equals(tag)) {
            return new FragmentDownloadBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_download is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTUPLOAD: {
          if ("layout/fragment_upload_0".equals(tag)) {
            return new FragmentUploadBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_upload is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // None of the four layouts takes several root views, so the switch below has no case and each
    // path that passes the tag check returns null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0, the same value as an unknown tag.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Index 0, "_all", is the only entry; any other id gives null.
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

  /**
   * A nested holder class, so its table is filled only when convertBrIdToString first touches it.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * Reverse of INTERNAL_LAYOUT_ID_LOOKUP, from tag to resource id; a new layout needs an entry in
   * both tables and a case in the switch.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(4);

    static {
      sKeys.put("layout/activity_file_list_0", com.branezo.file.R.layout.activity_file_list);
      sKeys.put("layout/activity_transfer_file_0", com.branezo.file.R.layout.activity_transfer_file);
      sKeys.put("layout/fragment_download_0", com.branezo.file.R.layout.fragment_download);
      sKeys.put("layout/fragment_upload_0", com.branezo.file.R.layout.fragment_upload);
    }
  }
}
