package com.solrafen.snappii.values;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A set of photos, newest first; its text is their paths or URLs, comma-separated, so it is empty
 * with no photo.
 */
public class SPhotoSetValue extends SValue {
    private static final long serialVersionUID = 1L;

    private ArrayList<PhotoItem> data = new ArrayList<>();

    public SPhotoSetValue(String controlId) {
        super(controlId);
    }

    /**
     * The photos; the list itself, an ArrayList.
     */
    public List<PhotoItem> getData() {
        return data;
    }

    public void setData(ArrayList<PhotoItem> data) {
        this.data = data;
        updateText();
    }

    public void addAll(int index, List<PhotoItem> items) {
        data.addAll(index, items);
        updateText();
    }

    private void updateText() {
        List<String> urls = new ArrayList<>();
        for (PhotoItem item : data) {
            urls.add(item.getUrl());
        }
        setTextValue(TextUtils.join(",", urls));
    }

    @Override
    public SPhotoSetValue clone(String controlId) {
        return (SPhotoSetValue) super.clone(controlId);
    }

    /**
     * One photo: its path on the device or its URL.
     */
    public static class PhotoItem implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String url;

        public PhotoItem(String url, String memo) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
