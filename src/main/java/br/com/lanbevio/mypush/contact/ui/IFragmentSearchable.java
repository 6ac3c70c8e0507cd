package br.com.lanbevio.mypush.contact.ui;

/**
 * Implemented by fragments that support searching.
 */
public interface IFragmentSearchable {
    /**
     * Returns true when the query was handled. Null and empty mean no filter.
     */
    boolean searchFor(String query);
    void startSearching();
    void stopSearching();
}
