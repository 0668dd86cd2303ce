/*
 * Enumerates image file formats, with UNKNOWN for a format that matches none.
 */
package com.donkingliang.imageselector.utils;

/**
 * 图片的格式
 */
public enum Format {
    JPG,
    PNG,
    GIF,
    TIFF,
    WEBP,
    WEBHP_GIF,
    UNKNOWN
}
