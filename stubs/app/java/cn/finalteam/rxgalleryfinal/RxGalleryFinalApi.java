/*
 * Stand-in for RxGalleryFinal's RxGalleryFinalApi (the camera/gallery library, not served by any
 * registry reachable here): openZKCamera asks a camera app for a photo written to fileImagePath,
 * handed to it through the app's FileProvider (declared in the manifest).
 */
package cn.finalteam.rxgalleryfinal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

public class RxGalleryFinalApi {

    public static final int TAKE_IMAGE_REQUEST_CODE = 19001;

    /** The file the last openZKCamera call asked the camera app to write. */
    public static File fileImagePath;

    /**
     * Starts the camera app for result TAKE_IMAGE_REQUEST_CODE.
     *
     * @return -1 when no camera app can take the request, else 0
     */
    public static int openZKCamera(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return -1;
        }
        File dir = new File(activity.getCacheDir(), "pictures");
        dir.mkdirs();
        fileImagePath = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", fileImagePath);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, TAKE_IMAGE_REQUEST_CODE);
        return 0;
    }
}
