/*
 * Turns a list of weekly work intervals, each given as minutes from the start of the week, into
 * one readable schedule string. getSchedule sorts the list in place, groups intervals by weekday
 * through getDayWeek, and turns each start and end into minute-of-day with getMinutes. If every
 * day has the same hours, the days are folded into one range or list with a single hours suffix.
 * Otherwise each day is written with its own hours, and toWeekDayString and toScheduleString
 * supply the day names and the HH:MM-HH:MM text.
 */
package br.com.lanbevio.mypush.profile.adapter;

import android.content.Context;
import android.text.TextUtils;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.image.adapter.AbstractContentInflater;
import br.com.lanbevio.mypush.profile.model.WorkWeekScheduleDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ProfileContentInflater extends AbstractContentInflater{
	/**
	 * Minutes in one day (1440), kept as float so the divisions below are done in floating point
	 * before the int casts.
	 */
	private static final float WeekDay = 60 * 24;

	public static String getSchedule(Context context,List<WorkWeekScheduleDTO> workSchedule){
		String result = "";
		if(workSchedule!=null&&workSchedule.size()>0) {
			
			// Sorts the caller's list in place by start minute, so the map below fills days in
			// order of first appearance.
			Collections.sort(workSchedule, new Comparator<WorkWeekScheduleDTO>() {
				@Override
				public int compare(WorkWeekScheduleDTO lhs, WorkWeekScheduleDTO rhs) {
					return lhs.initialMinutes - rhs.initialMinutes;
				}
			});
			
			LinkedHashMap<Integer,List<int[]>> weekDays = new LinkedHashMap<>();
			// Day of the earliest interval, used later to spot a run of days that wraps from day 0
			// round to day 6.
			int firstWeekDay = getDayWeek(workSchedule.get(0).initialMinutes);
			for(WorkWeekScheduleDTO schedule : workSchedule){
				int weekDay = getDayWeek(schedule.initialMinutes);
				// Both ends are reduced to minute-of-day: 3420 gives day 3420/1440 = 2 and 3420 %
				// 1440 = 540, so 09:00.
				int weekHours[] = {getMinutes(schedule.initialMinutes),getMinutes(schedule.endMinutes)};
				if(!weekDays.containsKey(weekDay))
					weekDays.put(weekDay, new ArrayList<int[]>());
				weekDays.get(weekDay).add(weekHours);
			}

			boolean hasSameHours = true;
			int sequentialJumps = 0;
			// Index of the day that starts the displayed range; for a full week it starts at 1,
			// otherwise it stays null until a gap is found.
			Integer lastSequentialPos = (weekDays.size()==7) ? 1 : null;
			String weekDayStringList[] = new String[weekDays.size()];
			String weekDayHourStringList[] = new String[weekDays.size()];

			List<int[]> lastWeekHoursList = null;
			Integer lastWeekDay = null;

			int current = 0;
			for(Map.Entry<Integer,List<int[]>> entry : weekDays.entrySet()){
				int weekDay = entry.getKey();
				List<int[]> weekHoursList = entry.getValue();

				weekDayStringList[current] = toWeekDayString(context,weekDay);
				weekDayHourStringList[current] = toScheduleString(weekDayStringList[current],weekHoursList);

				// Each break in consecutive day numbers counts as a jump and marks where the
				// wrapped range begins.
				if(lastWeekDay!=null&&weekDay!=lastWeekDay+1) {
					sequentialJumps++;
					lastSequentialPos = current;
				}

				if(lastWeekHoursList!=null&&!isEqual(lastWeekHoursList,weekHoursList))
					hasSameHours = false;

				lastWeekHoursList = weekHoursList;
				lastWeekDay = weekDay;
				current++;
			}
			if(hasSameHours&&weekDays.size()>1) {
				
				// Seven days, or exactly one gap with day 0 first and day 6 last, form one run
				// across the week's end: days 0,1,5,6 give a jump at index 2, so the range reads
				// name[2] to name[1].
				boolean isInvertedSeq = (weekDays.size() == 7)||(sequentialJumps==1&&firstWeekDay==0&&lastWeekDay==6);

				if(sequentialJumps==0||isInvertedSeq){
					String firstWeekDayString = (isInvertedSeq&&lastSequentialPos!=null) ? weekDayStringList[lastSequentialPos] : weekDayStringList[0];
					String lastWeekDayString = (isInvertedSeq&&lastSequentialPos!=null) ? weekDayStringList[lastSequentialPos-1] : weekDayStringList[weekDays.size()-1];
					// Uses "a" between the ends for more than two days and "e" for exactly two.
					String weekSequentialDays = String.format("%s %s %s", firstWeekDayString, (weekDays.size() > 2) ? "a" : "e", lastWeekDayString);
					result = toScheduleString(weekSequentialDays, lastWeekHoursList);
				}else {
					// Days that share hours but are not consecutive are listed by name, with the
					// hours written once.
					result = toScheduleString(TextUtils.join(", ", weekDayStringList),lastWeekHoursList);
				}
			}else {
				// Differing hours, or a single day, fall back to each day with its own hours.
				result = TextUtils.join(", ", weekDayHourStringList);
			}
		}
		return result;
	}

	public static int getDayWeek(int initialMinutes) {
		// The integer part of minutes/1440 is the day; % 7 folds values past one week back into
		// 0..6.
		return ((int)(initialMinutes/WeekDay))%7;
	}
	
	public static int getMinutes(int minutes){
		return (int)(minutes%WeekDay);
	}
	
	protected static String toWeekDayString(Context context, int weekDay){
		String weekDays[] = context.getResources().getStringArray(R.array.week_days_abrev);
		// weekDay must be a valid index into this resource array.
		return weekDays[weekDay];
	}
	
	protected static String toScheduleString(String weekDay, List<int[]> weekHours){
		List<String> hours = new ArrayList<>(weekHours.size());
		for(int weekHour[] : weekHours){
			// Locale.US fixes the digit format; the pair {540, 1020} gives 09:00-17:00.
			hours.add(String.format(Locale.US,"%02d:%02d-%02d:%02d",weekHour[0]/60,weekHour[0]%60,weekHour[1]/60,weekHour[1]%60));
		}
		// Several intervals for one day are separated by a single space.
		return String.format("%s %s", weekDay, join(hours.iterator(),  " "));
	}
	
	/**
	 * Make a string representation of the collection.
	 * @param iter the collection.
	 * @param delim the delimiter to separate items (e.g. ", ").
	 */
	public static String join(Iterator<?> iter, String delim)
	{
		StringBuilder sb = new StringBuilder();

		if (iter.hasNext())
		{
			sb.append(iter.next().toString());
		}
		while (iter.hasNext())
		{
			sb.append(delim);
			sb.append(iter.next().toString());
		}
		return sb.toString();
	}
	
	/**
	 * Order-sensitive comparison of the interval arrays; a null list compares as unequal.
	 */
	protected static boolean isEqual(List<int[]> firstList, List<int[]> secondList){
		if(firstList==null||secondList==null) return false;
		if(firstList.size()!=secondList.size()) return false;
		for(int i=0;i<firstList.size();i++){
			if(!Arrays.equals(firstList.get(i),secondList.get(i))) return false;
		}
		return true;
	}
}
