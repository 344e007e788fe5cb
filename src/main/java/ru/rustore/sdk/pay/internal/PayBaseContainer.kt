package ru.rustore.sdk.pay.internal

import android.content.Context
import ru.rustore.sdk.pay.IntentInteractor
import ru.rustore.sdk.pay.ProductInteractor
import ru.rustore.sdk.pay.PurchaseInteractor
import ru.rustore.sdk.pay.UserInteractor
import ru.rustore.sdk.pay.model.ConsoleApplicationId
import ru.rustore.sdk.pay.model.Url
import ru.rustore.sdk.reactive.subject.MutableStateSubject
import java.security.cert.X509Certificate

/** The return link last handed to the client; the pay sheet goes on when it changes. */
internal class PaymentReturnSource {
    val returned = MutableStateSubject<Url?>(null)
}

/**
 * The parts of the payments client that do not depend on the session manager, and the four
 * interactors, which [PayServiceContainer] completes with it. Each part is made on first use.
 */
internal abstract class PayBaseContainer(
    val context: Context,
    val applicationId: ConsoleApplicationId,
    val configuration: Map<String, Any>,
) {
    private val services: PayServiceContainer get() = this as PayServiceContainer

    /** The SDK's own trusted certificates besides the system's; none are shipped here. */
    val certificates: List<X509Certificate> = emptyList()

    val logger: Logger by lazy { Logger() }

    val httpClient: HttpClient by lazy { HttpClient(services.trustManager) }

    val anonymousSessionHostProvider: AnonymousSessionHostProvider by lazy {
        AnonymousSessionHostProvider(configuration)
    }

    val publicKeyRepository: PublicKeyRepository by lazy {
        PublicKeyRepository(
            networkPublicKeyDataSource = NetworkPublicKeyDataSource(httpClient, anonymousSessionHostProvider, KeyDtoMapper()),
            cachedPublicKeyDataSource = CachedPublicKeyDataSource(
                context.getSharedPreferences("ru.rustore.sdk.pay.public_keys", Context.MODE_PRIVATE)
            ),
            mapper = KeyDtoMapper(),
        )
    }

    val signatureContext: SignatureContext by lazy {
        val keys = KeyStore(publicKeyRepository, KeysCache(publicKeyRepository.networkPublicKeyDataSource, publicKeyRepository))
        SignatureContext(SignatureRepository(keys), logger)
    }

    val signedRequestExecutor: SignedRequestExecutor by lazy { SignedRequestExecutor(httpClient, signatureContext) }

    val paymentState: SessionHolder by lazy { SessionHolder() }

    val authorizedSessionHolder: AuthorizedSessionHolder by lazy {
        AuthorizedSessionHolder(context, AuthorizedSessionProvider(), AuthorizedSessionDeserializer())
    }

    val paymentRequestBuilder: AnonymousSessionLoader by lazy {
        AnonymousSessionLoader(
            RequestFactory(context, applicationId, AppSignatureFactory(context)),
            anonymousSessionHostProvider,
            signedRequestExecutor,
            authorizedSessionHolder.authorizedSessionDeserializer,
        )
    }

    val authorizedSessionStore: AuthorizedSessionStore by lazy { AuthorizedSessionStore() }

    val purchaseHistory: PurchaseHistory by lazy { PurchaseHistory() }

    val purchaseBrandingDataSource: PurchaseBrandingDataSource by lazy { PurchaseBrandingDataSource() }

    val paymentConfig: SessionMapper by lazy { SessionMapper(authorizedSessionHolder.authorizedSessionDeserializer) }

    val paymentApi: PaymentApi by lazy { PaymentApi(services.purchaseApi, signedRequestExecutor) }

    val purchaseRepository: PurchaseRepository by lazy {
        val statusMapper = PurchaseStatusMapper()
        PurchaseRepository(
            networkDataSource = NetworkDataSource(paymentApi, services.requestFactory, services.jsonConverter, logger, networkClient, discountRepository),
            cachedDataSource = CachedDataSource(),
            applicationPurchaseMapper = PurchaseMappers(
                purchaseStatusMapper = statusMapper,
                purchaseTypeMapper = PurchaseTypeMapper(
                    ProductTypeMappers(statusMapper::product, statusMapper::application, statusMapper::subscription, ErrorReporter.instance)
                ),
            ),
        )
    }

    /** Purchase creation for the pay sheet; the purchase in it is cached here. */
    val productPurchaseRepository: ProductPurchaseRepository by lazy {
        ProductPurchaseRepository(
            networkDataSource = NetworkDataSource2(ProductPurchaseApi(paymentApi)),
            cachedDataSource = CachedDataSource3(),
            purchaseBrandingDataSource = purchaseBrandingDataSource,
            productPurchaseMapper = ProductPurchaseMapper(),
            productPurchaseErrorMapper = ProductPurchaseErrorMapper(logger),
        )
    }

    /** The discount of the purchase in the pay sheet, as last read. */
    val discountRepository: DiscountRepository by lazy { DiscountRepository() }

    val networkClient: NetworkClient by lazy {
        NetworkClient(httpClient, ResponseParserHelper(PaymentMethodsDecoder(PaymentMethodParser()), DiscountDecoder(BonusesStateMapper(logger))))
    }

    /** Payment events of the purchase in the pay sheet, and what loading it needs. */
    val purchaseDependencies: PurchaseDependencies by lazy {
        PurchaseDependencies(PurchaseEventSource(PaymentEventDispatcher()), purchaseRepository)
    }

    /** The pay sheet's payment calls: methods, discount, invoices, receipt. */
    val paymentRepository: PaymentRepository by lazy {
        PaymentRepository(
            api = paymentApi,
            networkClient = networkClient,
            paymentMapper = PaymentMapper(logger, services.jsonConverter::purchaseType),
            backUrlProvider = backUrlProvider,
            discountOwner = DiscountOwner(PaymentComponent(discountRepository)),
            applicationPurchaseMapper = ApplicationPurchaseMapper(
                ApplicationPurchaseStatusMapper(),
                PurchaseTypeNameMapper(services.jsonConverter),
            ),
        )
    }

    /** The signed-in user the pay sheet shows (null for an anonymous session or without a profile). */
    val userProfileLoadAction: UserProfileLoadAction by lazy { UserProfileLoadAction(services.purchaseApi) }

    val featureConfigRepository: FeatureConfigRepository by lazy {
        FeatureConfigRepository(paymentApi, ConfigLoader(ConfigParser(logger), logger))
    }

    val packageInstalledChecker: PackageInstalledChecker by lazy { PackageInstalledChecker(context) }

    val themeDataSource: ThemeDataSource by lazy { ThemeDataSource() }

    val purchaseResultPresenter: PurchaseResultPresenter by lazy { PurchaseResultPresenter(logger) }

    /** The sheet's navigation for its view models; the sheet's host attaches itself. */
    val navigator: PayNavigator by lazy { PayNavigator() }

    val requestMatcher: Lazy<RequestMatcher> = lazy { RequestMatcher() }

    val analytics: AnalyticsDependencies2 by lazy {
        AnalyticsDependencies2(GeneralAnalyticsParametersFactory(context), AnalyticsSender(logger))
    }

    /** Set by the screens: opens the pay sheet (from any thread) for a purchase just made. */
    @Volatile
    var paySheetOpener: PaySheetOpener? = null

    val backUrlProvider: BackUrlProvider by lazy { BackUrlProvider(ManifestDataSource(context)) }

    val paymentReturnSource: PaymentReturnSource by lazy { PaymentReturnSource() }

    val purchaseInteractor: PurchaseInteractor by lazy {
        PurchaseInteractor(services.purchaseApi, purchaseRepository, ProductPurchaseFlow(this))
    }

    val productInteractor: ProductInteractor by lazy {
        ProductInteractor(ProductRepository(paymentApi, services.requestFactory, services.jsonConverter))
    }

    val intentInteractor: IntentInteractor by lazy { IntentInteractor(backUrlProvider, paymentReturnSource) }

    val userInteractor: UserInteractor by lazy { UserInteractor(services.purchaseApi) }
}
