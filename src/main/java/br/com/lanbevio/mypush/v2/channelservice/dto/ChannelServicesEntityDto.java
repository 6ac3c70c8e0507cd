/*
 * Serializable, Gson-mapped description of one channel service. It carries ids, display data,
 * start mode, schedule state, execution timestamps, support-type settings, parameters, templates
 * and attendant data. Three nested enums turn numeric codes from JSON into named constants through
 * @SerializedName. Java serialization of this class requires every non-transient field type,
 * including list elements and the attendant DTO, to be serializable as well.
 */
package br.com.lanbevio.mypush.v2.channelservice.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class ChannelServicesEntityDto implements Serializable {
    /**
     * Deserialization rejects a stream whose recorded UID differs, so this value must change only
     * when old serialized forms should stop loading.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The service's own id, distinct from channelId, which identifies the owning channel.
     */
    private long id;
    private long channelId;
    private String avatarUrl;
    private String name;
    private String description;
    /**
     * JSON key "default" is mapped here because default is a Java keyword and cannot be a field
     * name.
     */
    @SerializedName("default")
    private boolean status;
    private StartType startType;
    private ScheduleStatus scheduleStatus;
    private Date lastExecution;
    private Date lastFeedDate;
    private int type;
    private String link;

    private SacType sacType;
    private boolean notification;
    private String filter;
    private int shortnumber;

    private List<ChannelServiceParameterDto> parameters;

    private List<ServiceTemplateDto> servicestemplate;
    private ServiceSACAttendentDTOResponseDto attendents;

    /**
     * The only constructor sets four fields and leaves the rest at 0, false or null until setters
     * fill them. With no no-args constructor, Gson allocates instances without running this one,
     * so fields absent from the JSON keep those zero values.
     */
    public ChannelServicesEntityDto(String name, String avatarUrl, int type, String link) {
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.type = type;
        this.link = link;
    }

    /**
     * Static accessor that only returns the constant above.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public long getId() {
        return id;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public StartType getStartType() {
        return startType;
    }

    public void setStartType(StartType startType) {
        this.startType = startType;
    }

    public ScheduleStatus getScheduleStatus() {
        return scheduleStatus;
    }

    public void setScheduleStatus(ScheduleStatus scheduleStatus) {
        this.scheduleStatus = scheduleStatus;
    }

    public Date getLastExecution() {
        return lastExecution;
    }

    public void setLastExecution(Date lastExecution) {
        this.lastExecution = lastExecution;
    }

    public Date getLastFeedDate() {
        return lastFeedDate;
    }

    public void setLastFeedDate(Date lastFeedDate) {
        this.lastFeedDate = lastFeedDate;
    }

    public SacType getSacType() {
        return sacType;
    }

    public void setSacType(SacType sacType) {
        this.sacType = sacType;
    }

    public boolean isNotification() {
        return notification;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public int getShortnumber() {
        return shortnumber;
    }

    public void setShortnumber(int shortnumber) {
        this.shortnumber = shortnumber;
    }

    public List<ChannelServiceParameterDto> getParameters() {
        return parameters;
    }

    public void setParameters(List<ChannelServiceParameterDto> parameters) {
        this.parameters = parameters;
    }

    public List<ServiceTemplateDto> getServicestemplate() {
        return servicestemplate;
    }

    public void setServicestemplate(List<ServiceTemplateDto> servicestemplate) {
        this.servicestemplate = servicestemplate;
    }

    public ServiceSACAttendentDTOResponseDto getAttendents() {
        return attendents;
    }

    public void setAttendents(ServiceSACAttendentDTOResponseDto attendents) {
        this.attendents = attendents;
    }

    /**
     * Nested lists and the attendant object appear through their own toString results, so the
     * output can be long for services with many parameters.
     */
    @Override
    public String toString() {
        return "ChannelServicesEntityDto{" +
                "id=" + id +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", channelId=" + channelId +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", status=" + status +
                ", startType=" + startType +
                ", scheduleStatus=" + scheduleStatus +
                ", lastExecution=" + lastExecution +
                ", lastFeedDate=" + lastFeedDate +
                ", link='" + link + '\'' +
                ", type=" + type +
                ", sacType=" + sacType +
                ", notification=" + notification +
                ", filter='" + filter + '\'' +
                ", shortnumber=" + shortnumber +
                ", parameters=" + parameters +
                ", servicestemplate=" + servicestemplate +
                ", attendents=" + attendents +
                '}';
    }

    /**
     * Gson reads JSON 0 or "0" as MANUAL and 1 as AUTO. Any other value deserializes to null.
     */
    public enum StartType {
        @SerializedName("0")MANUAL,
        @SerializedName("1")AUTO
    }

    /**
     * Codes 0 to 3 map in declaration order. An unknown code from the server leaves scheduleStatus
     * null.
     */
    public enum ScheduleStatus {
        @SerializedName("0")SCHEDULED,
        @SerializedName("1")PROCESSING,
        @SerializedName("2")DONE,
        @SerializedName("3")INACTIVE
    }

    /**
     * Code 0 maps to NORMAL and 1 to ONLY_ONE. Other codes become null.
     */
    public enum SacType {
        @SerializedName("0")NORMAL,
        @SerializedName("1")ONLY_ONE
    }
}
