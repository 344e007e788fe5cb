/*
 * Declares the root dependency component as an abstract class that hands out one factory for each
 * child component: bottom-sheet navigation, cart, cashback, error, external link, split info and
 * user settings.
 */
package app.di;

import com.yandex.pay.inapps.base.presentation.features.cart.impl.di.CartComponent;
import com.yandex.pay.inapps.base.presentation.features.cashbackinfo.di.CashbackComponent;
import com.yandex.pay.inapps.base.presentation.features.error.split.di.ErrorComponent;
import com.yandex.pay.inapps.base.presentation.features.externallink.di.ExternalLinkComponent;
import com.yandex.pay.inapps.base.presentation.features.payment.split.splitinfo.di.SplitInfoComponent;
import com.yandex.pay.inapps.base.presentation.features.usersettings.di.UserSettingsComponent;
import com.yandex.pay.inapps.base.presentation.navigation.bottomsheet.di.BottomSheetNavComponent;
import com.yandex.pay.inapps.core.di.components.abstrations.IRootComponent;

/**
 * A concrete subclass must supply all seven getters. Callers reach a child component only through
 * the matching factory getter, and the rest of the root contract comes from IRootComponent.
 */
public abstract class RootComponent implements IRootComponent {
    public abstract BottomSheetNavComponent.Factory getBottomSheetNavComponentFactory();

    public abstract CartComponent.Factory getCartComponentFactory();

    public abstract CashbackComponent.Factory getCashbackComponentFactory();

    public abstract ErrorComponent.Factory getErrorComponentFactory();

    public abstract ExternalLinkComponent.Factory getExternalLinkComponentFactory();

    public abstract SplitInfoComponent.Factory getSplitInfoComponentFactory();

    public abstract UserSettingsComponent.Factory getUserSettingsComponentFactory();
}
