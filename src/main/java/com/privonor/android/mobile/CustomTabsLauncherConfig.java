/*
 * An immutable settings value for Custom Tabs launching: optional toolbar and navigation bar
 * colors, a share flag and the bind parameters. Each with* method returns a new instance that
 * copies every other field, so a config is never changed after it is built and one instance can be
 * handed to several launchers. The getters wrap the nullable colors in Optional, and the launcher
 * adds a color scheme only when one of them is present.
 */
package com.privonor.android.mobile;

import java.util.Optional;

/** Launcher config */
final class CustomTabsLauncherConfig {
    /**
     * Every call to getDefault returns this same instance: no colors, sharing off, and bind params
     * from an empty builder. Because the with* methods build new objects, this instance stays
     * unchanged.
     */
    private static final CustomTabsLauncherConfig DEFAULT = new CustomTabsLauncherConfig(
            null,
            null,
            false,
            CustomTabsBinding.BindParams.newBuilder().build()
    );

    /**
     * Integer rather than int, so null can mean "not set" for either color.
     */
    private final Integer toolbarColor;
    private final Integer navigationBarColor;
    private final boolean shareEnabled;
    private final CustomTabsBinding.BindParams bindParams;

    private CustomTabsLauncherConfig(
            Integer toolbarColor,
            Integer navigationBarColor,
            boolean shareEnabled,
            CustomTabsBinding.BindParams bindParams
    ) {
        this.toolbarColor = toolbarColor;
        this.navigationBarColor = navigationBarColor;
        this.shareEnabled = shareEnabled;
        this.bindParams = bindParams;
    }

    public static CustomTabsLauncherConfig getDefault() {
        return DEFAULT;
    }

    public CustomTabsBinding.BindParams getBindParams() {
        return this.bindParams;
    }

    /**
     * A null color gives an empty Optional, which tells the launcher to skip that color.
     */
    public Optional<Integer> getNavigationBarColor() {
        return Optional.ofNullable(navigationBarColor);
    }

    public Optional<Integer> getToolbarColor() {
        return Optional.ofNullable(toolbarColor);
    }

    public boolean isShareEnabled() {
        return shareEnabled;
    }

    /**
     * The given bindParams are stored as passed, with no null check.
     */
    public CustomTabsLauncherConfig withBindParams(CustomTabsBinding.BindParams bindParams) {
        return new CustomTabsLauncherConfig(
                this.toolbarColor,
                this.navigationBarColor,
                this.shareEnabled,
                bindParams
        );
    }

    public CustomTabsLauncherConfig withNavigationBarColor(int navigationBarColor) {
        return new CustomTabsLauncherConfig(
                this.toolbarColor,
                navigationBarColor,
                this.shareEnabled,
                this.bindParams
        );
    }

    public CustomTabsLauncherConfig withShareEnabled(boolean shareEnabled) {
        return new CustomTabsLauncherConfig(
                this.toolbarColor,
                this.navigationBarColor,
                shareEnabled,
                this.bindParams
        );
    }

    public CustomTabsLauncherConfig withToolbarColor(int toolbarColor) {
        return new CustomTabsLauncherConfig(
                toolbarColor,
                this.navigationBarColor,
                this.shareEnabled,
                this.bindParams
        );
    }
}
