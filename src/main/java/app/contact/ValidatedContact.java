/*
 * Base type for a contact entry that is also validated and selectable. Subclasses supply its
 * value, its hint, a validation status and a plain boolean validity flag.
 */
package app.contact;

import com.yandex.pay.inapps.base.core.models.contacts.Contact;
import com.yandex.pay.inapps.base.core.models.contacts.Selectable;
import com.yandex.pay.inapps.base.core.models.contacts.Validated;
import com.yandex.pay.inapps.base.core.models.contacts.ValidationStatus;

public abstract class ValidatedContact implements Contact, Validated, Selectable {
    @Override
    public abstract String getValue();

    @Override
    public abstract String getHint();

    public abstract ValidationStatus getValidationStatus();

    public abstract boolean isValid();
}
