package com.belvinia.evnenia.view.section;

import java.io.Serializable;

/**
 * One piece of a post in order: type 0 is a run of text (content), type 1 an image, known by its
 * local path (and the compressed copy that is uploaded) and, once uploaded or when it came from
 * the server, by its url.
 */
public class EditItem implements Serializable {

    public static final int TYPE_TEXT = 0;
    public static final int TYPE_IMAGE = 1;

    /** Position the item was created for; the uploader puts the result back at this index. */
    private int id;
    private int type;
    private String content;
    private String path;
    private String compressPath;
    private String url;
    private String desc;

    public EditItem() {
    }

    /** A text run (type 0) or an image already on the server (type 1, value is its url). */
    public EditItem(int type, String value) {
        this.type = type;
        this.content = value;
        if (type == TYPE_IMAGE) {
            this.url = value;
        }
    }

    /** A local image to upload. */
    public EditItem(int id, int type, String path) {
        this(id, type, path, null);
    }

    public EditItem(int id, int type, String path, String desc) {
        this.id = id;
        this.type = type;
        this.path = path;
        this.content = path;
        this.desc = desc;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public String toString() {
        return type == TYPE_TEXT ? "EditItem{text=" + content + "}"
                : "EditItem{image path=" + path + ", url=" + url + "}";
    }
}
