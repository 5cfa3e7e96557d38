package com.branezo.file;

import android.widget.ImageView;

import com.branezo.file.common.FileTypeManage;
import com.branezo.file.type.DocxType;
import com.branezo.file.type.JpgType;
import com.branezo.file.type.OtherType;
import com.branezo.file.type.PdfType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileTypeManageTest {

    @Test
    public void typeComesFromTheLastSuffixOfTheNameIgnoringCase() {
        FileTypeManage types = FileTypeManage.getTypeManager();
        assertTrue(types.getFileType("/sdcard/DCIM/Photo.JPG") instanceof JpgType);
        assertTrue(types.getFileType("report.v2.pdf") instanceof PdfType);
        assertTrue(types.getFileType("letter.docx") instanceof DocxType);
        assertTrue(types.getFileType("backup.tar.gz") instanceof OtherType);
        assertTrue(types.getFileType("/sdcard/notes.d/README") instanceof OtherType);
        assertTrue(types.getFileType("Makefile") instanceof OtherType);
    }

    @Test
    public void eachTypeShowsItsIconAndApkAndZipShowTheOtherIcon() {
        ImageView icon = new ImageView(RuntimeEnvironment.getApplication());
        Object[][] cases = {{"a.pdf", R.drawable.ic_file_pdf}, {"b.xlsx", R.drawable.ic_file_xlsx},
                {"c.mp4", R.drawable.ic_file_mp4}, {"d.apk", R.drawable.ic_file_other},
                {"e.zip", R.drawable.ic_file_other}, {"f.unknown", R.drawable.ic_file_other}};
        for (Object[] c : cases) {
            FileTypeManage.getTypeManager().loadingFile((String) c[0], icon);
            assertEquals(c[0].toString(), c[1], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }
}
