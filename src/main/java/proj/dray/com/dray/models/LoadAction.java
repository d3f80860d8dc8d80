package proj.dray.com.dray.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain holder for one stop of a load (type 1 = pick, 2 = drop). Two LoadActions are equal when
 * their ids are equal, so a parsed next_load_action matches its element of the offer's
 * loadaction_set.
 */
public class LoadAction {
    private int id;
    private int order;
    private int type;
    private double latitude;
    private double longitude;
    private String location_name;
    private String street_address_1;
    private String street_address_2;
    private String city;
    private String state_code;
    private String zip_code;
    private String date;
    private String datetime_utc;
    private String arrival_at;
    private String departure_at;
    private String appointment_number;
    private String order_number;
    private String notes;
    private List<ReferenceNumber> reference_numbers = new ArrayList<>();

    public LoadAction() {
    }

    public int getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }

    public int getType() {
        return type;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getLocation_name() {
        return location_name;
    }

    public String getStreet_address_1() {
        return street_address_1;
    }

    public String getStreet_address_2() {
        return street_address_2;
    }

    public String getCity() {
        return city;
    }

    public String getState_code() {
        return state_code;
    }

    public String getZip_code() {
        return zip_code;
    }

    public String getDate() {
        return date;
    }

    public String getDatetime_utc() {
        return datetime_utc;
    }

    public String getArrival_at() {
        return arrival_at;
    }

    public void setArrival_at(String arrival_at) {
        this.arrival_at = arrival_at;
    }

    public String getDeparture_at() {
        return departure_at;
    }

    public void setDeparture_at(String departure_at) {
        this.departure_at = departure_at;
    }

    public String getAppointment_number() {
        return appointment_number;
    }

    public String getOrder_number() {
        return order_number;
    }

    public String getNotes() {
        return notes;
    }

    public List<ReferenceNumber> getReference_numbers() {
        return reference_numbers;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LoadAction && ((LoadAction) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public String toString() {
        return "LoadAction{" +
                "id=" + id +
                ", order=" + order +
                ", type=" + type +
                ", city='" + city + '\'' +
                ", state_code='" + state_code + '\'' +
                ", datetime_utc='" + datetime_utc + '\'' +
                ", arrival_at='" + arrival_at + '\'' +
                ", departure_at='" + departure_at + '\'' +
                ", reference_numbers=" + reference_numbers +
                '}';
    }
}
