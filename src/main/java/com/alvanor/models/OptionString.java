package com.alvanor.models;

/**
 * A settings row with an icon, a title and the value it is set to; a tap opens its editor.
 */
public class OptionString {

    private final String id;
    private final String title;
    private final int icon;
    private final String value;

    public OptionString(String id, String title, int icon, String value) {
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

    public String getValue() {
        return value;
    }
}
