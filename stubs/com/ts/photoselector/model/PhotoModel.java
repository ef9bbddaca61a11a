/*
 * Stand-in for the photo model of the bundled photo-picker module (com.ts.photoselector), which no
 * registry serves: one picked photo, by the path or content URI it was picked from.
 */
package com.ts.photoselector.model;

import java.io.Serializable;

public class PhotoModel implements Serializable {
    private String originalPath;

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }
}
