package plobalapps.android.baselib.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A language the store offers; country_code is sent as the App-Language header. source_type tells
 * where its translations come from.
 */
public class LanguageModel implements Serializable {
    private String name;
    private String country_code;
    private String language_namespace;
    private String source_type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getLanguage_namespace() {
        return language_namespace;
    }

    public void setLanguage_namespace(String language_namespace) {
        this.language_namespace = language_namespace;
    }

    public void setSource_type(String source_type) {
        this.source_type = source_type;
    }

    /** The language as JSON text with its field names as keys: the form in which the chosen language is kept. */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("country_code", country_code);
            json.put("language_namespace", language_namespace);
            json.put("source_type", source_type);
        } catch (JSONException e) {
            // put fails only for a null key
        }
        return json.toString();
    }
}
