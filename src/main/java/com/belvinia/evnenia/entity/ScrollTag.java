package com.belvinia.evnenia.entity;

import java.io.Serializable;

/**
 * Marks a link of the feed's scrolling group: its place (index) among count links. type 0 waits to
 * be shown, 2 has been read, 3 is out of the current group.
 */
public class ScrollTag implements Serializable {
    private int type;
    private int index;
    private int count;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
