/*
 * Maps the chosen payment method to a cashback batch id. A UserCard becomes a Card id holding its
 * card id. A UserSbpToken becomes the shared AnyId, and no method at all becomes NoneId.
 */
package app.language;

import com.yandex.pay.inapps.base.core.models.cards.UserPaymentMethod;
import com.yandex.pay.inapps.base.core.models.cashback.CashbackBatchItem;

import kotlin.NoWhenBranchMatchedException;

import sbp.token.UserCard;
import sbp.token.UserSbpToken;

public abstract class CashbackMethodMapper {
    public static final CashbackBatchItem.Id toCashbackId(UserPaymentMethod userPaymentMethod) {
        if (userPaymentMethod instanceof UserCard) {
            return new CashbackBatchItem.Id.Card(((UserCard) userPaymentMethod).getCardId());
        }
        if (userPaymentMethod instanceof UserSbpToken) {
            return CashbackBatchItem.Id.AnyId.INSTANCE;
        }
        // The null test can sit after the instanceof tests because instanceof is false for null.
        // Any other non-null subtype falls through and throws NoWhenBranchMatchedException.
        if (userPaymentMethod == null) {
            return CashbackBatchItem.Id.NoneId.INSTANCE;
        }
        throw new NoWhenBranchMatchedException();
    }
}
