package proj.dray.com.dray.models;

/**
 * Plain holder for one reference number of an offer or a load action, shown as a key/value row.
 */
public class ReferenceNumber {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String toString() {
        return "ReferenceNumber{" +
                "key='" + key + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
