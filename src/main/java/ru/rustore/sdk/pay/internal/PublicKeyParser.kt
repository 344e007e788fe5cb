/*
 * Turns a PEM-formatted RSA public key into a Java PublicKey. It strips the armor lines and
 * newlines, Base64-decodes the body and reads it as an X.509 key spec.
 */
package ru.rustore.sdk.pay.internal

import android.util.Base64

import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec

internal object PublicKeyParser {

    fun parsePublicKey(publicKey: SignatureKey): PublicKey {
        val strippedKey = publicKey.pem
            .replace(Regex("\\n"), "")
            .replace("-----BEGIN PUBLIC KEY-----", "")
            .replace("-----END PUBLIC KEY-----", "")

        // Malformed Base64 or a key that is not an RSA X.509 key makes decode or generatePublic
        // throw; nothing is caught here.
        val keyFactory = KeyFactory.getInstance("RSA")
        val keySpec = X509EncodedKeySpec(Base64.decode(strippedKey, Base64.DEFAULT))

        return keyFactory.generatePublic(keySpec)
    }

}
