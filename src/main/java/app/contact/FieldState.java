/*
 * Marks a contact field as either left empty or holding an invalid value.
 */
package app.contact;

public enum FieldState {
    EMPTY,
    INVALID
}
