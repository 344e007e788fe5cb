package cardform

import javax.inject.Inject

/**
 * The icon of the card's payment network, for the card number field. The resources hold no network
 * icons, so no number has one: null keeps the field's icon as it is.
 */
internal class NetworkImageFacade @Inject constructor() {

    fun cardNetworkImage(number: String): Int? = null
}
