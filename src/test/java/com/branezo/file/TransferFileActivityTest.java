/*
 * Stores two downloads and two uploads in the app database, then opens the transfer screen and
 * checks where each one appears. Status 3 is expected in the completed list of its tab, while
 * statuses 1 and 2 are expected under processing. The test also checks the processing count label,
 * the action icon of a processing row and the tab titles. The helpers fill one record of either
 * kind, find the attached fragment of a given type and read the names from one list.
 */
package com.branezo.file;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.branezo.file.ui.DownloadFragment;
import com.branezo.file.ui.TransferFileActivity;
import com.branezo.file.ui.UploadFragment;
import com.branezo.toolkit.ToolKitApp;
import com.branezo.toolkit.bean.TransferData;
import com.branezo.toolkit.bean.UploadFileData;
import com.branezo.toolkit.db.TabcontrolDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.branezo.file.FileScreens.iconRes;
import static com.branezo.file.FileScreens.row;
import static com.branezo.file.FileScreens.settle;
import static com.branezo.file.FileScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TransferFileActivityTest {

    @Test
    public void showsStoredTransfersUnderTheirTabAndState() throws Exception {
        ToolKitApp.init(RuntimeEnvironment.getApplication(), null);
        TabcontrolDb db = TabcontrolDb.getInstance();
        // Room refuses the main thread, as the app's own writers run off it
        Thread writer = new Thread(() -> {
            // A download is given status 1 and so should appear as processing. manual.pdf below
            // gets status 3 and should appear as completed.
            db.getTransferDao().singleInsert(transfer(new TransferData(), "movie.mp4", 1));
            db.getTransferDao().singleInsert(transfer(new TransferData(), "manual.pdf", 3));
            db.getUploadFileDao().insert(transfer(new UploadFileData(), "photo.jpg", 2));
            db.getUploadFileDao().insert(transfer(new UploadFileData(), "sheet.xlsx", 3));
        });
        writer.start();
        // Joining before the activity is built makes the rows exist when the screen runs its first
        // query.
        writer.join();

        TransferFileActivity activity = Robolectric.buildActivity(TransferFileActivity.class).setup().get();
        View download = page(activity, DownloadFragment.class);
        // The lists fill asynchronously, so the checks wait until the completed list shows at
        // least one row.
        settle(() -> ((RecyclerView) download.findViewById(R.id.rvCompleted)).getChildCount() > 0);
        // other tests may have stored transfers in the same database: only these rows are checked
        assertTrue(names(download, R.id.rvProcessing).contains("movie.mp4"));
        assertFalse(names(download, R.id.rvProcessing).contains("manual.pdf"));
        assertTrue(names(download, R.id.rvCompleted).contains("manual.pdf"));
        assertFalse(names(download, R.id.rvCompleted).contains("movie.mp4"));
        // The label wraps the count in full-width parentheses. It is compared with the number of
        // processing rows shown rather than with 1, since rows stored by other tests are counted
        // too.
        assertEquals("（" + names(download, R.id.rvProcessing).size() + "）",
                ((TextView) download.findViewById(R.id.tvProcessingCount)).getText().toString());
        // A processing download with status 1 shows the ic_transfer_file_puase drawable in its
        // action slot.
        assertEquals(R.drawable.ic_transfer_file_puase, iconRes(row(download.findViewById(R.id.rvProcessing),
                R.id.itemTransferName, "movie.mp4"), R.id.itemTransferOperate));

        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Idling lets the tab switch attach the upload page before page looks it up.
        settle(() -> true);
        View upload = page(activity, UploadFragment.class);
        settle(() -> ((RecyclerView) upload.findViewById(R.id.rvCompleted)).getChildCount() > 0);
        assertTrue(names(upload, R.id.rvProcessing).contains("photo.jpg"));
        assertFalse(names(upload, R.id.rvProcessing).contains("sheet.xlsx"));
        assertTrue(names(upload, R.id.rvCompleted).contains("sheet.xlsx"));
        assertFalse(names(upload, R.id.rvCompleted).contains("photo.jpg"));
        // A processing upload with status 2 shows the ic_transfer_file_download drawable.
        assertEquals(R.drawable.ic_transfer_file_download, iconRes(row(upload.findViewById(R.id.rvProcessing),
                R.id.itemTransferName, "photo.jpg"), R.id.itemTransferOperate));
        assertEquals(Arrays.asList("Download", "Upload"), Arrays.asList(
                ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(0).getText().toString(),
                ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).getText().toString()));
    }

    /**
     * TransferData is accepted as T, so it extends UploadFileData, and one builder fills both
     * record kinds. Only downloads also get a file URL.
     */
    private static <T extends UploadFileData> T transfer(T data, String name, int status) {
        data.setFolder("/storage/emulated/0/Download");
        data.setFileName(name);
        data.setTransferStatus(status);
        data.setFileSize("2 MB");
        data.setTransferSize("1 MB/2 MB");
        data.setTransferProgress(50);
        if (data instanceof TransferData) {
            ((TransferData) data).setFileUrl("http://localhost/" + name);
        }
        return data;
    }

    /**
     * Returns the view of the first attached fragment of the given type, and fails the test when
     * none is attached.
     */
    private static View page(TransferFileActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.requireView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static java.util.List<String> names(View page, int listId) {
        // Each transfer row is matched by its itemTransferName text.
        return texts(page.findViewById(listId), R.id.itemTransferName);
    }
}
