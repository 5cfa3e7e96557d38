package com.branezo.toolkit.bean;

import androidx.annotation.NonNull;

/**
 * A message the server sends to the device: shown as a dialog or, for the floating window, as a
 * scrolling text with its colours, size, speed, position and number of cycles. type 3 and 4 carry
 * a URL in content.
 */
public class MessageInfo {
    private String title;
    /**
     * For type 3 and 4, content is a URL, not text to show.
     */
    private String content;
    private String fileUrl;
    private int type;
    private int playMode;
    private int position;
    private int speed;
    private String backgroundColor;
    private String textColor;
    private float textSize;
    /**
     * The colours, size, speed, position and cycles apply to the floating window.
     */
    private int cycles;

    public MessageInfo() {
    }

    /**
     * This is a content-only message: every other field keeps its default, so type is 0 and title
     * is null.
     */
    public MessageInfo(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public int getType() {
        return type;
    }

    public int getPlayMode() {
        return playMode;
    }

    public int getPosition() {
        return position;
    }

    public int getSpeed() {
        return speed;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getCycles() {
        return cycles;
    }

    @NonNull
    @Override
    public String toString() {
        // Only the text and kind appear here; the display fields are left out.
        return "MessageInfo{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", fileUrl='" + fileUrl + '\'' +
                ", type=" + type +
                ", playMode=" + playMode +
                '}';
    }
}
