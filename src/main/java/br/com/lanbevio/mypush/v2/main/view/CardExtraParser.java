/*
 * Reads card fields from a JSON string held in one static object: parse loads it, the typed
 * getters read named keys from it, and destroy drops it. Because this state is static and shared,
 * each parse must be followed by its getters before the next parse, as CardItem's constructor
 * does. Every read catches its exception and returns null, so callers get null for a missing key,
 * an unreadable value, or when no object is held.
 */
package br.com.lanbevio.mypush.v2.main.view;

import org.json.JSONObject;

public class CardExtraParser {
    /**
     * Key names looked up in the extra JSON.
     */
    private static final String CHANNEL_NAME_PROPERTIE = "channelName";
    private static final String FOOTER_PROPERTIE = "footer";
    private static final String BODY_PROPERTIE = "body";
    private static final String TITLE_PROPERTIE = "title";
    //recomendacao
    private static final String NAME_PROPERTIE = "name";
    private static final String LINK_PROPERTIE = "link";
    private static final String DESCRIPTION_PROPERTIE = "description";
    //servicos
    private static final String SERVICE_LINK = "link";
    private static final String SERVICE_TYPE = "type";
    //ambos
    private static final String CATEGORY_ID_PROPERTIE = "categoryId";
    private static final String SERVICE_ID_PROPERTIE = "serviceId";
    //like privado
    private static final String PUSH_LIKED = "liked";
    //push type
    private static final String PUSH_TYPE = "pushType";
    private static final String CATEGORY_NAME_PROPERTIE = "categoryName";
    //objeto json
    private static JSONObject JSON_OBJECT;

    /**
     * Returns true only when the text builds a JSONObject. On any exception it returns false and
     * leaves the previously held object in place; after CardItem's constructor runs, that object
     * is null because of destroy.
     */
    public static boolean parse(String extra) {
        boolean parsed = false;

        try {
            JSON_OBJECT = new JSONObject(extra);
            parsed = true;
        } catch (Exception e) {
        }

        return parsed;
    }

    /**
     * After this, every getter returns null until the next successful parse.
     */
    public static void destroy() {
        JSON_OBJECT = null;
    }

//----------------------------------- MÉTODOS DE RETORNO DE VALORES BÁSICOS ------------------------------------

    public static String getTitle() {
        return getStringVariable(TITLE_PROPERTIE);
    }

    public static String getBody() {
        return getStringVariable(BODY_PROPERTIE);
    }

    /**
     * Returns a Boolean wrapper, so a missing "liked" key gives null rather than false.
     */
    public static Boolean getLiked() {
        return getBooleanVariable(PUSH_LIKED);
    }

    public static String getFooter() {
        return getStringVariable(FOOTER_PROPERTIE);
    }

    public static String getLink() {
        return getStringVariable(LINK_PROPERTIE);
    }

    public static String getName() {
        return getStringVariable(NAME_PROPERTIE);
    }

    public static String getServiceLink() {
        return getStringVariable(SERVICE_LINK);
    }

    public static String getChannelName() {
        return getStringVariable(CHANNEL_NAME_PROPERTIE);
    }

    public static String getDescription() {
        return getStringVariable(DESCRIPTION_PROPERTIE);
    }

    public static String getCategoryName() {
        return getStringVariable(CATEGORY_NAME_PROPERTIE);
    }

    /**
     * Integer wrappers, so a missing key or a value not readable as an int gives null rather than
     * 0.
     */
    public static Integer getServiceId() {
        return getIntegerVariable(SERVICE_ID_PROPERTIE);
    }

    public static Integer getCategoryId() {
        return getIntegerVariable(CATEGORY_ID_PROPERTIE);
    }

    public static Integer getServiceType() {
        return getIntegerVariable(SERVICE_TYPE);
    }

    public static Integer getPushType() {
        return getIntegerVariable(PUSH_TYPE);
    }


//----------------------------------- MÉTODOS DE APOIO ------------------------------------

    /**
     * método para retornar uma variável string
     */
    public static String getStringVariable(String variable) {
        // Any failure, such as no held object before parse or after destroy, or a missing key, is
        // caught and yields null.
        String value = null;

        try {
            value = JSON_OBJECT.getString(variable);
        } catch (Exception e) {
        }

        return value;
    }

    /**
     * método para retornar uma variável inteira
     */
    public static Integer getIntegerVariable(String variable) {
        Integer integer = null;

        try {
            // getInt throws for a missing key or a value org.json cannot turn into an int; the
            // catch turns that into null.
            integer = JSON_OBJECT.getInt(variable);
        } catch (Exception e) {

        }

        return integer;
    }

    /**
     * método para retornar uma variável booleana
     */
    public static Boolean getBooleanVariable(String variable) {
        Boolean value = null;

        try {
            // A failed boolean read ends as null, which callers must handle separately from false.
            value = JSON_OBJECT.getBoolean(variable);
        } catch (Exception e) {

        }

        return value;
    }


}
