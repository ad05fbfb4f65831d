package zaltevo.fwutility;

import zaltevo.v1086api28.shared.GuiTaskSequencer;

/**
 * Every argument is cast to CFWDeviceCouplerInterfaceV2, so the sequencer must be given only
 * couplers.
 */
public class ClearStagedFirmwareTaskSequencer extends GuiTaskSequencer 
{
	/**
	 * Constructor
	 * 
	 * @param couplers arguments handled by sequencer.
	 */
	public ClearStagedFirmwareTaskSequencer(CFWDeviceCouplerInterfaceV2[] couplers)
	{ super( couplers ); }

	/**
	 * Invalidates the staged firmware of the coupler supplied as argument.
	 * 
	 * @param argument coupler whose staged firmware is invalidated.
	 * 
	 * @return Result of operation, if any.
	 * @throws Exception if an exception occurs while performing work.
	 */
	public Object performOp(Object argument) throws Exception
	{
		// A failure leaves as the same exception, and the two error-text methods receive that
		// exception with the same coupler.
		try
		{ ((CFWDeviceCouplerInterfaceV2)argument).invalidateStagedFirmware(); }
		catch( Exception exception )
		{ throw( exception ); }

		// Invalidation produces no result value.
		return( null );
	}

	/**
	 * Retrieves the description of the operation that was being performed
	 * when an error occurred.
	 * 
	 * @param exception thrown while attempting to perform an operation with the
	 *                  provided argument context.
	 * @param argument  coupler the operation was performed on.
	 * 
	 * @return String describing the operation that was being performed when
     *         the exception being passed in was thrown.
	 */
	public String getOperationStringForError(Exception exception, Object argument)
	{ 
		CFWDeviceCouplerInterfaceV2 coupler = null;
	    	
		coupler = ( CFWDeviceCouplerInterfaceV2 )argument;
		
	    // Error wording comes from the coupler, so it can describe its own device's failure.
	    return( coupler.getExceptionOperationText(exception) );
	}

	/**
	 * Retrieves the description of what went wrong when an error occurred.
	 * 
	 * @param exception thrown while attempting to perform an operation with the
	 *                  provided argument context.
	 * @param argument  coupler the operation was performed on.
	 * 
	 * @return String describing what the operation being performed (when this
	 *         exception was thrown) was supposed to handle and what went wrong.
	 */
	public String getDescriptionForError(Exception exception, Object argument)
	{
		CFWDeviceCouplerInterfaceV2 coupler = null;
	    
		coupler = ( CFWDeviceCouplerInterfaceV2 )argument;
	    
		return( coupler.getExceptionDescriptionText(exception) );
	}
}
