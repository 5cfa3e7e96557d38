package com.branezo.file.content;

/**
 * Settings of the file list: the folder shown, the sort, selection limits and the row style.
 */
public class FileConfiguration {
    /**
     * Sort keys (0x1001 to 0x1004) and orders (0x2001, 0x2002) use separate ranges, so one cannot
     * pass for the other.
     */
    public static final int SORT_BY_NAME = 4097;
    public static final int SORT_BY_DATE = 4099;
    public static final int SORT_BY_SIZE = 4100;
    public static final int SORT_ASC = 8193;
    public static final int SORT_DESC = 8194;

    /**
     * Empty until a folder is set.
     */
    private String filePath = "";
    private int sortordBy = SORT_BY_NAME;
    private int sortord = SORT_ASC;
    private final Resources resources = new Resources();

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getSortordBy() {
        return sortordBy;
    }

    public void setSortordBy(int sortordBy) {
        this.sortordBy = sortordBy;
    }

    public int getSortord() {
        return sortord;
    }

    public void setSortord(int sortord) {
        this.sortord = sortord;
    }

    /** Whether the list opens with selection boxes shown. */
    public boolean isManage() {
        return false;
    }

    /**
     * Long clicks are on, and only on file rows.
     */
    public boolean isNeedLongClick() {
        return true;
    }

    public boolean isOnlyFileHasLongClick() {
        return true;
    }

    /** Largest file that may be selected, in MB (the upload limit). */
    public int getMaxSize() {
        // 100 means 100 MB; larger files cannot be selected.
        return 100;
    }

    /** Own text for the size limit; null uses R.string.file_max_size_limit. */
    public String getMaxSizeStr() {
        return null;
    }

    /** Most entries that may be selected at once. */
    public int getMaxLength() {
        // Counts every selected entry, up to 100.
        return 100;
    }

    /** Own text for the count limit; null uses R.string.file_max_count_limit. */
    public String getMaxLengthStr() {
        return null;
    }

    /** 1: a CheckBox marks selection; 2: a TextView box. */
    public int getBoxStyle() {
        // Other values are not defined here.
        return 1;
    }

    public Resources getResources() {
        return resources;
    }

    /**
     * Icons that replace the file types' own ones; none is configured, so each is 0 and every
     * type keeps its own icon.
     */
    public static class Resources {
        /**
         * Each getter returns 0, so getRes falls back to the type's own icon.
         */
        public int getBmpRes() { return 0; }
        public int getDocRes() { return 0; }
        public int getDocxRes() { return 0; }
        public int getJpegRes() { return 0; }
        public int getJpgRes() { return 0; }
        public int getMp3Res() { return 0; }
        public int getMp4Res() { return 0; }
        public int getOtherRes() { return 0; }
        public int getPdfRes() { return 0; }
        public int getPngRes() { return 0; }
        public int getPptRes() { return 0; }
        public int getPptxRes() { return 0; }
        public int getSvgRes() { return 0; }
        public int getTxtRes() { return 0; }
        public int getXlsRes() { return 0; }
        public int getXlsxRes() { return 0; }
        public int getXmlRes() { return 0; }
        public int getZipRes() { return 0; }
    }
}
