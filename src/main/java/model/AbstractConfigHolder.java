/*
 * Base for holders whose StateHolder state is a CashbackConfig; subclasses supply getConfig.
 */
package model;

import app.state.StateHolder;
import cashback.CashbackConfig;

public abstract class AbstractConfigHolder extends StateHolder<CashbackConfig> {

    public AbstractConfigHolder(CashbackConfig state) {
        super(state);
    }

    public abstract CashbackConfig getConfig();
}
