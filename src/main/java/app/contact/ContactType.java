/*
 * Kinds of contact field, email or phone, that a form can require.
 */
package app.contact;

public enum ContactType {
    EMAIL,
    PHONE
}
