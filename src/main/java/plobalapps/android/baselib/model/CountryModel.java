/*
 * Holds a country's display name and code, which only the constructor sets; the class has getters
 * and no setters.
 */
package plobalapps.android.baselib.model;

/** A country the store ships to. */
public class CountryModel {
    private String name;
    private String code;

    public CountryModel(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
