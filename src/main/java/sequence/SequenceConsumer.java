/*
 * Base for suspending consumers of a Sequence: collectAll takes the sequence's iterator and hands
 * it to collectIterator. Subclasses supply collectIterator and emit.
 */
package sequence;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.sequences.Sequence;

public abstract class SequenceConsumer {
    public final Object collectAll(Sequence sequence, Continuation continuation) {
        Object iterator = collectIterator(sequence.iterator(), continuation);
        // The suspension marker is passed back unchanged so the caller suspends. Any other result
        // means collection finished, and it becomes Unit.
        return iterator == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? iterator : Unit.INSTANCE;
    }

    public abstract Object collectIterator(Iterator it, Continuation continuation);

    public abstract Object emit(Object obj, Continuation continuation);
}
