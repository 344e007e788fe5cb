/*
 * Declares an empty abstract type that can be subclassed but never instantiated directly.
 */
package com.yandex.pay.inapps.core.widgets.view;

public abstract class WidgetViewBase {
}
