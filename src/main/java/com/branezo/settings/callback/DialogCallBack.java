package com.branezo.settings.callback;

/**
 * Told when a settings dialog has closed, so the page behind it can show what the dialog changed.
 */
public interface DialogCallBack {
    /**
     * It takes no result, so the page must reread what the dialog changed.
     */
    void dialogStop();
}
