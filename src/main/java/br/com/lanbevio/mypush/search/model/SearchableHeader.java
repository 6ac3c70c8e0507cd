package br.com.lanbevio.mypush.search.model;

/**
 * A section title in the search results; its order is the order of the items it heads.
 */
public class SearchableHeader implements ISearchable {

    private final String name;

    private final int order;

    public SearchableHeader(String name, int order) {
        this.name = name;
        this.order = order;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getOrder() {
        return order;
    }
}
