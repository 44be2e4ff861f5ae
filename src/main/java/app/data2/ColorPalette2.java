/*
 * A singleton of fixed Compose colour values. ColorKt.Color builds each one once during static
 * initialisation and stores it as the packed long that Compose uses for a colour. Nothing changes
 * after class loading, and every getter hands back its field unchanged, so callers reach the
 * values through INSTANCE.
 */
package app.data2;

import androidx.compose.ui.graphics.ColorKt;

public final class ColorPalette2 {
    /**
     * The private constructor leaves this as the only instance, and because the getters are
     * instance methods, Java callers reach every colour through it.
     */
    public static final ColorPalette2 INSTANCE = new ColorPalette2();
    private static final long primaryBlue = ColorKt.Color(4283079381L);
    private static final long primaryDark = ColorKt.Color(4286626017L);
    private static final long accentTeal = ColorKt.Color(4292559927L);
    private static final long surfaceLight = ColorKt.Color(4283939722L);
    private static final long surfaceMuted = ColorKt.Color(4290240973L);
    private static final long outlineSoft = ColorKt.Color(4293884453L);
    private static final long errorRed = ColorKt.Color(4288256409L);
    private static final long successGreen = ColorKt.Color(4291611852L);
    private static final long warningAmber = ColorKt.Color(4294309365L);
    /**
     * The only entry passed to Color as an int. All others pass a long.
     */
    private static final long transparentOverlay = ColorKt.Color(1373494749);
    private static final long textPrimary = ColorKt.Color(4293717228L);
    private static final long textSecondary = ColorKt.Color(4289374890L);
    private static final long backgroundWhite = ColorKt.Color(4293848814L);
    /**
     * Built from the same argument as primaryDark, so the two values are equal. They are still
     * separate fields, so editing one leaves the other as it is.
     */
    private static final long iconDefault = ColorKt.Color(4286626017L);
    private static final long iconActive = ColorKt.Color(4293981432L);
    private static final long dividerGray = ColorKt.Color(4292664540L);
    private static final long shadowBlack = ColorKt.Color(2415916261L);
    private static final long scrimDark = ColorKt.Color(3019763181L);
    private static final long chipBackground = ColorKt.Color(4292927712L);
    private static final long linkBlue = ColorKt.Color(4284900966L);
    /**
     * Equal to errorRed, because both pass the same argument to Color; changing either initialiser
     * separates them.
     */
    private static final long selectionTint = ColorKt.Color(4288256409L);
    private static final long disabledGray = ColorKt.Color(4284490016L);
    private static final long hintGray = ColorKt.Color(4284111450L);
    private static final long highlightPale = ColorKt.Color(4292297023L);

    /**
     * Private so that no second palette can be created; INSTANCE is the only object.
     */
    private ColorPalette2() {
    }

    /**
     * The getters follow a different order from the fields. Each returns a primitive long copied
     * from its static field, so it allocates nothing and cannot return null.
     */
    public final long getChipBackground() {
        return chipBackground;
    }

    public final long getBackgroundWhite() {
        return backgroundWhite;
    }

    public final long getScrimDark() {
        return scrimDark;
    }

    public final long getShadowBlack() {
        return shadowBlack;
    }

    public final long getPrimaryBlue() {
        return primaryBlue;
    }

    public final long getPrimaryDark() {
        return primaryDark;
    }

    public final long getIconDefault() {
        return iconDefault;
    }

    public final long getIconActive() {
        return iconActive;
    }

    public final long getDividerGray() {
        return dividerGray;
    }

    public final long getTextSecondary() {
        return textSecondary;
    }

    public final long getTextPrimary() {
        return textPrimary;
    }

    public final long getSuccessGreen() {
        return successGreen;
    }

    public final long getErrorRed() {
        return errorRed;
    }

    public final long getWarningAmber() {
        return warningAmber;
    }

    public final long getTransparentOverlay() {
        return transparentOverlay;
    }

    public final long getSurfaceLight() {
        return surfaceLight;
    }

    public final long getSurfaceMuted() {
        return surfaceMuted;
    }

    public final long getOutlineSoft() {
        return outlineSoft;
    }

    public final long getAccentTeal() {
        return accentTeal;
    }

    public final long getHighlightPale() {
        return highlightPale;
    }

    public final long getLinkBlue() {
        return linkBlue;
    }

    public final long getSelectionTint() {
        return selectionTint;
    }

    public final long getHintGray() {
        return hintGray;
    }

    public final long getDisabledGray() {
        return disabledGray;
    }
}
