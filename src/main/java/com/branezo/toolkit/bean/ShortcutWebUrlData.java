package com.branezo.toolkit.bean;

/**
 * A web shortcut (web clip): its title, address and icon address.
 */
public class ShortcutWebUrlData {
    /**
     * This class has getters only; its fields are set when the object is built from data.
     */
    private String title;
    private String url;
    private String iconUrl;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
