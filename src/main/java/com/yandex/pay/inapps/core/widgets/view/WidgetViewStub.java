/*
 * Declares an empty abstract type, with no members, for subclasses to extend.
 */
package com.yandex.pay.inapps.core.widgets.view;

public abstract class WidgetViewStub {
}
