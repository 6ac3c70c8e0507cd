/*
 * Groups everything loaded and saved on the profile screen: the user, the work entry, and the work
 * areas, keywords and weekly schedule.
 */
package br.com.lanbevio.mypush.profile.model;

import java.util.List;

public class UserWorkProfileDTO {

	public UserDTO user;
	public UserWorkDTO userWork;
	public List<WorkAreaDTO> workArea;
	public List<WorkKeywordDTO> workKeyword;
 	public List<WorkWeekScheduleDTO> workSchedule;
}
