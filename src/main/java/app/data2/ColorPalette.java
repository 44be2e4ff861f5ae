/*
 * Holds scheme colors for 35 roles, each in six variants (Light and Dark, each plain,
 * MediumContrast and HighContrast), as private static final longs built by ColorKt.Color from long
 * literals. Every public static getter only returns its field, so callers choose theme and
 * contrast purely by which getter they name. The values are fixed once the class is initialized
 * and never change afterwards. Many variants reuse the same literal, so equal getters across
 * contrast levels come from repeated data, not from shared fields, and editing one literal changes
 * only that one field.
 */
package app.data2;

import androidx.compose.ui.graphics.ColorKt;

public abstract class ColorPalette {

    /**
     * The first call to any getter initializes the class, and that runs
     * ColorKt.Color for all 210 fields at once, not only the one asked for. Getter
     * order does not follow the field blocks or strict alphabetical order, so find a getter by
     * name.
     */
    public static final long getInversePrimaryDarkMediumContrast() {
        // Built from 4278799475L. The plain dark inverse primary reuses the primaryLight literal
        // instead, and the high-contrast dark one uses 4278201671L, so each dark contrast level
        // has a different inverse primary.
        return inversePrimaryDarkMediumContrast;
    }

    public static final long getInversePrimaryLight() {
        // Uses 4288269561L, the same literal as primaryDark. The medium-contrast light variant
        // repeats it, and only the high-contrast light variant moves to 4292800255L.
        return inversePrimaryLight;
    }

    public static final long getInversePrimaryLightHighContrast() {
        return inversePrimaryLightHighContrast;
    }

    public static final long getInversePrimaryLightMediumContrast() {
        return inversePrimaryLightMediumContrast;
    }

    public static final long getInverseSurfaceDark() {
        // All three dark variants pass 4292928232L. Every dark onBackground variant and plain
        // onSurfaceDark use it too, but the medium and high-contrast onSurface variants do not;
        // they take 4294573055L and 4294967295L.
        return inverseSurfaceDark;
    }

    public static final long getInverseSurfaceDarkHighContrast() {
        return inverseSurfaceDarkHighContrast;
    }

    public static final long getInverseSurfaceDarkMediumContrast() {
        return inverseSurfaceDarkMediumContrast;
    }

    public static final long getInverseSurfaceLight() {
        // All three light variants pass 4281151797L, the literal of inverseOnSurfaceDark, so this
        // light inverse surface equals the plain dark inverse on-surface.
        return inverseSurfaceLight;
    }

    public static final long getInverseSurfaceLightHighContrast() {
        return inverseSurfaceLightHighContrast;
    }

    public static final long getInverseSurfaceLightMediumContrast() {
        return inverseSurfaceLightMediumContrast;
    }

    public static final long getOnBackgroundDark() {
        // All three dark onBackground variants use 4292928232L, so raising contrast never changes
        // this role in the dark theme, unlike onSurface.
        return onBackgroundDark;
    }

    public static final long getOnBackgroundDarkHighContrast() {
        return onBackgroundDarkHighContrast;
    }

    public static final long getOnBackgroundDarkMediumContrast() {
        return onBackgroundDarkMediumContrast;
    }

    public static final long getOnBackgroundLight() {
        // All three light onBackground variants use 4279770144L. onSurfaceLight shares it in plain
        // and medium contrast but switches to 4278190080L at high contrast, the only light level
        // where the two differ.
        return onBackgroundLight;
    }

    public static final long getOnBackgroundLightHighContrast() {
        return onBackgroundLightHighContrast;
    }

    public static final long getOnBackgroundLightMediumContrast() {
        return onBackgroundLightMediumContrast;
    }

    public static final long getOnErrorContainerDark() {
        // Uses 4294957781L, the errorContainerLight literal. Both the medium and high-contrast
        // dark variants drop to 4278190080L.
        return onErrorContainerDark;
    }

    public static final long getOnErrorContainerDarkHighContrast() {
        return onErrorContainerDarkHighContrast;
    }

    public static final long getOnErrorContainerDarkMediumContrast() {
        return onErrorContainerDarkMediumContrast;
    }

    public static final long getOnErrorContainerLight() {
        // Plain light uses 4282059014L. The medium and high-contrast light variants both use
        // 4294967295L, the literal of every light onError variant, so at those levels text on the
        // error container matches text on error.
        return onErrorContainerLight;
    }

    public static final long getOnErrorContainerLightHighContrast() {
        return onErrorContainerLightHighContrast;
    }

    public static final long getOnErrorContainerLightMediumContrast() {
        return onErrorContainerLightMediumContrast;
    }

    public static final long getOnErrorDark() {
        // Plain dark uses 4283833880L, medium 4281533699L and high 4278190080L, so this role
        // changes at each dark contrast step.
        return onErrorDark;
    }

    public static final long getOnErrorDarkHighContrast() {
        return onErrorDarkHighContrast;
    }

    public static final long getOnErrorDarkMediumContrast() {
        return onErrorDarkMediumContrast;
    }

    public static final long getOnErrorLight() {
        return onErrorLight;
    }

    public static final long getBackgroundDark() {
        // backgroundDark, surfaceDark and surfaceDimDark all use 4279243800L, and so do their
        // medium and high-contrast variants, so these nine getters return the same value.
        return backgroundDark;
    }

    public static final long getBackgroundDarkHighContrast() {
        return backgroundDarkHighContrast;
    }

    public static final long getBackgroundDarkMediumContrast() {
        return backgroundDarkMediumContrast;
    }

    public static final long getBackgroundLight() {
        // Plain light uses 4294309365L, which differs from surfaceLight's 4294441471L. The medium
        // and high-contrast light variants switch to 4294441471L, so only plain light keeps
        // background distinct from surface.
        return backgroundLight;
    }

    public static final long getBackgroundLightHighContrast() {
        return backgroundLightHighContrast;
    }

    public static final long getBackgroundLightMediumContrast() {
        return backgroundLightMediumContrast;
    }

    public static final long getErrorContainerDark() {
        // The dark error container goes from 4285740076L to 4291591024L at medium contrast. At
        // high contrast it reuses 4294949552L, the literal of errorDarkMediumContrast.
        return errorContainerDark;
    }

    public static final long getErrorContainerDarkHighContrast() {
        return errorContainerDarkHighContrast;
    }

    public static final long getErrorContainerDarkMediumContrast() {
        return errorContainerDarkMediumContrast;
    }

    public static final long getErrorContainerLight() {
        // At high contrast each container role takes the literal its base role has at medium
        // contrast. For example, errorContainerLightHighContrast and errorLightMediumContrast both
        // use 4285411368L. The same holds for primary, secondary and tertiary, in both the light
        // and dark themes.
        return errorContainerLight;
    }

    public static final long getErrorContainerLightHighContrast() {
        return errorContainerLightHighContrast;
    }

    public static final long getErrorContainerLightMediumContrast() {
        return errorContainerLightMediumContrast;
    }

    public static final long getErrorDark() {
        // Dark error steps from 4294948009L to 4294949552L to 4294965752L as contrast rises.
        return errorDark;
    }

    public static final long getErrorDarkHighContrast() {
        return errorDarkHighContrast;
    }

    public static final long getErrorDarkMediumContrast() {
        return errorDarkMediumContrast;
    }

    public static final long getErrorLight() {
        // Light error steps 4287646274L, 4285411368L, 4282650635L for plain, medium and high
        // contrast.
        return errorLight;
    }

    public static final long getErrorLightHighContrast() {
        return errorLightHighContrast;
    }

    public static final long getErrorLightMediumContrast() {
        return errorLightMediumContrast;
    }

    public static final long getInverseOnSurfaceDark() {
        // Plain dark uses 4281151797L. Medium uses 4280756782L, the surfaceContainerHighDark
        // literal, and high uses 4278190080L, the scrim literal.
        return inverseOnSurfaceDark;
    }

    public static final long getInverseOnSurfaceDarkHighContrast() {
        return inverseOnSurfaceDarkHighContrast;
    }

    public static final long getInverseOnSurfaceDarkMediumContrast() {
        return inverseOnSurfaceDarkMediumContrast;
    }

    public static final long getInverseOnSurfaceLight() {
        // Light inverse on-surface keeps 4293849590L through medium contrast and changes, to
        // 4294967295L, only at high contrast.
        return inverseOnSurfaceLight;
    }

    public static final long getInverseOnSurfaceLightHighContrast() {
        return inverseOnSurfaceLightHighContrast;
    }

    public static final long getInverseOnSurfaceLightMediumContrast() {
        return inverseOnSurfaceLightMediumContrast;
    }

    public static final long getInversePrimaryDark() {
        // Uses 4281033611L, the primaryLight literal. This mirrors inversePrimaryLight, which uses
        // the primaryDark literal.
        return inversePrimaryDark;
    }

    public static final long getInversePrimaryDarkHighContrast() {
        return inversePrimaryDarkHighContrast;
    }

    public static final long getOnErrorLightHighContrast() {
        // Every light onError variant, this one included, uses 4294967295L.
        return onErrorLightHighContrast;
    }

    public static final long getOnErrorLightMediumContrast() {
        return onErrorLightMediumContrast;
    }

    public static final long getOnPrimaryContainerDark() {
        // Uses 4291618303L, the primaryContainerLight literal. Both the medium and high-contrast
        // dark variants use 4278190080L.
        return onPrimaryContainerDark;
    }

    public static final long getOnPrimaryContainerDarkHighContrast() {
        return onPrimaryContainerDarkHighContrast;
    }

    public static final long getOnPrimaryContainerDarkMediumContrast() {
        return onPrimaryContainerDarkMediumContrast;
    }

    public static final long getOnPrimaryContainerLight() {
        // Plain light uses 4278197553L. Medium and high contrast use 4294967295L, the same literal
        // onPrimary has at those levels.
        return onPrimaryContainerLight;
    }

    public static final long getOnPrimaryContainerLightHighContrast() {
        return onPrimaryContainerLightHighContrast;
    }

    public static final long getOnPrimaryContainerLightMediumContrast() {
        return onPrimaryContainerLightMediumContrast;
    }

    public static final long getOnPrimaryDark() {
        // Dark onPrimary steps 4278203217L, 4278196265L, 4278190080L for plain, medium and high
        // contrast.
        return onPrimaryDark;
    }

    public static final long getOnPrimaryDarkHighContrast() {
        return onPrimaryDarkHighContrast;
    }

    public static final long getOnPrimaryDarkMediumContrast() {
        return onPrimaryDarkMediumContrast;
    }

    public static final long getOnPrimaryLight() {
        // Twelve light getters use the one literal 4294967295L: onPrimary, onSecondary, onTertiary
        // and onError, each in all three contrast levels.
        return onPrimaryLight;
    }

    public static final long getOnPrimaryLightHighContrast() {
        return onPrimaryLightHighContrast;
    }

    public static final long getOnPrimaryLightMediumContrast() {
        return onPrimaryLightMediumContrast;
    }

    public static final long getOnSecondaryContainerDark() {
        // Uses 4291749375L, the secondaryContainerLight literal. The same match, light container
        // equal to dark on-container, holds for the primary, tertiary and error containers.
        return onSecondaryContainerDark;
    }

    public static final long getOnSecondaryContainerDarkHighContrast() {
        return onSecondaryContainerDarkHighContrast;
    }

    public static final long getOnSecondaryContainerDarkMediumContrast() {
        return onSecondaryContainerDarkMediumContrast;
    }

    public static final long getOnSecondaryContainerLight() {
        // Plain light uses 4278197555L, while medium and high contrast use 4294967295L.
        return onSecondaryContainerLight;
    }

    public static final long getOnSecondaryContainerLightHighContrast() {
        return onSecondaryContainerLightHighContrast;
    }

    public static final long getOnSecondaryContainerLightMediumContrast() {
        return onSecondaryContainerLightMediumContrast;
    }

    public static final long getOnSecondaryDark() {
        return onSecondaryDark;
    }

    public static final long getOnSecondaryDarkHighContrast() {
        // In dark high contrast, all eight on-roles for primary, secondary, tertiary, error and
        // their containers use 4278190080L. This role's plain value is 4278203220L and its medium
        // value is 4278196267L.
        return onSecondaryDarkHighContrast;
    }

    public static final long getOnSecondaryDarkMediumContrast() {
        return onSecondaryDarkMediumContrast;
    }

    public static final long getOnSecondaryLight() {
        return onSecondaryLight;
    }

    public static final long getOnSecondaryLightHighContrast() {
        return onSecondaryLightHighContrast;
    }

    public static final long getOnSecondaryLightMediumContrast() {
        return onSecondaryLightMediumContrast;
    }

    public static final long getOnSurfaceDark() {
        // Dark onSurface steps 4292928232L, 4294573055L, 4294967295L. The medium value also
        // appears in primaryDarkHighContrast and onSurfaceVariantDarkHighContrast.
        return onSurfaceDark;
    }

    public static final long getOnSurfaceDarkHighContrast() {
        return onSurfaceDarkHighContrast;
    }

    public static final long getOnSurfaceDarkMediumContrast() {
        return onSurfaceDarkMediumContrast;
    }

    public static final long getOnSurfaceLight() {
        // Light onSurface is 4279770144L in plain and medium contrast and 4278190080L in high
        // contrast.
        return onSurfaceLight;
    }

    public static final long getOnSurfaceLightHighContrast() {
        return onSurfaceLightHighContrast;
    }

    public static final long getOnSurfaceLightMediumContrast() {
        return onSurfaceLightMediumContrast;
    }

    public static final long getOnSurfaceVariantDark() {
        // Uses 4290955214L, the outlineVariantLight literal. The medium dark variant uses
        // 4291218387L, which dark high contrast also gives to both outline and outlineVariant.
        return onSurfaceVariantDark;
    }

    public static final long getOnSurfaceVariantDarkHighContrast() {
        return onSurfaceVariantDarkHighContrast;
    }

    public static final long getOnSurfaceVariantDarkMediumContrast() {
        return onSurfaceVariantDarkMediumContrast;
    }

    public static final long getOnSurfaceVariantLight() {
        // Uses 4282533710L, the literal of surfaceVariantDark and outlineVariantDark. The medium
        // light variant uses 4282270538L, which light high contrast gives to both outline and
        // outlineVariant.
        return onSurfaceVariantLight;
    }

    public static final long getOnSurfaceVariantLightHighContrast() {
        return onSurfaceVariantLightHighContrast;
    }

    public static final long getOnSurfaceVariantLightMediumContrast() {
        return onSurfaceVariantLightMediumContrast;
    }

    public static final long getOnTertiaryContainerDark() {
        // Uses 4289458889L, the tertiaryContainerLight literal. The medium and high dark variants
        // use 4278190080L.
        return onTertiaryContainerDark;
    }

    public static final long getOnTertiaryContainerDarkHighContrast() {
        return onTertiaryContainerDarkHighContrast;
    }

    public static final long getOnTertiaryContainerDarkMediumContrast() {
        return onTertiaryContainerDarkMediumContrast;
    }

    public static final long getOnTertiaryContainerLight() {
        // Plain light uses 4278198546L, while medium and high contrast use 4294967295L.
        return onTertiaryContainerLight;
    }

    public static final long getOnTertiaryContainerLightHighContrast() {
        return onTertiaryContainerLightHighContrast;
    }

    public static final long getOnTertiaryContainerLightMediumContrast() {
        return onTertiaryContainerLightMediumContrast;
    }

    public static final long getOnTertiaryDark() {
        // Dark onTertiary steps 4278204451L, 4278197006L, 4278190080L for plain, medium and high
        // contrast.
        return onTertiaryDark;
    }

    public static final long getOnTertiaryDarkHighContrast() {
        return onTertiaryDarkHighContrast;
    }

    public static final long getOnTertiaryDarkMediumContrast() {
        return onTertiaryDarkMediumContrast;
    }

    public static final long getOnTertiaryLight() {
        return onTertiaryLight;
    }

    public static final long getOnTertiaryLightHighContrast() {
        return onTertiaryLightHighContrast;
    }

    public static final long getOnTertiaryLightMediumContrast() {
        return onTertiaryLightMediumContrast;
    }

    public static final long getOutlineDark() {
        // Dark outline steps 4287402392L, 4288586667L, 4291218387L for plain, medium and high
        // contrast.
        return outlineDark;
    }

    public static final long getOutlineDarkHighContrast() {
        return outlineDarkHighContrast;
    }

    public static final long getOutlineDarkMediumContrast() {
        return outlineDarkMediumContrast;
    }

    public static final long getOutlineLight() {
        // Light outline steps 4285692030L, 4284112998L, 4282270538L for plain, medium and high
        // contrast.
        return outlineLight;
    }

    public static final long getOutlineLightHighContrast() {
        return outlineLightHighContrast;
    }

    public static final long getOutlineLightMediumContrast() {
        return outlineLightMediumContrast;
    }

    public static final long getOutlineVariantDark() {
        // Uses 4282533710L, the surfaceVariantDark literal, so in plain dark the outline variant
        // and surface variant getters return equal values. At high contrast, outlineVariantDark
        // equals outlineDark instead.
        return outlineVariantDark;
    }

    public static final long getOutlineVariantDarkHighContrast() {
        return outlineVariantDarkHighContrast;
    }

    public static final long getOutlineVariantDarkMediumContrast() {
        return outlineVariantDarkMediumContrast;
    }

    public static final long getOutlineVariantLight() {
        // Plain light uses 4290955214L and medium uses 4285954946L. At high contrast,
        // outlineVariantLight and outlineLight share 4282270538L.
        return outlineVariantLight;
    }

    public static final long getOutlineVariantLightHighContrast() {
        return outlineVariantLightHighContrast;
    }

    public static final long getOutlineVariantLightMediumContrast() {
        return outlineVariantLightMediumContrast;
    }

    public static final long getPrimaryContainerDark() {
        // Dark primary container uses 4278602610L plain and 4284651200L medium. At high contrast
        // it uses 4288532734L, the primaryDarkMediumContrast literal.
        return primaryContainerDark;
    }

    public static final long getPrimaryContainerDarkHighContrast() {
        return primaryContainerDarkHighContrast;
    }

    public static final long getPrimaryContainerDarkMediumContrast() {
        return primaryContainerDarkMediumContrast;
    }

    public static final long getPrimaryContainerLight() {
        // Light primary container steps 4291618303L, 4282743203L, 4278208365L for plain, medium
        // and high contrast.
        return primaryContainerLight;
    }

    public static final long getPrimaryContainerLightHighContrast() {
        return primaryContainerLightHighContrast;
    }

    public static final long getPrimaryContainerLightMediumContrast() {
        return primaryContainerLightMediumContrast;
    }

    public static final long getPrimaryDark() {
        // Uses 4288269561L, the same literal as inversePrimaryLight.
        return primaryDark;
    }

    public static final long getPrimaryDarkHighContrast() {
        return primaryDarkHighContrast;
    }

    public static final long getPrimaryDarkMediumContrast() {
        return primaryDarkMediumContrast;
    }

    public static final long getPrimaryLight() {
        // Light primary steps 4281033611L, 4278208365L, 4278199355L for plain, medium and high
        // contrast.
        return primaryLight;
    }

    public static final long getPrimaryLightHighContrast() {
        return primaryLightHighContrast;
    }

    public static final long getPrimaryLightMediumContrast() {
        return primaryLightMediumContrast;
    }

    public static final long getScrimDark() {
        // Every scrim getter, light or dark and at every contrast level, returns the value built
        // from 4278190080L.
        return scrimDark;
    }

    public static final long getScrimDarkHighContrast() {
        return scrimDarkHighContrast;
    }

    public static final long getScrimDarkMediumContrast() {
        return scrimDarkMediumContrast;
    }

    public static final long getScrimLight() {
        return scrimLight;
    }

    public static final long getScrimLightHighContrast() {
        return scrimLightHighContrast;
    }

    public static final long getScrimLightMediumContrast() {
        return scrimLightMediumContrast;
    }

    public static final long getSecondaryContainerDark() {
        // Dark secondary container steps 4279257715L, 4284913090L, 4288729087L; the last is also
        // the secondaryDarkMediumContrast literal.
        return secondaryContainerDark;
    }

    public static final long getSecondaryContainerDarkHighContrast() {
        return secondaryContainerDarkHighContrast;
    }

    public static final long getSecondaryContainerDarkMediumContrast() {
        return secondaryContainerDarkMediumContrast;
    }

    public static final long getSecondaryContainerLight() {
        // Light secondary container steps 4291749375L, 4282939556L, 4278666863L for plain, medium
        // and high contrast.
        return secondaryContainerLight;
    }

    public static final long getSecondaryContainerLightHighContrast() {
        return secondaryContainerLightHighContrast;
    }

    public static final long getSecondaryContainerLightMediumContrast() {
        return secondaryContainerLightMediumContrast;
    }

    public static final long getSecondaryDark() {
        // Dark secondary steps 4288465915L, 4288729087L, 4294638335L for plain, medium and high
        // contrast.
        return secondaryDark;
    }

    public static final long getSecondaryDarkHighContrast() {
        return secondaryDarkHighContrast;
    }

    public static final long getSecondaryDarkMediumContrast() {
        return secondaryDarkMediumContrast;
    }

    public static final long getSecondaryLight() {
        // Light secondary steps 4281361036L, 4278666863L, 4278199357L for plain, medium and high
        // contrast.
        return secondaryLight;
    }

    public static final long getSecondaryLightHighContrast() {
        return secondaryLightHighContrast;
    }

    public static final long getSecondaryLightMediumContrast() {
        return secondaryLightMediumContrast;
    }

    public static final long getSurfaceBrightDark() {
        // surfaceBrightDark uses 4281743934L at every dark contrast level.
        return surfaceBrightDark;
    }

    public static final long getSurfaceBrightDarkHighContrast() {
        return surfaceBrightDarkHighContrast;
    }

    public static final long getSurfaceBrightDarkMediumContrast() {
        return surfaceBrightDarkMediumContrast;
    }

    public static final long getSurfaceBrightLight() {
        // surfaceBrightLight uses 4294441471L at every light contrast level, the same literal as
        // every surfaceLight variant.
        return surfaceBrightLight;
    }

    public static final long getSurfaceBrightLightHighContrast() {
        return surfaceBrightLightHighContrast;
    }

    public static final long getSurfaceBrightLightMediumContrast() {
        return surfaceBrightLightMediumContrast;
    }

    public static final long getSurfaceContainerDark() {
        // The five dark surface container levels keep the same literals at all three contrast
        // levels. From lowest to highest they are 4278914834L, 4279770144L, 4280033316L,
        // 4280756782L and 4281414969L.
        return surfaceContainerDark;
    }

    public static final long getSurfaceContainerDarkHighContrast() {
        return surfaceContainerDarkHighContrast;
    }

    public static final long getSurfaceContainerDarkMediumContrast() {
        return surfaceContainerDarkMediumContrast;
    }

    public static final long getSurfaceContainerHighDark() {
        return surfaceContainerHighDark;
    }

    public static final long getSurfaceContainerHighDarkHighContrast() {
        return surfaceContainerHighDarkHighContrast;
    }

    public static final long getSurfaceContainerHighDarkMediumContrast() {
        return surfaceContainerHighDarkMediumContrast;
    }

    public static final long getSurfaceContainerHighLight() {
        // Light surfaceContainerHigh is 4293454059L in plain contrast and 4293322990L in both
        // medium and high.
        return surfaceContainerHighLight;
    }

    public static final long getSurfaceContainerHighLightHighContrast() {
        return surfaceContainerHighLightHighContrast;
    }

    public static final long getSurfaceContainerHighLightMediumContrast() {
        return surfaceContainerHighLightMediumContrast;
    }

    public static final long getSurfaceContainerHighestDark() {
        return surfaceContainerHighestDark;
    }

    public static final long getSurfaceContainerHighestDarkHighContrast() {
        return surfaceContainerHighestDarkHighContrast;
    }

    public static final long getSurfaceContainerHighestDarkMediumContrast() {
        return surfaceContainerHighestDarkMediumContrast;
    }

    public static final long getSurfaceContainerHighestLight() {
        // Light surfaceContainerHighest is 4293059301L in plain contrast. In medium and high it is
        // 4292928232L, the same literal as onBackgroundDark.
        return surfaceContainerHighestLight;
    }

    public static final long getSurfaceContainerHighestLightHighContrast() {
        return surfaceContainerHighestLightHighContrast;
    }

    public static final long getSurfaceContainerHighestLightMediumContrast() {
        return surfaceContainerHighestLightMediumContrast;
    }

    public static final long getSurfaceContainerLight() {
        // Light surfaceContainer is 4293783281L in plain contrast and 4293652211L in both medium
        // and high.
        return surfaceContainerLight;
    }

    public static final long getSurfaceContainerLightHighContrast() {
        return surfaceContainerLightHighContrast;
    }

    public static final long getSurfaceContainerLightMediumContrast() {
        return surfaceContainerLightMediumContrast;
    }

    public static final long getSurfaceContainerLowDark() {
        // Uses 4279770144L, the same literal as onBackgroundLight.
        return surfaceContainerLowDark;
    }

    public static final long getSurfaceContainerLowDarkHighContrast() {
        return surfaceContainerLowDarkHighContrast;
    }

    public static final long getSurfaceContainerLowDarkMediumContrast() {
        return surfaceContainerLowDarkMediumContrast;
    }

    public static final long getSurfaceContainerLowLight() {
        // Light surfaceContainerLow is 4294638330L in plain contrast and 4294046969L in both
        // medium and high.
        return surfaceContainerLowLight;
    }

    public static final long getSurfaceContainerLowLightHighContrast() {
        return surfaceContainerLowLightHighContrast;
    }

    public static final long getSurfaceContainerLowLightMediumContrast() {
        return surfaceContainerLowLightMediumContrast;
    }

    public static final long getSurfaceContainerLowestDark() {
        return surfaceContainerLowestDark;
    }

    public static final long getSurfaceContainerLowestDarkHighContrast() {
        return surfaceContainerLowestDarkHighContrast;
    }

    public static final long getSurfaceContainerLowestDarkMediumContrast() {
        return surfaceContainerLowestDarkMediumContrast;
    }

    public static final long getSurfaceContainerLowestLight() {
        // surfaceContainerLowestLight keeps 4294967295L at all light contrast levels. It is the
        // only light surface container level whose literal does not change.
        return surfaceContainerLowestLight;
    }

    public static final long getSurfaceContainerLowestLightHighContrast() {
        return surfaceContainerLowestLightHighContrast;
    }

    public static final long getSurfaceContainerLowestLightMediumContrast() {
        return surfaceContainerLowestLightMediumContrast;
    }

    public static final long getSurfaceDark() {
        return surfaceDark;
    }

    public static final long getSurfaceDarkHighContrast() {
        return surfaceDarkHighContrast;
    }

    public static final long getSurfaceDarkMediumContrast() {
        return surfaceDarkMediumContrast;
    }

    public static final long getSurfaceDimDark() {
        return surfaceDimDark;
    }

    public static final long getSurfaceDimDarkHighContrast() {
        return surfaceDimDarkHighContrast;
    }

    public static final long getSurfaceDimDarkMediumContrast() {
        return surfaceDimDarkMediumContrast;
    }

    public static final long getSurfaceDimLight() {
        // surfaceDimLight uses 4292336351L at every light contrast level.
        return surfaceDimLight;
    }

    public static final long getSurfaceDimLightHighContrast() {
        return surfaceDimLightHighContrast;
    }

    public static final long getSurfaceDimLightMediumContrast() {
        return surfaceDimLightMediumContrast;
    }

    public static final long getSurfaceLight() {
        // Every surfaceLight variant uses 4294441471L, as do surfaceBrightLight and the medium and
        // high-contrast backgroundLight.
        return surfaceLight;
    }

    public static final long getSurfaceLightHighContrast() {
        return surfaceLightHighContrast;
    }

    public static final long getSurfaceLightMediumContrast() {
        return surfaceLightMediumContrast;
    }

    public static final long getSurfaceVariantDark() {
        // Every dark surfaceVariant uses 4282533710L and every light one uses 4292797419L.
        // Contrast changes onSurfaceVariant in both themes, but never surfaceVariant.
        return surfaceVariantDark;
    }

    public static final long getSurfaceVariantDarkHighContrast() {
        return surfaceVariantDarkHighContrast;
    }

    public static final long getSurfaceVariantDarkMediumContrast() {
        return surfaceVariantDarkMediumContrast;
    }

    public static final long getSurfaceVariantLight() {
        return surfaceVariantLight;
    }

    public static final long getSurfaceVariantLightHighContrast() {
        return surfaceVariantLightHighContrast;
    }

    public static final long getSurfaceVariantLightMediumContrast() {
        return surfaceVariantLightMediumContrast;
    }

    public static final long getTertiaryContainerDark() {
        // Dark tertiary container steps 4278211124L, 4284194426L, 4287945394L; the last is also
        // the tertiaryDarkMediumContrast literal.
        return tertiaryContainerDark;
    }

    public static final long getTertiaryContainerDarkHighContrast() {
        return tertiaryContainerDarkHighContrast;
    }

    public static final long getTertiaryContainerDarkMediumContrast() {
        return tertiaryContainerDarkMediumContrast;
    }

    public static final long getTertiaryContainerLight() {
        // Light tertiary container steps 4289458889L, 4282286431L, 4278209841L for plain, medium
        // and high contrast.
        return tertiaryContainerLight;
    }

    public static final long getTertiaryContainerLightHighContrast() {
        return tertiaryContainerLightHighContrast;
    }

    public static final long getTertiaryContainerLightMediumContrast() {
        return tertiaryContainerLightMediumContrast;
    }

    public static final long getTertiaryDark() {
        // Dark tertiary steps 4287681966L, 4287945394L, 4293853170L for plain, medium and high
        // contrast.
        return tertiaryDark;
    }

    public static final long getTertiaryDarkHighContrast() {
        return tertiaryDarkHighContrast;
    }

    public static final long getTertiaryDarkMediumContrast() {
        return tertiaryDarkMediumContrast;
    }

    public static final long getTertiaryLight() {
        // Light tertiary steps 4280642122L, 4278209841L, 4278200343L for plain, medium and high
        // contrast.
        return tertiaryLight;
    }

    public static final long getTertiaryLightHighContrast() {
        return tertiaryLightHighContrast;
    }

    public static final long getTertiaryLightMediumContrast() {
        return tertiaryLightMediumContrast;
    }

    // Color scheme roles: light and dark, each in standard, medium and high contrast
    private static final long primaryLight = ColorKt.Color(4281033611L);
    /**
     * The L suffix on these literals is required: values such as 4294967295 exceed int's maximum
     * of 2147483647, so they must be written as long.
     */
    private static final long onPrimaryLight = ColorKt.Color(4294967295L);
    private static final long primaryContainerLight = ColorKt.Color(4291618303L);
    private static final long onPrimaryContainerLight = ColorKt.Color(4278197553L);
    private static final long secondaryLight = ColorKt.Color(4281361036L);
    private static final long onSecondaryLight = ColorKt.Color(4294967295L);
    private static final long secondaryContainerLight = ColorKt.Color(4291749375L);
    private static final long onSecondaryContainerLight = ColorKt.Color(4278197555L);
    private static final long tertiaryLight = ColorKt.Color(4280642122L);
    private static final long onTertiaryLight = ColorKt.Color(4294967295L);
    private static final long tertiaryContainerLight = ColorKt.Color(4289458889L);
    private static final long onTertiaryContainerLight = ColorKt.Color(4278198546L);
    private static final long errorLight = ColorKt.Color(4287646274L);
    private static final long onErrorLight = ColorKt.Color(4294967295L);
    private static final long errorContainerLight = ColorKt.Color(4294957781L);
    private static final long onErrorContainerLight = ColorKt.Color(4282059014L);
    private static final long backgroundLight = ColorKt.Color(4294309365L);
    private static final long onBackgroundLight = ColorKt.Color(4279770144L);
    private static final long surfaceLight = ColorKt.Color(4294441471L);
    private static final long onSurfaceLight = ColorKt.Color(4279770144L);
    private static final long surfaceVariantLight = ColorKt.Color(4292797419L);
    private static final long onSurfaceVariantLight = ColorKt.Color(4282533710L);
    private static final long outlineLight = ColorKt.Color(4285692030L);
    private static final long outlineVariantLight = ColorKt.Color(4290955214L);
    private static final long scrimLight = ColorKt.Color(4278190080L);
    private static final long inverseSurfaceLight = ColorKt.Color(4281151797L);
    private static final long inverseOnSurfaceLight = ColorKt.Color(4293849590L);
    private static final long inversePrimaryLight = ColorKt.Color(4288269561L);
    private static final long surfaceDimLight = ColorKt.Color(4292336351L);
    private static final long surfaceBrightLight = ColorKt.Color(4294441471L);
    private static final long surfaceContainerLowestLight = ColorKt.Color(4294967295L);
    private static final long surfaceContainerLowLight = ColorKt.Color(4294638330L);
    private static final long surfaceContainerLight = ColorKt.Color(4293783281L);
    private static final long surfaceContainerHighLight = ColorKt.Color(4293454059L);
    private static final long surfaceContainerHighestLight = ColorKt.Color(4293059301L);
    /**
     * Light medium-contrast block. It keeps the role order of the plain light block, and Java runs
     * these static initializers in that textual order.
     */
    private static final long primaryLightMediumContrast = ColorKt.Color(4278208365L);
    private static final long onPrimaryLightMediumContrast = ColorKt.Color(4294967295L);
    private static final long primaryContainerLightMediumContrast = ColorKt.Color(4282743203L);
    private static final long onPrimaryContainerLightMediumContrast = ColorKt.Color(4294967295L);
    private static final long secondaryLightMediumContrast = ColorKt.Color(4278666863L);
    private static final long onSecondaryLightMediumContrast = ColorKt.Color(4294967295L);
    private static final long secondaryContainerLightMediumContrast = ColorKt.Color(4282939556L);
    private static final long onSecondaryContainerLightMediumContrast = ColorKt.Color(4294967295L);
    private static final long tertiaryLightMediumContrast = ColorKt.Color(4278209841L);
    private static final long onTertiaryLightMediumContrast = ColorKt.Color(4294967295L);
    private static final long tertiaryContainerLightMediumContrast = ColorKt.Color(4282286431L);
    private static final long onTertiaryContainerLightMediumContrast = ColorKt.Color(4294967295L);
    private static final long errorLightMediumContrast = ColorKt.Color(4285411368L);
    private static final long onErrorLightMediumContrast = ColorKt.Color(4294967295L);
    private static final long errorContainerLightMediumContrast = ColorKt.Color(4289355862L);
    private static final long onErrorContainerLightMediumContrast = ColorKt.Color(4294967295L);
    private static final long backgroundLightMediumContrast = ColorKt.Color(4294441471L);
    private static final long onBackgroundLightMediumContrast = ColorKt.Color(4279770144L);
    private static final long surfaceLightMediumContrast = ColorKt.Color(4294441471L);
    private static final long onSurfaceLightMediumContrast = ColorKt.Color(4279770144L);
    private static final long surfaceVariantLightMediumContrast = ColorKt.Color(4292797419L);
    private static final long onSurfaceVariantLightMediumContrast = ColorKt.Color(4282270538L);
    private static final long outlineLightMediumContrast = ColorKt.Color(4284112998L);
    private static final long outlineVariantLightMediumContrast = ColorKt.Color(4285954946L);
    private static final long scrimLightMediumContrast = ColorKt.Color(4278190080L);
    private static final long inverseSurfaceLightMediumContrast = ColorKt.Color(4281151797L);
    private static final long inverseOnSurfaceLightMediumContrast = ColorKt.Color(4293849590L);
    private static final long inversePrimaryLightMediumContrast = ColorKt.Color(4288269561L);
    private static final long surfaceDimLightMediumContrast = ColorKt.Color(4292336351L);
    private static final long surfaceBrightLightMediumContrast = ColorKt.Color(4294441471L);
    private static final long surfaceContainerLowestLightMediumContrast = ColorKt.Color(4294967295L);
    private static final long surfaceContainerLowLightMediumContrast = ColorKt.Color(4294046969L);
    private static final long surfaceContainerLightMediumContrast = ColorKt.Color(4293652211L);
    private static final long surfaceContainerHighLightMediumContrast = ColorKt.Color(4293322990L);
    private static final long surfaceContainerHighestLightMediumContrast = ColorKt.Color(4292928232L);
    /**
     * Light high-contrast block, in the same role order. From surfaceContainerLow through
     * surfaceContainerHighest its literals repeat the medium block.
     */
    private static final long primaryLightHighContrast = ColorKt.Color(4278199355L);
    private static final long onPrimaryLightHighContrast = ColorKt.Color(4294967295L);
    private static final long primaryContainerLightHighContrast = ColorKt.Color(4278208365L);
    private static final long onPrimaryContainerLightHighContrast = ColorKt.Color(4294967295L);
    private static final long secondaryLightHighContrast = ColorKt.Color(4278199357L);
    private static final long onSecondaryLightHighContrast = ColorKt.Color(4294967295L);
    private static final long secondaryContainerLightHighContrast = ColorKt.Color(4278666863L);
    private static final long onSecondaryContainerLightHighContrast = ColorKt.Color(4294967295L);
    private static final long tertiaryLightHighContrast = ColorKt.Color(4278200343L);
    private static final long onTertiaryLightHighContrast = ColorKt.Color(4294967295L);
    private static final long tertiaryContainerLightHighContrast = ColorKt.Color(4278209841L);
    private static final long onTertiaryContainerLightHighContrast = ColorKt.Color(4294967295L);
    private static final long errorLightHighContrast = ColorKt.Color(4282650635L);
    private static final long onErrorLightHighContrast = ColorKt.Color(4294967295L);
    private static final long errorContainerLightHighContrast = ColorKt.Color(4285411368L);
    private static final long onErrorContainerLightHighContrast = ColorKt.Color(4294967295L);
    private static final long backgroundLightHighContrast = ColorKt.Color(4294441471L);
    private static final long onBackgroundLightHighContrast = ColorKt.Color(4279770144L);
    private static final long surfaceLightHighContrast = ColorKt.Color(4294441471L);
    private static final long onSurfaceLightHighContrast = ColorKt.Color(4278190080L);
    private static final long surfaceVariantLightHighContrast = ColorKt.Color(4292797419L);
    private static final long onSurfaceVariantLightHighContrast = ColorKt.Color(4280230954L);
    private static final long outlineLightHighContrast = ColorKt.Color(4282270538L);
    private static final long outlineVariantLightHighContrast = ColorKt.Color(4282270538L);
    private static final long scrimLightHighContrast = ColorKt.Color(4278190080L);
    private static final long inverseSurfaceLightHighContrast = ColorKt.Color(4281151797L);
    private static final long inverseOnSurfaceLightHighContrast = ColorKt.Color(4294967295L);
    private static final long inversePrimaryLightHighContrast = ColorKt.Color(4292800255L);
    private static final long surfaceDimLightHighContrast = ColorKt.Color(4292336351L);
    private static final long surfaceBrightLightHighContrast = ColorKt.Color(4294441471L);
    private static final long surfaceContainerLowestLightHighContrast = ColorKt.Color(4294967295L);
    private static final long surfaceContainerLowLightHighContrast = ColorKt.Color(4294046969L);
    private static final long surfaceContainerLightHighContrast = ColorKt.Color(4293652211L);
    private static final long surfaceContainerHighLightHighContrast = ColorKt.Color(4293322990L);
    private static final long surfaceContainerHighestLightHighContrast = ColorKt.Color(4292928232L);
    /**
     * Dark plain block. No initializer reads another field, so reordering these lines changes no
     * value.
     */
    private static final long primaryDark = ColorKt.Color(4288269561L);
    private static final long onPrimaryDark = ColorKt.Color(4278203217L);
    private static final long primaryContainerDark = ColorKt.Color(4278602610L);
    private static final long onPrimaryContainerDark = ColorKt.Color(4291618303L);
    private static final long secondaryDark = ColorKt.Color(4288465915L);
    private static final long onSecondaryDark = ColorKt.Color(4278203220L);
    private static final long secondaryContainerDark = ColorKt.Color(4279257715L);
    private static final long onSecondaryContainerDark = ColorKt.Color(4291749375L);
    private static final long tertiaryDark = ColorKt.Color(4287681966L);
    private static final long onTertiaryDark = ColorKt.Color(4278204451L);
    private static final long tertiaryContainerDark = ColorKt.Color(4278211124L);
    private static final long onTertiaryContainerDark = ColorKt.Color(4289458889L);
    private static final long errorDark = ColorKt.Color(4294948009L);
    private static final long onErrorDark = ColorKt.Color(4283833880L);
    private static final long errorContainerDark = ColorKt.Color(4285740076L);
    private static final long onErrorContainerDark = ColorKt.Color(4294957781L);
    private static final long backgroundDark = ColorKt.Color(4279243800L);
    private static final long onBackgroundDark = ColorKt.Color(4292928232L);
    private static final long surfaceDark = ColorKt.Color(4279243800L);
    private static final long onSurfaceDark = ColorKt.Color(4292928232L);
    private static final long surfaceVariantDark = ColorKt.Color(4282533710L);
    private static final long onSurfaceVariantDark = ColorKt.Color(4290955214L);
    private static final long outlineDark = ColorKt.Color(4287402392L);
    private static final long outlineVariantDark = ColorKt.Color(4282533710L);
    private static final long scrimDark = ColorKt.Color(4278190080L);
    private static final long inverseSurfaceDark = ColorKt.Color(4292928232L);
    private static final long inverseOnSurfaceDark = ColorKt.Color(4281151797L);
    private static final long inversePrimaryDark = ColorKt.Color(4281033611L);
    private static final long surfaceDimDark = ColorKt.Color(4279243800L);
    private static final long surfaceBrightDark = ColorKt.Color(4281743934L);
    private static final long surfaceContainerLowestDark = ColorKt.Color(4278914834L);
    private static final long surfaceContainerLowDark = ColorKt.Color(4279770144L);
    private static final long surfaceContainerDark = ColorKt.Color(4280033316L);
    private static final long surfaceContainerHighDark = ColorKt.Color(4280756782L);
    private static final long surfaceContainerHighestDark = ColorKt.Color(4281414969L);
    /**
     * Dark medium-contrast block. Here the on-container roles for primary, secondary, tertiary and
     * error all use 4278190080L.
     */
    private static final long primaryDarkMediumContrast = ColorKt.Color(4288532734L);
    private static final long onPrimaryDarkMediumContrast = ColorKt.Color(4278196265L);
    private static final long primaryContainerDarkMediumContrast = ColorKt.Color(4284651200L);
    private static final long onPrimaryContainerDarkMediumContrast = ColorKt.Color(4278190080L);
    private static final long secondaryDarkMediumContrast = ColorKt.Color(4288729087L);
    private static final long onSecondaryDarkMediumContrast = ColorKt.Color(4278196267L);
    private static final long secondaryContainerDarkMediumContrast = ColorKt.Color(4284913090L);
    private static final long onSecondaryContainerDarkMediumContrast = ColorKt.Color(4278190080L);
    private static final long tertiaryDarkMediumContrast = ColorKt.Color(4287945394L);
    private static final long onTertiaryDarkMediumContrast = ColorKt.Color(4278197006L);
    private static final long tertiaryContainerDarkMediumContrast = ColorKt.Color(4284194426L);
    private static final long onTertiaryContainerDarkMediumContrast = ColorKt.Color(4278190080L);
    private static final long errorDarkMediumContrast = ColorKt.Color(4294949552L);
    private static final long onErrorDarkMediumContrast = ColorKt.Color(4281533699L);
    private static final long errorContainerDarkMediumContrast = ColorKt.Color(4291591024L);
    private static final long onErrorContainerDarkMediumContrast = ColorKt.Color(4278190080L);
    private static final long backgroundDarkMediumContrast = ColorKt.Color(4279243800L);
    private static final long onBackgroundDarkMediumContrast = ColorKt.Color(4292928232L);
    private static final long surfaceDarkMediumContrast = ColorKt.Color(4279243800L);
    private static final long onSurfaceDarkMediumContrast = ColorKt.Color(4294573055L);
    private static final long surfaceVariantDarkMediumContrast = ColorKt.Color(4282533710L);
    private static final long onSurfaceVariantDarkMediumContrast = ColorKt.Color(4291218387L);
    private static final long outlineDarkMediumContrast = ColorKt.Color(4288586667L);
    private static final long outlineVariantDarkMediumContrast = ColorKt.Color(4286481547L);
    private static final long scrimDarkMediumContrast = ColorKt.Color(4278190080L);
    private static final long inverseSurfaceDarkMediumContrast = ColorKt.Color(4292928232L);
    private static final long inverseOnSurfaceDarkMediumContrast = ColorKt.Color(4280756782L);
    private static final long inversePrimaryDarkMediumContrast = ColorKt.Color(4278799475L);
    private static final long surfaceDimDarkMediumContrast = ColorKt.Color(4279243800L);
    private static final long surfaceBrightDarkMediumContrast = ColorKt.Color(4281743934L);
    private static final long surfaceContainerLowestDarkMediumContrast = ColorKt.Color(4278914834L);
    private static final long surfaceContainerLowDarkMediumContrast = ColorKt.Color(4279770144L);
    private static final long surfaceContainerDarkMediumContrast = ColorKt.Color(4280033316L);
    private static final long surfaceContainerHighDarkMediumContrast = ColorKt.Color(4280756782L);
    private static final long surfaceContainerHighestDarkMediumContrast = ColorKt.Color(4281414969L);
    /**
     * Dark high-contrast block, in the same role order as the other five blocks.
     */
    private static final long primaryDarkHighContrast = ColorKt.Color(4294573055L);
    private static final long onPrimaryDarkHighContrast = ColorKt.Color(4278190080L);
    private static final long primaryContainerDarkHighContrast = ColorKt.Color(4288532734L);
    private static final long onPrimaryContainerDarkHighContrast = ColorKt.Color(4278190080L);
    private static final long secondaryDarkHighContrast = ColorKt.Color(4294638335L);
    private static final long onSecondaryDarkHighContrast = ColorKt.Color(4278190080L);
    private static final long secondaryContainerDarkHighContrast = ColorKt.Color(4288729087L);
    private static final long onSecondaryContainerDarkHighContrast = ColorKt.Color(4278190080L);
    private static final long tertiaryDarkHighContrast = ColorKt.Color(4293853170L);
    private static final long onTertiaryDarkHighContrast = ColorKt.Color(4278190080L);
    private static final long tertiaryContainerDarkHighContrast = ColorKt.Color(4287945394L);
    private static final long onTertiaryContainerDarkHighContrast = ColorKt.Color(4278190080L);
    private static final long errorDarkHighContrast = ColorKt.Color(4294965752L);
    private static final long onErrorDarkHighContrast = ColorKt.Color(4278190080L);
    private static final long errorContainerDarkHighContrast = ColorKt.Color(4294949552L);
    private static final long onErrorContainerDarkHighContrast = ColorKt.Color(4278190080L);
    private static final long backgroundDarkHighContrast = ColorKt.Color(4279243800L);
    private static final long onBackgroundDarkHighContrast = ColorKt.Color(4292928232L);
    private static final long surfaceDarkHighContrast = ColorKt.Color(4279243800L);
    private static final long onSurfaceDarkHighContrast = ColorKt.Color(4294967295L);
    private static final long surfaceVariantDarkHighContrast = ColorKt.Color(4282533710L);
    private static final long onSurfaceVariantDarkHighContrast = ColorKt.Color(4294573055L);
    private static final long outlineDarkHighContrast = ColorKt.Color(4291218387L);
    private static final long outlineVariantDarkHighContrast = ColorKt.Color(4291218387L);
    private static final long scrimDarkHighContrast = ColorKt.Color(4278190080L);
    private static final long inverseSurfaceDarkHighContrast = ColorKt.Color(4292928232L);
    private static final long inverseOnSurfaceDarkHighContrast = ColorKt.Color(4278190080L);
    private static final long inversePrimaryDarkHighContrast = ColorKt.Color(4278201671L);
    private static final long surfaceDimDarkHighContrast = ColorKt.Color(4279243800L);
    private static final long surfaceBrightDarkHighContrast = ColorKt.Color(4281743934L);
    private static final long surfaceContainerLowestDarkHighContrast = ColorKt.Color(4278914834L);
    private static final long surfaceContainerLowDarkHighContrast = ColorKt.Color(4279770144L);
    private static final long surfaceContainerDarkHighContrast = ColorKt.Color(4280033316L);
    private static final long surfaceContainerHighDarkHighContrast = ColorKt.Color(4280756782L);
    /**
     * This is the last initializer. If any ColorKt.Color call throws during class initialization,
     * the class fails to initialize and every later getter call fails as well.
     */
    private static final long surfaceContainerHighestDarkHighContrast = ColorKt.Color(4281414969L);
}
