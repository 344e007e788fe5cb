/*
 * Holds an immutable set of seven optional retry profile overrides: one general default and six
 * tied to specific operations such as authentication, order creation and purchase queries.
 * getDefault returns a shared instance with every override null. Each with* method copies all
 * seven current values into a mutable ProxyState, lets a lambda overwrite one of them, and builds
 * a fresh instance from the result. The calls therefore chain and never alter the receiver. The
 * public getters and the package-private *OverrideOf accessors read the same fields, and toString
 * prints each one, or "n/a" when it is unset.
 */
package com.privonor.android.mobile;

import java.util.function.Consumer;

public final class RetryPolicies {

    /**
     * Every call returns the same instance, built when DefaultInstanceHolder is first touched.
     * Start from it and chain with* calls: getDefault().withAuthenticateRetryProfileOverride(p)
     * yields a new object whose only non-null field is the authenticate override.
     */
    public static RetryPolicies getDefault() {
        return DefaultInstanceHolder.INSTANCE;
    }

    /**
     * Any override field may be null, which means no profile is set for that operation. Nothing in
     * this class checks or fills in nulls.
     */
    private final RetryProfile authenticateRetryProfileOverride;

    private final RetryProfile consumePurchasesRetryProfileOverride;

    private final RetryProfile createOrderRetryProfileOverride;

    private final RetryProfile defaultRetryProfileOverride;

    private final RetryProfile pendingOrderStatusQueryRetryProfileOverride;

    private final RetryProfile queryProductsRetryProfileOverride;

    private final RetryProfile queryPurchasesRetryProfileOverride;

    /**
     * The parameters come in a different order from the field declarations, with default first and
     * consumePurchases last. All seven share one type, so swapping two arguments still compiles
     * but cross-wires the overrides. ProxyState.toRetryPolicies must follow this order exactly.
     * The constructor is private, so instances come only from the default holder and copyWith.
     */
    private RetryPolicies(
               RetryProfile defaultRetryProfileOverride,
               RetryProfile pendingOrderStatusQueryRetryProfileOverride,
               RetryProfile createOrderRetryProfileOverride,
               RetryProfile authenticateRetryProfileOverride,
               RetryProfile queryProductsRetryProfileOverride,
               RetryProfile queryPurchasesRetryProfileOverride,
               RetryProfile consumePurchasesRetryProfileOverride
    ) {
        this.authenticateRetryProfileOverride = authenticateRetryProfileOverride;
        this.consumePurchasesRetryProfileOverride = consumePurchasesRetryProfileOverride;
        this.createOrderRetryProfileOverride = createOrderRetryProfileOverride;
        this.defaultRetryProfileOverride = defaultRetryProfileOverride;
        this.pendingOrderStatusQueryRetryProfileOverride = pendingOrderStatusQueryRetryProfileOverride;
        this.queryProductsRetryProfileOverride = queryProductsRetryProfileOverride;
        this.queryPurchasesRetryProfileOverride = queryPurchasesRetryProfileOverride;
    }

    /**
     * Copy-on-write step shared by every with* method. ProxyState snapshots all seven fields of
     * this instance, the consumer mutates that snapshot, and a new RetryPolicies is built from it,
     * leaving this one untouched. Passing null through a with* method therefore clears that
     * override in the copy.
     */
    private RetryPolicies copyWith(Consumer<ProxyState> changes) {
        final ProxyState state = new ProxyState(this);
        changes.accept(state);
        return state.toRetryPolicies();
    }

    public RetryProfile getAuthenticateRetryProfileOverride() {
        return authenticateRetryProfileOverride;
    }

    public RetryProfile getConsumePurchasesRetryProfileOverride() {
        return consumePurchasesRetryProfileOverride;
    }

    public RetryProfile getCreateOrderRetryProfileOverride() {
        return createOrderRetryProfileOverride;
    }

    public RetryProfile getDefaultRetryProfileOverride() {
        return defaultRetryProfileOverride;
    }

    public RetryProfile getPendingOrderStatusQueryRetryProfileOverride() {
        return pendingOrderStatusQueryRetryProfileOverride;
    }

    public RetryProfile getQueryProductsRetryProfileOverride() {
        return queryProductsRetryProfileOverride;
    }

    public RetryProfile getQueryPurchasesRetryProfileOverride() {
        return queryPurchasesRetryProfileOverride;
    }

    /**
     * Lists every override, one entry per property; unset ones show as "n/a".
     */
    @Override
    public String toString() {
        // Entries appear in constructor-argument order, default first, not in field declaration
        // order.
        return ListUtils.reduceToString(
                ImmutableListBuilder.of(
                        "DefaultRetryProfileOverride: " + (defaultRetryProfileOverride == null ? "n/a" : defaultRetryProfileOverride),
                        "PendingOrderStatusQueryRetryProfileOverride: " + (pendingOrderStatusQueryRetryProfileOverride == null ? "n/a" : pendingOrderStatusQueryRetryProfileOverride),
                        "CreateOrderRetryProfileOverride: " + (createOrderRetryProfileOverride == null ? "n/a" : createOrderRetryProfileOverride),
                        "AuthenticateRetryProfileOverride: " + (authenticateRetryProfileOverride == null ? "n/a" : authenticateRetryProfileOverride),
                        "QueryProductsRetryProfileOverride: " + (queryProductsRetryProfileOverride == null ? "n/a" : queryProductsRetryProfileOverride),
                        "QueryPurchasesRetryProfileOverride: " + (queryPurchasesRetryProfileOverride == null ? "n/a" : queryPurchasesRetryProfileOverride),
                        "ConsumePurchasesRetryProfileOverride: " + (consumePurchasesRetryProfileOverride == null ? "n/a" : consumePurchasesRetryProfileOverride)
                )
        );
    }

    /**
     * Only the authenticate override changes in the returned copy; the other six carry over
     * unchanged from this instance. The same pattern holds for each with* method below.
     */
    public RetryPolicies withAuthenticateRetryProfileOverride(RetryProfile retryProfile) {
        return copyWith(s -> s.authenticateRetryProfileOverride = retryProfile);
    }

    public RetryPolicies withConsumePurchasesRetryProfileOverride(RetryProfile retryProfile) {
        return copyWith(s -> s.consumePurchasesRetryProfileOverride = retryProfile);
    }

    public RetryPolicies withCreateOrderRetryProfileOverride(RetryProfile retryProfile) {
        return copyWith(s -> s.createOrderRetryProfileOverride = retryProfile);
    }

    public RetryPolicies withDefaultRetryProfileOverride(RetryProfile retryProfile) {
        return copyWith(s -> s.defaultRetryProfileOverride = retryProfile);
    }

    public RetryPolicies withPendingOrderStatusQueryRetryProfileOverride(RetryProfile retryProfile) {
        return copyWith(s -> s.pendingOrderStatusQueryRetryProfileOverride = retryProfile);
    }

    public RetryPolicies withQueryProductsRetryProfileOverride(RetryProfile retryProfile) {
        return copyWith(s -> s.queryProductsRetryProfileOverride = retryProfile);
    }

    public RetryPolicies withQueryPurchasesRetryProfileOverride(RetryProfile retryProfile) {
        return copyWith(s -> s.queryPurchasesRetryProfileOverride = retryProfile);
    }

    /**
     * Static readers of the raw fields, returning null for unset overrides. ProxyState's
     * constructor uses them to snapshot an instance.
     */
    static RetryProfile authenticateOverrideOf(RetryPolicies retryPolicies) {
        return retryPolicies.authenticateRetryProfileOverride;
    }

    static RetryProfile consumePurchasesOverrideOf(RetryPolicies retryPolicies) {
        return retryPolicies.consumePurchasesRetryProfileOverride;
    }

    static RetryProfile createOrderOverrideOf(RetryPolicies retryPolicies) {
        return retryPolicies.createOrderRetryProfileOverride;
    }

    static RetryProfile defaultOverrideOf(RetryPolicies retryPolicies) {
        return retryPolicies.defaultRetryProfileOverride;
    }

    static RetryProfile pendingOrderStatusQueryOverrideOf(RetryPolicies retryPolicies) {
        return retryPolicies.pendingOrderStatusQueryRetryProfileOverride;
    }

    static RetryProfile queryProductsOverrideOf(RetryPolicies retryPolicies) {
        return retryPolicies.queryProductsRetryProfileOverride;
    }

    static RetryProfile queryPurchasesOverrideOf(RetryPolicies retryPolicies) {
        return retryPolicies.queryPurchasesRetryProfileOverride;
    }

    /**
     * Lazy-holder idiom: the JVM initialises this nested class, and so builds the all-null
     * instance, only on the first getDefault call. Class initialisation runs once, even when
     * several threads make that first call at the same time.
     */
    private static final class DefaultInstanceHolder {
        public static final RetryPolicies INSTANCE = new RetryPolicies(
                null, null, null, null, null, null, null
        );
    }

    /**
     * Mutable scratch copy used only inside copyWith. Its public fields let each with* lambda
     * assign one override directly before toRetryPolicies turns the state back into an immutable
     * instance.
     */
    private static final class ProxyState {

        public RetryProfile authenticateRetryProfileOverride;

        public RetryProfile consumePurchasesRetryProfileOverride;

        public RetryProfile createOrderRetryProfileOverride;

        public RetryProfile defaultRetryProfileOverride;

        public RetryProfile pendingOrderStatusQueryRetryProfileOverride;

        public RetryProfile queryProductsRetryProfileOverride;

        public RetryProfile queryPurchasesRetryProfileOverride;

        /**
         * Copies every field from the original. Any field left unassigned here would silently
         * become null in every copy produced by copyWith.
         */
        public ProxyState(RetryPolicies original) {
            defaultRetryProfileOverride = defaultOverrideOf(original);
            pendingOrderStatusQueryRetryProfileOverride = pendingOrderStatusQueryOverrideOf(original);
            createOrderRetryProfileOverride = createOrderOverrideOf(original);
            authenticateRetryProfileOverride = authenticateOverrideOf(original);
            queryProductsRetryProfileOverride = queryProductsOverrideOf(original);
            queryPurchasesRetryProfileOverride = queryPurchasesOverrideOf(original);
            consumePurchasesRetryProfileOverride = consumePurchasesOverrideOf(original);
        }

        /**
         * The arguments must stay in the private constructor's parameter order, not the field
         * order, or overrides end up in the wrong slots.
         */
        public RetryPolicies toRetryPolicies() {
            return new RetryPolicies(
                    defaultRetryProfileOverride,
                    pendingOrderStatusQueryRetryProfileOverride,
                    createOrderRetryProfileOverride,
                    authenticateRetryProfileOverride,
                    queryProductsRetryProfileOverride,
                    queryPurchasesRetryProfileOverride,
                    consumePurchasesRetryProfileOverride
            );
        }
    }
}
