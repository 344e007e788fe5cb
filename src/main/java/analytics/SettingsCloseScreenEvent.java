package analytics;

import androidx.annotation.NonNull;

public final class SettingsCloseScreenEvent extends CartScreenEvent {
    /**
     * Final class with a private constructor: this is the only instance.
     */
    @NonNull
    public static final SettingsCloseScreenEvent INSTANCE = new SettingsCloseScreenEvent();

    private SettingsCloseScreenEvent() {
        // Event name, human-readable description, then the same fixed values as the cashback
        // events.
        super(
                "user_settings_close_screen", null,
                "Пользователь закрыл экран настроек",
                2, null
        );
    }
}
