/*
 * Runs the store-billing integrations on a Robolectric device that has no Play billing service,
 * against a local store server offering one no_ads item. setUp installs that server through
 * HostRedirect, and tearDown removes it before closing the server. The test makes the app look
 * installed from the Play Store. It then checks that the Play-with-choice integration fails to
 * build while an Auto list reaches the direct integration.
 */
package com.privonor.android.mobile

import android.app.Activity
import android.content.pm.PackageInfo
import example.PartPStart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.partp.HostRedirect
import standin.partp.StoreStandInServer

/** P13: the store-billing integrations, built through the Play Billing library. */
@RunWith(RobolectricTestRunner::class)
class StoreBillingIntegrationTest {
    private lateinit var server: StoreStandInServer
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        server = StoreStandInServer.start(PartPStart.PROJECT_ID, listOf(
            StoreStandInServer.CatalogItem("no_ads", "No ads", "non_consumable", "2.99", "USD")))
        HostRedirect.install(server)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        HostRedirect.install(null)
        server.close()
    }

    /**
     * The direct integration, signed in with a token the local server issued for player-1.
     */
    private fun privonor() = Config.Integration.forPrivonor(Config.Integration.Privonor.Authentication.forJWT(
        PartPStart.projectId, JWT.parse(server.issueUserToken("player-1")).getRightOrThrow()))

    /** The app is installed from the Play Store, whose billing service this device lacks. */
    private fun installedFromPlayStore() {
        // Registers the store package with the shadow package manager, then names it as this app's
        // installer.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.vending" })
        @Suppress("DEPRECATION")
        activity.packageManager.setInstallerPackageName(activity.packageName, "com.android.vending")
    }

    @Test
    fun p13_thePlayIntegrationAsksThePlayLibraryAndAutomaticFallsBackToTheStore() {
        installedFromPlayStore()
        val play = PartPStart.config(Config.Integration.Privonor.Authentication.forJWT(
            PartPStart.projectId, JWT.parse(server.issueUserToken("player-1")).getRightOrThrow()))
            .withIntegration(Config.Integration.forGooglePlayWithChoice(privonor()))
        // A refusal here is thrown by build rather than returned, so it is caught as an exception
        // and its message compared.
        val refused = runCatching { PartPStart.build(activity, play) { _, _ -> } }.exceptionOrNull()
        // The Play Billing library's own answer when it cannot bind to Play's billing service.
        assertEquals("code=3 (Billing service unavailable on device.)", refused?.message)

        // Auto falls back across the listed integrations. The Play entry cannot bind here, so the
        // resulting client connects with code 0 and serves the catalog.
        val auto = play.withIntegration(Config.Integration.Auto(listOf(
            Config.Integration.forGooglePlayWithAlternativeOnly(privonor()), privonor())))
        val client = PartPStart.build(activity, auto) { _, _ -> }
        assertEquals(0, PartPStart.connect(client).responseCode)
        assertEquals(listOf("no_ads"), PartPStart.queryProducts(client, listOf("no_ads")).second.map { it.productId })
        // This test ends the client itself because tearDown only closes the server.
        client.endConnection()
    }
}
