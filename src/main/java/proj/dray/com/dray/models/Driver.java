/*
 * Holds one driver record as plain mutable state: address and phone strings, a numeric system
 * status, linked Carrier, User and DriverProfile objects, a trailer string and four boolean flags.
 * Values enter through the sixteen-argument constructor or the setters, and leave through the
 * getters. toString renders every field for logging. No method checks or transforms a value, so
 * consistency between fields, such as has_trailer against trailer, is not enforced anywhere in
 * this class.
 */
package proj.dray.com.dray.models;

/**
 * Because the class declares only the all-fields constructor, Java provides no no-argument
 * constructor, so code that builds a Driver must supply every value up front, or pass placeholders
 * and fill them with setters later.
 */
public class Driver {
    private int id;
    /**
     * Numeric status code; the class attaches no meaning or range to it and stores whatever int is
     * given.
     */
    private int system_status;
    private String street_address_1;
    private String street_address_2;
    private String mobile_phone;
    private String city;
    private String state_code;
    private String zip_code;
    private Carrier carrier;
    private User user;
    /**
     * A free-form string kept independently of the has_trailer flag; nothing here keeps the two in
     * agreement.
     */
    private String trailer;
    private DriverProfile driverprofile;
    private boolean has_trailer;
    private boolean has_basic_info;
    private boolean has_bgc_info;
    private boolean is_owner_operator;

    /**
     * String fields are wrapped in single quotes while numbers, flags and nested objects are not,
     * so a null string prints as 'null' and a null Carrier, User or DriverProfile prints as bare
     * null; a non-null nested object contributes whatever its own toString returns.
     */
    public String toString() {
        return "Driver{" +
                "id=" + id +
                ", system_status=" + system_status +
                ", street_address_1='" + street_address_1 + '\'' +
                ", street_address_2='" + street_address_2 + '\'' +
                ", mobile_phone='" + mobile_phone + '\'' +
                ", city='" + city + '\'' +
                ", state_code='" + state_code + '\'' +
                ", zip_code='" + zip_code + '\'' +
                ", carrier=" + carrier +
                ", user=" + user +
                ", trailer='" + trailer + '\'' +
                ", driverprofile=" + driverprofile +
                ", has_trailer=" + has_trailer +
                ", has_basic_info=" + has_basic_info +
                ", has_bgc_info=" + has_bgc_info +
                ", is_owner_operator=" + is_owner_operator +
                '}';
    }

    public DriverProfile getDriverprofile() {
        return driverprofile;
    }

    public void setDriverprofile(DriverProfile driverprofile) {
        this.driverprofile = driverprofile;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSystem_status() {
        return system_status;
    }

    public void setSystem_status(int system_status) {
        this.system_status = system_status;
    }

    public String getStreet_address_1() {
        return street_address_1;
    }

    public void setStreet_address_1(String street_address_1) {
        this.street_address_1 = street_address_1;
    }

    public String getStreet_address_2() {
        return street_address_2;
    }

    public void setStreet_address_2(String street_address_2) {
        this.street_address_2 = street_address_2;
    }

    public String getMobile_phone() {
        return mobile_phone;
    }

    public void setMobile_phone(String mobile_phone) {
        this.mobile_phone = mobile_phone;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState_code() {
        return state_code;
    }

    public void setState_code(String state_code) {
        this.state_code = state_code;
    }

    public String getZip_code() {
        return zip_code;
    }

    public void setZip_code(String zip_code) {
        this.zip_code = zip_code;
    }

    /**
     * Arguments are assigned in the same order as the field declarations. Object references are
     * stored as given, so the Driver shares its Carrier, User and DriverProfile with the caller.
     */
    public Driver(int id, int system_status, String street_address_1, String street_address_2, String mobile_phone, String city, String state_code, String zip_code, Carrier carrier, User user, String trailer, DriverProfile driverprofile, boolean has_trailer, boolean has_basic_info, boolean has_bgc_info, boolean is_owner_operator) {
        this.id = id;
        this.system_status = system_status;
        this.street_address_1 = street_address_1;
        this.street_address_2 = street_address_2;
        this.mobile_phone = mobile_phone;
        this.city = city;
        this.state_code = state_code;
        this.zip_code = zip_code;
        this.carrier = carrier;
        this.user = user;
        this.trailer = trailer;
        this.driverprofile = driverprofile;
        this.has_trailer = has_trailer;
        this.has_basic_info = has_basic_info;
        this.has_bgc_info = has_bgc_info;
        this.is_owner_operator = is_owner_operator;
    }

    public Carrier getCarrier() {
        return carrier;
    }

    public void setCarrier(Carrier carrier) {
        this.carrier = carrier;
    }

    public String getTrailer() {
        return trailer;
    }

    public void setTrailer(String trailer) {
        this.trailer = trailer;
    }

    public boolean isHas_trailer() {
        return has_trailer;
    }

    public void setHas_trailer(boolean has_trailer) {
        this.has_trailer = has_trailer;
    }

    public boolean isHas_basic_info() {
        return has_basic_info;
    }

    public void setHas_basic_info(boolean has_basic_info) {
        this.has_basic_info = has_basic_info;
    }

    public boolean isHas_bgc_info() {
        return has_bgc_info;
    }

    public void setHas_bgc_info(boolean has_bgc_info) {
        this.has_bgc_info = has_bgc_info;
    }

    /**
     * Reads the owner-operator flag; unlike the other boolean getters, its name repeats the field
     * name instead of adding an is prefix, so callers must use this exact name.
     */
    public boolean is_owner_operator() {
        return is_owner_operator;
    }

    public void setIs_owner_operator(boolean is_owner_operator) {
        this.is_owner_operator = is_owner_operator;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
