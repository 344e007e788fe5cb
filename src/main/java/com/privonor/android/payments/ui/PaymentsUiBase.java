package com.privonor.android.payments.ui;

/**
 * Abstract and empty, so it cannot be instantiated and carries no state.
 */
public abstract class PaymentsUiBase {}
