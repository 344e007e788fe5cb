package analytics;

import androidx.annotation.NonNull;

public final class CashbackShowScreenEvent extends CartScreenEvent {
    /**
     * Final class with a private constructor: this is the only instance.
     */
    @NonNull
    public static final CashbackShowScreenEvent INSTANCE = new CashbackShowScreenEvent();

    private CashbackShowScreenEvent() {

        // Event name and description; the other arguments match its close counterpart.
        super(
            "casdhback_show_screen", null,
            "Пользователь открыл экран корзины",
            2, null
        );
    }
}
