package theme.elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.color.MaterialColors;

import attrs.ThemeAttr;
import resources.AttributeResolver;

/**
 * Builds surface colors that get lighter with elevation. It only changes colors when the theme
 * enables overlays and the color matches the theme's surface color.
 */
public class ElevationOverlayProvider {

    // Alpha of the accent color composited over the surface once an overlay is applied.
    private static final int OVERLAY_ALPHA_MIN = (int) Math.round(0.02 * 255);

    private final boolean themeEnabled;

    private final int overlayColor;
    private final int backgroundColor;
    private final int surfaceColor;
    private final float displayDensity;

    public ElevationOverlayProvider(Context context) {
        // Missing theme attributes fall back to false or 0. A theme without them therefore leaves
        // overlays disabled and all three colors at 0.
        this(
                AttributeResolver.resolveBoolean(context, ThemeAttr.overlayEnabled, false),
                MaterialColors.getColor(context, ThemeAttr.overlayColor, 0),
                MaterialColors.getColor(context, ThemeAttr.overlayBackgroundColor, 0),
                MaterialColors.getColor(context, ThemeAttr.surfaceColor, 0),
                context.getResources().getDisplayMetrics().density);
    }

    public ElevationOverlayProvider(
            boolean themeEnabled,
            int overlayColor,
            int backgroundColor,
            int surfaceColor,
            float displayDensity) {
        this.themeEnabled = themeEnabled;
        this.overlayColor = overlayColor;
        this.backgroundColor = backgroundColor;
        this.surfaceColor = surfaceColor;
        this.displayDensity = displayDensity;
    }

    /**
     * Returns whether elevation overlays are enabled or not.
     */
    public boolean isEnabled() {
        return themeEnabled;
    }

    /**
     * If {@code colorSurface} is used and the {@code elevation} of the surface is greater than 0dp,
     * an overlay color will be applied in a semi-transparent color over the given {@code color} to
     * achieve the final color that will be used for the background of the surface.
     */
    public int compositeOverlayIfEnabled(int colorSurface, float elevation) {
        // Other colors, or a disabled theme, are returned unchanged, so callers can pass any
        // background through this method.
        return themeEnabled && isSurfaceColor(colorSurface)
                ? compositeOverlay(colorSurface, elevation)
                : colorSurface;
    }

    /**
     * Calculates a color sum of the given {@code color} and a semi-transparent color overlay with an
     * alpha value based on the {@code elevation}.
     */
    public int compositeOverlay(int colorSurface, float elevation) {
        float overlayAlphaFraction = calculateOverlayAlpha(elevation);
        // The input's alpha is read before compositing and passed back in the last step, so
        // translucent surfaces keep their transparency.
        final int backgroundAlpha = Color.alpha(colorSurface);
        int compositeColor =
                MaterialColors.layer(
                        ColorUtils.k(colorSurface, 255), overlayColor, overlayAlphaFraction);
        // The accent layer is skipped at zero elevation and when backgroundColor is 0, which is
        // the fallback for a missing attribute.
        if (overlayAlphaFraction > 0.0F && backgroundColor != 0) {
            // Once any overlay is applied, a faint accent color is composited on top.
            compositeColor =
                    MaterialColors.i(
                            compositeColor, ColorUtils.k(backgroundColor, OVERLAY_ALPHA_MIN));
        }
        return ColorUtils.k(compositeColor, backgroundAlpha);
    }

    /**
     * Returns the alpha value to be applied on a surface with the given {@code elevation}
     * to create a semi-transparent overlay.
     */
    public float calculateOverlayAlpha(float elevation) {
        // Zero or negative elevation gives no overlay. A density of 0 or less would make the
        // division below meaningless, so it also returns 0.
        if (displayDensity <= 0 || elevation <= 0) {
            return 0;
        }
        // Maps the elevation in dp to an alpha percentage on a logarithmic curve.
        float elevationDp = elevation / displayDensity;
        // Example: density 2 and elevation 8 give 4dp. ln(1 + 4) is about 1.609, times 4.5 is
        // 7.24, plus 2 is 9.24, so the result is about 0.092.
        float alphaValue = (float) Math.log1p(elevationDp) * 4.5f + 2.0f;
        return Math.min(alphaValue / 100, 1f);
    }

    /**
     * If {@code colorSurface} is used, this will return true;
     */
    private boolean isSurfaceColor(int colorSurface) {
        // The input goes through the same ColorUtils.k(..., 255) call used in compositeOverlay
        // before it is compared with surfaceColor.
        return ColorUtils.k(colorSurface, 255) == surfaceColor;
    }
}
