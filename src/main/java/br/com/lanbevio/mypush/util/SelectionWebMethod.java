/*
 * Maps GET, POST and POSTDATA constants to fixed integer codes 1–3.
 */
package br.com.lanbevio.mypush.util;

public enum SelectionWebMethod {
    GET(1), POST(2), POSTDATA(3);

    private final int value;

    SelectionWebMethod(int value){
    this.value = value;
}

    public int getValue(){return value;}

}
