package app.timetable.ui;

import android.annotation.SuppressLint;

public class Lesson {
	public String room = "";
	public String teacher = "";
	public String title = "";
	public String note = "";
	public int[] times;
	public int slotIndex;

	@SuppressLint("DefaultLocale")
	public String formatTime(int inputTime) {
		int hours = inputTime / 60; // Minutes of the day to hours
		int minutes = inputTime % 60; // Get minutes (58 % 60 = 58, 63 % 60 = 3, etc.)

		if(!TimetableManager.instance.is24Hour) {  // 12-hour format
			boolean isPM = hours >= 12;
			if(hours == 12 || hours == 0) {
				hours = 12; // Convert 12:00 or 0:00 to 12:00 PM or 12:00 AM
			} else {
				hours = hours % 12; // Convert 13:00 to 1:00 PM, etc.
			}

			return String.format("%02d:%02d %s", hours, minutes, (isPM ? "PM" : "AM"));
		} else {  // 24-hour format
			String end = String.format("%02d", hours);
			end += ":";
			end += String.format("%02d", minutes);
			return end;
		}
	}
}
