package com.belvinia.evnenia.entity;

import java.io.Serializable;

/**
 * 启动页壁纸. Times are in microseconds, as the server sends them. The night image is optional
 * and falls back to the day image.
 */
public class Wallpaper implements Serializable {
    private String id;
    private String day_img_url;
    private String night_img_url;
    private String jump_url;
    private long start_time;
    private long end_time;

    public String getId() {
        return id;
    }

    public String getDay_img_url() {
        return day_img_url;
    }

    public String getNight_img_url() {
        return night_img_url;
    }

    public String getJump_url() {
        return jump_url;
    }

    public long getStart_time() {
        return start_time;
    }

    public long getEnd_time() {
        return end_time;
    }
}
