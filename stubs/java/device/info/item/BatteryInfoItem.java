package device.info.item;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import org.json.JSONObject;

/**
 * Part of the stand-in for the device.info library (not served): the battery facts from the
 * sticky ACTION_BATTERY_CHANGED broadcast, -1 where it has none.
 */
public class BatteryInfoItem extends InfoItem {
    public BatteryInfoItem(Context context, String name) {
        super(context, name);
    }

    @Override
    public Object collect() throws Exception {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            battery = new Intent();
        }
        return new JSONObject()
                .put("level", battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1))
                .put("scale", battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1))
                .put("status", battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1))
                .put("plugged", battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1));
    }
}
