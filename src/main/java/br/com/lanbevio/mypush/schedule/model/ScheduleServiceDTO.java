/*
 * Holds one schedule as a plain bean: the user, channel and channel service it targets, the
 * parameter values as a single string, an hour and minute, a schedule type and two display names.
 * Every field is boxed, so any of them can be null. The constructor fills every field except id.
 */
package br.com.lanbevio.mypush.schedule.model;

public class ScheduleServiceDTO {

	/**
	 * The constructor does not set id, so it stays null until setId is called.
	 */
	private Long id;
	private Long userId;
	private Long channelId;
	private Long channelServiceId;
	private String parameterValues;
	/**
	 * The hour and minute are boxed Longs here, while ScheduleEntity keeps them as ints. Code that
	 * copies between the two must unbox them and decide what to do with null.
	 */
	private Long scheduledHour;
	private Long scheduledMinute;
	private Long scheduleType;
	private String channelName;
	private String channelServiceName;

	/**
	 * Arguments come in this order: user, channel, channel service, parameter values, hour,
	 * minute, type, then the two names. Several neighbouring arguments share the Long type, so
	 * swapping a pair still compiles.
	 */
	public ScheduleServiceDTO(Long userId, Long channelId,
							  Long channelServiceId, String parametersValues, Long scheduledHour, Long scheduleMinute,
							  Long scheduleType, String channelName, String channelServiceName) {
		this.userId = userId;
		this.channelId = channelId;
		this.channelServiceId = channelServiceId;
		this.parameterValues = parametersValues;
		this.scheduledHour = scheduledHour;
		this.scheduledMinute = scheduleMinute;
		this.scheduleType = scheduleType;
		this.channelName = channelName;
		this.channelServiceName = channelServiceName;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getChannelId() {
		return channelId;
	}

	public void setChannelId(Long channelId) {
		this.channelId = channelId;
	}

	public Long getChannelServiceId() {
		return channelServiceId;
	}

	public void setChannelServiceId(Long channelServiceId) {
		this.channelServiceId = channelServiceId;
	}

	public String getParameterValues() {
		return parameterValues;
	}

	public void setParameterValues(String parametersValues) {
		this.parameterValues = parametersValues;
	}

	public Long getScheduledHour() {
		return scheduledHour;
	}

	public void setScheduledHour(Long scheduledHour) {
		this.scheduledHour = scheduledHour;
	}

	public Long getScheduledMinute() {
		return scheduledMinute;
	}

	public void setScheduledMinute(Long scheduleMinute) {
		this.scheduledMinute = scheduleMinute;
	}

	public Long getScheduleType() {
		return scheduleType;
	}

	public void setScheduleType(Long scheduleType) {
		this.scheduleType = scheduleType;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getChannelServiceName() {
		return channelServiceName;
	}

	public void setChannelServiceName(String channelServiceName) {
		this.channelServiceName = channelServiceName;
	}

}
