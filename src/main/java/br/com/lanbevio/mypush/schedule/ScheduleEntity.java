/*
 * Persists one scheduled service run per row through ORMLite annotations: the channel and service
 * it targets, the owning user, a daily hour and minute, a flag, and when it last synced. Two
 * checks describe the state of the run for today. shouldHaveSyncedToday compares the current clock
 * time with the stored hour and minute. alreadySyncedToday tells whether lastSync falls on today.
 * Parameters exist in two forms: the stored parametersString column and a list that lives only in
 * memory.
 */
package br.com.lanbevio.mypush.schedule;

import br.com.lanbevio.mypush.channel.model.ServiceParameterObj;
import br.com.lanbevio.mypush.v2.util.DateUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = ScheduleEntity.TABLE_NAME)
public class ScheduleEntity {

    /**
     * The class annotation also reads this constant, so changing it changes the table ORMLite
     * maps.
     */
    public static final String TABLE_NAME = "Schedule";

    /**
     * Each DatabaseField annotation below reuses these column names, so queries built with the
     * same constants stay in step with the mapping.
     */
    public static final String COLUMN_ROW_ID = "id";
    public static final String COLUMN_CHANNEL_ID = "channelId";
    public static final String COLUMN_CHANNEL_NAME = "channelName";
    public static final String COLUMN_SERVICE_NAME = "serviceName";
    public static final String COLUMN_PARAMETERS = "parameters";
    public static final String COLUMN_SERVICE_ID = "serviceId";
    public static final String COLUMN_USER_ID = "userId";
    public static final String COLUMN_HOURS = "hours";
    public static final String COLUMN_MINUTES = "minutes";
    public static final String COLUMN_FLAG = "flag";
    public static final String COLUMN_SCHEDULE_ID = "scheduleId";
    public static final String COLUMN_LAST_SYNC = "lastSync";

    /**
     * generatedId lets ORMLite assign the row id on insert, so a new entity holds 0 until it is
     * created.
     */
    @DatabaseField(columnName = ScheduleEntity.COLUMN_ROW_ID, generatedId = true)
    private long dbId;
    @DatabaseField(columnName = ScheduleEntity.COLUMN_CHANNEL_NAME)
    private String channelName;
    @DatabaseField(columnName = ScheduleEntity.COLUMN_SERVICE_NAME)
    private String serviceName;
    @DatabaseField(columnName = ScheduleEntity.COLUMN_PARAMETERS)
    private String parametersString;
    @DatabaseField(columnName = ScheduleEntity.COLUMN_SERVICE_ID)
    private long serviceId;
    @DatabaseField(columnName = ScheduleEntity.COLUMN_USER_ID)
    private long userId;
    /**
     * shouldHaveSyncedToday reads hours and minutes as a 24-hour clock value and compares them
     * with Date.getHours, which runs 0–23.
     */
    @DatabaseField(columnName = ScheduleEntity.COLUMN_HOURS)
    private int hours;
    @DatabaseField(columnName = ScheduleEntity.COLUMN_MINUTES)
    private int minutes;
    /**
     * New entities start at 0, while rows loaded from the table take whatever value is stored.
     */
    @DatabaseField(columnName = ScheduleEntity.COLUMN_FLAG)
    private int flag = 0;
    @DatabaseField(columnName = ScheduleEntity.COLUMN_SCHEDULE_ID)
    private int scheduleId;
    /**
     * Stays null until a sync is recorded, and alreadySyncedToday treats null as not synced.
     */
    @DatabaseField(columnName = ScheduleEntity.COLUMN_LAST_SYNC)
    private Date lastSync;
    @DatabaseField(columnName = ScheduleEntity.COLUMN_CHANNEL_ID)
    private long channelId;

    /**
     * With no DatabaseField annotation, ORMLite neither stores nor loads this list, so only
     * parametersString reaches the table. The list is filled only through setParameters.
     */
    private List<ServiceParameterObj> parameters;

    /**
     * ORMLite needs this no-argument constructor to build instances when it reads rows.
     */
    public ScheduleEntity() {}

    /**
     * Pads a value below 10 with one leading zero, so 7 becomes "07" and 23 stays "23". The
     * two-digit pieces let an hour and a minute be joined into one HHMM number.
     */
    private String convertIntToStringWithTwoDecimalPlaces(int inteiro){

        return (inteiro >= 10) ? inteiro+"" : "0" + inteiro;

    }

    /**
     * A null lastSync returns false without calling DateUtils. Otherwise the result is whatever
     * DateUtils.isToday reports for that date.
     */
    public Boolean alreadySyncedToday(){

        if(lastSync == null)
            return false;

        return DateUtils.isToday(lastSync);

    }

    /**
     * Encodes both times as HHMM integers and compares them, so only the time of day matters, not
     * the date. For example, at 09:05 the text "0905" parses to 905, and a schedule of 14:30 gives
     * 1430. Since 905 >= 1430 is false, the result is false until 14:30, and then true until
     * midnight.
     */
    public Boolean shouldHaveSyncedToday(){

        Date now = new Date();

        // Date.getHours and getMinutes work in the default time zone, so the comparison uses local
        // wall-clock time.
        int hourNow = now.getHours();
        int minuteNow = now.getMinutes();
        String fullNumberString = convertIntToStringWithTwoDecimalPlaces(hourNow) + convertIntToStringWithTwoDecimalPlaces(minuteNow);
        int dateNowNumberInt = Integer.parseInt(fullNumberString);
        fullNumberString = convertIntToStringWithTwoDecimalPlaces(this.hours) + convertIntToStringWithTwoDecimalPlaces(this.minutes);
        int scheduledNumberInt = Integer.parseInt(fullNumberString);

        return (dateNowNumberInt >= scheduledNumberInt);
    }

    public long getDbId() {
        return dbId;
    }

    public void setDbId(long dbId) {
        this.dbId = dbId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public long getServiceId() {
        return serviceId;
    }

    public void setServiceId(long serviceId) {
        this.serviceId = serviceId;
    }

    public String getParametersString() {
        return parametersString;
    }

    public void setParametersString(String parametersString) {
        this.parametersString = parametersString;
    }

    public List<ServiceParameterObj> getParameters() {
        return parameters;
    }

    public void setParameters(List<ServiceParameterObj> parameters) {
        this.parameters = parameters;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getHours() {
        return hours;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(int scheduleId) {
        this.scheduleId = scheduleId;
    }

    public Date getLastSync() {
        return lastSync;
    }

    public void setLastSync(Date lastSync) {
        this.lastSync = lastSync;
    }

    /**
     * The output includes the in-memory parameters list as well as the stored columns.
     */
    @Override
    public String toString() {
        return "ScheduleEntity{" +
                "channelId=" + channelId +
                ", dbId=" + dbId +
                ", channelName='" + channelName + '\'' +
                ", serviceName='" + serviceName + '\'' +
                ", parametersString='" + parametersString + '\'' +
                ", serviceId=" + serviceId +
                ", userId=" + userId +
                ", hours=" + hours +
                ", minutes=" + minutes +
                ", flag=" + flag +
                ", scheduleId=" + scheduleId +
                ", lastSync=" + lastSync +
                ", parameters=" + parameters +
                "}";
    }
}
