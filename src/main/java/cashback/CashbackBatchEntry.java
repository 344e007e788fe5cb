/*
 * Abstract pairing of a cashback kind with its batch item; every subclass must also define its own
 * hashCode.
 */
package cashback;

import com.yandex.pay.inapps.base.core.models.cashback.CashbackBatchItem;

public abstract class CashbackBatchEntry {

    public abstract CashbackKind getCashbackKind();

    abstract public CashbackBatchItem getCashbackItem();

    @Override
    public abstract int hashCode();
}
