/*
 * Checks the shop QR code page. After login it shows the shop name and then a bitmap code, which
 * ZXing decodes to JSON holding type 1 and the shop id. A long press offers a menu whose first
 * item saves the picture into the yanxiang folder of external storage. Registering FullGallery as
 * the media store then makes the same save report failure.
 */
package com.telmevia.xiaozhitiao.me;

import static com.telmevia.xiaozhitiao.TestSupport.await;
import static com.telmevia.xiaozhitiao.TestSupport.login;
import static com.telmevia.xiaozhitiao.TestSupport.startServer;
import static com.telmevia.xiaozhitiao.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.telmevia.xiaozhitiao.R;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The shop's QR code carries the shop id; a long press saves the picture, or says the gallery took none. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pictures: the code is decoded, the saved JPEG is read back by the gallery
public class ErweimaActivityTest {

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    @Test
    public void showsTheShopCodeAndSavesIt() throws Exception {
        login();
        ErweimaActivity page = Robolectric.buildActivity(ErweimaActivity.class).setup().visible().get();
        assertEquals("纸条咖啡馆", ((TextView) page.findViewById(R.id.nameTv)).getText().toString());
        ImageView code = page.findViewById(R.id.codeImg);
        // The code is drawn later, so this waits until the image holds a BitmapDrawable before any
        // pixels are read.
        await("code", () -> code.getDrawable() instanceof BitmapDrawable);

        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // getPixels fills the array row by row, with a stride equal to the width. The luminance
        // source, the binarizer and the reader then decode it, and decode throws if no code is
        // found.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The data field is itself a JSON string, hence a second parse to reach the id.
        JSONObject content = new JSONObject(text);
        assertEquals(1, content.getInt("type"));
        assertEquals("1", new JSONObject(content.getString("data")).getString("id"));

        code.performLongClick();
        // Item 0 of the long-press menu is the save action.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("保存成功", toast());
        // Exactly one file, so the save wrote a single picture there.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "yanxiang").listFiles().length);

        // From here on, inserts into MediaStore.AUTHORITY reach FullGallery, whose insert returns
        // null, and the page reports the failure.
        Robolectric.setupContentProvider(FullGallery.class, MediaStore.AUTHORITY);
        code.performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("保存失败", toast());
    }

    /** A gallery that takes no picture: its insert answers null. */
    public static class FullGallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
