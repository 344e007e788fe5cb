/*
 * Declares TokenDetailsResponse as a public interface with no members, visible outside the module.
 */
package com.yandex.pay.inapps.base.core.models.paytoken

public interface TokenDetailsResponse
