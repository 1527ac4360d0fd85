/*
 * Stand-in for the support library's android.support.media.ExifInterface (the registry's
 * exifinterface 25.3.1 throws on files under 5,000 bytes and so loses their orientation): hands on
 * to android.media.ExifInterface.
 */
package android.support.media;

import java.io.IOException;

public class ExifInterface {

    public static final String TAG_ORIENTATION = "Orientation";

    public static final int ORIENTATION_NORMAL = 1;
    public static final int ORIENTATION_ROTATE_180 = 3;
    public static final int ORIENTATION_ROTATE_90 = 6;
    public static final int ORIENTATION_ROTATE_270 = 8;

    private final android.media.ExifInterface mExifInterface;

    public ExifInterface(String filename) throws IOException {
        mExifInterface = new android.media.ExifInterface(filename);
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return mExifInterface.getAttributeInt(tag, defaultValue);
    }
}
