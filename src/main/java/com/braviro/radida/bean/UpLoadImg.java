/*
 * Holds the full image paths and the thumbnail paths from an upload reply. Parser.getUploadImg
 * adds to both lists in step, so index i of one matches index i of the other.
 */
package com.braviro.radida.bean;

import java.util.ArrayList;
import java.util.List;

public class UpLoadImg {

    private List<String> extras = new ArrayList<String>();
    private List<String> extras_thumb = new ArrayList<String>();

    public List<String> getExtras() {
        return extras;
    }

    public void setExtras(List<String> extras) {
        this.extras = extras;
    }

    public List<String> getExtras_thumb() {
        return extras_thumb;
    }

    public void setExtras_thumb(List<String> extras_thumb) {
        this.extras_thumb = extras_thumb;
    }
}
