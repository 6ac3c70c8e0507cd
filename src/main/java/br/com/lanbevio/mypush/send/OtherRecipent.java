/*
 * Pairs a recipient string with a type code; both fields are null until assigned.
 */
package br.com.lanbevio.mypush.send;

public class OtherRecipent {
    Integer Type=null;
    String Recipient = null;
}
