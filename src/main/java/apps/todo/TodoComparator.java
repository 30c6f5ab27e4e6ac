package apps.todo;

import java.util.Comparator;

/**
	A TodoComparator is used by standard java sorting algorithms to sort
	records.  It works by comparing the fields of the records, using whatever
	criteria is appropriate to the users current choice of sort field.
**/
public class		TodoComparator
			implements Comparator
{
	/**
	Compare two TodoRecords.
	*/
	public int compare(Object first, Object second)
	{
	   TodoRecord record1 = (TodoRecord)first;
	   TodoRecord record2 = (TodoRecord)second;

	   // 1 orders by priority and 2 by completion. Any other value, including the default 0,
	   // orders by due date and title only. Every case returns, so no case runs into the next.
	   switch(mSortField)
	   {
		// A larger priority value sorts later, so priority 0 (Highest) comes first.
		case 1:
		{
           // Sort by priority first, i.e. only consider the date when the priorities
		   // are equal.
		   if(record1.GetPriority() > record2.GetPriority())
		   {
			  return 1;
		   }
		   else if(record1.GetPriority() < record2.GetPriority())
		   {
			  return -1;
		   } 
		   else
		   {
		   	  return(compareByDateAndTitle(record1, record2));
		   }
		}

		case 2:
		{
	        // Presort by done or not, i.e. only consider the date when the status
            // are equal.
		    boolean done1 = record1.IsDone();
		    boolean done2 = record2.IsDone();
		    // Open tasks come before completed ones.
		    if(done1 && !done2)
		    {
		    		return 1;
		    }
		    else if(done2 && !done1)
		    {
		        return -1;
		    }
		    else
		    {
		        return(compareByDateAndTitle(record1, record2));
		    }
	     }
	   }

	   return compareByDateAndTitle(record1, record2);
	}

	/**
		Compares two TodoRecords by their due date, then by their title.
	*/
	private static final int compareByDateAndTitle(TodoRecord r1, TodoRecord r2)
	{
		int dateDiff;
			
		int epoch2 = r2.DueDate();
		int epoch1 = r1.DueDate();
		
	   	// A due date of 0 means none. Dated records always sort before undated ones.
	   	if(epoch2 == 0)
	   	{
	    	if(epoch1 == 0) // If neither have due dates, just compare titles.
			{
				dateDiff = 0;
			}
			else
			{
			    return -1;
			}
	   	}
	   	else
	   	{
			if(epoch1 == 0)
			{
			    return 1;
			}
			else // if both have due dates, compare the due dates.
			{
				// Once negated at the end, this gives ascending dates. Due 100 against due 200
				// yields 100, returned as -100, so the earlier date sorts first.
				dateDiff = epoch2 - epoch1;
			}
		}

		// Titles also end up ascending, ignoring case, because r2 is compared with r1 and the
		// result is negated.
		if(dateDiff == 0)
		{
	    	// If eveything's the same, compare titles.
	    	dateDiff = r2.mRecord.stringCompareIgnoreCase(1,1,
								    r1.mRecord, 1, 1);
	    }

	    // Reverse the sort, since we want most over-due first.
   		return -dateDiff;
	}
	
	/**
		SetSortField updates the internal sort field data member.
	*/
		
	public final void SetSortField(int sortField)
	{
		mSortField = sortField;
	}
	
	/**
		GetSortField returns the current internal sort field data member.
	*/
		
	public final int GetSortField()
	{
		return mSortField;
	}
	
	int 					mSortField;
}
