/*
 * Converts a ColorScheme to an int theme value through a when-mapping table. Null and SYSTEM give
 * -1, LIGHT gives 1 and DARK gives 2.
 */
package app.language;

import app.settings.ColorScheme;

import kotlin.NoWhenBranchMatchedException;

public abstract class ThemeMapper {
    public static final int toThemeValue(ColorScheme colorScheme) {
        if (colorScheme == null) {
            return -1;
        }
        // The table is indexed by ordinal, so the result does not depend on declaration order. For
        // example, DARK's slot holds 3, which returns 2. A constant with no table entry reads 0
        // and throws.
        int i = WhenMappings.$EnumSwitchMapping$0[colorScheme.ordinal()];
        if (i == 1) {
            return -1;
        }
        if (i == 2) {
            return 1;
        }
        if (i == 3) {
            return 2;
        }
        throw new NoWhenBranchMatchedException();
    }

    public abstract static class WhenMappings {
        public static final int[] $EnumSwitchMapping$0;

        static {
            int[] iArr = new int[ColorScheme.values().length];
            iArr[ColorScheme.SYSTEM.ordinal()] = 1;
            iArr[ColorScheme.LIGHT.ordinal()] = 2;
            iArr[ColorScheme.DARK.ordinal()] = 3;
            $EnumSwitchMapping$0 = iArr;
        }
    }
}
