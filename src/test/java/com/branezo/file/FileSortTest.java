/*
 * Checks that the file list's sort dialog orders a folder's entries. The test builds a temporary
 * folder with four files and two subfolders, each with a chosen size and modified time, and opens
 * the list activity. It then steps into that folder, picks each of the dialog's six sort options
 * in turn, and records the visible names after each pick. Folders lead every expected order, and
 * files follow by the option's field and direction.
 */
package com.branezo.file;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.branezo.file.ui.FileListActivity;
import com.branezo.toolkit.ToolKitApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.branezo.file.FileScreens.settle;
import static com.branezo.file.FileScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileSortTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void eachSortOptionListsFoldersFirstThenByItsFieldAndDirection() throws Exception {
        File dir = tmp.newFolder("sorted");
        file(dir, "a.txt", 30, 1_000_000L);
        file(dir, "B.pdf", 10, 3_000_000L);
        file(dir, "c.png", 20, 2_000_000L);
        // ".hidden" is the largest and newest file, yet it is missing from every expected order,
        // so the list is expected to leave dot-prefixed names out.
        file(dir, ".hidden", 5, 4_000_000L);
        folder(dir, "zeta", 200_000L);
        folder(dir, "Alpha", 100_000L);
        ToolKitApp.init(RuntimeEnvironment.getApplication(), null);
        FileListActivity activity = Robolectric.buildActivity(FileListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.fileListListRecyclerView);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.fileListRefreshLayout);
        // Each settle waits for the refresh spinner to stop, because loads finish off the main
        // thread: first the default folder, then the temporary root, then "sorted" once its row is
        // clicked.
        settle(() -> !refresh.isRefreshing());
        activity.getData(dir.getParent());
        settle(() -> !refresh.isRefreshing());
        FileScreens.row(list, R.id.item_file_list_folderNameTxt, "sorted").performClick();
        settle(() -> !refresh.isRefreshing());

        List<List<String>> orders = new ArrayList<>();
        // The option index is the row position in the sort dialog's list, and the six positions
        // match the six expected orders below, in the same sequence.
        for (int option = 0; option < 6; option++) {
            activity.findViewById(R.id.menu).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.sort).performClick();
            // The condition already holds, so settle only idles the looper once for 100 ms, which
            // is enough to attach the sort dialog fragment.
            settle(() -> true);
            View sortDialog = activity.getSupportFragmentManager().findFragmentByTag("fileSort").requireView();
            RecyclerView options = sortDialog.findViewById(R.id.rvSort);
            options.getChildAt(option).performClick();
            settle(() -> !refresh.isRefreshing());
            // Each row has either a folder-name or a file-name TextView, so texts takes whichever
            // of the two ids the row carries.
            orders.add(texts(list, R.id.item_file_list_folderNameTxt, R.id.item_file_list_file_nameTxt));
        }

        // Worked from the fixtures: the sizes a=30, c=20, B=10 give a, c, B for largest first, and
        // the times B=3e6 > c=2e6 > a=1e6 give B, c, a for newest first. Name order ignores case
        // ("B.pdf" sits between "a.txt" and "c.png"). In both size sorts the folders stay in name
        // order.
        assertEquals(Arrays.asList(
                Arrays.asList("Alpha", "zeta", "a.txt", "B.pdf", "c.png"),    // name A to Z
                Arrays.asList("zeta", "Alpha", "c.png", "B.pdf", "a.txt"),    // name Z to A
                Arrays.asList("zeta", "Alpha", "B.pdf", "c.png", "a.txt"),    // newest first
                Arrays.asList("Alpha", "zeta", "a.txt", "c.png", "B.pdf"),    // oldest first
                Arrays.asList("Alpha", "zeta", "a.txt", "c.png", "B.pdf"),    // largest first
                Arrays.asList("Alpha", "zeta", "B.pdf", "c.png", "a.txt")),   // smallest first
                orders);
    }

    private static void file(File dir, String name, int bytes, long modified) throws IOException {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        // The time is set after the stream closes, because writing the bytes would otherwise leave
        // the current time on the file.
        f.setLastModified(modified);
    }

    private static void folder(File dir, String name, long modified) {
        File f = new File(dir, name);
        // The folders stay empty, so setting their time once after mkdir is enough for the date
        // sorts.
        f.mkdir();
        f.setLastModified(modified);
    }
}
