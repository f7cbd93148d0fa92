// Stand-in for Google Places: one autocomplete suggestion, built with builder(placeId) from the
// answer of the places web service; the place id is not kept. The style argument is not applied (no
// match ranges are kept).
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

public class AutocompletePrediction {

    private final String primaryText;
    private final String secondaryText;

    private AutocompletePrediction(String primaryText, String secondaryText) {
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    public static Builder builder(String placeId) {
        return new Builder();
    }

    public SpannableString getPrimaryText(CharacterStyle matchStyle) {
        return new SpannableString(primaryText);
    }

    public SpannableString getSecondaryText(CharacterStyle matchStyle) {
        return new SpannableString(secondaryText);
    }

    public static class Builder {

        private String primaryText = "";
        private String secondaryText = "";

        private Builder() {
        }

        public Builder setPrimaryText(String primaryText) {
            this.primaryText = primaryText;
            return this;
        }

        public Builder setSecondaryText(String secondaryText) {
            this.secondaryText = secondaryText;
            return this;
        }

        public AutocompletePrediction build() {
            return new AutocompletePrediction(primaryText, secondaryText);
        }
    }
}
