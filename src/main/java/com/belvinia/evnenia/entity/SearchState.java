package com.belvinia.evnenia.entity;

import java.io.Serializable;

/**
 * What the search screen is searching for: the keyword, the result type shown ("1" links, "2"
 * users, …) and the filters.
 */
public class SearchState implements Serializable {
    private String keyword = "";
    private String type = "1";
    private String time = "";
    private String category = "";
    private boolean hotOnly;

    /** Back to a new search: no keyword, links, no filters. */
    public void reset() {
        keyword = "";
        type = "1";
        time = "";
        category = "";
        hotOnly = false;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isHotOnly() {
        return hotOnly;
    }

    public void setHotOnly(boolean hotOnly) {
        this.hotOnly = hotOnly;
    }
}
