/*
 * Analytics event sent as "user_settings_close_screen", kept as one shared instance. Its private
 * constructor gives the parent an empty parameter map and a description.
 */
package analytics;

import androidx.annotation.NonNull;

public final class SettingsCloseScreenEvent extends CartScreenEvent {
    @NonNull
    public static final SettingsCloseScreenEvent INSTANCE = new SettingsCloseScreenEvent();

    private SettingsCloseScreenEvent() {
        // Event name, no extra parameters, then the human-readable description.
        super(
                "user_settings_close_screen", java.util.Collections.emptyMap(),
                "Пользователь закрыл экран настроек"
        );
    }
}
