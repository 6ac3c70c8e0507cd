package br.com.lanbevio.mypush.profile.model;

/**
 * Object to persist user work time: Ex. 7 hours to 17 hours 
 */
public class WorkWeekScheduleDTO {
	public int id;
	/**
	 * Times are in minutes, so 7 hours to 17 hours is 420 to 1020.
	 */
	public int initialMinutes;
	public int endMinutes;

	public WorkWeekScheduleDTO(int initialMinutes, int endMinutes) {
		this.initialMinutes = initialMinutes;
		this.endMinutes = endMinutes;
	}
}
