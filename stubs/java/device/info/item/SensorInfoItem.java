package device.info.item;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in for the device.info library (not served): the device's sensors, one object
 * each.
 */
public class SensorInfoItem extends InfoItem {
    public SensorInfoItem(Context context, String name) {
        super(context, name);
    }

    @Override
    public Object collect() throws Exception {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        JSONArray sensors = new JSONArray();
        for (Sensor sensor : manager.getSensorList(Sensor.TYPE_ALL)) {
            sensors.put(new JSONObject()
                    .put("name", sensor.getName())
                    .put("vendor", sensor.getVendor())
                    .put("type", sensor.getType()));
        }
        return sensors;
    }
}
