/*
 * Analytics event for closing a screen, kept as one shared instance. Its private constructor fixes
 * the event name, an empty parameter map and a description for the parent class.
 */
package analytics;

import androidx.annotation.NonNull;

public final class CashbackCloseScreenEvent extends CartScreenEvent {
    @NonNull
    public static final CashbackCloseScreenEvent INSTANCE = new CashbackCloseScreenEvent();

    private CashbackCloseScreenEvent() {
        // Event name, no extra parameters, then the human-readable description.
        super(
                "cashback_close_screen", java.util.Collections.emptyMap(),
                "Пользователь закрыл экран корзины"
        );
    }
}
