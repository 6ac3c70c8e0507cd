/*
 * Maps the UserFeed table, where each row links one channel to one recent feed under a
 * database-generated id stored in column "id".
 */
package br.com.lanbevio.mypush.execution.pushnotification.model;

import br.com.lanbevio.mypush.channel.model.ChannelEntity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = UserFeedEntity.TABLE_NAME)
public class UserFeedEntity {

    public static final String TABLE_NAME = "UserFeed";
    public static final String COLUMN_ROW_ID = "id";

    /**
     * Assigned by the database on insert; getId and setId read and write it.
     */
    @DatabaseField(columnName = COLUMN_ROW_ID, generatedId = true)
    private long dbId;
    /**
     * When this row is created, foreignAutoCreate inserts the channel if it has no id yet.
     * foreignAutoRefresh loads the full channel each time this row is read. The recentFeed field
     * works the same way.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private ChannelEntity channel;
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private RecentFeedEntity recentFeed;

    public ChannelEntity getChannel() {
        return channel;
    }

    public void setChannel(ChannelEntity channel) {
        this.channel = channel;
    }

    public RecentFeedEntity getRecentFeed() {
        return recentFeed;
    }

    public void setRecentFeed(RecentFeedEntity recentFeed) {
        this.recentFeed = recentFeed;
    }

    public long getId() {
        return dbId;
    }

    public void setId(long id) {
        this.dbId = id;
    }
}
