/*
 * Analytics event for opening a screen, kept as one shared instance. Its private constructor
 * passes a fixed event name, no parameters and a description to the parent class.
 */
package analytics;

import androidx.annotation.NonNull;

public final class CashbackShowScreenEvent extends CartScreenEvent {
    @NonNull
    public static final CashbackShowScreenEvent INSTANCE = new CashbackShowScreenEvent();

    private CashbackShowScreenEvent() {

        // Event name, no extra parameters, then the human-readable description.
        super(
            "casdhback_show_screen", java.util.Collections.emptyMap(),
            "Пользователь открыл экран корзины"
        );
    }
}
