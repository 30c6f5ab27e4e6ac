/*
 * Runs console self-checks against the live application state. Run calls four tests in turn; each
 * returns true on success and prints one aligned PASSED or FAILED line through PrintPassFail. The
 * run as a whole fails if any test does, and later tests still run after an earlier failure. The
 * tests read and reload Contacts.mMe data and need a selection in Contacts.mBrowseWindow, so Run
 * only works once the application is loaded.
 */
package apps.contacts;

import danger.app.DataRecord;
import danger.system.Hardware;

public class Test {
	  ////////////// Test ///////////////

	static boolean	TestNothing()
	{
		boolean success = true;
		PrintPassFail("Nothing", success);
		return success;
	}
	/**
	 * Makes no checks and always passes.
	 */
	static boolean	TestUpdateContacts()
	{
		boolean success = true;
		PrintPassFail("UpdateContacts", success);
		return success;
	}

	static boolean	TestRestoreContacts()
	{
		boolean success = true;
		final Contacts c = Contacts.mMe;

		try
{
		// Sizes are recorded before the in-memory lists are cleared, then compared with what
		// RestoreContactsFromDataStore reloads. If the reload throws, the lists can be left short.
		int 		contactsSize = c.mContacts.size();
		int 		trashSize = c.mTrash.size();
		
		c.mContacts.removeAllElements();
		c.mTrash.removeAllElements();

		int start = Hardware.getSystemTime();
		c.RestoreContactsFromDataStore();
		int elapsed = Hardware.getSystemTime() - start;
		
		System.err.println("TestRestoreContacts: time = " + elapsed + "ms");

		///////// Restore /////////////
		//
		//	Verify sizes
		if (c.mContacts.size() != contactsSize)
		{
			System.err.println("TestRestoreContacts: mContacts.Size() != contactsSize ()" +
				c.mContacts.size() + " != " +  contactsSize);
			success = false;
		}
		if (c.mTrash.size() != trashSize)
		{
			System.err.println("TestRestoreContacts: mTrash.Size() != trashSize ()" +
				c.mTrash.size() + " != " +  trashSize);
			success = false;
		}
}
catch (Throwable t)
{
// Catching Throwable makes even errors mark the test failed rather than end the run.
System.err.println("TestRestoreContacts caught exception: " + t);
t.printStackTrace();
success = false;
}		
		PrintPassFail("RestoreContacts", success);

		return success;
	}

	static boolean	TestContactReadWrite()
	{
		boolean success = true;
		final Contacts c = Contacts.mMe;
		// Uses the contact currently selected in the browse window. The contact is written to a
		// DataRecord and read back into the same object, and only mUID is checked.
		ContactCacheItem cci = Contacts.mBrowseWindow.currentSelection();

try{
		///////// RecordManager Write ////////////
		//
		ContactRecord contact = c.GetContact(cci);

		int 		uid = contact.mUID;
		DataRecord dr = contact.WriteDataRecord();

		//	Restore the contact from the written record
		contact.ReadDataRecord(dr.mData);
		if (contact.mUID != uid)
		{
			System.err.println("TestContactReadWrite contact corrupted: " + contact.mUID + " != " + uid);
			success = false;
		}
}
catch (Exception e)
{
System.err.println("TestContactReadWrite caught exception: " + e);
e.printStackTrace();
success = false;
}		
		PrintPassFail("ContactReadWrite", success);
		return success;
	}

	static String[] mFirstNames = 
	{
		"Alda", "Bryn", "Cato", "Dara", "Emry", "Fenn", "Gala", 
		"Hollis", "Ivo", "Juno", "Kesa", "Lorn", "Mavi", "Nilo",
		"Orla", "Pim", "Quill", "Rhea", "Sable", "Tamsin"
	};

	static String[] mLastNames = 
	{
		"Ashgrove", "Brindle", "Copperfold", "Dunmere", "Elderwick", "Fallowby", "Gorsefield",
		"Hazelby", "Ironvale", "Juniperly", "Kestrelton", "Larchmont", "Mossbrook",
		"Nettlewood", "Oakhurst", "Pebbleton", "Quarrymoor", "Rushford", "Thistledown", "Umberfield"
	};

	static boolean	TestDataRecord()
	{
		boolean success = true;

		DataRecord dr = new DataRecord(13);

		int count = 12;
		int n = count;

		// Writes ints to field 0 from index 11 down to 0, each holding index + 25555, so index 3
		// holds 25558. Null strings are then put in field 1 at indexes 10 and 9, and the loop
		// below checks that the ints are unchanged.
		while(--n >= 0)
			dr.putInt(0, n, n + 25555);

		dr.putString(1, 10, null);
		dr.putString(1, 9, null);

		for (n = 0; n<count; n++)
		{
			int value;
			if ((value = dr.getInt(0, n)) != (n + 25555))
			{
				System.err.println("TestDataRecord: data is corrupted: " + value + " != " + (n + 25555));
				success = false;
			}
		}
		
		PrintPassFail("DataRecord", success);
		return success;
	}

	static final boolean TEST = true;

	static void	Run()
	{
		boolean success = true;

		System.err.println(
			"----------------------------------------");
		System.err.println("Starting Contacts test run...");

		if (!TestUpdateContacts()) { success = false; }
		if (!TestRestoreContacts()) { success = false; }
		if (!TestContactReadWrite()) { success = false; }
		if (!TestDataRecord()) { success = false; }

		System.err.println("");
		PrintPassFail("Contacts test run", success);
		System.err.println(
			"----------------------------------------");
	}

	/**
	 * Cuts the name to 40 characters and appends the tail of etc starting at the name's length.
	 * Name plus padding then always equals etc's length, so every status word starts in the same
	 * column; "DataRecord" (10 characters) gets etc from index 10 on.
	 */
	private final static void PrintPassFail(String test, boolean success)
	{
		String etc = "........................................ ";

		int len = test.length();
		if (len >= 40)
		{
			test = test.substring(0,40);
			len = 40;
		}

		test += etc.substring(len, etc.length());
		
		System.err.println(test + ((success) ? "PASSED" : "FAILED"));
	}

}
