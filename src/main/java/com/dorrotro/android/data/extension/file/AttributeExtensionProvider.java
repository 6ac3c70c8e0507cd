/*
 * Rebuilds file and location elements into FileExtension and LocationExtension by reading named
 * attributes of the current start tag, the same names their toXML methods write through
 * appendAttribute. The parser arrives on the start tag and is left on the matching end tag.
 */
package com.dorrotro.android.data.extension.file;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the file and location extensions, whose values are all attributes of one element; the
 * extensions write theirs with appendAttribute.
 */
public class AttributeExtensionProvider implements PacketExtensionProvider {

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        PacketExtension result;
        // Any element not named file is read as a location.
        if (FileExtension.ELEMENT_NAME.equals(parser.getName())) {
            String fileSize = attribute(parser, "fileSize");
            // A missing fileSize becomes 0; a present but non-numeric one throws
            // NumberFormatException out of parseExtension.
            FileExtension file = new FileExtension(attribute(parser, "mimeType"), attribute(parser, "fileName"),
                    attribute(parser, "hash"), fileSize == null ? 0 : Long.parseLong(fileSize),
                    attribute(parser, "description"), attribute(parser, "url"), attribute(parser, "localUri"));
            // previewUri is not a constructor argument, so it is set afterwards.
            file.setPreviewUri(attribute(parser, "previewUri"));
            result = file;
        } else {
            result = new LocationExtension(attribute(parser, "latitude"), attribute(parser, "longitude"),
                    attribute(parser, "placeName"), attribute(parser, "placeId"), attribute(parser, "adress"),
                    attribute(parser, "city"), attribute(parser, "state"), attribute(parser, "country"),
                    attribute(parser, "zipcode"));
        }
        // The element has no children, so advancing to an end tag at the start tag's depth leaves
        // the parser on this element's own end tag, where a Smack provider must stop.
        int depth = parser.getDepth();
        while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == depth))
            parser.next();
        return result;
    }

    /** Appends name='value', escaped, unless the value is null. */
    static void appendAttribute(StringBuilder xml, String name, Object value) {
        // Non-strings go through String.valueOf, so fileSize 2048 is written as fileSize='2048'.
        // Null fields are left out, and the parser reads a missing attribute back as null.
        if (value != null)
            xml.append(' ').append(name).append("='").append(StringUtils.escapeForXML(String.valueOf(value))).append('\'');
    }

    private static String attribute(XmlPullParser parser, String name) {
        // Attributes are looked up with no namespace.
        return parser.getAttributeValue(null, name);
    }
}
