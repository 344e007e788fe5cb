/*
 * Empty marker interface that gives its implementers no members.
 */
package com.yandex.pay.inapps.feature.nfc.impl.internal.presentation

interface NfcOwner
