package com.belvinia.evnenia.enums;

/**
 * Kinds of image file, told apart by their first bytes.
 */
public enum ImageType {
    JPEG, PNG, GIF, WEBP, BMP, UNKNOWN
}
