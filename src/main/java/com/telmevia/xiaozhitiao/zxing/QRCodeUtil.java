/*
 * Encodes text as a black-and-white QR bitmap. When a usable logo is given, it is drawn over the
 * centre on a white square. createQRImage encodes the text with ZXing, copies each module into an
 * ARGB pixel array, builds the bitmap and then calls addLogo, which draws onto that same bitmap in
 * place.
 */
package com.telmevia.xiaozhitiao.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片，给了 logo 时画在中间。
 */
public class QRCodeUtil {

    /**
     * The requested width and height. ZXing returns at least this size and pads the code to fill
     * it.
     */
    private static final int QR_SIZE = 600;

    /**
     * 生成内容为 content 的二维码；logo 不为空时缩放到二维码宽度的 1/5 放在中间（白底）。
     * 内容为空或生成失败时返回 null。
     */
    public static Bitmap createQRImage(Context context, String content, Bitmap logo) {
        // Both null and "" return null before ZXing is called, as does an encoding failure below.
        if (content == null || content.equals("")) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // 容错率取最高，中间盖上 logo 后仍能识别
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // A quiet zone of one module around the code.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The array is row-major: pixel (x, y) sits at y * width + x, which is the layout
                // setPixels expects with stride width.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        // A zero-sized logo is skipped, leaving the plain code.
        if (logo != null && logo.getWidth() > 0 && logo.getHeight() > 0) {
            addLogo(bitmap, logo);
        }
        return bitmap;
    }

    private static void addLogo(Bitmap qr, Bitmap logo) {
        // For a 600-pixel code: size 120, left = top = (600 − 120) / 2 = 240, border 12. The white
        // square then spans 228 to 372 on both axes.
        int size = qr.getWidth() / 5;
        int left = (qr.getWidth() - size) / 2;
        int top = (qr.getHeight() - size) / 2;
        int border = size / 10;
        Canvas canvas = new Canvas(qr);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRect(new RectF(left - border, top - border, left + size + border, top + size + border), paint);
        // The logo is stretched to the square whatever its own aspect ratio; the bitmap filter
        // flag smooths the scaling.
        canvas.drawBitmap(logo, null, new Rect(left, top, left + size, top + size), paint);
    }
}
