/*
 * Three marker objects. Each is a separate instance, so code can tell them apart by reference.
 */
package app.flow;

import app.flow.internal.Symbol;

public abstract class Symbols {
    public static final Symbol nullSymbol = new Symbol("NULL");
    public static final Symbol uninitializedSymbol = new Symbol("UNINITIALIZED");
    public static final Symbol doneSymbol = new Symbol("DONE");
}
