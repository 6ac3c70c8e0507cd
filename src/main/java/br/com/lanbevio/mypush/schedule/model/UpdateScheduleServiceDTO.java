package br.com.lanbevio.mypush.schedule.model;

/**
 * Changes one scheduled service (JSON): its schedule id, the parameter values (a JSON array as
 * text) and the new time of day.
 */
public class UpdateScheduleServiceDTO {

    private long id;

    private String parameterValues;

    private int scheduledHour;

    private int scheduledMinute;

    public void setId(long id) {
        this.id = id;
    }

    public void setParameterValues(String parameterValues) {
        this.parameterValues = parameterValues;
    }

    public void setScheduledHour(int scheduledHour) {
        this.scheduledHour = scheduledHour;
    }

    public void setScheduledMinute(int scheduledMinute) {
        this.scheduledMinute = scheduledMinute;
    }

}
