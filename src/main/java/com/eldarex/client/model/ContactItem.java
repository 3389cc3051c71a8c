package com.eldarex.client.model;

import java.util.Objects;

/**
 * Information about a contact:
 * message, name, contact details.
 */
@SuppressWarnings("unused")
public final class ContactItem extends BaseItem {
    public String phone;
    public String email;
    public String name;

    @Override
    public final boolean equals(Object object) {
        boolean ret = false;
        // super.equals has already checked class, uid, fuid and message, so the cast cannot fail.
        if (super.equals(object)) {
            ContactItem item = (ContactItem) object;
            if (uid.equals(item.uid) && fuid.equals(item.fuid) && message.equals(item.message)) {
                // A null phone, email or name equals only another null.
                ret = Objects.equals(phone, item.phone) && Objects.equals(email, item.email) && Objects.equals(name, item.name);
            }
        }
        return ret;
    }

    @Override
    public final String toString() {
        return String.format("Contact: %s,%s,%s,%s", message, name, phone, email);
    }
    public ContactItem() {}
}
