package br.com.lanbevio.mypush.search.model;

/**
 * The body (JSON) of a global search: the text, the user searching (0 if none) and the page.
 */
public class GlobalSearchRequest {

    private String filter;

    private long ownerId;

    private int page;

    private int pageSize;

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

}
