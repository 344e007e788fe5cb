/*
 * A ViewModel that holds one untyped value, fixed at construction and returned unchanged by
 * getValue.
 */
package app.di2;

import androidx.lifecycle.ViewModel;

public final class StateViewModel extends ViewModel {
    private final Object value;

    public StateViewModel(Object value) {
        this.value = value;
    }

    public final Object getValue() {
        return value;
    }
}
