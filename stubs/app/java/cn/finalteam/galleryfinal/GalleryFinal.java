/*
 * Stand-in for GalleryFinal's GalleryFinal (the photo picker library, not served by any registry
 * reachable here). It picks one picture through the system picker in PickPhotoActivity and hands
 * its file path to the callback.
 */
package cn.finalteam.galleryfinal;

import android.content.Context;
import android.content.Intent;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.List;

public class GalleryFinal {

    private static Context sContext;
    private static int sRequestCode;
    private static OnHanlderResultCallback sCallback;

    /**
     * Keeps the application context; called once at start.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Opens the system picker. Only one picture is picked, whatever the config says.
     */
    public static void openGalleryMuti(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        sRequestCode = requestCode;
        sCallback = callback;
        Intent intent = new Intent(sContext, PickPhotoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sContext.startActivity(intent);
    }

    static void onPickSuccess(List<PhotoInfo> resultList) {
        OnHanlderResultCallback callback = sCallback;
        sCallback = null;
        if (callback != null) {
            callback.onHanlderSuccess(sRequestCode, resultList);
        }
    }

    static void onPickFailure(String errorMsg) {
        OnHanlderResultCallback callback = sCallback;
        sCallback = null;
        if (callback != null) {
            callback.onHanlderFailure(sRequestCode, errorMsg);
        }
    }

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }
}
