package device.info.item;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONObject;

/**
 * Part of the stand-in for the device.info library (not served): the build and display facts.
 */
public class BasicInfoItem extends InfoItem {
    public BasicInfoItem(Context context, String name) {
        super(context, name);
    }

    @Override
    public Object collect() throws Exception {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new JSONObject()
                .put("brand", Build.BRAND)
                .put("model", Build.MODEL)
                .put("manufacturer", Build.MANUFACTURER)
                .put("device", Build.DEVICE)
                .put("product", Build.PRODUCT)
                .put("hardware", Build.HARDWARE)
                .put("os_version", Build.VERSION.RELEASE)
                .put("sdk_int", Build.VERSION.SDK_INT)
                .put("screen_width", metrics.widthPixels)
                .put("screen_height", metrics.heightPixels)
                .put("density_dpi", metrics.densityDpi);
    }
}
