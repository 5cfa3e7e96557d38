/*
 * Callback contract that receives a request code, a result code and a result Intent.
 */
package com.branezo.file.ui;

import android.content.Intent;

public interface ProxyListener {
    void onResult(int requestCode, int resultCode, Intent data);
}
