/*
 * Names preference entries, each constant holding the key string it stands for; toString returns
 * that string, so a constant can be passed wherever the key text is wanted.
 */
package com.syvotor.enums;

public enum PrefsEnum {
    landingScreen("landingScreen"),
    multiRouteListView("multiRouteListView"),
    showCampaigns("showCampaigns"),
    sortFavsByLocation("sortFavsByLocation"),
    discoverCity("discoverCity"),
    discoverLatLng("discoverLatLng"),
    alertAgencies("alertAgencies"),

    accessibilityMode("accessibilityMode"),
    addedToWaitlist("addedToWaitlist"),
    scratchpadid("scratchpadid"),
    /**
     * The stored key is "AmpliLink", which differs in case from the constant name, so name() and
     * toString() give different strings for this entry alone.
     */
    amplilink("AmpliLink"),
    pendingChange("pendingChange"),
    ampliCTAClicked("ampliCTAClicked"),
    firstPayout("firstPayout"),
    previousScratchpadStatus("previousScratchpadStatus");

    private final String value;

    PrefsEnum(final String text) {
        this.value = text;
    }

    @Override
    public String toString() {
        return getValue();
    }

    public String getValue() {
        return value;
    }
}
