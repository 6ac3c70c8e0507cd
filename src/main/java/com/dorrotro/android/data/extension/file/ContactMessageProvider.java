/*
 * Turns a contact element into a ContactExtension holding its name, phones, emails and birthday
 * attributes; any other element name yields null.
 */
package com.dorrotro.android.data.extension.file;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Provider for contact stanza.
 *
 */
public class ContactMessageProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser)
            throws Exception {

        ContactExtension contact = null;

        if (parser.getName().equals("contact")) {
            contact = new ContactExtension();

            // An exception from any attribute read or setter is swallowed, so fields set before it
            // keep their values and the partly filled extension is still returned.
            try {
                contact.setName(parser.getAttributeValue(null, "name"));
                contact.setPhones(parser.getAttributeValue(null, "phones"));
                contact.setEmails(parser.getAttributeValue(null, "emails"));
                contact.setBirthday(parser.getAttributeValue(null, "birthday"));
            } catch (Exception ignored) {

            }


        }

        return contact;
    }
}
