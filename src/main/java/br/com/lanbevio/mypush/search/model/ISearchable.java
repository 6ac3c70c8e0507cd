/*
 * A searchable entry needs only a display name and a rank from getOrder.
 */
package br.com.lanbevio.mypush.search.model;

public interface ISearchable {

    String getName();

    int getOrder();
}
