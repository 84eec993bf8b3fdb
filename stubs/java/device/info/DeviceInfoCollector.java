package device.info;

import android.content.Context;

import device.info.callback.CollectCallback;
import device.info.item.InfoItem;
import device.info.item.error.InfoError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for the device.info library's collector (not served). start collects each added item
 * in turn under its name; an item that fails is reported through onError and left out.
 */
public class DeviceInfoCollector {
    private final List<InfoItem> items = new ArrayList<>();
    private final JSONObject result = new JSONObject();
    private boolean enabled;
    private CollectCallback callback;

    private DeviceInfoCollector() {
    }

    public static DeviceInfoCollector with(Context context) {
        return new DeviceInfoCollector();
    }

    public DeviceInfoCollector addItem(InfoItem item) {
        items.add(item);
        return this;
    }

    public DeviceInfoCollector setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public DeviceInfoCollector setCallback(CollectCallback callback) {
        this.callback = callback;
        return this;
    }

    public void start() {
        if (!enabled || callback == null) {
            return;
        }
        callback.onStart();
        for (InfoItem item : items) {
            try {
                result.put(item.getName(), item.collect());
                callback.onUpdate(this);
            } catch (Exception e) {
                callback.onError(new InfoError(item.getName(), e));
            }
        }
        callback.onComplete(this);
    }

    public String getResult() {
        return result.toString();
    }
}
