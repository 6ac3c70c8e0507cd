package br.com.lanbevio.mypush.v2.channel.dto;

/**
 * Body of the contact search of a channel: the text searched, the order and the page asked for.
 */
public class ContactSearchRequest {
    private int channelId;
    private String filter;
    private String orderBy;
    private String order;
    private int pageSize;
    private int page;
    /**
     * The callers always send false.
     */
    private boolean countOnly;

    /**
     * order is "asc" or "desc"; a null orderBy leaves the sort column to the server.
     */
    public ContactSearchRequest(int channelId, String filter, String orderBy, String order, int pageSize, int page, boolean countOnly) {
        this.channelId = channelId;
        this.filter = filter;
        this.orderBy = orderBy;
        this.order = order;
        this.pageSize = pageSize;
        this.page = page;
        this.countOnly = countOnly;
    }
}
