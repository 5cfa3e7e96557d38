package com.branezo.file.content;

/**
 * One sort option: its label, whether it is the chosen one, the field code (see
 * FileConfiguration.SORT_BY_*) and the direction code (FileConfiguration.SORT_ASC / SORT_DESC).
 */
public class SortBean {
    private final String sortName;
    /**
     * Only the selection can change after creation; the label and both codes stay fixed.
     */
    private boolean selected;
    private final int sortordBy;
    private final int sortord;

    /**
     * The codes are stored as given and are not checked against FileConfiguration here.
     */
    public SortBean(String sortName, boolean selected, int sortordBy, int sortord) {
        this.sortName = sortName;
        this.selected = selected;
        this.sortordBy = sortordBy;
        this.sortord = sortord;
    }

    public String getSortName() {
        return sortName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getSortordBy() {
        return sortordBy;
    }

    public int getSortord() {
        return sortord;
    }
}
