package apps.calendar;

import danger.SystemStrings;
import danger.internal.Date;
import danger.system.Strings;
import danger.util.LocaleUtils;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

public class DateRepeater implements Resources, SystemStrings
{	
	// Repeat types stored in repeat records.
	static public final int kRepeatNone					= 0;	// no repetition
	static public final int kRepeatEveryDay				= 1;	// repeat every n days.
	static public final int kRepeatEveryWeekOnWeekdays	= 2;	// repeat every n weeks on the selected weekdays.
	static public final int kRepeatEveryMonthOnDate		= 3;	// repeat every n months on the specified day.
	static public final int kRepeatEveryMonthOnOrdinalWeekday = 4; // repeat on the nth m of every x months
	static public final int kRepeatEveryYearOnDate		= 5;	// every year on the specified date
	
	// Time to stop repetition.
	static public final int kNoEndTime = -1;
	
	// Bitfields used with type kRepeatEveryWeekOnWeekdays;
	static final int kRepeatEveryDayBits = 127;
	/**
	 * Bits are indexed by getDayOfWeekFromSunday, with bit 0 for Sunday. This value covers bits 1
	 * to 5, the MWF value covers bits 1, 3 and 5, and the TuTh value covers bits 2 and 4.
	 */
	static final int kRepeatEveryWeekdayBits = 0x3E;
	static final int kRepeatEveryMWFBits = 0x2A;
	static final int kRepeatEveryTuThBits = 0x14;
	
	public int mRepeatType;
	public int mPrimary;
	public int mInterval;
	public int mWeekDays; // bitfield: valid days of the week.
	public int mRepeatEndRefTime;

	public int[] mExceptions;
	public int mExceptionCount;
	
	/**
	 * Exceptions are not copied.
	 */
	public final void CopyRepeatInfo( DateRepeater src ) {
		this.mRepeatType = src.mRepeatType;
		this.mPrimary = src.mPrimary;
		this.mInterval = src.mInterval;
		this.mWeekDays = src.mWeekDays;
		this.mRepeatEndRefTime = src.mRepeatEndRefTime;
	}
	
	public final void ClearRepeat() {
		mRepeatType = kRepeatNone;
		mPrimary = 0;
		mInterval = 0;
		mWeekDays = 0;
		mRepeatEndRefTime = kNoEndTime;
		
		mExceptions = null;
		mExceptionCount = 0;
	}
	
	/**
	 * Exceptions are not compared.
	 */
	public final boolean EqualsRepeat( DateRepeater r )
	{
		if (mRepeatType == r.mRepeatType &&
			mPrimary == r.mPrimary &&
			mInterval == r.mInterval &&
			mWeekDays == r.mWeekDays &&
			mRepeatEndRefTime == r.mRepeatEndRefTime) {
			return true;
		}
		return false;
	}
	
	public final void SetRepeatForever() {
		mRepeatEndRefTime = kNoEndTime;		
	}
	
	public final void SetRepeatUntilTime(int until) {
		mRepeatEndRefTime = until;
	}
	
	public final boolean IsRepeating() { 
		return (mRepeatType != kRepeatNone); 
	}
	
	/**
	 * Any negative end time counts as repeating forever.
	 */
	public final boolean IsRepeatForever() { 
		if ((mRepeatEndRefTime == kNoEndTime)
		 || (mRepeatEndRefTime < 0)) {
		    return true;
	     }
		return false; 
	}

	public final boolean IsRepeatDateException( Date date )
	{
		// compare day only
		int t = date.getUnixTimeGMT();
		if (mExceptions != null) {
			for (int i = 0; i < mExceptionCount; i++) {
				int e = mExceptions[i];
				// Stored exceptions are floored to a GMT day boundary again, because mExceptions
				// is public and may hold values that were not rounded by AddRepeatException. For
				// example, 90000 becomes 86400 and matches any t from 86400 up to 172799.
				e = e - (e % (60 * 60 * 24));
				if ((t >= e) && (t < (e + 86400))) {
					return true;
				}
			}
		}
		return false;
	}
	
	public final void AddRepeatException(int t) {
		t = t - (t % (60 * 60 * 24));	// just save off the day portion
		if (mExceptions == null) {
			mExceptions = new int[2];
		}
		if (mExceptionCount == mExceptions.length) {
			// The array grows two slots at a time, and the existing entries are copied across.
			int[] a = new int[mExceptionCount + 2];
			for (int i = 0; i < mExceptionCount; i++) {
				a[i] = mExceptions[i];
			}
			mExceptions = a;
		}
		mExceptions[mExceptionCount] = t;
		mExceptionCount++;
	}
	
	/**
	 * last_date is first set to start_date, so the result is the next instance after start_date.
	 * With kRepeatNone it stays equal to start_date.
	 */
	public final void
	GetRepeatDateAfter(Date start_date, Date last_date) 
	{
		// Start with the last date instance.
		
		last_date.setTime( start_date.getTime() );
			
		// Don't allow for "old" dates.  We need to step forward "anchored" at the source
		// date.
		
		if ( last_date.compareTo(start_date) < 0 )
			last_date.set(start_date);
			
		// An interval of zero or less is treated as 1, so the helpers never take a remainder by
		// zero.
		int interval = (mInterval > 0)? mInterval : 1;

		switch ( mRepeatType ) {
			case kRepeatNone:			// no repetition
				break;
				
			case kRepeatEveryDay:		// repeat every n days.
				do {
					// Same guard for the day count: mPrimary of zero or less repeats daily.
					int n = (mPrimary > 0)? mPrimary : 1;
					RepeatEveryNthDayAfter( start_date, last_date, n );
				}
				while ( IsRepeatDateException(last_date) );
				break;
				
			case kRepeatEveryWeekOnWeekdays:	// repeat every n weeks on the selected weekdays.
				do {
					RepeatEveryWeekOnWeekdaysAfter( start_date, last_date, interval );
				}
				while ( IsRepeatDateException(last_date) );
				break;
				
			case kRepeatEveryMonthOnDate:		// repeat every n months on the specified day.
				RepeatEveryDayOfMonthAfter( start_date, last_date, interval );
				break;
				
			case kRepeatEveryMonthOnOrdinalWeekday: // repeat on the nth m of every x months
				// NOTE: some conditions aren't handled properly here
				// in the case of for example, 2nd and 5th wednesday every 2 months
				RepeatEveryMonthOnOrdinalWeekdayAfter( start_date, last_date, interval );
				break;
				
			case kRepeatEveryYearOnDate:				// every year on the specified date
				RepeatEveryYearOnDateAfter( start_date, last_date, interval );
				break;
		}
	}
	
	// Repeat every n days.
	// mPrimary is the number of days between repeats.
	private final void 
	RepeatEveryNthDayAfter( Date start_date, Date last_date, int n )
	{
		int day_diff = 
			last_date.getDaysBetween(start_date);
		if (day_diff > 0) {
			// This moves forward to the next multiple of n days from start_date. With n = 3 and
			// day_diff = 7, 7 % 3 = 1 and 2 days are added, giving 9 days from start_date.
			n -= (day_diff % n);
		} 
		else if (day_diff == 0) 
		{	// start and last are the same day
			// On the same day, a full n days are added, so the current day is never returned
			// again.
			;
		} else {
			// A negative difference snaps back to start_date without adding days.
			last_date.set(start_date);
			return;
		}
		last_date.addDays(n);
	}

	
	// Repeat every n weeks on the selected weekdays.  While each instance generally occurs
	// on every week, one can schedule every Monday, but only every *other* week.
	private final void
	RepeatEveryWeekOnWeekdaysAfter( Date start_date, Date last_date, int n )
	{
		// If repeat is 1 or less weeks, this is simple.
		
		int source_weekday;
		int last_weekday;
		
		if ( n > 1 ) {
		
			// How many weeks apart are these dates?
			
			source_weekday = start_date.getDayOfWeekFromSunday();
			last_weekday = last_date.getDayOfWeekFromSunday();
			
			// The weekday offset normalizes the calculation.
			
			int weekday_offset = source_weekday - last_weekday;
					
			int days_between = last_date.getDaysBetween(start_date);
			// Adding weekday_offset counts whole weeks from the start week. A Sunday start and a
			// Tuesday 9 days later give (9 - 2) / 7 = 1.
			int weeks_between = (days_between + weekday_offset) / 7;
			
			int remainder = weeks_between % n;
			
			// If we're not on a repeat week, jump ahead to the next one.
			// Otherwise fall through and scan for the next applicable weekday.
			
			if ( remainder != 0 ) {
				int weeks_to_add = n - remainder;
				if ( weeks_to_add > 0 ) {
					last_date.addDays(7 * weeks_to_add);
					
					// step back to the Sunday of that week
					
					last_date.addDays( -last_weekday );
					// The scan below starts from the day after, so it never tests Sunday. This
					// early return covers a selected Sunday.
					if ( ( mWeekDays & 1 ) != 0 ) {
						return;
					}
				}
			}
		}
		
		// Scan to the next repeat weekday, which might be the same day.
		
		if ( ( mWeekDays & kRepeatEveryDayBits ) != 0 ) {
			// The enclosing test on kRepeatEveryDayBits keeps this loop from spinning forever when
			// no weekday is selected.
			source_weekday = last_date.getDayOfWeekFromSunday();
			last_weekday = source_weekday;			// normally will be the same day
			while ( true ) 
			{
				// The increment comes before the test, so the day last_date is on is never a
				// candidate. After a wrap, the loop jumps n weeks and resumes from that Sunday.
				if ( ++last_weekday > 6 ) {
					last_date.addDays(7 * n);
					
					// step back to the Sunday of that week
					
					last_date.addDays( -last_date.getDayOfWeekFromSunday() );
					last_weekday = 0;
					source_weekday = 0;
				}
				
				if ( ( mWeekDays & (1 << last_weekday)) != 0 )
					break;
			}
			
			// last_weekday might wrap around.
			
			last_date.addDays( last_weekday - source_weekday );
		}
	}

	private final void
	RepeatEveryDayOfMonthAfter( Date start_date, Date last_date, int n ) 
	{	
		int day_of_month = mPrimary;
		// An out-of-range day leaves last_date where it is.
		if ( day_of_month < 1 || day_of_month > 31 ) {
			System.err.println("RepeatEveryDayOfMonthAfter: bad mPrimary = " + mPrimary);
			return;
		}

		// Scan forward to the next month.
		
		int last_date_months = last_date.getYear();
		int start_date_months = start_date.getYear();
		// Months are counted from start_date's year, so the difference below spans years. A start
		// in month 11 and a last date in month 2 of the next year give 12 + 2 - 11 = 3.
		if ( last_date_months > start_date_months ) {
			last_date_months -= start_date_months;
			last_date_months *= 12;
			last_date_months += last_date.getMonth();
		}
		else {
			last_date_months = last_date.getMonth();
		}
		
		start_date_months = start_date.getMonth();
		
		// Move to the next repeat date.  The date will be a day other than the day 
		// specified if it is beyond the end of the month, e.g.
		// every 31st day of the month.
		
		if ( last_date_months <= start_date_months ) {
			last_date.setDay(1);
			last_date.addMonths(n);	// add the repeat interval in months
		} else {
			int remainder = (last_date_months - start_date_months) % n;
			// On a repeat month whose target day has already been reached, the date moves on a
			// full interval.
			if ( (remainder > 0) || (remainder == 0 && day_of_month <= last_date.getDay()) ) {
				last_date.setDay(1);
				last_date.addMonths(n - remainder);	// move on to the next repeat month
			}
			else if(last_date.getDay() == last_date.getDaysInMonth()) {
				// Already on the last day of the month, where the repeat day is
				// clamped to, so move on to the next repeat month.
				last_date.setDay(1);
				last_date.addMonths(n);	// add the repeat interval in months
			}
		}
		
		int day = day_of_month;

		// careful, the last_date had to be set to the first of the month to get
		// the daysInMonth value out.
		int dim = last_date.getDaysInMonth();
		// The day is clamped to the month's length, so a 31 becomes 30 in a 30-day month.
		if ( day > dim ) {
			day = dim;
		}
		
		last_date.setDay(day);
		// Each excepted instance jumps a further n months and is clamped again.
		while ( IsRepeatDateException(last_date) ) {
			last_date.setDay(1);
			last_date.addMonths(n);	// add the repeat interval in months
			
			day = day_of_month;
			
			// careful, the last_date had to be set to the first of the month to get
			// the daysInMonth value out.
			dim = last_date.getDaysInMonth();
			if ( day > dim ) {
				day = dim;
			}
			
			last_date.setDay(day);
		}
	}

	private final void
	RepeatEveryMonthOnOrdinalWeekdayAfter( Date start_date, Date last_date, int n ) 
	{
		int weekdays = mWeekDays;
		int startday = last_date.getDay();
		
		// Scan forward to the next month.
		
		int last_date_months = last_date.getYear();
		int start_date_months = start_date.getYear();
		if ( last_date_months > start_date_months ) {
			last_date_months -= start_date_months;
			last_date_months *= 12;
			last_date_months += last_date.getMonth();
		}
		else {
			last_date_months = last_date.getMonth();
		}
		
		start_date_months = start_date.getMonth();
		
		// If necessary, move to the next repeat month.
		
		if ( last_date_months > start_date_months ) {
			int remainder = (last_date_months - start_date_months) % n;
			if ( remainder > 0 ) {
				last_date.addMonths(n - remainder);
				// Once the date has moved to a new month, every day in it is after the current
				// one.
				startday = 0;
			}
		}		

		// Find the first applicable weekday, which may even be in the next month.
		
		last_date.setDay( 1 );
		
		int the_occurrence = mPrimary;
		
		// An mPrimary of zero or less is treated as the first occurrence.
		if(the_occurrence - 1 < 0) {
			the_occurrence = 0;	// failsafe	
		} else {
			the_occurrence = the_occurrence - 1;
		}
		
		int last_day_offset = (7 * the_occurrence);
		
		while ( true ) {

			int start_offset = last_date.getDayOfWeekFromSunday();
			// MAX_VALUE marks that no candidate has been found yet.
			int nextday = Integer.MAX_VALUE;

			int daysInMonth = last_date.getDaysInMonth();

			for ( int i = 0; i < 7; ++i ) {
				// Filter based on selected weekdays for this repeat type.
				if ( ( weekdays & ( 1 << i ) ) == 0 )
					continue;
				
				// This is the day of month of the wanted weekday occurrence. If the month starts
				// on a Wednesday (3) and the second Monday (i = 1) is wanted, 7 + (1 - 3) + 1 = 6,
				// plus 7 gives 13.
				int d = last_day_offset + (i - start_offset) + 1;
				if ( i < start_offset ) {
					d += 7;
				}				
				// If the occurrence runs past the month's end, it falls back one week. For
				// mPrimary 5 this gives the last such weekday.
				if ( d > daysInMonth ) {
					d -= 7;
				}
				
				// We need to find the first repeat day that is *after* the
				// current day.
								
				if ( d <= startday ) {
					continue;
				}
				
				if ( d < nextday ) {
					nextday = d;
				}
			}

			if ( nextday == Integer.MAX_VALUE ) {
				// next instance was not found in this month, check next month
				last_date.addMonths(n);
				startday = 0;
			}
			else {
				// found next instance of this event
				last_date.setDay(nextday);
				// After an exception, the next pass searches past this day within the same month.
				startday = nextday;
				
				if(!IsRepeatDateException(last_date)) {
					break;	
				}
				// back to the first of the month so the weekday offset stays anchored
				last_date.setDay(1);
			}		
		}
	}
	
	
	private final void 
	RepeatEveryYearOnDateAfter( Date starting_date, 
				Date last_date, int repeat_num )
	{	
		int diff = last_date.getYear() - starting_date.getYear();
		
		if (diff > 0) // year of the selected date is in the future
		{
			if (repeat_num > 1) {	// every Nth year
				// find the next Nth year
				diff = (repeat_num - (diff % repeat_num));
				last_date.setYear(last_date.getYear() + diff);
			} else { // every year, aka every 1st year
				// see if the selected date is past the time within 
				// the current year.
				diff = last_date.getMonth() - starting_date.getMonth();
				if (diff > 0) {	// past or after month
					last_date.setYear(last_date.getYear() + repeat_num);
				} else {
					if ((diff == 0) && (last_date.getDay() >= starting_date.getDay())) {
						// day is the same or past
						last_date.setYear(last_date.getYear() + repeat_num);
					}					
				}
			}
		} else {
			// else year of selected date is in the past
			// so check if the time is after the time within the current year
			diff = last_date.getMonth() - starting_date.getMonth();
			if (diff > 0) {	// past or after month
				last_date.setYear(last_date.getYear() + repeat_num);
			} else {
				if ((diff == 0) && (last_date.getDay() >= starting_date.getDay())) {
					// day is the same or past
					last_date.setYear(last_date.getYear() + repeat_num);
				}					
			}
		}
		
		// make sure to keep the same month and day of starting date
		last_date.setMonth( starting_date.getMonth() );
		last_date.setDay( starting_date.getDay() );
		
		// Excepted years are skipped in steps of repeat_num.
		while ( IsRepeatDateException(last_date) ) {
			last_date.setYear(last_date.getYear() + repeat_num);
		}
	}	

	public final String GetRepetitionString() {
		String repeat_str;
		
		switch( mRepeatType ) {
			case kRepeatEveryDay: //(1)
				if ( mPrimary == 1 ) {
					repeat_str = Calendar.GetAppString( 77 );
				}
				else {
					repeat_str = StringFormat.fromRsrc( 78, String.valueOf(mPrimary));
				}
				break;
				
			case kRepeatEveryWeekOnWeekdays: //(2)
				if ( mInterval > 1 ) {
					repeat_str = StringFormat.fromRsrc( 80, String.valueOf( mInterval ), GetRepeatWeekdaysString() );
				}
				else {
					// The weekdays mask gets its own string only for a one-week interval.
					if(mWeekDays!=kRepeatEveryWeekdayBits){
						repeat_str = StringFormat.fromRsrc( 79, GetRepeatWeekdaysString() );
					}
					else {
						repeat_str = Calendar.GetAppString(81);
					}
				}
				break;
				
			case kRepeatEveryMonthOnDate: //(3)
				if ( mInterval > 1 ) {
					repeat_str = StringFormat.fromRsrc( 83,
					                                     String.valueOf(mInterval),
					                                          StringUtils.getOrdinalNumberString(mPrimary) );
				}
				else {
					repeat_str = StringFormat.fromRsrc( 82
						         , StringUtils.getOrdinalNumberString(mPrimary) );
				}
				break;

			case kRepeatEveryMonthOnOrdinalWeekday: //(4)
		    String ordinal;
				// mPrimary is ordinal day value
				if (mPrimary < 5) {
					ordinal = StringUtils.getOrdinalNumberString(mPrimary);
				} else {
					ordinal = Calendar.GetAppString(89);
				}
				
				String weekday_str = GetRepeatWeekdaysString();

				if ( mInterval > 1 ) {
					repeat_str = StringFormat.fromRsrc( 85,
                                             	 String.valueOf(mInterval), ordinal, weekday_str );
				} else {	
					repeat_str = StringFormat.fromRsrc( 84,
	                                         	ordinal, weekday_str );
				}

				break;				
								
			case kRepeatEveryYearOnDate: //(5)
				if ( mInterval > 1 ) {
					repeat_str = StringFormat.fromRsrc( 87, 
					                                    String.valueOf(mInterval) );
				}
				else {
					repeat_str = Calendar.GetAppString( 86 );
				}
				break;
				
			case kRepeatNone:
				repeat_str = Calendar.GetAppString( 76 );
				return repeat_str;
				 
			default:	// error
				repeat_str = Calendar.GetAppString( 76 );
				return repeat_str;
		}
		
		// Only the exact kNoEndTime value suppresses the end date. Other negative values still
		// append one.
		if ( mRepeatEndRefTime != kNoEndTime ) {
			Date d = new Date(mRepeatEndRefTime);	
			repeat_str = StringFormat.fromRsrc( 88, repeat_str, d.getShortDateString() );
		}
		return repeat_str;
	}
	
	/**
	Constructs a repeat string for the week days repetition, for example, "Mon, Thu", "Tuesday", etc.
	
	@return The week days string.
	*/
	
	public final String
	GetRepeatWeekdaysString()
	{
		String weekdays = "";
		int weekday;
		
		int first = 0;
		int first_day_of_week = LocaleUtils.getFirstDayOfWeek();
		String delimeter = new StringBuffer().append(Strings.get(-9037)).append(' ').toString();
		
		int week_day_count = 0;
		for ( weekday = 0; weekday < 7; ++weekday )
			if ( ( mWeekDays & ( 1 << weekday ) ) != 0 )
				++week_day_count;
		
		String day_str;
		for ( int i = 0; i < 7; ++i ) {
		
			if ( ( mWeekDays & ( 1 << i ) ) != 0 ) {
				weekday = i;
				// A week starting on Monday reindexes the day names. The bit positions stay
				// Sunday-based.
				if ( first_day_of_week == 2 ) {
					// When the week starts on Monday, shift the index so that
					// Monday becomes 0 and Sunday becomes 6.
					weekday -= 1;
					if ( weekday < 0 ) {
						weekday = 6;	// Sunday
					}
				}
				// One or two selected days use full names. Three or more use short names.
				if ( week_day_count < 3 ) {	// full day name
					day_str = Date.getDayString(weekday);
				} else { // short day name
					day_str = Date.getShortDayString(weekday);
				}
				
				if ( first != 0 ) {
					weekdays = new StringBuffer().append(weekdays).append(delimeter).toString();
				} else {
					first = 1;
				}
				weekdays = new StringBuffer().append(weekdays).append(day_str).toString();
			}
		}
		return weekdays;
	}			

	final boolean
	RepeatsEveryWeekday()
	{
		if ( mWeekDays == kRepeatEveryWeekdayBits )
			return true;
		return false;
	}

	// Private routines
	
	private final void initDefaults() {
		mRepeatType = kRepeatNone;
		mPrimary = 0;
		mInterval = 0;
		mWeekDays = 0;
		mRepeatEndRefTime = kNoEndTime;
		
		mExceptionCount = 0;
	}
	
	public DateRepeater() {
		initDefaults();
	}
	
}
