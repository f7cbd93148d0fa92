package com.syvotor.enums;

/**
 * The change Utility.updateFavsToFireStore applies to a favourite's Firestore document.
 */
public enum FavOperationEnum {
    Add,
    Delete,
    UpdateTags
}
