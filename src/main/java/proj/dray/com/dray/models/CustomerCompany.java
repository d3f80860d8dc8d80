package proj.dray.com.dray.models;

/**
 * Plain holder for the customer company of an offer.
 */
public class CustomerCompany {
    private String company_name;

    public String getCompany_name() {
        return company_name;
    }

    public String toString() {
        return "CustomerCompany{" +
                "company_name='" + company_name + '\'' +
                '}';
    }
}
