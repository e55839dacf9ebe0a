package com.elvalio.itelmobiledialer.util;

import android.os.Environment;
import java.io.File;
import java.io.IOException;

/** Files for the camera to write into. */
public final class ImageFileUtil {

    /** A new, empty, uniquely named JPEG file in the pictures directory. */
    public static File createImageFile() throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return File.createTempFile("IMG_", ".jpg", dir);
    }
}
