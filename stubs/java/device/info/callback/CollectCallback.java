package device.info.callback;

import device.info.DeviceInfoCollector;
import device.info.item.error.InfoError;

/**
 * Part of the stand-in for the device.info library (not served): the collector's progress.
 */
public interface CollectCallback {
    void onStart();

    void onUpdate(DeviceInfoCollector deviceInfo);

    void onComplete(DeviceInfoCollector deviceInfo);

    void onError(InfoError error);

    void onErrorWithMessage(InfoError error, String message);
}
