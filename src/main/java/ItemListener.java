import java.util.Vector;

/**
 * A form that takes the country list and a country's cities and carriers from the server.
 */
public interface ItemListener {
    void setCountries(Vector countries);

    void setCitiesAndCarriers(Vector cities, Vector carriers);
}
