// Stand-in for the wildma PictureSelector library (com.wildma.pictureselector): starts
// PictureSelectActivity, which lets the user pick one image and returns RESULT_OK with the path of
// a copy in the app's cache under the extra "image_Path" to the caller's onActivityResult.
package com.wildma.pictureselector;

import android.app.Activity;
import android.content.Intent;

public class PictureSelector {
    /** The result extra: the path of the picked image's file. */
    public static final String PICTURE_RESULT = "image_Path";
    /** An extra of PictureSelectActivity's intent: take the image from this file path instead of asking the system picker. */
    public static final String PICTURE_PATH_EXTRA = "picture_path";

    static final String EXTRA_CUT = "cut";
    static final String EXTRA_WIDTH = "width";
    static final String EXTRA_HEIGHT = "height";
    static final String EXTRA_ASPECT_X = "aspect_x";
    static final String EXTRA_ASPECT_Y = "aspect_y";

    private final Activity activity;
    private final int requestCode;

    private PictureSelector(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public static PictureSelector create(Activity activity, int requestCode) {
        return new PictureSelector(activity, requestCode);
    }

    /**
     * Picks one image. With cut, the image is cropped around its centre to aspectX:aspectY and
     * scaled to width x height pixels; without, it is copied as it is.
     */
    public void selectPicture(boolean cut, int width, int height, int aspectX, int aspectY) {
        Intent intent = new Intent(activity, PictureSelectActivity.class);
        intent.putExtra(EXTRA_CUT, cut);
        intent.putExtra(EXTRA_WIDTH, width);
        intent.putExtra(EXTRA_HEIGHT, height);
        intent.putExtra(EXTRA_ASPECT_X, aspectX);
        intent.putExtra(EXTRA_ASPECT_Y, aspectY);
        activity.startActivityForResult(intent, requestCode);
    }
}
