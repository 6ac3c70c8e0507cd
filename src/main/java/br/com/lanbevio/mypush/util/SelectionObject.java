/*
 * Maps three data-shape constants to fixed integer codes 1, 2, 3.
 */
package br.com.lanbevio.mypush.util;

public enum SelectionObject {
    JSONARRAY(1), JSONOBJECT(2), STRING(3);

    private final int value;

    SelectionObject(int value){
        this.value = value;
    }

    public int getValue(){return value;}

}
