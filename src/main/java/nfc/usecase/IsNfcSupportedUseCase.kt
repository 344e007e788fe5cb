package nfc.usecase

import javax.inject.Inject

/**
 * Held by the NFC feature; nothing in the build asks it yet.
 */
class IsNfcSupportedUseCase @Inject constructor()
