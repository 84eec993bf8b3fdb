/*
 * Checks the QR code, local path and image compression calls that Lua makes through luaCallApp. QR
 * images are written under imageDir, read back with BitmapFactory and decoded with ZXing to
 * compare their text. The path test unmounts external storage to reach the fallback folder. The
 * compression test writes a large PNG, asks for it to be compressed and checks the JPEG written
 * beside it. It then calls BitmapUtils.compressBitmap directly on noise.
 */
package com.dalnetro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.dalnetro.app.login.BitmapUtils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** J7 QR codes, J8 local paths and J9 image compression, as Lua asks for them. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {
    private AppHost host;
    /**
     * The folder on external storage where generated and compressed images land.
     */
    private final String imageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dalneTro/image";

    @Before
    public void setUp() {
        host = AppHost.launch();
    }

    /**
     * Loads the file and copies its ARGB pixels row by row into a luminance source for ZXing's QR
     * reader. If no code is found the reader throws, which fails the test.
     */
    private static String decode(String path) throws Exception {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void qrCodeDecodesBackToItsContent() throws Exception {
        // An explicit 300×300 size gives a 300-pixel-wide image.
        host.call("luaCallApp", "{\"type\":\"lua_qr_code\",\"content\":\"https://invite.example/?c=7\",\"width\":\"300\",\"height\":\"300\"}", "3");
        String sized = host.reply(3).getString("qrcode_path");
        assertTrue(sized, sized.startsWith(imageDir));
        Bitmap bitmap = BitmapFactory.decodeFile(sized);
        assertEquals(300, bitmap.getWidth());
        assertEquals("https://invite.example/?c=7", decode(sized));

        // Without a size, the image is 400 pixels wide.
        host.call("luaCallApp", "{\"type\":\"lua_qr_code\",\"content\":\"plain\",\"hasLogo\":\"0\"}", "4");
        String plain = host.reply(4).getString("qrcode_path");
        assertEquals(400, BitmapFactory.decodeFile(plain).getWidth());
        assertEquals("plain", decode(plain));
    }

    @Test
    public void sizeThatIsNotANumberGetsNoReply() throws Exception {
        // A width that is not a number gets no reply.
        host.call("luaCallApp", "{\"type\":\"lua_qr_code\",\"content\":\"x\",\"width\":\"wide\",\"height\":\"300\"}", "5");
        assertEquals(Collections.emptyList(), host.lua());
    }

    @Test
    public void localPathIsInTheImageFolder() throws Exception {
        host.call("luaCallApp", "{\"type\":\"lua_local_path\",\"fileName\":\"a.png\"}", "6");
        assertEquals(imageDir + "/a.png", host.reply(6).getString("local_path"));
        // Without external storage, the app's data storage serves.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        host.call("luaCallApp", "{\"type\":\"lua_local_path\",\"fileName\":\"a.png\"}", "8");
        // The fallback is the app's data directory plus /image/.
        assertEquals(host.app.getApplicationInfo().dataDir + "/image/a.png", host.reply(8).getString("local_path"));
    }

    @Test
    public void compressedImageIsAJpegOfAtMost300Kb() throws Exception {
        // A fixed seed makes the picture, and so the file sizes, the same on every run.
        Random random = new Random(1);
        int[] pixels = new int[1200 * 1200];
        for (int i = 0; i < pixels.length; i++) {
            // Red rises with the column and blue with the row, each from 0 to 254 over 1200
            // pixels; column 600, for example, gives 600*255/1200 = 127. The random green in 0 to
            // 63 keeps the PNG large, and the check below needs it over 300 KB.
            pixels[i] = 0xFF000000 | (i % 1200 * 255 / 1200) << 16 | random.nextInt(64) << 8 | (i / 1200 * 255 / 1200);
        }
        String path = imageDir + "/big.png";
        new File(imageDir).mkdirs();
        FileOutputStream out = new FileOutputStream(path);
        Bitmap.createBitmap(pixels, 1200, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        assertTrue(new File(path).length() > 300 * 1024);

        host.call("luaCallApp", "{\"type\":\"lua_compress_image\",\"imgurl\":\"" + path + "\"}", "7");
        // The compressed copy takes the same name with .jpg in the same folder. It must be
        // non-empty and at most 307200 bytes.
        assertEquals(imageDir + "/big.jpg", host.reply(7).getString("local_path"));
        File jpeg = new File(imageDir + "/big.jpg");
        assertTrue(jpeg.length() + " bytes", jpeg.length() > 0 && jpeg.length() <= 300 * 1024);

        // A picture that stays over the limit at the lowest quality keeps its lowest-quality JPEG.
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | random.nextInt();
        }
        Bitmap noise = Bitmap.createBitmap(pixels, 400, 400, Bitmap.Config.ARGB_8888);
        // The 400×400 noise uses the first 160000 refilled pixels, and the returned bitmap keeps
        // its full width.
        assertEquals(400, BitmapUtils.compressBitmap(noise, 1, 10).getWidth());
    }
}
