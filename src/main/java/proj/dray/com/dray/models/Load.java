/*
 * Describes one load as a string id, an int status, external id and name strings, the Offer behind
 * it and the next LoadAction to perform. The no-argument constructor leaves every reference null
 * and status 0, to be filled through setters; the six-argument one sets all fields at once.
 */
package proj.dray.com.dray.models;

public class Load {
    private String id;
    private int status;
    private String external_load_id;
    private String external_load_name;
    private Offer offer;
    private LoadAction next_load_action;

    public Load() {
    }

    public String getExternal_load_name() {
        return external_load_name;
    }

    public void setExternal_load_name(String external_load_name) {
        this.external_load_name = external_load_name;
    }

    public String getExternal_load_id() {
        return external_load_id;
    }

    public void setExternal_load_id(String external_load_id) {
        this.external_load_id = external_load_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Offer getOffer() {
        return offer;
    }

    /**
     * Returns the stored next action as given; nothing here advances or recomputes it when status
     * changes.
     */
    public LoadAction getNext_load_action() {
        return next_load_action;
    }

    public void setNext_load_action(LoadAction next_load_action) {
        this.next_load_action = next_load_action;
    }

    /**
     * id and status print unquoted and the external strings inside single quotes; offer and
     * next_load_action use their own toString, or print null.
     */
    public String toString() {
        return "Load{" +
                "id=" + id +
                ", status=" + status +
                ", external_load_id='" + external_load_id + '\'' +
                ", external_load_name='" + external_load_name + '\'' +
                ", offer=" + offer +
                ", next_load_action=" + next_load_action +
                '}';
    }

    public void setOffer(Offer offer) {
        this.offer = offer;
    }

    public Load(String id, int status, String external_load_id, String external_load_name, Offer offer, LoadAction next_load_action) {
        this.id = id;
        this.status = status;
        this.external_load_id = external_load_id;
        this.external_load_name = external_load_name;
        this.offer = offer;
        this.next_load_action = next_load_action;
    }
}
