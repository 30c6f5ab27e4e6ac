package apps.launcher;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Listener;
import danger.system.GSMOperatorRecord;
import danger.system.Hardware;
import danger.system.PhoneException;
import danger.util.DEBUG;

//
// NetworkAsync
//
// Asynchronous network events
//

class NetworkAsync extends Listener
{
	// Get the instance
	static NetworkAsync getNetworkAsync()
	{
		// Create the instance
		if (sInstance == null)
		{
			// Created on first use. One Dispatcher on its own thread handles every request in
			// arrival order, so phone calls never run on the caller's thread.
			Dispatcher dispatcher = new Dispatcher();
			sInstance = new NetworkAsync(dispatcher);
			dispatcher.setDefaultListener(sInstance);
			
			Thread thread = new Thread(dispatcher, "NetworkAsync");
			thread.start();
		}
		
		return sInstance;
	}

	// Perform async operator change
	void setOperator(String operator, Event result)
	{
		Event e = new Event(this, kEventSetOperator, 0, 0, new AsyncInfo(operator, result));
		sendEvent(e);    
	}

	// Perform async automatic operator selection
	void setAutomaticOperator(Event result)
	{
		Event e = new Event(this, kEventSetOperatorAutomatic, 0, 0, new AsyncInfo(null, result));
		sendEvent(e);    
	}

    // Perform async operator scan
	Object scanForOperators(Event result)
	{
		// The context doubles as the cancel token. Only scans hand one out; operator changes
		// cannot be cancelled.
		AsyncInfo context = new AsyncInfo(null, result);
		
		Event e = new Event(this, kEventScanForOperators, 0, 0, context);
		sendEvent(e);    
		
		// Return token to cancel
		return context;
	}
	
	// Cancel an async operation
	void cancel(Object context)
	{
		try
		{
			// A token that is not an AsyncInfo is only logged and ignored.
			AsyncInfo info = (AsyncInfo)context;
			
			// Same lock as the checks in receiveEvent, so a cancel cannot land between the check
			// and the send.
			synchronized (info)
			{
				info.cancel = true;
			}
		}
		catch (ClassCastException e)
		{
			DEBUG.p("NetworkAsync.Cancel: invalid object");
		}
	}
	
	// Receive event
	public boolean receiveEvent(Event e)
	{
		switch (e.type)
		{
			// SCAN FOR OPERATORS
			case kEventScanForOperators:
				{
					// Extract the original event
					AsyncInfo context = (AsyncInfo)e.argument;
					
					// Check if we've cancelled this operation
					synchronized (context)
					{
						// A scan cancelled before it starts is skipped, and no result event is
						// sent.
						if (context.cancel == true)
						{
							return true;
						}
					}
				
					// Scan for operators
					try
					{
						// Scan
						GSMOperatorRecord[] operators = Hardware.getPhoneInterface().scanForOperators();
						
						if (context.e != null)
						{
							// The result event's argument becomes either the operator array or the
							// PhoneException; receivers tell them apart with instanceof.
							context.e.argument = operators;
						}
					}
					catch (PhoneException ex)
					{
						// Return the phone exception
						if (context.e != null)
						{
							context.e.argument = ex;
						}
					}
					
					// Send the result event to the target
					synchronized (context)
					{
						// Checked again after the scan, because the user may cancel while it runs;
						// a cancelled scan's result is dropped.
						if (context.cancel == false)
						{
							// Send the event
							if (context.e != null)
							{
								context.e.sendToTarget();
							}
						}
					}
				}
				return true;
				
			// AUTOMATIC
			case kEventSetOperatorAutomatic:
				{
					// Extract the original event
					AsyncInfo context = (AsyncInfo)e.argument;
					
					try
					{
						// Automatic and manual selection never check cancel. Their result event is
						// always sent when one was given, with its argument replaced only on a
						// PhoneException.
						Hardware.getPhoneInterface().selectOperatorAutomatic();
					}
					catch (PhoneException oops)
					{
						// Return the phone exception
						if (context.e != null)
						{
							context.e.argument = oops;
						}
					}
							
					// Send the event
					if (context.e != null)
					{
						context.e.sendToTarget();
					}
				}
				return true;

			// CHANGE OPERATOR
			case kEventSetOperator:
				{
					// Extract the original event
					AsyncInfo context = (AsyncInfo)e.argument;

					// Get the operator string
					String operator = (String)context.arg;

					// Set operator
					try
					{
						Hardware.getPhoneInterface().selectOperatorManual(operator);
					}
					catch (PhoneException oops)
					{
						// Return the phone exception
						if (context.e != null)
						{
							context.e.argument = oops;
						}
					}

					// Send the event
					if (context.e != null)
					{
						context.e.sendToTarget();
					}
				}
				return true;
		}
		
		// Return to caller
		return super.receiveEvent(e);
	}
	
	static final int kEventScanForOperators = 0;
	static final int kEventSetOperatorAutomatic = 1;
	static final int kEventSetOperator = 2;

	// Context used to perform the original task and receiving the resulting event
	class AsyncInfo
	{
		AsyncInfo(Object extra, Event result)
		{
			arg = extra;
			e = result;
			cancel = false;
		}
		
		Object arg;
		Event e;			// Result event for when the task is complete
		/**
		 * Read and written only while synchronized on this AsyncInfo.
		 */
		boolean cancel;
	}
	
	// Construct
	private NetworkAsync(Dispatcher dispatcher)
	{
		super(dispatcher);
	}
	
	static NetworkAsync sInstance;
}
