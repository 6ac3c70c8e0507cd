/*
 * Maps one row of the ORMLite table named by TABLE_NAME, with each stored field tied to a column
 * through the COLUMN_* constants that PollDbHelper also uses in its queries. Two identifiers
 * coexist: dbId is generated by the database and used by the DAO for update and delete, while id
 * is the application-level value that lookups match on. The alternatives list has no DatabaseField
 * annotation, so it is never stored with the row and is set only through setAlternatives.
 */
package br.com.lanbevio.mypush.pool.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = PollEntity.TABLE_NAME)
public class PollEntity {

    //Tabela
    public static final String TABLE_NAME = "Pool";

    //Campos
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_CHANNEL_ID = "channelId";
    public static final String COLUMN_INITIAL_DATE = "initialDate";
    public static final String COLUMN_END_DATE = "endDate";
    public static final String COLUMN_STATE_ID = "stateId";
    /**
     * Column names come from these constants, not from the field names: pollTop is stored as
     * poolTop and choicePoll as choiceResult, which matters when writing queries by column.
     */
    public static final String COLUMN_POLL_TOP = "poolTop";
    public static final String COLUMN_PARTIAL_RESULT = "partialResult";
    public static final String COLUMN_TYPE_POLL = "typePoll";
    public static final String COLUMN_CHOICE_POLL = "choiceResult";
    public static final String COLUMN_CREATION_DATE = "creationDate";
    public static final String COLUMN_PUSH_ID = "pushId";
    public static final String COLUMN_VOTED = "voted";

    /**
     * Assigned by the database on insert; PollDbHelper.createOrUpdate copies it from the stored
     * row so an update reaches the same record.
     */
    @DatabaseField(generatedId = true)
    private long dbId;

    /**
     * Matched by getPollById, and nothing here forces it to be unique, so only the first matching
     * row is returned.
     */
    @DatabaseField(columnName = COLUMN_ID)
    private long id;

    @DatabaseField(columnName = COLUMN_CHANNEL_ID)
    private long channelId;

    @DatabaseField(columnName = COLUMN_INITIAL_DATE)
    private Date initialDate;

    @DatabaseField(columnName = COLUMN_END_DATE)
    private Date endDate;

    @DatabaseField(columnName = COLUMN_STATE_ID)
    private long stateId;

    @DatabaseField(columnName = COLUMN_POLL_TOP)
    private long pollTop;

    @DatabaseField(columnName = COLUMN_PARTIAL_RESULT)
    private long partialResult;

    @DatabaseField(columnName = COLUMN_TYPE_POLL)
    private long typePoll;

    @DatabaseField(columnName = COLUMN_CHOICE_POLL)
    private long choicePoll;

    @DatabaseField(columnName = COLUMN_CREATION_DATE)
    private Date creationDate;

    /**
     * Queried through COLUMN_PUSH_ID by PollDbHelper.getPollByPushId.
     */
    @DatabaseField(columnName = COLUMN_PUSH_ID)
    private long pushId;

    /**
     * A wrapper Boolean, so it stays null until set and is stored as null rather than false.
     */
    @DatabaseField(columnName = COLUMN_VOTED)
    private Boolean voted;

    /**
     * Not annotated, so ORMLite neither writes nor reads it, and entities loaded from the database
     * hold null here until setAlternatives is called.
     */
    private List<AlternativeEntity> alternatives;

    public long getDbId() {
        return dbId;
    }

    /**
     * A dbId that matches no stored row makes a later update change 0 rows.
     */
    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public Date getInitialDate() {
        return initialDate;
    }

    public void setInitialDate(Date initialDate) {
        this.initialDate = initialDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public long getStateId() {
        return stateId;
    }

    public void setStateId(long stateId) {
        this.stateId = stateId;
    }

    public long getPollTop() {
        return pollTop;
    }

    public void setPollTop(long pollTop) {
        this.pollTop = pollTop;
    }

    public long getPartialResult() {
        return partialResult;
    }

    public void setPartialResult(long partialResult) {
        this.partialResult = partialResult;
    }

    public long getTypePoll() {
        return typePoll;
    }

    public void setTypePoll(long typePoll) {
        this.typePoll = typePoll;
    }

    public long getChoicePoll() {
        return choicePoll;
    }

    public void setChoicePoll(long choicePoll) {
        this.choicePoll = choicePoll;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Boolean getVoted() {
        return voted;
    }

    public void setVoted(Boolean voted) {
        this.voted = voted;
    }

    public List<AlternativeEntity> getAlternatives() {
        return alternatives;
    }

    public void setAlternatives(List<AlternativeEntity> alternatives) {
        this.alternatives = alternatives;
    }
}
