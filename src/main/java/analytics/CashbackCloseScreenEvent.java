package analytics;

import androidx.annotation.NonNull;

public final class CashbackCloseScreenEvent extends CartScreenEvent {
    /**
     * Final class with a private constructor: this is the only instance.
     */
    @NonNull
    public static final CashbackCloseScreenEvent INSTANCE = new CashbackCloseScreenEvent();

    private CashbackCloseScreenEvent() {
        // Event name, human-readable description, then fixed values shared with the other screen
        // events.
        super(
                "cashback_close_screen", null,
                "Пользователь закрыл экран корзины",
                2, null
        );
    }
}
