/*
 * Stand-in for the photo-picker screen of the bundled photo-picker module (com.ts.photoselector),
 * which no registry serves. Lists the device's images (MediaStore; the caller holds the permission
 * to read them) for the user to tick, and on "Done" returns them as RESULT_OK with the extra
 * "photos" (ArrayList<PhotoModel> of content URIs), at most the "max" extra when that is above 0.
 * Back returns RESULT_CANCELED.
 */
package com.ts.photoselector.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ts.photoselector.model.PhotoModel;

import java.util.ArrayList;

public class PhotoSelectorActivity extends Activity {
    private final ArrayList<String> uris = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> names = new ArrayList<>();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME};
        try (Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) {
                uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0)).toString());
                names.add(c.getString(1));
            }
        }
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(this::onDone);
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(done);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private void onDone(View v) {
        int max = getIntent().getIntExtra("max", 0);
        ArrayList<PhotoModel> photos = new ArrayList<>();
        SparseBooleanArray checked = list.getCheckedItemPositions();
        for (int i = 0; i < uris.size() && (max <= 0 || photos.size() < max); i++) {
            if (checked.get(i)) {
                PhotoModel photo = new PhotoModel();
                photo.setOriginalPath(uris.get(i));
                photos.add(photo);
            }
        }
        setResult(RESULT_OK, new Intent().putExtra("photos", photos));
        finish();
    }
}
