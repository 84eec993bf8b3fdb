package device.info.item;

import android.content.Context;

/**
 * Part of the stand-in for the device.info library (not served): one named group of facts, which
 * collect returns as a JSONObject or a JSONArray.
 */
public abstract class InfoItem {
    protected final Context context;
    private final String name;

    public InfoItem(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract Object collect() throws Exception;
}
