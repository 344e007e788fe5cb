/*
 * Tests the data calls the pay sheet makes, using a purchase that the client really started. setUp
 * builds a catalog with one consumable, one coupon, bonus points and one bank app. It then swaps
 * the container's paySheetOpener for a lambda that only captures the purchase and starts a
 * TWO_STEP purchase whose outcome is stored in result. It polls for up to ten seconds until the
 * opener has run, so each test begins with an opened, unpaid purchase and a pending result. The
 * tests then call the container's repositories directly, as a sheet would, and check what the
 * server reports.
 */
package partr

import android.content.pm.PackageInfo
import example.PartRStart.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.rustore.sdk.pay.RuStorePayClient
import ru.rustore.sdk.pay.internal.BankAppNotFoundException
import ru.rustore.sdk.pay.internal.BonusesState
import ru.rustore.sdk.pay.internal.CouponsState
import ru.rustore.sdk.pay.internal.PayServiceContainer
import ru.rustore.sdk.pay.internal.PaySheetOpener
import ru.rustore.sdk.pay.internal.PaymentMethod
import ru.rustore.sdk.pay.internal.ProductPurchase
import ru.rustore.sdk.pay.internal.PurchaseResult
import ru.rustore.sdk.pay.internal.PurchaseResultDto
import ru.rustore.sdk.pay.model.ConsoleApplicationId
import ru.rustore.sdk.pay.model.ProductId
import ru.rustore.sdk.pay.model.ProductPurchaseParams
import ru.rustore.sdk.pay.model.ProductPurchaseResult
import ru.rustore.sdk.pay.model.ProductType
import ru.rustore.sdk.pay.model.PurchaseType
import ru.rustore.sdk.pay.model.RuStorePaymentException
import ru.rustore.sdk.pay.model.Url
import ru.rustore.sdk.reactive.single.subscribe
import stubs.partr.BankApp
import stubs.partr.CatalogProduct
import stubs.partr.Coupon
import stubs.partr.PayCatalog
import stubs.partr.PayServer

/** The pay sheet's data calls for a purchase the client made, against the pay service stand-in. */
@RunWith(RobolectricTestRunner::class)
class PartRPaySheetDataTest {
    /**
     * Its package manager is edited in the bank-app test to install and remove the bank's package.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: PayServer
    /**
     * The purchase handed to the opener; set at the end of setUp once the opener has run.
     */
    private lateinit var purchase: ProductPurchase
    /**
     * Stays null until the purchase started in setUp succeeds or fails through the subscribe
     * callbacks.
     */
    private var result: Result<ProductPurchaseResult>? = null
    /**
     * A getter, so it reads PayServiceContainer.instance on every access and follows the most
     * recent init.
     */
    private val container get() = PayServiceContainer.instance!!

    @Before
    fun setUp() {
        // The coins price of 49900 and the coupon's 5000 give the 44900 final amount checked in
        // the coupon test.
        server = PayServer(
            PayCatalog(
                "app-1", listOf(CatalogProduct("coins", "CONSUMABLE", "Coins", 49900)),
                coupons = listOf(Coupon("c1", 5000)), bonusPoints = 100,
                bankApps = listOf(BankApp("Bank", "com.example.bank", "examplebank")),
            )
        )
        val client = RuStorePayClient.init(app, ConsoleApplicationId("app-1"), mapOf("host" to server.host))
        var opened: ProductPurchase? = null
        // The opener is swapped before purchase is called, so the captured purchase is the one
        // this call opens.
        container.paySheetOpener = PaySheetOpener { opened = it }
        // subscribe returns at once and the result only arrives after an outcome is published, so
        // setUp cannot await it and polls for the opener instead.
        client.purchaseInteractor.purchase(ProductPurchaseParams(ProductId("coins")), PurchaseType.TWO_STEP)
            .subscribe(onSuccess = { result = Result.success(it) }, onError = { result = Result.failure(it) })
        val deadline = System.currentTimeMillis() + 10_000
        // Checks every 5 ms until the opener has run or 10 s have passed; if it is still null,
        // setUp fails with "no pay sheet opened".
        while (opened == null && System.currentTimeMillis() < deadline) Thread.sleep(5)
        purchase = opened ?: error("no pay sheet opened")
    }

    @After
    fun tearDown() = server.close()

    @Test
    fun aCouponLowersTheAmountAndLocksTheBonuses() {
        // With a coupon and bonus points in the catalog, loyalty is expected to be enabled and
        // coupons to be Available.
        assertTrue(await(container.featureConfigRepository.isLoyaltyEnabled()))
        val methods = await(container.purchaseRepository.fetchPurchase(purchase.purchaseId))
        assertTrue(PaymentMethod.NewCard in methods.methods)
        assertTrue(methods.discount!!.coupons is CouponsState.Available)

        // Selecting c1 brings 49900 down to 49900 − 5000 = 44900 and locks bonus accrual.
        val discount = await(container.paymentRepository.selectDiscount(purchase.purchaseId, listOf("c1"), null))
        assertEquals(49900 - 5000, discount.finalAmount)
        assertTrue(discount.bonuses is BonusesState.AccrualLocked)
        // With the coupon selected, a bonus withdrawal is refused as a common exception whose
        // message names bonuses.
        try {
            await(container.paymentRepository.selectDiscount(purchase.purchaseId, null, ru.rustore.sdk.pay.internal.BonusState.WITHDRAWAL))
            fail("bonuses were spent next to a coupon")
        } catch (expected: RuStorePaymentException.RuStorePaymentCommonException) {
            assertEquals("Bonuses selection is unavailable", expected.message)
        }
    }

    @Test
    fun aNewCardInvoiceIsPaidOnlyWhenTheServiceSaysSo() {
        // The purchase is loaded before paying, in the order a sheet follows.
        await(container.purchaseRepository.fetchPurchase(purchase.purchaseId))
        val payment = await(container.paymentRepository.payWithNewCard(purchase.purchaseId))
        // The payment URL carries the app's back link, URL-encoded, as returnUrl; this is the link
        // the client's intent handling accepts.
        assertTrue(payment.url.value.contains("returnUrl=example%3A%2F%2Frustore%2FsdkPay%2Fback"))
        assertEquals(PurchaseType.TWO_STEP, payment.purchaseType)
        // The invoice stays CREATED until the server marks it paid, and only then reads EXECUTED.
        assertEquals("CREATED", await(container.paymentRepository.getInvoiceStatus(payment.invoiceId)))

        server.markPaid(payment.invoiceId.value)
        assertEquals("EXECUTED", await(container.paymentRepository.getInvoiceStatus(payment.invoiceId)))
        // Builds the result a sheet would publish; publishing it completes the purchase started in
        // setUp.
        val paid = ProductPurchaseResult(null, payment.purchaseId, ProductId("coins"), payment.invoiceId, payment.purchaseType, ProductType.CONSUMABLE, null, false)
        container.purchaseResultPresenter.publish(purchase.purchaseId, PurchaseResult.Outcome.Success(PurchaseResultDto(paid)))
        val deadline = System.currentTimeMillis() + 10_000
        // The same 10 s polling, here waiting for the subscribe callbacks to fill result.
        while (result == null && System.currentTimeMillis() < deadline) Thread.sleep(5)
        assertEquals(paid, result!!.getOrThrow())
        // After the invoice is paid and the outcome published, the server reports this TWO_STEP
        // purchase as PAID.
        assertEquals("PAID", server.status(payment.purchaseId.value))
    }

    @Test
    fun onlyInstalledBankAppsAreOfferedAndOpened() {
        val repository = container.paymentRepository
        // Before the bank's package is installed, no bank apps are offered.
        assertEquals(emptyList<Any>(), await(repository.getBankApps(container.packageInstalledChecker)))

        // Installing a package with the catalog's bank package name is what makes the bank
        // offered.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.bank" })
        val bank = await(repository.getBankApps(container.packageInstalledChecker)).single()
        val sbp = await(repository.payWithSbp(purchase.purchaseId))
        val link = repository.bankAppLink(bank, Url(sbp.url!!), container.packageInstalledChecker)
        assertEquals("examplebank://" + sbp.url!!.substringAfter("://"), link.value)

        // Once the package is removed, building the link throws BankAppNotFoundException carrying
        // the bank's name.
        shadowOf(app.packageManager).deletePackage("com.example.bank")
        try {
            repository.bankAppLink(bank, Url(sbp.url!!), container.packageInstalledChecker)
            fail("a removed bank app was opened")
        } catch (expected: BankAppNotFoundException) {
            assertEquals("Bank", expected.bankName)
        }
    }
}
