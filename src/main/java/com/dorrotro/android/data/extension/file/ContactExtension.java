/*
 * Carries a phone book contact's name, phones, emails and birthday as attributes of one contact
 * element in its own namespace; toXML writes each non-null field with appendAttribute and leaves
 * null ones out.
 */
package com.dorrotro.android.data.extension.file;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * A phone book contact sent with a message; ContactMessageProvider reads it back.
 */
public class ContactExtension implements PacketExtension {

    public static final String ELEMENT_NAME = "contact";
    public static final String NAMESPACE = "urn:dorrotro:contact";

    private String name;
    /**
     * phones and emails are each one string, kept as given; nothing here splits or joins them.
     */
    private String phones;
    private String emails;
    private String birthday;

    /**
     * Leaves every field null, so toXML gives an empty contact element until the setters fill it.
     */
    public ContactExtension() {
    }

    public ContactExtension(String name, String phones, String emails, String birthday) {
        this.name = name;
        this.phones = phones;
        this.emails = emails;
        this.birthday = birthday;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhones() {
        return phones;
    }

    public void setPhones(String phones) {
        this.phones = phones;
    }

    public String getEmails() {
        return emails;
    }

    public void setEmails(String emails) {
        this.emails = emails;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public String toXML() {
        // The element is self-closing and all data goes in escaped attributes, so a name of A
        // gives <contact xmlns='urn:dorrotro:contact' name='A'/>.
        StringBuilder xml = new StringBuilder("<" + ELEMENT_NAME + " xmlns='" + NAMESPACE + "'");
        AttributeExtensionProvider.appendAttribute(xml, "name", name);
        AttributeExtensionProvider.appendAttribute(xml, "phones", phones);
        AttributeExtensionProvider.appendAttribute(xml, "emails", emails);
        AttributeExtensionProvider.appendAttribute(xml, "birthday", birthday);
        return xml.append("/>").toString();
    }
}
