/*
 * Builds a delegation adapter set up with six delegates. Each is made by an AdapterDelegatesKt
 * factory call and passed to the superclass constructor in the order listed.
 */
package app.delegates;

import delegates.DelegationAdapter;

public final class RootComponentImpl extends DelegationAdapter {

    public RootComponentImpl() {
        super(
                AdapterDelegatesKt.createHeadingDelegate(),
                AdapterDelegatesKt.createTextDelegate(),
                AdapterDelegatesKt.createBadgeDelegate(),
                AdapterDelegatesKt.createLabelDelegate(),
                AdapterDelegatesKt.createActionDelegate(),
                AdapterDelegatesKt.createPlusPointsDelegate()
        );
    }
}
