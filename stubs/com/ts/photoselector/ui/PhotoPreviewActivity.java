/*
 * Stand-in for the photo-preview screen of the bundled photo-picker module (com.ts.photoselector),
 * which no registry serves. Shows the "photos" extra (ArrayList<PhotoModel>: file paths or content
 * URIs) one under another; a tap closes it.
 */
package com.ts.photoselector.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ts.photoselector.model.PhotoModel;

import java.util.List;

public class PhotoPreviewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setOnClickListener(v -> finish());
        List<?> photos = (List<?>) getIntent().getSerializableExtra("photos");
        if (photos != null) {
            for (Object photo : photos) {
                ImageView image = new ImageView(this);
                image.setAdjustViewBounds(true);
                image.setImageURI(Uri.parse(((PhotoModel) photo).getOriginalPath()));
                image.setOnClickListener(v -> finish());
                column.addView(image);
            }
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(column);
        setContentView(scroll);
    }
}
