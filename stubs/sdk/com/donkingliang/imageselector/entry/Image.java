// Stand-in for the ImageSelector library (com.donkingliang:ImageSelector), which no registry serves
// here: one picked image. The tree holds the library's other pieces it uses.
package com.donkingliang.imageselector.entry;

import java.io.Serializable;

public class Image implements Serializable {
    private final String path;

    public Image(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
