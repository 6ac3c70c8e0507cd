/*
 * Smack 3.2.1's PacketParserUtils (org.jivesoftware.smack.util) with the member of the patched
 * Smack 3 the app was built on: OnHistoricalCountListener, told the total count (XEP-0059 <count>,
 * 0 when the server gives none) of each message archive query (XEP-0313) when its <fin> result is
 * parsed. Written from the library's signatures: this class replaces the jar's, so the members that
 * Smack's packet reader and providers call parse XMPP stanzas into Smack's packets as the library
 * does.
 */
package org.jivesoftware.smack.util;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.packet.Authentication;
import org.jivesoftware.smack.packet.Bind;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.sasl.SASLMechanism;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PacketParserUtils {

    private static final String PROPERTIES_NAMESPACE = "http://www.jivesoftware.com/xmlns/xmpp/properties";

    private static OnHistoricalCountListener onHistoricalCountListener;

    public interface OnHistoricalCountListener {
        void onHistoricalCountListener(Long number);
    }

    public static void setOnHistoricalCountListener(OnHistoricalCountListener listener) {
        onHistoricalCountListener = listener;
    }

    public static Packet parseMessage(XmlPullParser parser) throws Exception {
        Message message = new Message();
        String id = parser.getAttributeValue("", "id");
        message.setPacketID(id == null ? Packet.ID_NOT_AVAILABLE : id);
        message.setTo(parser.getAttributeValue("", "to"));
        message.setFrom(parser.getAttributeValue("", "from"));
        message.setType(Message.Type.fromString(parser.getAttributeValue("", "type")));
        String language = getLanguageAttribute(parser);
        if (language != null && language.trim().length() > 0) {
            message.setLanguage(language);
        }
        Map<String, Object> properties = null;
        int depth = parser.getDepth();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                String namespace = parser.getNamespace();
                if (name.equals("subject")) {
                    String lang = getLanguageAttribute(parser);
                    message.addSubject(lang, parser.nextText());
                } else if (name.equals("body")) {
                    String lang = getLanguageAttribute(parser);
                    message.addBody(lang, parser.nextText());
                } else if (name.equals("thread")) {
                    String thread = parser.nextText();
                    if (message.getThread() == null) {
                        message.setThread(thread);
                    }
                } else if (name.equals("error")) {
                    message.setError(parseError(parser));
                } else if (name.equals("properties") && namespace.equals(PROPERTIES_NAMESPACE)) {
                    properties = parseProperties(parser);
                } else {
                    message.addExtension(parsePacketExtension(name, namespace, parser));
                }
            } else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                break;
            }
        }
        setProperties(message, properties);
        return message;
    }

    public static Presence parsePresence(XmlPullParser parser) throws Exception {
        Presence.Type type = Presence.Type.available;
        String typeString = parser.getAttributeValue("", "type");
        if (typeString != null && typeString.length() > 0) {
            try {
                type = Presence.Type.valueOf(typeString);
            } catch (IllegalArgumentException e) {
                System.err.println("Found invalid presence type " + typeString);
            }
        }
        Presence presence = new Presence(type);
        presence.setTo(parser.getAttributeValue("", "to"));
        presence.setFrom(parser.getAttributeValue("", "from"));
        String id = parser.getAttributeValue("", "id");
        presence.setPacketID(id == null ? Packet.ID_NOT_AVAILABLE : id);
        String language = getLanguageAttribute(parser);
        if (language != null && language.trim().length() > 0) {
            presence.setLanguage(language);
        }
        Map<String, Object> properties = null;
        int depth = parser.getDepth();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                String namespace = parser.getNamespace();
                if (name.equals("status")) {
                    presence.setStatus(parser.nextText());
                } else if (name.equals("priority")) {
                    try {
                        presence.setPriority(Integer.parseInt(parser.nextText().trim()));
                    } catch (IllegalArgumentException e) {
                        // Not a number, or out of -128..128: the priority stays at its default.
                    }
                } else if (name.equals("show")) {
                    String mode = parser.nextText();
                    try {
                        presence.setMode(Presence.Mode.valueOf(mode));
                    } catch (IllegalArgumentException e) {
                        System.err.println("Found invalid presence mode " + mode);
                    }
                } else if (name.equals("error")) {
                    presence.setError(parseError(parser));
                } else if (name.equals("properties") && namespace.equals(PROPERTIES_NAMESPACE)) {
                    properties = parseProperties(parser);
                } else {
                    presence.addExtension(parsePacketExtension(name, namespace, parser));
                }
            } else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                break;
            }
        }
        setProperties(presence, properties);
        return presence;
    }

    /**
     * An IQ get or set that nothing here can parse is answered with feature-not-implemented and
     * null is returned.
     */
    public static IQ parseIQ(XmlPullParser parser, Connection connection) throws Exception {
        IQ iq = null;
        String id = parser.getAttributeValue("", "id");
        String to = parser.getAttributeValue("", "to");
        String from = parser.getAttributeValue("", "from");
        IQ.Type type = IQ.Type.fromString(parser.getAttributeValue("", "type"));
        XMPPError error = null;
        Long historicalCount = null;
        int depth = parser.getDepth();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                String namespace = parser.getNamespace();
                Object provider;
                if (name.equals("error")) {
                    error = parseError(parser);
                } else if (name.equals("query") && namespace.equals("jabber:iq:auth")) {
                    iq = parseAuthentication(parser);
                } else if (name.equals("query") && namespace.equals("jabber:iq:roster")) {
                    iq = parseRoster(parser);
                } else if (name.equals("query") && namespace.equals("jabber:iq:register")) {
                    iq = parseRegistration(parser);
                } else if (name.equals("bind") && namespace.equals("urn:ietf:params:xml:ns:xmpp-bind")) {
                    iq = parseResourceBinding(parser);
                } else if (name.equals("fin") && namespace.startsWith("urn:xmpp:mam:")) {
                    historicalCount = parseArchiveCount(parser);
                } else if ((provider = ProviderManager.getInstance().getIQProvider(name, namespace)) instanceof IQProvider) {
                    iq = ((IQProvider) provider).parseIQ(parser);
                } else if (provider instanceof Class) {
                    iq = (IQ) parseWithIntrospection(name, (Class) provider, parser);
                }
            } else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                break;
            }
        }
        if (iq == null) {
            iq = new IQ() {
                @Override
                public String getChildElementXML() {
                    return null;
                }
            };
            if (type == IQ.Type.GET || type == IQ.Type.SET) {
                iq.setPacketID(id);
                iq.setTo(from);
                iq.setFrom(to);
                iq.setType(IQ.Type.ERROR);
                iq.setError(new XMPPError(XMPPError.Condition.feature_not_implemented));
                connection.sendPacket(iq);
                return null;
            }
        }
        iq.setPacketID(id);
        iq.setTo(to);
        iq.setFrom(from);
        iq.setType(type);
        iq.setError(error);
        if (historicalCount != null && onHistoricalCountListener != null) {
            onHistoricalCountListener.onHistoricalCountListener(historicalCount);
        }
        return iq;
    }

    /** The <count> of the result set in an archive query's <fin>, or 0 when there is none. */
    private static Long parseArchiveCount(XmlPullParser parser) throws Exception {
        long count = 0;
        int depth = parser.getDepth();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG && parser.getName().equals("count")) {
                count = Long.parseLong(parser.nextText().trim());
            } else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                return count;
            }
        }
    }

    private static Authentication parseAuthentication(XmlPullParser parser) throws Exception {
        Authentication authentication = new Authentication();
        int depth = parser.getDepth();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("username")) {
                    authentication.setUsername(parser.nextText());
                } else if (name.equals("password")) {
                    authentication.setPassword(parser.nextText());
                } else if (name.equals("digest")) {
                    authentication.setDigest(parser.nextText());
                } else if (name.equals("resource")) {
                    authentication.setResource(parser.nextText());
                }
            } else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                return authentication;
            }
        }
    }

    private static RosterPacket parseRoster(XmlPullParser parser) throws Exception {
        RosterPacket roster = new RosterPacket();
        RosterPacket.Item item = null;
        int depth = parser.getDepth();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG && parser.getName().equals("item")) {
                item = new RosterPacket.Item(parser.getAttributeValue("", "jid"), parser.getAttributeValue("", "name"));
                item.setItemStatus(RosterPacket.ItemStatus.fromString(parser.getAttributeValue("", "ask")));
                String subscription = parser.getAttributeValue("", "subscription");
                item.setItemType(RosterPacket.ItemType.valueOf(subscription != null ? subscription : "none"));
            } else if (event == XmlPullParser.START_TAG && parser.getName().equals("group") && item != null) {
                String group = parser.nextText();
                if (group != null && group.trim().length() > 0) {
                    item.addGroupName(group);
                }
            } else if (event == XmlPullParser.END_TAG && parser.getName().equals("item") && item != null) {
                roster.addRosterItem(item);
                item = null;
            } else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                return roster;
            }
        }
    }

    private static Registration parseRegistration(XmlPullParser parser) throws Exception {
        Registration registration = new Registration();
        Map<String, String> fields = null;
        int depth = parser.getDepth();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG && parser.getNamespace().equals("jabber:iq:register")) {
                String name = parser.getName();
                String value = parser.next() == XmlPullParser.TEXT ? parser.getText() : "";
                if (name.equals("instructions")) {
                    registration.setInstructions(value);
                } else {
                    if (fields == null) {
                        fields = new HashMap<>();
                    }
                    fields.put(name, value);
                }
            } else if (event == XmlPullParser.START_TAG) {
                registration.addExtension(parsePacketExtension(parser.getName(), parser.getNamespace(), parser));
            } else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                registration.setAttributes(fields);
                return registration;
            }
        }
    }

    private static Bind parseResourceBinding(XmlPullParser parser) throws Exception {
        Bind bind = new Bind();
        int depth = parser.getDepth();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG && parser.getName().equals("resource")) {
                bind.setResource(parser.nextText());
            } else if (event == XmlPullParser.START_TAG && parser.getName().equals("jid")) {
                bind.setJid(parser.nextText());
            } else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                return bind;
            }
        }
    }

    public static Collection<String> parseMechanisms(XmlPullParser parser) throws Exception {
        return parseTexts(parser, "mechanism");
    }

    public static Collection<String> parseCompressionMethods(XmlPullParser parser) throws IOException, org.xmlpull.v1.XmlPullParserException {
        return parseTexts(parser, "method");
    }

    /** The text of each child element with the given name, up to the end of the current element. */
    private static List<String> parseTexts(XmlPullParser parser, String childName) throws IOException, org.xmlpull.v1.XmlPullParserException {
        List<String> texts = new ArrayList<>();
        int depth = parser.getDepth();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG && parser.getName().equals(childName)) {
                texts.add(parser.nextText());
            } else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                return texts;
            }
        }
    }

    /** Message and presence properties (Smack's own extension), by name, with their typed values. */
    public static Map<String, Object> parseProperties(XmlPullParser parser) throws Exception {
        Map<String, Object> properties = new HashMap<>();
        String name = null;
        Object value = null;
        int depth = parser.getDepth();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG && parser.getName().equals("name")) {
                name = parser.nextText();
            } else if (event == XmlPullParser.START_TAG && parser.getName().equals("value")) {
                String type = parser.getAttributeValue("", "type");
                String text = parser.nextText();
                if ("integer".equals(type)) {
                    value = Integer.valueOf(text);
                } else if ("long".equals(type)) {
                    value = Long.valueOf(text);
                } else if ("float".equals(type)) {
                    value = Float.valueOf(text);
                } else if ("double".equals(type)) {
                    value = Double.valueOf(text);
                } else if ("boolean".equals(type)) {
                    value = Boolean.valueOf(text);
                } else if ("string".equals(type)) {
                    value = text;
                } else if ("java-object".equals(type)) {
                    try {
                        value = new ObjectInputStream(new ByteArrayInputStream(StringUtils.decodeBase64(text))).readObject();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (event == XmlPullParser.END_TAG && parser.getName().equals("property")) {
                if (name != null && value != null) {
                    properties.put(name, value);
                }
                name = null;
                value = null;
            } else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                return properties;
            }
        }
    }

    private static void setProperties(Packet packet, Map<String, Object> properties) {
        if (properties != null) {
            for (Map.Entry<String, Object> property : properties.entrySet()) {
                packet.setProperty(property.getKey(), property.getValue());
            }
        }
    }

    public static SASLMechanism.Failure parseSASLFailure(XmlPullParser parser) throws Exception {
        String condition = null;
        int depth = parser.getDepth();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG && !parser.getName().equals("text")) {
                condition = parser.getName();
            } else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                return new SASLMechanism.Failure(condition);
            }
        }
    }

    public static StreamError parseStreamError(XmlPullParser parser) throws IOException, org.xmlpull.v1.XmlPullParserException {
        StreamError streamError = null;
        int depth = parser.getDepth();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG && streamError == null && !parser.getName().equals("text")) {
                streamError = new StreamError(parser.getName());
            } else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                return streamError;
            }
        }
    }

    public static XMPPError parseError(XmlPullParser parser) throws Exception {
        int code = -1;
        try {
            String codeText = parser.getAttributeValue("", "code");
            if (codeText != null) {
                code = Integer.parseInt(codeText);
            }
        } catch (NumberFormatException e) {
            code = -1;
        }
        XMPPError.Type type = XMPPError.Type.CANCEL;
        String typeText = parser.getAttributeValue("", "type");
        if (typeText != null) {
            try {
                type = XMPPError.Type.valueOf(typeText.toUpperCase());
            } catch (IllegalArgumentException e) {
                type = XMPPError.Type.CANCEL;
            }
        }
        String condition = null;
        String message = null;
        List<PacketExtension> extensions = new ArrayList<>();
        int depth = parser.getDepth();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                if (parser.getName().equals("text")) {
                    message = parser.nextText();
                } else if ("urn:ietf:params:xml:ns:xmpp-stanzas".equals(parser.getNamespace())) {
                    condition = parser.getName();
                } else {
                    extensions.add(parsePacketExtension(parser.getName(), parser.getNamespace(), parser));
                }
            } else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                return new XMPPError(code, type, condition, message, extensions);
            }
        }
    }

    /**
     * Through the extension provider registered for the element, else as a
     * DefaultPacketExtension holding the text of each child element.
     */
    public static PacketExtension parsePacketExtension(String elementName, String namespace, XmlPullParser parser) throws Exception {
        Object provider = ProviderManager.getInstance().getExtensionProvider(elementName, namespace);
        if (provider instanceof PacketExtensionProvider) {
            return ((PacketExtensionProvider) provider).parseExtension(parser);
        } else if (provider instanceof Class) {
            return (PacketExtension) parseWithIntrospection(elementName, (Class) provider, parser);
        }
        DefaultPacketExtension extension = new DefaultPacketExtension(elementName, namespace);
        int depth = parser.getDepth();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (parser.isEmptyElementTag()) {
                    extension.setValue(name, "");
                } else if (parser.next() == XmlPullParser.TEXT) {
                    extension.setValue(name, parser.getText());
                }
            }
            // Smack ends this loop at the first end tag that bears the element's own name, so a
            // nested child with that name stops it early. Here the end is found by depth instead.
            if (parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                return extension;
            }
        }
    }

    /**
     * Makes an instance of a bean class and sets each property from the text of the child element
     * with its name, through the property's setter.
     */
    public static Object parseWithIntrospection(String elementName, Class objectClass, XmlPullParser parser) throws Exception {
        Object object = objectClass.newInstance();
        int depth = parser.getDepth();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                String text = parser.nextText();
                String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                // Smack takes the property type from the matching getter and calls the setter that
                // takes exactly that type, and it throws when either method is missing. Here the
                // first public one-argument setter with that name is used, and a child element
                // without such a setter is skipped.
                for (Method method : objectClass.getMethods()) {
                    if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
                        method.invoke(object, decode(method.getParameterTypes()[0], text));
                        break;
                    }
                }
            } else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                return object;
            }
        }
    }

    private static Object decode(Class type, String value) throws Exception {
        // Smack decodes only String, the primitive types and Class, and gives null for any other
        // type. Here the wrapper types are decoded as well, and any other type receives the raw
        // text.
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(value);
        } else if (type == int.class || type == Integer.class) {
            return Integer.valueOf(value);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(value);
        } else if (type == float.class || type == Float.class) {
            return Float.valueOf(value);
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(value);
        } else if (type == Class.class) {
            return Class.forName(value);
        }
        return value;
    }

    private static String getLanguageAttribute(XmlPullParser parser) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            if (name.equals("xml:lang") || (name.equals("lang") && "xml".equals(parser.getAttributePrefix(i)))) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }
}
