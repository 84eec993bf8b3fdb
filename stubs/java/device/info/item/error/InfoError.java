package device.info.item.error;

/**
 * Part of the stand-in for the device.info library (not served): the failure of one item.
 */
public class InfoError {
    public final String itemName;
    public final Throwable cause;

    public InfoError(String itemName, Throwable cause) {
        this.itemName = itemName;
        this.cause = cause;
    }
}
