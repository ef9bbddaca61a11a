/*
 * Starts PhotoSelectorActivity with the caller's bundle as its extras, for a result tagged with
 * request code 10001, so the calling activity's onActivityResult can tell this result apart from
 * others.
 */
package com.syvitia.tsh.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.ts.photoselector.ui.PhotoSelectorActivity

class PhotoSelectorHelper {
    companion object PhotoSelectorLauncher {
        val requestCode = 10001
        fun launch(activity : Activity, bundle : Bundle) {
            val intent = Intent()
            intent.setClass(activity, PhotoSelectorActivity::class.java)
            intent.putExtras(bundle)
            activity.startActivityForResult(intent,
                PhotoSelectorHelper.requestCode
            )
        }
    }
}
