package com.syvotor.enums;

/**
 * Predefined favourite tags. Each value equals its constant name, so a stored tag string can be
 * turned back into a constant with valueOf.
 */
public enum FavouriteTagEnum {
    Home("Home"),
    Work("Work"),
    Other("Other");

    private final String value;

    FavouriteTagEnum(final String text) {
        this.value = text;
    }

    public String getValue() {
        return value;
    }
}
