// Stand-in for the wildma PictureSelector library (com.wildma.pictureselector): the screenless
// activity that asks the system picker (ACTION_GET_CONTENT, image/*) for an image, or takes the
// file given in PictureSelector.PICTURE_PATH_EXTRA, copies it into the app's cache (cropped and
// scaled when asked) and returns its path under "image_Path".
package com.wildma.pictureselector;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Offers only the system document picker; the library first shows its own dialog for taking a
 * photo with the camera or choosing one from the album.
 */
public class PictureSelectActivity extends Activity {
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Re-created while the system picker is open: its answer comes to onActivityResult.
            return;
        }
        String path = getIntent().getStringExtra(PictureSelector.PICTURE_PATH_EXTRA);
        if (path != null) {
            deliver(Uri.fromFile(new File(path)));
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(pick, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可用的图片选择器", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            deliver(data.getData());
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void deliver(Uri uri) {
        File file = new File(getCacheDir(), "picture_" + System.currentTimeMillis() + ".jpg");
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            OutputStream out = new FileOutputStream(file);
            try {
                if (getIntent().getBooleanExtra(PictureSelector.EXTRA_CUT, false)) {
                    // The crop is done here in-process by cut, while the library hands the image
                    // to the system crop activity.
                    cut(in, out);
                } else {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            file.delete();
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent result = new Intent();
        result.putExtra(PictureSelector.PICTURE_RESULT, file.getAbsolutePath());
        setResult(RESULT_OK, result);
        finish();
    }

    /** Crops the image around its centre to aspectX:aspectY and scales it to width x height. */
    private void cut(InputStream in, OutputStream out) throws IOException {
        Bitmap source = BitmapFactory.decodeStream(in);
        if (source == null) {
            throw new IOException("not an image");
        }
        Intent intent = getIntent();
        int aspectX = Math.max(1, intent.getIntExtra(PictureSelector.EXTRA_ASPECT_X, 1));
        int aspectY = Math.max(1, intent.getIntExtra(PictureSelector.EXTRA_ASPECT_Y, 1));
        int cropWidth = source.getWidth();
        int cropHeight = cropWidth * aspectY / aspectX;
        if (cropHeight > source.getHeight()) {
            cropHeight = source.getHeight();
            cropWidth = cropHeight * aspectX / aspectY;
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - cropWidth) / 2,
                (source.getHeight() - cropHeight) / 2, Math.max(1, cropWidth), Math.max(1, cropHeight));
        int width = intent.getIntExtra(PictureSelector.EXTRA_WIDTH, 0);
        int height = intent.getIntExtra(PictureSelector.EXTRA_HEIGHT, 0);
        Bitmap scaled = width > 0 && height > 0 ? Bitmap.createScaledBitmap(cropped, width, height, true) : cropped;
        scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
}
