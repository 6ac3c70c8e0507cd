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

        ContactExtension file = null;

        // Only an element named contact yields an extension; any other name returns null.
        if (parser.getName().equals("contact")) {
            file = new ContactExtension();

            // Attributes missing from the element come back null from the parser and are passed to
            // the setters as they are.
            try {
                file.setName(parser.getAttributeValue(null, "name"));
                file.setPhones(parser.getAttributeValue(null, "phones"));
                file.setEmails(parser.getAttributeValue(null, "emails"));
                file.setBirthday(parser.getAttributeValue(null, "birthday"));
            } catch (Exception ignored) {

            }


        }

        return file;
    }
}
