package br.com.lanbevio.mypush.v2.channel.dto;

/**
 * Body of the search for the user's groups to send a channel push to.
 */
public class GroupSearchRequest {
    private int userId;
    private int channelId;
    private int pageSize;
    private int page;
    /**
     * The callers always send false.
     */
    private boolean countOnly;
    private String filter;

    public GroupSearchRequest(int userId, int channelId, int pageSize, int page, boolean countOnly, String filter) {
        this.userId = userId;
        this.channelId = channelId;
        this.pageSize = pageSize;
        this.page = page;
        this.countOnly = countOnly;
        this.filter = filter;
    }
}
