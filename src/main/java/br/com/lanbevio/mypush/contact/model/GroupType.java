/*
 * The three values GroupCommonDTO.groupType can take.
 */
package br.com.lanbevio.mypush.contact.model;

public enum GroupType {
    ALL,
    ONLY_PUSH,
    ATTENDANCE
}
