/*
 * Contract for tag-suggestion entries: display text, plus a header flag.
 */
package br.com.lanbevio.mypush.world.controller;

public interface ITagSuggested {
    String getNameToShow();
    boolean isHeader();
}
