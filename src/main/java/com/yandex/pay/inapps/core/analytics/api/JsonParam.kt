/*
 * An empty marker interface that requires no members of implementers.
 */
package com.yandex.pay.inapps.core.analytics.api

interface JsonParam
