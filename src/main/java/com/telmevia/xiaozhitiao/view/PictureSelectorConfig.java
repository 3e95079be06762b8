/*
 * Launches the PictureSelector gallery to pick images only, several at a time up to maxTotal, with
 * compression turned on. The result is delivered to the activity's onActivityResult rather than
 * returned here. The nested GlideEngine is the ImageEngine the picker calls to draw every
 * thumbnail and preview. A single shared instance serves every launch.
 */
package com.telmevia.xiaozhitiao.view;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * Opens the multi-picture picker. The picked pictures come back compressed to the activity's
 * onActivityResult with request code PictureConfig.CHOOSE_REQUEST.
 */
public class PictureSelectorConfig {

    public static void initMultiConfig(Activity activity, int maxTotal) {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.INSTANCE)
                .selectionMode(PictureConfig.MULTIPLE)
                .maxSelectNum(maxTotal)
                .isCompress(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /** The picker draws its thumbnails and previews with Glide. */
    private static class GlideEngine implements ImageEngine {
        /**
         * The engine holds no state, so one instance can serve every picker launch.
         */
        static final GlideEngine INSTANCE = new GlideEngine();

        @Override
        public void loadImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadImage(Context context, String url, ImageView imageView,
                              SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
            // Long images are loaded into the plain ImageView, and the subsampling view is not
            // used.
            Glide.with(context).load(url).into(imageView);
            if (callback != null) {
                // The picker shows a loading indicator until onHideLoading is called, so it is
                // called as soon as the load is started.
                callback.onHideLoading();
            }
        }

        @Override
        public void loadFolderImage(Context context, String url, ImageView imageView) {
            // Folder covers and grid cells are square thumbnails, so they are centre-cropped,
            // whereas previews load uncropped.
            Glide.with(context).load(url).centerCrop().into(imageView);
        }

        @Override
        public void loadGridImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).centerCrop().into(imageView);
        }
    }
}
