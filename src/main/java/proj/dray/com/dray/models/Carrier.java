package proj.dray.com.dray.models;

/**
 * Plain holder for the carrier a driver drives for.
 */
public class Carrier {
    private String company_name;
    private String dot_number;
    private String mc_number;

    public String getCompany_name() {
        return company_name;
    }

    public String getDot_number() {
        return dot_number;
    }

    public String getMc_number() {
        return mc_number;
    }

    public String toString() {
        return "Carrier{" +
                "company_name='" + company_name + '\'' +
                ", dot_number='" + dot_number + '\'' +
                ", mc_number='" + mc_number + '\'' +
                '}';
    }
}
