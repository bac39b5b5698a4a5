/*
 * Holds one form field as a mutable bean: setters fill it from the field's description, and value
 * holds what the user entered. It is Serializable, so it can travel in a Bundle or Intent extra.
 * No serialVersionUID is declared, so the JVM derives one from the class's shape.
 */
package plobalapps.android.baselib.model;

import java.io.Serializable;

/** One field of a form the app's config describes (the register form ...) and the value typed into it. */
public class FormModel implements Serializable {
    private String id = "";
    private String label = "";
    private String input_type = "";
    private boolean required;
    /**
     * The range limits are kept as text and nothing in this class parses them.
     */
    private String minimum_range;
    private String maximum_range;
    /**
     * Defaults to 0 until setDependent_on is called.
     */
    private int dependent_on;
    /**
     * Starts as empty text rather than null, and stays non-null unless setValue is passed null.
     */
    private String value = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getInput_type() {
        return input_type;
    }

    public void setInput_type(String input_type) {
        this.input_type = input_type;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setMinimum_range(String minimum_range) {
        this.minimum_range = minimum_range;
    }

    public void setMaximum_range(String maximum_range) {
        this.maximum_range = maximum_range;
    }

    public int getDependent_on() {
        return dependent_on;
    }

    public void setDependent_on(int dependent_on) {
        this.dependent_on = dependent_on;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
