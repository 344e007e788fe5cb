/*
 * Empty marker interface that gives its implementers no members.
 */
package com.yandex.pay.inapps.feature.nfc.impl.internal.tools.ownimpl.enums

interface IKeyEnum
