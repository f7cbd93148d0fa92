/*
 * Holds four color ints: a background and text pair, plus a second pair with the Dark suffix. All
 * four are set in the constructor and each can be replaced later. The ints are stored as passed,
 * and this class decides nothing about their format or which pair applies.
 */
package com.syvotor.data;

public class ColorPaletteData {

    private int backgroundColor;
    private int textColor;

    /**
     * The Dark pair is kept apart from the first pair; choosing between them is left to whoever
     * reads the palette.
     */
    private int backgroundColorDark;
    private int textColorDark;

    public ColorPaletteData(int backgroundColor, int textColor, int backgroundColorDark, int textColorDark) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.backgroundColorDark = backgroundColorDark;
        this.textColorDark = textColorDark;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getBackgroundColorDark() {
        return backgroundColorDark;
    }

    public void setBackgroundColorDark(int backgroundColorDark) {
        this.backgroundColorDark = backgroundColorDark;
    }

    public int getTextColorDark() {
        return textColorDark;
    }

    public void setTextColorDark(int textColorDark) {
        this.textColorDark = textColorDark;
    }
}
