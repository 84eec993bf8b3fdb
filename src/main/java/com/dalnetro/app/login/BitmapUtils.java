package com.dalnetro.app.login;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Re-encodes as JPEG, lowering quality by step until the size in whole KB is at most maxsize
     * or no lower quality is left. A non-positive maxsize becomes 1 and a non-positive step
     * becomes 10.
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int maxsize, int step) {
        ByteArrayInputStream bios = new ByteArrayInputStream(compressToJpeg(bitmap, maxsize, step).toByteArray());
        return BitmapFactory.decodeStream(bios, null, null);
    }

    /**
     * The JPEG bytes that compressBitmap decodes.
     */
    public static ByteArrayOutputStream compressToJpeg(Bitmap bitmap, int maxsize, int step) {
        if (maxsize <= 0) {
            maxsize = 1;
        }
        if (step <= 0) {
            step = 10;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int quality = 100 - step;
        // Integer division floors to whole KB. With maxsize 300, anything up to 308,223 bytes (301
        // × 1024 − 1) passes.
        while ( ( baos.toByteArray().length / 1024) > maxsize && quality >= 0) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= step;
        }
        return baos;
    }

    /**
     * 传递图片 等比例压缩
     *
     * @param bitmap
     */
    public static Bitmap compressBitmap(Bitmap bitmap) {
        // Target is 300 KB, with quality tried at 100, 97, 94 and so on.
        return compressBitmap(bitmap, 300, 3);
    }

    /**
     * @param filePath
     * @return the .jpg path that the compressed image goes to, or filePath when it is no image
     */
    public static String compressImageFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return filePath;
        }
        Bitmap newBitmap = BitmapFactory.decodeFile(filePath);
        if (newBitmap == null) {
            return filePath;
        }

        // 压缩图片
        String jpegPath = saveJpeg(compressToJpeg(newBitmap, 300, 3), filePath);
        newBitmap.recycle();
        return jpegPath;

    }

    /**
     * 用于把JPEG数据保存成JPEG图片文件
     *
     * @param jpeg JPEG数据
     * @param path    文件路径
     * @return 写入的.jpg文件路径
     */
    public static String saveJpeg(ByteArrayOutputStream jpeg, String path) {
        // path must contain a '.', or lastIndexOf returns -1 and substring throws.
        File file = new File(path.substring(0, path.lastIndexOf(".")) + ".jpg");
        if (file != null && file.exists()) {
            // 如果文件存在就删除
            file.delete();
        }
        try (FileOutputStream stream = new FileOutputStream(file)) {
            jpeg.writeTo(stream);
            stream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getPath();
    }
}
