/*
 * Groups the card binding key, service token and region id into one value.
 */
package app.trust.models

internal data class TrustEnvironment(
    val cardBindingEncodedKey: CardBindingEncodedKey,
    val serviceToken: ServiceToken,
    val regionId: RegionId,
)
