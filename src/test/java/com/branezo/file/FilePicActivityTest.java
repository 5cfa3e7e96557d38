/*
 * Checks that the picture viewer, given a file path in the picFilePath extra, shows that exact
 * image: the drawable must have the file's shape and its pixels the file's colour.
 */
package com.branezo.file;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.branezo.file.ui.FilePicActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static com.branezo.file.FileScreens.settle;
import static org.junit.Assert.assertEquals;

/**
 * Native graphics mode gives real PNG encoding and decoding, so drawn pixels can be compared.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilePicActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void showsThePictureItIsGiven() throws Exception {
        File picture = tmp.newFile("red.png");
        // 64 by 32 gives an aspect ratio of 2.0, and one solid colour means any sampled pixel
        // should be red.
        Bitmap bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilePicActivity.class)
                .putExtra("picFilePath", picture.getPath());
        FilePicActivity activity = Robolectric.buildActivity(FilePicActivity.class, intent).setup().get();
        ImageView shown = activity.findViewById(R.id.file_pic_show);
        // The test polls until a drawable is set, since it need not be there right after setup.
        settle(() -> shown.getDrawable() != null);

        Drawable drawable = shown.getDrawable();
        assertEquals(2.0, drawable.getIntrinsicWidth() / (double) drawable.getIntrinsicHeight(), 0.01);
        // The drawable is rendered into a bitmap of its own intrinsic size and its centre pixel is
        // sampled.
        Bitmap drawn = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, drawn.getWidth(), drawn.getHeight());
        drawable.draw(new android.graphics.Canvas(drawn));
        assertEquals(Color.RED, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
    }
}
