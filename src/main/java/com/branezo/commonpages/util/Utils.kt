/*
 * Opens the system document picker for one openable file, limited to JSON or plain text; the pick
 * returns to the activity's onActivityResult with request code 0.
 */
package com.branezo.commonpages.util

import android.app.Activity
import android.content.Intent

/**
 * 触发文件浏览器
 */

fun openFileExplorer(activity:Activity){
        val intent =  Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        val mimetypes = arrayOf(
            "application/json",
            "text/plain"
        )
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
        activity.startActivityForResult(intent, 0)
}
