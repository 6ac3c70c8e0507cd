/*
 * Request body for a professional profile: a name, the city, state and country ids of its areas,
 * and its weekly schedule and keywords.
 */
package br.com.lanbevio.mypush.profile.model;

import java.util.ArrayList;
import java.util.List;

public class ProfessionalProfileRequest {
	
	public String name;
	public List<Long> cityId;
	public List<Long> stateId;
	public List<Long> countryId;
	
 	public List<WorkWeekScheduleDTO> weekSchedule;
 	public List<WorkKeywordDTO> workKeyword;
 	
 	/**
 	 * The id lists start empty so callers can add to them at once; weekSchedule and workKeyword
 	 * stay null until assigned.
 	 */
 	public ProfessionalProfileRequest() {
 		cityId = new ArrayList<Long>();
 		stateId = new ArrayList<Long>();
 		countryId = new ArrayList<Long>();
	}
}
