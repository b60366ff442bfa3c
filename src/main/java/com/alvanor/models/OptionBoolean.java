package com.alvanor.models;

/**
 * A settings row with an icon, a title and a switch, stored under its id.
 */
public class OptionBoolean {

    private final String id;
    private final String title;
    private final int icon;
    private boolean value;

    public OptionBoolean(String id, String title, int icon, boolean value) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
