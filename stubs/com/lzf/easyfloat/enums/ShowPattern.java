/*
 * Stand-in for EasyFloat (com.lzf.easyfloat), which no registry serves: when the floating window
 * shows. Only the pattern the app uses is handled (shown until dismissed, over every app).
 */
package com.lzf.easyfloat.enums;

public enum ShowPattern {
    ONLY_FOREGROUND, ONLY_BACKGROUND, ALL_TIME, CURRENT_ACTIVITY
}
