/*
 * Dismisses the host navigator's bottom sheet, if present, allowing state loss; the Unit argument
 * is ignored.
 */
package ru.rustore.sdk.pay.internal

internal class DismissSheetAction(
    private val host: PaySheetHolder
) : Function1<Unit, Unit> {

    override fun invoke(unit: Unit) {
        host.navigatorHolder.navigator.bottomSheet?.dismissAllowingStateLoss()
    }
}
