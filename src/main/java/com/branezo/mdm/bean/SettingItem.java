package com.branezo.mdm.bean;

import java.util.function.Consumer;

/**
 * One row of a settings list: a title, a description and an optional click action.
 */
public class SettingItem<T> {
    private String itemName;
    private String desc;
    /**
     * Null until set, for rows with no action; callers check it before calling accept.
     */
    private Consumer<T> clickConsumer;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Consumer<T> getClickConsumer() {
        return clickConsumer;
    }

    public void setClickConsumer(Consumer<T> clickConsumer) {
        this.clickConsumer = clickConsumer;
    }
}
