/*
 * Encodes text as a QR code with ZXing at the highest error correction level and paints the module
 * matrix into an ARGB bitmap pixel by pixel. It can draw the launcher icon centred on top, then
 * saves the image as a PNG in the storage image folder. The two shorter entry points fill in a
 * 400-pixel square and a logo a fifth of the width, so every call ends in createQrImageWithLogo.
 * The file name comes from the content's hash, so the same content reuses the same file.
 */
package com.dalnetro.app.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalnetro.app.CbetApplication;
import com.dalnetro.app.R;
import com.dalnetro.app.login.LogUtils;
import com.dalnetro.app.storage2.StorageUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes QR codes as PNG files in the storage image folder and returns their paths.
 */
public class QRCodeEncoder {
    private static final int DEFAULT_SIZE = 400;

    public static String createQrImage(String content, boolean withLogo) {
        return createQrImageSized(content, DEFAULT_SIZE, DEFAULT_SIZE, withLogo);
    }

    /**
     * The logo is a fifth of the width wide and high.
     */
    public static String createQrImageSized(String content, int width, int height, boolean withLogo) {
        // Integer division: width 400 gives an 80 by 80 logo.
        return createQrImageWithLogo(content, width, height, width / 5, width / 5, withLogo);
    }

    /**
     * With withLogo the launcher icon is drawn in the middle at the logo size; the high error
     * correction level keeps the code readable under it. Returns "" when nothing could be written.
     */
    public static String createQrImageWithLogo(String content, int width, int height, int logoWidth, int logoHeight, boolean withLogo) {
        Context context = CbetApplication.getAppContext();
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // One colour per pixel, row by row: pixel (x, y) sits at y * width + x, so 400 by 400
            // needs 160000 ints.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // BitMatrix.get takes the column first, then the row.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            if (withLogo) {
                Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                // For a 400 square with an 80 logo, left and top are (400 - 80) / 2 = 160, so the
                // icon fills 160..240 on both axes.
                int left = (width - logoWidth) / 2;
                int top = (height - logoHeight) / 2;
                // With a null source rect the whole icon is scaled into the destination rect.
                new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + logoWidth, top + logoHeight), null);
            }
            File file = new File(StorageUtils.getStorageSubDir(context, File.separator + "image"),
                    "qr_" + Integer.toHexString(content.hashCode()) + ".png");
            // try-with-resources closes the stream even when compress throws.
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogUtils.logError("QRCodeEncoder", "createQrImage failed", e);
            return "";
        }
    }
}
