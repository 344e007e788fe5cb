/*
 * Builds a configuration value that adds an Integration choice to the common, payments and
 * analytics sections inherited from ConfigWithoutIntegration, and models the integration options
 * as nested types. Config, Auto, Privonor and the GooglePlay variants offer with* methods that
 * return new instances rather than changing fields. Authentication variants come from static
 * factories that fill in defaults, and Events is produced by a mutable Builder whose build call
 * maps its fields into the final value. Integration has three branches: Auto, which lists allowed
 * integrations; Privonor, which pairs an Authentication with optional Events; and the
 * package-private GooglePlay variants, which wrap another Integration as an alternative. Code
 * consuming these values picks a branch with the fold methods, which apply one of the passed
 * functions to the concrete subtype.
 */
package com.privonor.android.mobile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

/**
 * The with* methods below read common, payments and analytics directly as inherited fields and
 * combine them with this class's integration.
 */
public final class Config extends ConfigWithoutIntegration {
    private final Integration integration;

    /**
     * Passes the three shared sections to the superclass and stores the integration as given, with
     * no null check here.
     */
    public Config(
        Common common,
        Integration integration,
        Payments payments,
        Analytics analytics
    ) {
        super(common, payments, analytics);
        this.integration = integration;
    }

    public Integration getIntegration() { return integration; }

    @Override
    public String toString() {
        // Appends only the simple class name of the integration, e.g. "Integration: Privonor" for
        // a Privonor value; a null integration makes getClass throw NullPointerException.
        return super.toString() + "\nIntegration: " + integration.getClass().getSimpleName();
    }

    //region Setters

    public Config withAnalytics(Analytics analytics) {
        // Each plain with* copy rebuilds Config from the current fields plus the one replaced
        // argument, so the receiver is left unchanged and callers must keep the returned instance.
        return new Config(common, integration, payments, analytics);
    }

    public Config withCommon(Common common) {
        return new Config(common, integration, payments, analytics);
    }

    public Config withIntegration(Integration integration) {
        return new Config(common, integration, payments, analytics);
    }

    public Config withPayments(Payments payments) {
        return new Config(common, integration, payments, analytics);
    }

    /**
     * The function overloads read the current section, pass it to the modifier and hand its result
     * to the matching plain with*, so config.withPayments(p -> p) yields a new Config holding the
     * same payments object.
     */
    public Config withAnalytics(Function<Analytics, Analytics> modifier) {
        return withAnalytics(modifier.apply(analytics));
    }

    public Config withCommon(Function<Common, Common> modifier) {
        return withCommon(modifier.apply(common));
    }

    public Config withIntegration(Function<Integration, Integration> modifier) {
        return withIntegration(modifier.apply(integration));
    }

    public Config withPayments(Function<Payments, Payments> modifier) {
        return withPayments(modifier.apply(payments));
    }

    //endregion

    public static abstract class Integration {
        /**
         * The result starts with an empty allowed list; widen it through
         * Auto.withAllowedIntegration.
         */
        public static Auto forAuto() {
            return new Auto();
        }
        /**
         * Both GooglePlay factories are package-private and go through the one-argument GooglePlay
         * constructor, so the result has lazy alternative integration on and product-query
         * mirroring off.
         */
        static GooglePlay.WithAlternativeOnly forGooglePlayWithAlternativeOnly(Integration alternative) {
            return new GooglePlay.WithAlternativeOnly(alternative);
        }
        static GooglePlay.WithUserChoice forGooglePlayWithChoice(Integration alternative) {
            return new GooglePlay.WithUserChoice(alternative);
        }
        /**
         * The result has no Events, so getEvents() returns null until withEvents is used.
         */
        public static Privonor forPrivonor(Privonor.Authentication authentication) {
            return new Privonor(authentication);
        }

        <T> T fold(
            Function<Auto, T> forAuto,
            Function<Privonor, T> forPrivonor,
            Function<GooglePlay, T> forGooglePlay
        ) {
            // Only Auto and Privonor are tested. Every other subclass is cast to GooglePlay, so a
            // new direct subclass of Integration would throw ClassCastException here.
            if (this instanceof Auto) {
                // Auto is tested before Privonor; both are final and unrelated, so the order does
                // not change which function runs for them.
                return forAuto.apply((Auto) this);
            } else if (this instanceof Privonor) {
                return forPrivonor.apply((Privonor) this);
            } else {
                return forGooglePlay.apply((GooglePlay) this);
            }
        }

        /**
         * Stores the list passed to the constructor as-is, so getAllowedIntegrations returns that
         * same reference and later changes the caller makes to it show through.
         */
        public final static class Auto extends Integration {
            private final List<Integration> allowedIntegrations;

            public Auto(List<Integration> allowedIntegrations) {
                this.allowedIntegrations = allowedIntegrations;
            }

            public List<Integration> getAllowedIntegrations() {
                return allowedIntegrations;
            }

            public Auto withAllowedIntegration(Integration integration) {
                // Membership uses reference identity (==), not equals, so an equal but distinct
                // Integration instance is appended as a new entry; when the very same instance is
                // already present the receiver itself is returned.
                if (allowedIntegrations.stream().anyMatch(item -> item == integration)) {
                    return this;
                } else {
                    // Copies into a fresh ArrayList sized for one more element, so the receiver's
                    // list is never written to. Example: with [a, b] and a new c, the result holds
                    // [a, b, c] while the receiver still holds [a, b].
                    final List<Integration> listCopy = new ArrayList<>(allowedIntegrations.size() + 1);
                    listCopy.addAll(allowedIntegrations);
                    listCopy.add(integration);
                    return new Auto(listCopy);
                }
            }

            /**
             * Collections.emptyList() is unmodifiable, so adding to getAllowedIntegrations() of a
             * default Auto throws UnsupportedOperationException; withAllowedIntegration copies
             * instead.
             */
            public Auto() { this(Collections.emptyList()); }
        }

        /**
         * Events stays null unless it is set through the two-argument constructor or withEvents.
         */
        public final static class Privonor extends Integration {
            private final Authentication authentication;
            private final Events events;

            public Privonor(Authentication authentication) {
                this(authentication, null);
            }

            public Authentication getAuthentication() {
                return authentication;
            }

            public Events getEvents() {
                return events;
            }

            /**
             * Each with* copy carries the other field across, so withAuthentication keeps the
             * current events and withEvents keeps the current authentication.
             */
            public Privonor withAuthentication(Authentication authentication) {
                return new Privonor(authentication, events);
            }

            public Privonor withEvents(Events events) {
                return new Privonor(authentication, events);
            }

            public Privonor(
                Authentication authentication,
                Events events
            ) {
                this.authentication = authentication;
                this.events = events;
            }

            /**
             * Base for six login variants that share the project id. Each subclass returns
             * Optional.of(this) from exactly one as* method and empty from the rest, which is how
             * callers, and fold, tell the variants apart.
             */
            public static abstract class Authentication implements IAuthentication {
                private final ProjectId projectId;

                protected Authentication(ProjectId projectId) { this.projectId = projectId; }

                /**
                 * Defaults to NATIVE_DEVICE_ID device-id generation and forceLogoutExistingJWTs
                 * false.
                 */
                public static ForAutoJWT forAutoJWT(
                    ProjectId projectId,
                    LoginUuid loginUuid
                ) {
                    return forAutoJWT(
                        projectId,
                        loginUuid,
                        ForAutoJWT.DeviceIdGenerationMethod.NATIVE_DEVICE_ID,
                        false
                    );
                }

                public static ForAutoJWT forAutoJWT(
                    ProjectId projectId,
                    LoginUuid loginUuid,
                    ForAutoJWT.DeviceIdGenerationMethod deviceIdGenerationMethod,
                    boolean forceLogoutExistingJWTs
                ) {
                    return new ForAutoJWT(projectId, loginUuid, deviceIdGenerationMethod, forceLogoutExistingJWTs);
                }

                /**
                 * Defaults the refresher to null, so getRefresher() on the result returns null.
                 */
                public static ForJWT forJWT(
                    ProjectId projectId,
                    JWT jwt
                ) {
                    return forJWT(projectId, jwt, null);
                }

                public static ForJWT forJWT(
                    ProjectId projectId,
                    JWT jwt,
                    JWTRefresher jwtRefresher
                ) {
                    return new ForJWT(projectId, jwt, jwtRefresher);
                }

                /**
                 * Defaults socialClaimsDecayAllowed to true.
                 */
                public static ForOAuth2 forOAuth2(
                    ProjectId projectId,
                    LoginUuid loginUuid,
                    OAuth2ClientId oauth2ClientId
                ) {
                    return forOAuth2(projectId, loginUuid, oauth2ClientId, true);
                }

                public static ForOAuth2 forOAuth2(
                    ProjectId projectId,
                    LoginUuid loginUuid,
                    OAuth2ClientId oauth2ClientId,
                    boolean socialClaimsDecayAllowed
                ) {
                    return new ForOAuth2(projectId, loginUuid, oauth2ClientId, socialClaimsDecayAllowed);
                }

                /**
                 * The two forSocial overloads differ only by the OAuth2ClientId argument: without
                 * it the result is a ForSocial, with it a ForSocialWithOAuth2, which is also a
                 * ForOAuth2.
                 */
                public static ForSocial forSocial(
                    ProjectId projectId,
                    LoginUuid loginUuid,
                    LoginUtils.SocialProvider socialProvider,
                    String socialAccessToken
                ) {
                    return new ForSocial(projectId, loginUuid, socialProvider, socialAccessToken);
                }

                public static ForSocialWithOAuth2 forSocial(
                    ProjectId projectId,
                    LoginUuid loginUuid,
                    OAuth2ClientId oauth2ClientId,
                    LoginUtils.SocialProvider socialProvider,
                    String socialAccessToken
                ) {
                    return new ForSocialWithOAuth2(
                        projectId,
                        loginUuid,
                        oauth2ClientId,
                        socialProvider,
                        socialAccessToken
                    );
                }

                /**
                 * Package-private; builds a ForWidget with no locale, so its getLocale() returns
                 * Optional.empty().
                 */
                static ForWidget forWidget(ProjectId projectId, LoginUuid loginUuid, OAuth2ClientId oauth2ClientId) {
                    return new ForWidget(projectId, loginUuid, oauth2ClientId, null);
                }

                public <T> T fold(
                    Function<ForOAuth2, ? extends T> forOAuth2,
                    Function<ForJWT, ? extends T> forJWT,
                    Function<ForAutoJWT, ? extends T> forAutoJWT,
                    Function<ForWidget, ? extends T> forWidget,
                    Function<ForSocialWithOAuth2, ? extends T> forSocialWithOAuth2,
                    Function<ForSocial, ? extends T> forSocial
                ) {
                    // Each layer adds one more alternative around the previous result, pairing
                    // asForOAuth2 with asForJWT innermost and asForSocial outermost, with the
                    // later as* calls passed as suppliers. Because each subclass answers only one
                    // as* call, one function is applied; a ForWidget, for instance, matches only
                    // forWidget because it overrides asForOAuth2 to empty. If every as* call were
                    // empty, Optional.get would throw NoSuchElementException.
                    return OptionalUtils.or(
                        OptionalUtils.or(
                            OptionalUtils.or(
                                OptionalUtils.or(
                                    OptionalUtils.or(
                                        this.asForOAuth2().<T>map(forOAuth2),
                                        () -> this.asForJWT().<T>map(forJWT)),
                                    () -> this.asForAutoJWT().<T>map(forAutoJWT)),
                                () -> this.asForWidget().<T>map(forWidget)),
                            () -> this.asForSocialWithOAuth2().<T>map(forSocialWithOAuth2)),
                        () -> this.asForSocial().<T>map(forSocial)
                    ).get();
                }

                public ProjectId getProjectId() { return projectId; }

                public abstract Optional<ForOAuth2> asForOAuth2();

                public abstract Optional<ForJWT> asForJWT();

                public abstract Optional<ForAutoJWT> asForAutoJWT();

                public abstract Optional<ForWidget> asForWidget();

                public abstract Optional<ForSocialWithOAuth2> asForSocialWithOAuth2();

                public abstract Optional<ForSocial> asForSocial();

                /**
                 * Holds an already issued JWT plus an optional refresher; it is the only variant
                 * without a LoginUuid.
                 */
                public final static class ForJWT extends Authentication {
                    private final JWT jwt;
                    private final JWTRefresher refresher;

                    /**
                     * Private: outside Config, instances come only from the factories on
                     * Authentication.
                     */
                    private ForJWT(
                        ProjectId projectId,
                        JWT jwt,
                        JWTRefresher refresher
                    ) {
                        super(projectId);
                        this.jwt = jwt;
                        this.refresher = refresher;
                    }

                    public JWT getJwt() { return jwt; }

                    public JWTRefresher getRefresher() { return refresher; }

                    @Override public Optional<ForAutoJWT> asForAutoJWT() { return Optional.empty(); }
                    @Override public Optional<ForJWT> asForJWT() { return Optional.of(this); }
                    @Override public Optional<ForOAuth2> asForOAuth2() { return Optional.empty(); }
                    @Override public Optional<ForWidget> asForWidget() { return Optional.empty(); }
                    @Override public Optional<ForSocialWithOAuth2> asForSocialWithOAuth2() { return Optional.empty(); }
                    @Override public Optional<ForSocial> asForSocial() { return Optional.empty(); }
                }

                /**
                 * Not final: ForWidget and ForSocialWithOAuth2 extend it and override asForOAuth2
                 * to empty, so an instanceof ForOAuth2 check matches them while asForOAuth2() does
                 * not.
                 */
                public static class ForOAuth2 extends Authentication {
                    private final LoginUuid loginUuid;
                    private final OAuth2ClientId oauth2ClientId;
                    private final boolean socialClaimsDecayAllowed;

                    private ForOAuth2(
                        ProjectId projectId,
                        LoginUuid loginUuid,
                        OAuth2ClientId oauth2ClientId,
                        boolean socialClaimsDecayAllowed
                    ) {
                        super(projectId);
                        this.loginUuid = loginUuid;
                        this.oauth2ClientId = oauth2ClientId;
                        this.socialClaimsDecayAllowed = socialClaimsDecayAllowed;
                    }

                    public LoginUuid getLoginUuid() { return loginUuid; }

                    public OAuth2ClientId getOAuth2ClientId() {
                        return oauth2ClientId;
                    }

                    public boolean isSocialClaimsDecayAllowed() {
                        return socialClaimsDecayAllowed;
                    }

                    @Override public Optional<ForAutoJWT> asForAutoJWT() { return Optional.empty(); }
                    @Override public Optional<ForJWT> asForJWT() { return Optional.empty(); }
                    @Override public Optional<ForOAuth2> asForOAuth2() { return Optional.of(this); }
                    @Override public Optional<ForWidget> asForWidget() { return Optional.empty(); }
                    @Override public Optional<ForSocialWithOAuth2> asForSocialWithOAuth2() { return Optional.empty(); }
                    @Override public Optional<ForSocial> asForSocial() { return Optional.empty(); }
                }

                public final static class ForAutoJWT extends Authentication {
                    public enum DeviceIdGenerationMethod {
                        RANDOM_UUID,
                        NATIVE_DEVICE_ID
                    }

                    private final LoginUuid loginUuid;
                    private final DeviceIdGenerationMethod deviceIdGenerationMethod;
                    private final boolean forceLogoutExistingJWTs;

                    private ForAutoJWT(
                        ProjectId projectId,
                        LoginUuid loginUuid,
                        DeviceIdGenerationMethod deviceIdGenerationMethod,
                        boolean forceLogoutExistingJWTs
                    ) {
                        super(projectId);
                        this.loginUuid = loginUuid;
                        this.deviceIdGenerationMethod = deviceIdGenerationMethod;
                        this.forceLogoutExistingJWTs = forceLogoutExistingJWTs;
                    }

                    public DeviceIdGenerationMethod getDeviceIdGenerationMethod() {
                        return deviceIdGenerationMethod;
                    }

                    public LoginUuid getLoginUuid() { return loginUuid; }

                    public boolean isForceLogoutExistingJWTs() {
                        return forceLogoutExistingJWTs;
                    }

                    @Override public Optional<ForAutoJWT> asForAutoJWT() { return Optional.of(this); }
                    @Override public Optional<ForJWT> asForJWT() { return Optional.empty(); }
                    @Override public Optional<ForOAuth2> asForOAuth2() { return Optional.empty(); }
                    @Override public Optional<ForWidget> asForWidget() { return Optional.empty(); }
                    @Override public Optional<ForSocialWithOAuth2> asForSocialWithOAuth2() { return Optional.empty(); }
                    @Override public Optional<ForSocial> asForSocial() { return Optional.empty(); }
                }

                /**
                 * Its constructor fixes socialClaimsDecayAllowed to true; it inherits the
                 * ForOAuth2 getters and returns empty from every as* call except asForWidget.
                 */
                public static final class ForWidget extends ForOAuth2 {
                    private final LocaleInfo locale;

                    private ForWidget(
                        ProjectId projectId,
                        LoginUuid loginUuid,
                        OAuth2ClientId oauth2ClientId,
                        LocaleInfo locale
                    ) {
                        super(projectId, loginUuid, oauth2ClientId, true);
                        this.locale = locale;
                    }

                    /**
                     * Package-private; wraps the possibly null locale, which forWidget sets to
                     * null.
                     */
                    Optional<LocaleInfo> getLocale() { return Optional.ofNullable(locale); }

                    @Override public Optional<ForOAuth2> asForOAuth2() { return Optional.empty(); }
                    @Override public Optional<ForWidget> asForWidget() { return Optional.of(this); }
                }

                /**
                 * Social login without an OAuth2 client id; unlike ForSocialWithOAuth2 it is not a
                 * ForOAuth2.
                 */
                public final static class ForSocial extends Authentication {
                    private final LoginUuid loginUuid;
                    private final LoginUtils.SocialProvider socialProvider;
                    private final String socialAccessToken;

                    private ForSocial(
                        ProjectId projectId,
                        LoginUuid loginUuid,
                        LoginUtils.SocialProvider socialProvider,
                        String socialAccessToken
                    ) {
                        super(projectId);
                        this.loginUuid = loginUuid;
                        this.socialProvider = socialProvider;
                        this.socialAccessToken = socialAccessToken;
                    }

                    public LoginUuid getLoginUuid() { return loginUuid; }

                    public String getSocialAccessToken() { return socialAccessToken; }

                    public LoginUtils.SocialProvider getSocialProvider() { return socialProvider; }

                    @Override public Optional<ForAutoJWT> asForAutoJWT() { return Optional.empty(); }
                    @Override public Optional<ForJWT> asForJWT() { return Optional.empty(); }
                    @Override public Optional<ForOAuth2> asForOAuth2() { return Optional.empty(); }
                    @Override public Optional<ForWidget> asForWidget() { return Optional.empty(); }
                    @Override public Optional<ForSocialWithOAuth2> asForSocialWithOAuth2() { return Optional.empty(); }
                    @Override public Optional<ForSocial> asForSocial() { return Optional.of(this); }
                }

                /**
                 * Its constructor fixes socialClaimsDecayAllowed to true, and it takes loginUuid
                 * and the client id from ForOAuth2; asForWidget stays empty through the inherited
                 * ForOAuth2 override.
                 */
                public final static class ForSocialWithOAuth2 extends ForOAuth2 {
                    private final LoginUtils.SocialProvider socialProvider;
                    private final String socialAccessToken;

                    private ForSocialWithOAuth2(
                        ProjectId projectId,
                        LoginUuid loginUuid,
                        OAuth2ClientId oauth2ClientId,
                        LoginUtils.SocialProvider socialProvider,
                        String socialAccessToken
                    ) {
                        super(projectId, loginUuid, oauth2ClientId, true);
                        this.socialProvider = socialProvider;
                        this.socialAccessToken = socialAccessToken;
                    }

                    public String getSocialAccessToken() { return socialAccessToken; }

                    public LoginUtils.SocialProvider getSocialProvider() { return socialProvider; }

                    @Override public Optional<ForOAuth2> asForOAuth2() { return Optional.empty(); }
                    @Override public Optional<ForSocialWithOAuth2> asForSocialWithOAuth2() { return Optional.of(
                        this
                    ); }
                }
            }

            /**
             * Instances come only from Builder.build, reached through newBuilder.
             */
            public final static class Events {
                public static final class Builder {
                    /**
                     * Used both as the builder's initial period and in place of a zero or negative
                     * period at build time.
                     */
                    public static final long DEFAULT_QUERY_PERIOD_MILLIS = 5000;

                    /**
                     * A boxed Long so that null can be passed; build maps null and non-positive
                     * values differently.
                     */
                    private Long defaultQueryPeriodMillis = DEFAULT_QUERY_PERIOD_MILLIS;
                    private IPrivonorEventListener eventListener = null;
                    private EventQueryProfile queryProfileIfExpectingPurchases= null;
                    private boolean externalFreePurchaseHandlingEnabled = false;

                    public Events build() {
                        // Maps the period: null gives a null defaultQueryPeriod, zero or below is
                        // replaced by DEFAULT_QUERY_PERIOD_MILLIS, and a positive value is kept.
                        // Examples: 2000 gives 2000, 0 or -10 gives 5000, null gives null. build
                        // can be called again and reads the builder's current fields each time.
                        return new Events(
                            eventListener,
                            Optional.ofNullable(defaultQueryPeriodMillis).map(d ->
                                new EventQueryPeriod(d > 0
                                    ? defaultQueryPeriodMillis
                                    : DEFAULT_QUERY_PERIOD_MILLIS)
                            ).orElse(null),
                            queryProfileIfExpectingPurchases,
                            externalFreePurchaseHandlingEnabled
                        );
                    }

                    /**
                     * Passing null leaves the built Events without a query period.
                     */
                    public Builder withDefaultQueryPeriodMillis(Long defaultQueryPeriodMillis) {
                        this.defaultQueryPeriodMillis = defaultQueryPeriodMillis;
                        return this;
                    }

                    public Builder withEventListener(IPrivonorEventListener eventListener) {
                        this.eventListener = eventListener;
                        return this;
                    }

                    public Builder withExternalFreePurchaseHandlingEnabled(boolean externalFreePurchaseHandlingEnabled) {
                        this.externalFreePurchaseHandlingEnabled = externalFreePurchaseHandlingEnabled;
                        return this;
                    }

                    public Builder withQueryProfileIfExpectingPurchases(
                        EventQueryProfile queryProfileIfExpectingPurchases
                    ) {
                        this.queryProfileIfExpectingPurchases = queryProfileIfExpectingPurchases;
                        return this;
                    }

                    /**
                     * Private: a builder is obtained through Events.newBuilder().
                     */
                    private Builder() { }
                }

                /**
                 * Null only when the builder's period was set to null.
                 */
                private final EventQueryPeriod defaultQueryPeriod;
                private final IPrivonorEventListener eventListener;
                private final EventQueryProfile queryProfileIfExpectingPurchases;
                private final boolean externalFreePurchaseHandlingEnabled;

                public static Builder newBuilder() { return new Builder(); }

                private Events(
                    IPrivonorEventListener eventListener,
                    EventQueryPeriod defaultQueryPeriod,
                    EventQueryProfile queryProfileIfExpectingPurchases,
                    boolean externalFreePurchaseHandlingEnabled
                ) {
                    this.eventListener = eventListener;
                    this.defaultQueryPeriod = defaultQueryPeriod;
                    this.queryProfileIfExpectingPurchases = queryProfileIfExpectingPurchases;
                    this.externalFreePurchaseHandlingEnabled = externalFreePurchaseHandlingEnabled;
                }

                public EventQueryPeriod getDefaultQueryPeriod() {
                    return defaultQueryPeriod;
                }

                public IPrivonorEventListener getEventListener() {
                    return eventListener;
                }

                public EventQueryProfile getQueryProfileIfExpectingPurchases() {
                    return queryProfileIfExpectingPurchases;
                }

                public boolean isExternalFreePurchaseHandlingEnabled() {
                    return externalFreePurchaseHandlingEnabled;
                }
            }

        }

        /**
         * Base for the two GooglePlay variants, each wrapping another Integration as the
         * alternative plus two flags; the alternative can be any Integration, including Auto or
         * Privonor.
         */
        abstract static class GooglePlay extends Integration {
            private final Integration alternativeIntegration;
            private final boolean lazyAlternativeIntegration;
            private final boolean mirrorProductQueryingForAlternativeIntegration;

            /**
             * Defaults lazyAlternativeIntegration to true and
             * mirrorProductQueryingForAlternativeIntegration to false; both public subclass
             * constructors use this one.
             */
            protected GooglePlay(Integration alternativeIntegration) {
                this(alternativeIntegration, true, false);
            }

            protected GooglePlay(
                Integration alternativeIntegration,
                boolean lazyAlternativeIntegration,
                boolean mirrorProductQueryingForAlternativeIntegration
            ) {
                this.alternativeIntegration = alternativeIntegration;
                this.lazyAlternativeIntegration = lazyAlternativeIntegration;
                this.mirrorProductQueryingForAlternativeIntegration = mirrorProductQueryingForAlternativeIntegration;
            }

            <T> T fold(
                Function<WithUserChoice, ? extends T> forWithUserChoice,
                Function<WithAlternativeOnly, ? extends T> forWithAlternativeOnly
            ) {
                // Only WithUserChoice is tested; any other GooglePlay subclass is cast to
                // WithAlternativeOnly, so a third subclass would throw ClassCastException here.
                if (this instanceof WithUserChoice) {
                    return forWithUserChoice.apply((WithUserChoice) this);
                } else {
                    return forWithAlternativeOnly.apply((WithAlternativeOnly) this);
                }
            }

            public Integration getAlternativeIntegration() {
                return alternativeIntegration;
            }

            public boolean isLazyAlternativeIntegration() {
                return lazyAlternativeIntegration;
            }

            public boolean isMirroringProductQueriesForAlternativeIntegration() {
                return mirrorProductQueryingForAlternativeIntegration;
            }

            public final static class WithUserChoice extends GooglePlay {
                public WithUserChoice(Integration alternativeIntegration) {
                    super(alternativeIntegration);
                }

                /**
                 * Private: flag values other than the defaults are set only through the with*
                 * copies below.
                 */
                private WithUserChoice(
                    Integration alternativeIntegration,
                    boolean lazyAlternativeIntegration,
                    boolean mirrorProductQueryingForAlternativeIntegration
                ) {
                    super(
                        alternativeIntegration,
                        lazyAlternativeIntegration,
                        mirrorProductQueryingForAlternativeIntegration
                    );
                }

                /**
                 * Each with* copy keeps the alternative and the other flag;
                 * withLazyAlternativeIntegration(false) on a default WithUserChoice gives lazy
                 * false and mirror false with the same alternative.
                 */
                public WithUserChoice withLazyAlternativeIntegration(boolean willBeLazy) {
                    return new WithUserChoice(
                        getAlternativeIntegration(),
                        willBeLazy,
                        isMirroringProductQueriesForAlternativeIntegration()
                    );
                }

                public WithUserChoice withMirrorProductQueriesForAlternativeIntegration(boolean willBeMirrored) {
                    return new WithUserChoice(
                        getAlternativeIntegration(),
                        isLazyAlternativeIntegration(),
                        willBeMirrored
                    );
                }
            }

            /**
             * Same fields and copies as WithUserChoice; only the type differs, and fold uses that
             * type to pick forWithAlternativeOnly.
             */
            public final static class WithAlternativeOnly extends GooglePlay {
                public WithAlternativeOnly(Integration alternativeIntegration) {
                    super(alternativeIntegration);
                }

                private WithAlternativeOnly(
                    Integration alternativeIntegration,
                    boolean lazyAlternativeIntegration,
                    boolean mirrorProductQueryingForAlternativeIntegration
                ) {
                    super(
                        alternativeIntegration,
                        lazyAlternativeIntegration,
                        mirrorProductQueryingForAlternativeIntegration
                    );
                }

                /**
                 * Returns the same subtype with the alternative and mirror flag kept, so fold
                 * still dispatches to forWithAlternativeOnly.
                 */
                public WithAlternativeOnly withLazyAlternativeIntegration(boolean willBeLazy) {
                    return new WithAlternativeOnly(
                        getAlternativeIntegration(),
                        willBeLazy,
                        isMirroringProductQueriesForAlternativeIntegration()
                    );
                }

                public WithAlternativeOnly withMirrorProductQueriesForAlternativeIntegration(boolean willBeMirrored) {
                    return new WithAlternativeOnly(
                        getAlternativeIntegration(),
                        isLazyAlternativeIntegration(),
                        willBeMirrored
                    );
                }
            }
        }
    }
}
