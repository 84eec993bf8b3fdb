package device.info.item.error;

/**
 * Part of the stand-in for the device.info library (not served): the failure of one item.
 */
public class InfoError {
    private final String itemName;
    private final Throwable cause;

    public InfoError(String itemName, Throwable cause) {
        this.itemName = itemName;
        this.cause = cause;
    }

    public String getItemName() {
        return itemName;
    }

    public Throwable getCause() {
        return cause;
    }
}
