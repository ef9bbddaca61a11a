/*
 * Opens the photo preview screen for a list of file paths. Each path is wrapped in a new
 * PhotoModel as its originalPath, keeping list order. The list is then passed to
 * PhotoPreviewActivity under the "photos" extra, and an empty list still starts the screen.
 */
package com.syvitia.tsh.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.ts.photoselector.model.PhotoModel
import com.ts.photoselector.ui.PhotoPreviewActivity

import java.util.ArrayList

class PhotoPreviewHelper {
    companion object PhotoPreviewLauncher {
        fun openPreview(activity : Activity, paths : java.util.ArrayList<String>) {
            val data = Bundle()
            val photoModels = ArrayList<PhotoModel>()
            paths.forEach {
                val photo = PhotoModel()
                photo.originalPath = it
                photoModels.add(photo)
            }
            data.putSerializable("photos",photoModels)
            val intent = Intent()
            intent.setClass(activity, PhotoPreviewActivity::class.java)
            intent.putExtras(data)
            activity.startActivity(intent)
        }
    }
}
