package proj.dray.com.dray.models;

/**
 * Plain holder for a driver's profile; avatar is the URL of the driver's picture.
 */
public class DriverProfile {
    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    public String toString() {
        return "DriverProfile{" +
                "avatar='" + avatar + '\'' +
                '}';
    }
}
