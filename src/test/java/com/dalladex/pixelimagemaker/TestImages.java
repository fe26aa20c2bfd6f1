package com.dalladex.pixelimagemaker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures made for the tests: a solid-colour PNG written where the app reads it.
 */
class TestImages {

    static File writePng(File file, int width, int height, int color) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A folder holding temp_img.png, as the screens pass it on in "image_Uri". */
    static String folderWithPhoto(File folder, int width, int height, int color) throws IOException {
        return writePng(new File(folder, "temp_img.png"), width, height, color).getParent();
    }

    static Bitmap read(String folder, String name) {
        return BitmapFactory.decodeFile(new File(folder, name).getPath());
    }
}
