/*
 * Analytics event sent as "user_settings_show_screen", kept as one shared instance. Its private
 * constructor gives the parent an empty parameter map and a description.
 */
package analytics;

import androidx.annotation.NonNull;

public final class SettingsShowScreenEvent extends CartScreenEvent {
    @NonNull
    public static final SettingsShowScreenEvent INSTANCE = new SettingsShowScreenEvent();

    private SettingsShowScreenEvent() {

        // Event name, no extra parameters, then the human-readable description.
        super(
            "user_settings_show_screen", java.util.Collections.emptyMap(),
            "Пользователь открыл экран настроек"
        );
    }
}
