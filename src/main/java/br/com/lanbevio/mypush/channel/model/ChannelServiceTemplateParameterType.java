/*
 * Lists the kinds a template parameter can take, each with a fixed int from 0 to 8 that follows
 * declaration order and is read through getValue.
 */
package br.com.lanbevio.mypush.channel.model;

/**
 * Class used to encapsulate Service Parameter Types catalog
 */
public enum ChannelServiceTemplateParameterType {
    TEXT(0),
    TEXT_AREA(1),
    NUMBER(2),
    IMAGE(3),
    AUDIO(4),
    VIDEO(5),
    GEOLOCATION(6),
    SINGLE_SELECTION_LIST(7),
    MULTIPLE_SELECTION_LIST(8);

    private final int value;

    ChannelServiceTemplateParameterType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
