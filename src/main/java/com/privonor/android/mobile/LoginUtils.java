/*
 * Exchanges an access token issued by a social provider for this SDK's login tokens,
 * asynchronously. Both entry points start the exchange through Server and wait for the future with
 * FutureUtils.ifCompleted. They then post the callback through MainThreadScheduler, so the
 * callback receives an Either holding either an Error or a LoginInfo on the main thread.
 * SocialProvider is a fixed set of named constants, and parse resolves names against that set
 * through a lazily built holder.
 */
package com.privonor.android.mobile;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

public final class LoginUtils {

  //=========================================================================================================
  // methods

  public static void loginWithSocialTokenAsync(SocialProvider socialProvider,
                                               String socialAccessToken,
                                               OAuth2ClientId clientId,
                                               Consumer<Either<Error, LoginInfo>> callback) {

    // Identifies the login by OAuth2 client id. The result is handed back through
    // MainThreadScheduler rather than on the thread that completed the future, so callbacks can
    // touch UI state.
    FutureUtils.ifCompleted(Server.socialAccessTokenToLoginInfoAsync(socialProvider,
      socialAccessToken, clientId, null), result -> MainThreadScheduler.schedule(() -> callback.accept(result)));

  }

  //---------------------------------------------------------------------------------------------------------

  public static void loginWithSocialTokenAsync(SocialProvider socialProvider,
                                               String socialAccessToken,
                                               LoginUuid loginUuid,
                                               Consumer<Either<Error, LoginInfo>> callback) {

    // Same flow as the client-id overload, but the login is identified by a LoginUuid instead.
    FutureUtils.ifCompleted(Server.socialAccessTokenToLoginInfoAsync(socialProvider,
      socialAccessToken, loginUuid, null), result -> MainThreadScheduler.schedule(() -> callback.accept(result)));

  }

  //=========================================================================================================
  // nested types

  public final static class SocialProvider {

    //-------------------------------------------------------------------------------------------------------
    // fields

    public final static SocialProvider GOOGLE = new SocialProvider("google");

    /**
     * Each name is the lower-case string that getName returns and that parse matches against,
     * case-insensitively.
     */
    public final static SocialProvider FACEBOOK = new SocialProvider("facebook");

    public final static SocialProvider TWITTER = new SocialProvider("twitter");

    public final static SocialProvider LINKEDIN = new SocialProvider("linkedin");

    public final static SocialProvider NAVER = new SocialProvider("naver");

    public final static SocialProvider BAIDU = new SocialProvider("baidu");

    public final static SocialProvider AMAZON = new SocialProvider("amazon");

    public final static SocialProvider APPLE = new SocialProvider("apple");

    public final static SocialProvider BATTLENET = new SocialProvider("battlenet");

    public final static SocialProvider DISCORD = new SocialProvider("discord");

    public final static SocialProvider GITHUB = new SocialProvider("github");

    public final static SocialProvider KAKAO = new SocialProvider("kakao");

    public final static SocialProvider MAILRU = new SocialProvider("mailru");

    public final static SocialProvider MICROSOFT = new SocialProvider("microsoft");

    public final static SocialProvider MSN = new SocialProvider("msn");

    public final static SocialProvider OK = new SocialProvider("ok");

    public final static SocialProvider PAYPAL = new SocialProvider("paypal");

    public final static SocialProvider PSN = new SocialProvider("psn");

    public final static SocialProvider QQ = new SocialProvider("qq");

    public final static SocialProvider REDDIT = new SocialProvider("reddit");

    public final static SocialProvider STEAM = new SocialProvider("steam");

    public final static SocialProvider TWITCH = new SocialProvider("twitch");

    public final static SocialProvider VIMEO = new SocialProvider("vimeo");

    public final static SocialProvider VK = new SocialProvider("vk");

    public final static SocialProvider WECHAT = new SocialProvider("wechat");

    public final static SocialProvider WEIBO = new SocialProvider("weibo");

    public final static SocialProvider YAHOO = new SocialProvider("yahoo");

    public final static SocialProvider YANDEX = new SocialProvider("yandex");

    public final static SocialProvider YOUTUBE = new SocialProvider("youtube");

    public final static SocialProvider XBOX = new SocialProvider("xbox");

    public final static SocialProvider BABKA = new SocialProvider("babka");

    public final static SocialProvider PRIVONOR = new SocialProvider("privonor");

    public final static SocialProvider EPICGAMES = new SocialProvider("epicgames");

    /**
     * SocialProvider does not override equals or hashCode, so providers are compared by identity,
     * and each constant counts once in the known set.
     */
    private final String name;

    //-------------------------------------------------------------------------------------------------------
    // constructor

    SocialProvider(String name) {
      // Package-private, so only this package can create providers. Any provider built outside the
      // constants is not in KnownProviders and cannot be returned by parse.
      this.name = name;
    }

    //-------------------------------------------------------------------------------------------------------
    // factory methods

    public static Either<Error, SocialProvider> parse(String name) {

      // An empty name fails at once. Otherwise the raw name is compared case-insensitively without
      // trimming, so "GitHub" resolves to GITHUB while " github" fails and returns the error
      // below.
      return Either.ofOptional(
        NonEmptyString
          .of(name)
          .flatMap(
            n -> KnownProviders
              .getInstance()
              .getProviders()
              .stream()
              .filter(p -> p.getName().equalsIgnoreCase(name))
              .findFirst()
          ),
        () -> Error.of("Unknown social provider '%s'", name)
      );

    }

    //-------------------------------------------------------------------------------------------------------
    // methods

    public String getName() {

      return name;

    }

    //=======================================================================================================
    // nested types

    private final static class KnownProviders {

      //-----------------------------------------------------------------------------------------------------
      // fields

      private final Set<SocialProvider> providers = new HashSet<>();

      //-----------------------------------------------------------------------------------------------------
      // constructor

      private KnownProviders() {

        // Only providers added here can be found by parse; a new constant must also be added to
        // this list.
        providers.add(GOOGLE);
        providers.add(FACEBOOK);
        providers.add(TWITTER);
        providers.add(LINKEDIN);
        providers.add(NAVER);
        providers.add(BAIDU);
        providers.add(AMAZON);
        providers.add(APPLE);
        providers.add(BATTLENET);
        providers.add(DISCORD);
        providers.add(GITHUB);
        providers.add(KAKAO);
        providers.add(MAILRU);
        providers.add(MICROSOFT);
        providers.add(MSN);
        providers.add(OK);
        providers.add(PAYPAL);
        providers.add(PSN);
        providers.add(QQ);
        providers.add(REDDIT);
        providers.add(STEAM);
        providers.add(TWITCH);
        providers.add(VIMEO);
        providers.add(VK);
        providers.add(WECHAT);
        providers.add(WEIBO);
        providers.add(YAHOO);
        providers.add(YANDEX);
        providers.add(YOUTUBE);
        providers.add(XBOX);
        providers.add(BABKA);
        providers.add(EPICGAMES);
        providers.add(PRIVONOR);

      }

      //-----------------------------------------------------------------------------------------------------
      // factory methods

      public static KnownProviders getInstance() {

        // Uses the holder idiom: the set is built on first use, and the JVM's class initialisation
        // makes that thread-safe. It is first reached from parse, so the SocialProvider constants
        // are already set and none is added as null.
        return InstanceHolder.getInstance();

      }

      //-----------------------------------------------------------------------------------------------------
      // methods

      public Set<SocialProvider> getProviders() {

        // Returns the set itself, not a copy, so changes made by a caller affect every later
        // parse.
        return providers;

      }

      //=====================================================================================================
      // nested types

      private final static class InstanceHolder {

        //---------------------------------------------------------------------------------------------------
        // fields

        private final static KnownProviders instance = new KnownProviders();

        //---------------------------------------------------------------------------------------------------
        // factory methods

        static KnownProviders getInstance() {

          return instance;

        }

      }

    }

  }

}
