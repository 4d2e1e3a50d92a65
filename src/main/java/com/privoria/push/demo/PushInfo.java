package com.privoria.push.demo;

/**
 * Ordered by time, then by id, so pushes with equal times stay apart in a TreeSet.
 */
public class PushInfo implements Comparable<PushInfo> {
	public long time;
	public int id;
	public String title;
	public String description;
	public String icon;
	public int countLeft;
	public long delay;

	public PushInfo(long _time, int _id, String _title, String _description,
			String _icon, int _countLeft, long _delay) {
		time = _time;
		id = _id;
		title = _title;
		description = _description;
		icon = _icon;
		countLeft = _countLeft;
		delay = _delay;
	}
	public PushInfo() {
		
	}
	@Override
	public int compareTo(PushInfo another) {
		int byTime = Long.compare(this.time, another.time);
		return byTime != 0 ? byTime : Integer.compare(this.id, another.id);
	}
}
