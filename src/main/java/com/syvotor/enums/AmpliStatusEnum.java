package com.syvotor.enums;

/**
 * Status values of a scratchpad document. Callers compare them ignoring case.
 */
public enum AmpliStatusEnum {
    New("New"),
    Approved("Approved"),
    Linked("Linked"),
    Rejected("Rejected"),
    Invalid("Invalid");

    private final String value;

    AmpliStatusEnum(final String text) {
        this.value = text;
    }

    public String getValue() {
        return value;
    }
}
