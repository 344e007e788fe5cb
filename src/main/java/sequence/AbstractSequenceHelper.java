/*
 * Abstract subclass of SequenceHelperBase that adds no members of its own.
 */
package sequence;

public abstract class AbstractSequenceHelper extends SequenceHelperBase {
}
