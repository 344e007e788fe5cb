package analytics;

import androidx.annotation.NonNull;

public final class SettingsShowScreenEvent extends CartScreenEvent {
    /**
     * Final class with a private constructor: this is the only instance.
     */
    @NonNull
    public static final SettingsShowScreenEvent INSTANCE = new SettingsShowScreenEvent();

    private SettingsShowScreenEvent() {

        // Event name and description; the other arguments match its close counterpart.
        super(
            "user_settings_show_screen", null,
            "Пользователь открыл экран настроек",
            2, null
        );
    }
}
