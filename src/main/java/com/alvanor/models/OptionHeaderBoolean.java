/*
 * Holds a header's id, title and switch state; the state can change so that a toggled row is
 * redrawn with its new value.
 */
package com.alvanor.models;

/**
 * A section title with a switch, stored under its id.
 */
public class OptionHeaderBoolean {

    private final String id;
    private final String title;
    private boolean value;

    public OptionHeaderBoolean(String id, String title, boolean value) {
        this.id = id;
        this.title = title;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean getValue() {
        return value;
    }

    /**
     * Changes only this object, not the stored preference.
     */
    public void setValue(boolean value) {
        this.value = value;
    }
}
