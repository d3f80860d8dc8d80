/*
 * Carries the terms of one offer: a quoted price with base and administrative cost parts, cargo
 * weight, temperature limits and kind, trailer type and size, pallet dimensions and count,
 * free-text notes, reference numbers, load actions and the customer company. It is a plain holder,
 * filled through the seventeen-argument constructor or through the no-argument constructor plus
 * setters, and read through the getters and toString. No method computes or checks anything, so
 * quote is not derived from base_cost and administrative_cost here, and any relation between them
 * must be kept by whoever sets them.
 */
package proj.dray.com.dray.models;

import java.util.List;

public class Offer {
    private String uuid;
    /**
     * quote, base_cost and administrative_cost are doubles, so code that adds them can pick up
     * binary rounding; for example, 0.1 plus 0.2 yields 0.30000000000000004.
     */
    private double quote;
    private double base_cost;
    private double administrative_cost;
    private double weight;
    /**
     * Both temperature bounds are stored as strings rather than numbers, so comparing or ordering
     * them needs a parse first. temperature_kind is a separate int code with no range enforced
     * here.
     */
    private String temperature;
    private String temperature_max;
    private int temperature_kind;
    private int trailer_type;
    private int trailer_size;
    private double pallet_width;
    private double pallet_length;
    private int pallet_count;
    private String notes;
    /**
     * The two lists are held by reference, because setters and the constructor assign the list
     * passed in. Later changes to that list by the caller therefore show through this Offer, and
     * the reverse; either list may also be null.
     */
    private List<ReferenceNumber> reference_numbers;
    private List<LoadAction> loadaction_set;
    private CustomerCompany company;

    /**
     * Leaves numbers at 0 and strings, lists and company null until setters run.
     */
    public Offer() {
    }

    /**
     * The pallet getters sit apart from their setters further down. Pallet width and length are
     * doubles while count is an int, and no unit is fixed by this class.
     */
    public double getPallet_width() {
        return pallet_width;
    }

    public double getPallet_length() {
        return pallet_length;
    }

    public int getPallet_count() {
        return pallet_count;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public double getQuote() {
        return quote;
    }

    public void setQuote(double quote) {
        this.quote = quote;
    }

    public double getBase_cost() {
        return base_cost;
    }

    public void setBase_cost(double base_cost) {
        this.base_cost = base_cost;
    }

    public double getAdministrative_cost() {
        return administrative_cost;
    }

    public void setAdministrative_cost(double administrative_cost) {
        this.administrative_cost = administrative_cost;
    }

    public CustomerCompany getCompany() {
        return company;
    }

    public void setCompany(CustomerCompany company) {
        this.company = company;
    }

    public List<LoadAction> getLoadaction_set() {
        return loadaction_set;
    }

    public void setLoadaction_set(List<LoadAction> loadaction_set) {
        this.loadaction_set = loadaction_set;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public int getTrailer_type() {
        return trailer_type;
    }

    public void setTrailer_type(int trailer_type) {
        this.trailer_type = trailer_type;
    }

    public int getTrailer_size() {
        return trailer_size;
    }

    public void setTrailer_size(int trailer_size) {
        this.trailer_size = trailer_size;
    }

    public void setPallet_width(double pallet_width) {
        this.pallet_width = pallet_width;
    }

    public void setPallet_length(double pallet_length) {
        this.pallet_length = pallet_length;
    }

    public void setPallet_count(int pallet_count) {
        this.pallet_count = pallet_count;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public List<ReferenceNumber> getReference_numbers() {
        return reference_numbers;
    }

    public void setReference_numbers(List<ReferenceNumber> reference_numbers) {
        this.reference_numbers = reference_numbers;
    }

    public String getTemperature_max() {
        return temperature_max;
    }

    public void setTemperature_max(String temperature_max) {
        this.temperature_max = temperature_max;
    }

    public int getTemperature_kind() {
        return temperature_kind;
    }

    public void setTemperature_kind(int temperature_kind) {
        this.temperature_kind = temperature_kind;
    }

    public Offer(String uuid, double quote, double base_cost, double administrative_cost, double weight, String temperature, String temperature_max, int temperature_kind, int trailer_type, int trailer_size, double pallet_width, double pallet_length, int pallet_count, String notes, List<ReferenceNumber> reference_numbers, List<LoadAction> loadaction_set, CustomerCompany company) {
        this.uuid = uuid;
        this.quote = quote;
        this.base_cost = base_cost;
        this.administrative_cost = administrative_cost;
        this.weight = weight;
        this.temperature = temperature;
        this.temperature_max = temperature_max;
        this.temperature_kind = temperature_kind;
        this.trailer_type = trailer_type;
        this.trailer_size = trailer_size;
        this.pallet_width = pallet_width;
        this.pallet_length = pallet_length;
        this.pallet_count = pallet_count;
        this.notes = notes;
        this.reference_numbers = reference_numbers;
        this.loadaction_set = loadaction_set;
        this.company = company;
    }

    /**
     * Lists print through List.toString, which shows each element's own toString in brackets. A
     * null list or company prints as null, and doubles print in Java's default form, such as
     * 1500.0.
     */
    public String toString() {
        return "Offer{" +
                "uuid='" + uuid + '\'' +
                ", quote=" + quote +
                ", base_cost=" + base_cost +
                ", administrative_cost=" + administrative_cost +
                ", weight=" + weight +
                ", temperature='" + temperature + '\'' +
                ", temperature_max='" + temperature_max + '\'' +
                ", temperature_kind=" + temperature_kind +
                ", trailer_type=" + trailer_type +
                ", trailer_size=" + trailer_size +
                ", pallet_width=" + pallet_width +
                ", pallet_length=" + pallet_length +
                ", pallet_count=" + pallet_count +
                ", notes='" + notes + '\'' +
                ", reference_numbers=" + reference_numbers +
                ", loadaction_set=" + loadaction_set +
                ", company=" + company +
                '}';
    }
}
