/*
 * Tracks one array's firmware upgrade state as an integer status code, plus the previous code,
 * download and activation percentages, and a list of PropertyChangeEvent details. When a coupler
 * is supplied, its staged firmware decides whether the status becomes firmware pending, and
 * setStatus keeps that pending state from being replaced by either upgradeable status.
 * addStatusDetail maps each event's property name to a new status and records the event.
 * createFormattedStatusDetailsDocument later turns the recorded events into an HTML document with
 * an error list followed by a warning list. Status codes become localized text and icons through
 * Resource keys named after the constants.
 */
package zaltevo.fwutility;

import zaltevo.trace.Trace;
import zaltevo.v1086api28.shared.DocumentList;
import zaltevo.v1086api28.shared.HTMLDocumentWrapper;
import zaltevo.v1086api28.symbol.Convert;

import java.beans.PropertyChangeEvent;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Class to hold ArrayTableRow's status state management, providing accessor
 * methods for both status detail and status detail description
 * properties.
 * 
 * @see zaltevo.fwutility.ArrayTableRow
 */
public class CFWUpgradeStatus
{
	/** STATUS_UNKNOWN */
	public static final int STATUS_UNKNOWN								= -1;

	/** STATUS_NOT_UPGRADEABLE */
	public static final int STATUS_NOT_UPGRADEABLE						= 0;

	/** STATUS_FIRMWARE_PENDING */
	public static final int STATUS_FIRMWARE_PENDING						= 1;

	/** STATUS_FIRMWARE_ACTIVATING */
	public static final int STATUS_FIRMWARE_ACTIVATING					= 2;

	/** STATUS_FIRMWARE_UPGRADED */
	public static final int STATUS_FIRMWARE_UPGRADED					= 3;

	/** STATUS_REFRESHING */
	public static final int STATUS_REFRESHING							= 4;

	/** STATUS_ERROR */
	public static final int STATUS_ERROR								= 5;

	/** STATUS_UNRESPONSIVE */
	public static final int STATUS_UNRESPONSIVE							= 6;

	/** STATUS_DOWNLOAD_IN_PROGRESS */
	public static final int STATUS_DOWNLOAD_IN_PROGRESS					= 7;

	/** STATUS_UPGRADEABLE_OPTIMAL */
	public static final int STATUS_UPGRADEABLE_OPTIMAL					= 8;

	/** STATUS_UPGRADEABLE_NEEDS_ATTENTION */
	public static final int STATUS_UPGRADEABLE_NEEDS_ATTENTION			= 9;

	/** STATUS_CONNECTING */
	public static final int STATUS_CONNECTING=10;

	/** STATUS_MANAGEMENT_CLASS_CHANGE */
	public static final int STATUS_MANAGEMENT_CLASS_CHANGE=11;
	
	protected Configuration m_config;
	/**
	 * Platform line separator; each occurrence in MEL detail text is replaced by SEMICOLON_SPACE
	 * so the detail fits in one list item.
	 */
	private static final String NEW_LINE = System.getProperty( "line.separator" );
	private static final String SEMICOLON_SPACE = "; ";

	/**
	 * Starts at STATUS_UNKNOWN, so the first setStatus call from the coupler constructor records
	 * UNKNOWN as the previous status.
	 */
	private int m_Status										= STATUS_UNKNOWN;
	/**
	 * Holds the value m_Status had just before the latest setStatus call, even when setStatus
	 * substituted the computed status; resetStatus restores it, so only one step can be undone.
	 */
	private int m_PreviousStatus;
	/**
	 * Neither percentage is range-checked here; CFWUpgradeStatusCellRenderer puts them into a
	 * progress bar while the status is STATUS_DOWNLOAD_IN_PROGRESS or STATUS_FIRMWARE_ACTIVATING
	 * respectively.
	 */
	private int m_DownloadPercentComplete						= 0;
	private int m_ActivationPercentComplete						= 0;
	
	/**
	 * Holds events in arrival order, including ones that change no status; it grows with each
	 * addStatusDetail call and is emptied only when setStatus is asked for STATUS_REFRESHING.
	 */
	private ArrayList m_StatusDetailsList						= new ArrayList();
	/**
	 * Null when built with the int constructor, in which case computeStatus always yields
	 * STATUS_UNKNOWN and setStatus never substitutes the pending status.
	 */
	private CFWDeviceCouplerInterfaceV2 m_Coupler;

	/**
	 * Determines the initial status from the staged firmware of the given
	 * coupler.
	 * 
	 * @param coupler
	 * 
	 * @see zaltevo.fwutility.CFWDeviceCouplerInterfaceV2
	 */
	CFWUpgradeStatus(CFWDeviceCouplerInterfaceV2 coupler)
	{
		// Must be assigned before setStatus runs, because computeStatus reads the coupler's staged
		// firmware.
		m_Coupler = coupler;
		// computeStatus returns only PENDING or UNKNOWN, neither of which is an upgradeable
		// status, so setStatus stores the value unchanged; computeStatus therefore runs twice
		// here.
		setStatus( computeStatus() );
	}

	/**
	 * @param status
	 */
	CFWUpgradeStatus(int status)
	{
		// Both fields are set directly, bypassing setStatus, so no staged-firmware check or
		// clearing of details takes place.
		m_Status = status;
		m_PreviousStatus = status;
	}

	/**
	 * Returns a string representation of this object.
	 * 
	 * @return String
	 */
	public String toString()
	{ return( this.getStatusDescription() ); }

	/**
	 * @return Integer
	 */
	int getStatus()
	{ return( m_Status ); }

	/**
	 * @param status
	 */
	void setStatus(int status)
	{
		// Computed before the assignment so that a requested upgradeable status can be replaced;
		// with a null coupler this is always STATUS_UNKNOWN.
		int computedStatus = computeStatus();
		
		m_PreviousStatus = m_Status;

		// Only a request for OPTIMAL (8) or NEEDS_ATTENTION (9) while staged firmware is present
		// is overridden. For example, setStatus(8) with a computed status of 1 stores 1, while
		// with a computed status of -1 it stores 8. Any other requested code is stored as given.
		if( (status != STATUS_UPGRADEABLE_NEEDS_ATTENTION && status != STATUS_UPGRADEABLE_OPTIMAL) ||
			computedStatus != STATUS_FIRMWARE_PENDING )
		{
			m_Status = status;

			// Entering the refreshing state discards the old details so earlier problems are not
			// shown; setting any other status keeps them.
			if( status == STATUS_REFRESHING )
			{ m_StatusDetailsList.clear(); }
		}
		else
		{ m_Status = computedStatus; }
	}

	/**
	 * @return Integer
	 */
	int getPreviousStatus()
	{ return( m_PreviousStatus ); }

	/**
	 * Sets the current status to the last state the status was set to.
	 */
	void resetStatus()
	{ m_Status = m_PreviousStatus; }

	/**
	 * @return String
	 */
	String getStatusDescription()
	{
		// Empty text is returned for codes with no case here: STATUS_UNKNOWN,
		// STATUS_FIRMWARE_ACTIVATING and STATUS_DOWNLOAD_IN_PROGRESS all fall to the default and
		// log a trace message.
		String statusDescription = "";

		switch( m_Status )
		{
			case STATUS_NOT_UPGRADEABLE:
				statusDescription = Resource.getString( "STATUS_NOT_UPGRADEABLE" );
				break;

			case STATUS_FIRMWARE_PENDING:
				statusDescription = Resource.getString( "STATUS_FIRMWARE_PENDING" );
				break;

			case STATUS_FIRMWARE_UPGRADED:
				statusDescription = Resource.getString( "STATUS_FIRMWARE_UPGRADED" );
				break;

			case STATUS_REFRESHING:
				statusDescription = Resource.getString( "STATUS_REFRESHING" );
				break;

			case STATUS_ERROR:
				statusDescription = Resource.getString( "STATUS_ERROR" );
				break;

			case STATUS_UNRESPONSIVE:
				statusDescription = Resource.getString( "STATUS_UNRESPONSIVE" );
				break;

			case STATUS_UPGRADEABLE_OPTIMAL:
				statusDescription = Resource.getString( "STATUS_UPGRADEABLE_OPTIMAL" );
				break;

			case STATUS_UPGRADEABLE_NEEDS_ATTENTION:
				statusDescription = Resource.getString( "STATUS_UPGRADEABLE_NEEDS_ATTENTION" );
				break;
			
			case STATUS_CONNECTING:
				statusDescription = Resource.getString( "STATUS_CONNECTING" );
				break;
			
			case STATUS_MANAGEMENT_CLASS_CHANGE:
				statusDescription = Resource.getString("STATUS_MANAGEMENT_CLASS_CHANGE");
				break;

			default:
				Trace.println( 79, "CFWUpgradeStatus.getStatusDescription - unknown status, returning empty string." );
				break;
		}

		return( statusDescription );
	}

	/**
	 * @return Icon
	 */
	Icon getStatusIcon()
	{
		// Stays null for codes without a case, namely STATUS_UNKNOWN, STATUS_FIRMWARE_ACTIVATING
		// and STATUS_DOWNLOAD_IN_PROGRESS; the cell renderer shows a progress bar instead of an
		// icon for the latter two.
		Icon icon = null;

		switch( m_Status )
		{
			case STATUS_NOT_UPGRADEABLE:
				icon = Resource.getIcon( this.getClass(), "STATUS_NOT_UPGRADEABLE_ICON" );
				break;

			case STATUS_FIRMWARE_PENDING:
				icon = Resource.getIcon( this.getClass(), "STATUS_FIRMWARE_PENDING_ICON" );
				break;

			case STATUS_FIRMWARE_UPGRADED:
				icon = Resource.getIcon( this.getClass(), "STATUS_FIRMWARE_UPGRADED_ICON" );
				break;

			case STATUS_REFRESHING:
			// Connecting shares the refreshing icon, though its text comes from its own
			// STATUS_CONNECTING key.
			case STATUS_CONNECTING:	
				icon = Resource.getIcon( this.getClass(), "STATUS_REFRESHING_ICON" );
				break;

			case STATUS_ERROR:
				icon = Resource.getIcon( this.getClass(), "STATUS_ERROR_ICON" );
				break;

			case STATUS_UNRESPONSIVE:
				icon = Resource.getIcon( this.getClass(), "STATUS_UNRESPONSIVE_ICON" );
				break;

			case STATUS_UPGRADEABLE_OPTIMAL:
				icon = Resource.getIcon( this.getClass(), "STATUS_UPGRADEABLE_OPTIMAL_ICON" );
				break;

			case STATUS_UPGRADEABLE_NEEDS_ATTENTION:
				icon = Resource.getIcon( this.getClass(), "STATUS_UPGRADEABLE_NEEDS_ATTENTION_ICON" );
				break;

			case STATUS_MANAGEMENT_CLASS_CHANGE:
				icon = Resource.getIcon( this.getClass(), "STATUS_MANAGEMENT_CLASS_CHANGE_ICON" );			
				break;
				
			default:
				Trace.println( 79, "CFWUpgradeStatus.getStatusIcon - unknown status, returned null." );
				break;
		}

		return( icon );
	}

	/**
	 * @return ArrayList
	 */
	ArrayList getStatusDetailsList()
	{ return( m_StatusDetailsList ); }

	/**
	 * @return HTML document listing the error and warning status details.
	 */
	HTMLDocumentWrapper createFormattedStatusDetailsDocument()
	{
		DocumentList errorsDocumentList = null;
		DocumentList warningDocumentList = null;
		URL iconURL = null;
		Icon icon = null;
		HTMLDocumentWrapper document = new HTMLDocumentWrapper();
				
		errorsDocumentList = new DocumentList();
		warningDocumentList = new DocumentList();

		// Create a left-margin for the list, based on the size of the danger icon.
		iconURL = Resource.getIconURL( this.getClass(), "STATUS_ERROR_ICON" );
		icon = new ImageIcon( iconURL );

		errorsDocumentList.setBulletIcon( iconURL );
		errorsDocumentList.setLeftMargin( new Integer( icon.getIconWidth() ) );
		
		iconURL = Resource.getIconURL( this.getClass(), "DETAILS_AREA_NEEDS_ATTENTION_ICON" );
		icon = new ImageIcon( iconURL );

		// The warning list gets its own margin from the needs-attention icon, whose width may
		// differ from the error icon's.
		warningDocumentList.setLeftMargin( new Integer( icon.getIconWidth() ) );
		warningDocumentList.setBulletIcon( iconURL );

		// The heading counts every recorded detail, including ones that add no list item, such as
		// AllConditionsOK-Optimal. With three details, the multiple-problems text is formatted
		// with 3; with none, no heading is written, but the blank line below still is.
		if( m_StatusDetailsList.size() == 1 )
		{ document.addTextLine( Resource.getString( "DETAILS_AREA_ONE_PROBLEM" ) ); }
		else if( m_StatusDetailsList.size() > 1 )
		{ document.addTextLine( MessageFormat.format( Resource.getString( "DETAILS_AREA_MULTIPLE_PROBLEMS" ), new Object[]{ new Integer( m_StatusDetailsList.size() ) } ) ); }

		document.addNewLine();

		for( Iterator iterator = m_StatusDetailsList.iterator(); iterator.hasNext(); )
		{
			// Elements are cast back from the raw list; addStatusDetail stores PropertyChangeEvent
			// objects, and the list is also reachable through getStatusDetailsList.
			PropertyChangeEvent event = ( PropertyChangeEvent )iterator.next();
			String propertyName = event.getPropertyName();

			// Checked in its own if rather than in the else-if chain below; since it matches none
			// of those names, each event still lands in at most one list.
			if( propertyName == "AllConditionsOK-NeedsAttention" )
			{ warningDocumentList.add( Resource.getString( "DETAILS_AREA_NEEDS_ATTENTION" ) ); }

			if( propertyName == "DriveFailed" )
			{ errorsDocumentList.add( Resource.getString( "DETAILS_AREA_FAILED_DRIVE" ) ); }
			else if( propertyName == "ArrayIsUnresponsive" )
			{ errorsDocumentList.add( Resource.getString( "DETAILS_AREA_UNRESPONSIVE_ARRAY" ) ); }
			else if( propertyName == "ExclusiveOperationInProgress" )
			{ errorsDocumentList.add( Resource.getString( "DETAILS_AREA_EXCLUSIVE_OPERATION" ) ); }
			else if( propertyName == "HotSpareInUse" )
			{ errorsDocumentList.add( Resource.getString( "DETAILS_AREA_IN_USE_HOT_SPARE" ) ); }
			else if( propertyName == "InvalidControllerModel" )
			{ errorsDocumentList.add( Resource.getString( "DETAILS_AREA_UNSUPPORTED_CONTROLLER" ) ); }
			else if( propertyName == "InvalidDACstoreRegion" )
			{ errorsDocumentList.add( MessageFormat.format( Resource.getString( "DETAILS_AREA_DACSTORE_REGION" ), new Object[]{ event.getNewValue() } ) ); }
			else if( propertyName == "InvalidFirmwareVersion" )
			{ errorsDocumentList.add( Resource.getString( "DETAILS_AREA_UNSUPPORTED_FIRMWARE" ) ); }
			else if( propertyName == "MissingVolume" )
			{ errorsDocumentList.add( Resource.getString( "DETAILS_AREA_MISSING_VOLUME" ) ); }
			else if( propertyName == "NonoptimalController" )
			{ errorsDocumentList.add( Resource.getString( "DETAILS_AREA_CONTROLLER_NOT_OPTIMAL" ) ); }
			else if( propertyName == "VolumeGroupIncomplete" )
			{ errorsDocumentList.add( Resource.getString( "DETAILS_AREA_INCOMPLETE_VG" ) ); }
			else if( propertyName == "ErrorOccurred" )
			{ errorsDocumentList.add( Resource.getString( "DETAILS_AREA_ERROR" ) ); }
			else if( propertyName == "AdminPasswordLockOut" )
			{ errorsDocumentList.add( Resource.getString( "DETAILS_AREA_PASSWORD_LOCKOUT_ERROR" ) ); }
			else if( propertyName == "PasswordNotProvided" )
			{ errorsDocumentList.add( Resource.getString( "DETAILS_AREA_PASSWORD_NOT_PROVIDED" ) ); }
			else if( propertyName == "FW_ACTIVATION_ERROR" )
			{ errorsDocumentList.add( Resource.getString( "DETAILS_AREA_ACTIVATION_ERROR" ) ); }
			else if( propertyName == "FW_ACTIVATION_TIMEOUT" )
			{ errorsDocumentList.add( Resource.getString( "DETAILS_AREA_ACTIVATION_TIMEOUT" ) ); }
			else if( propertyName == "FW_DOWNLOAD_ERROR" )
			{ errorsDocumentList.add( Resource.getString( "DETAILS_AREA_DOWNLOAD_ERROR" ) ); }
			else if( propertyName == "FW_QUIESCENCE_NOT_ACHIEVED" )
			{ errorsDocumentList.add( Resource.getString( "DETAILS_AREA_QUIESCENCE_NOT_ACHIEVED" ) ); }
			else if( propertyName == "ObjectGraphsInconsistent" )
			{
				// The event's new value is shown as given, with no resource lookup, so it must be
				// a String or the cast throws.
				String errorString = (String)event.getNewValue();
				errorsDocumentList.add(errorString);
			}
			else if( propertyName == "ControllerUnsynchronized" )
			{ errorsDocumentList.add( MessageFormat.format( Resource.getString( "DETAILS_AREA_CONTROLLER_UNSYNCHRONIZED" ), new Object[]{ event.getNewValue() } ) ); }
			else if( propertyName == "CorruptSPMDatabase" )
			{ errorsDocumentList.add( MessageFormat.format( Resource.getString( "DETAILS_AREA_SPM_DATABASE_CORRUPT" ), new Object[]{ event.getNewValue() } ) ); }
			else if( propertyName == "ConfigurationDatabaseValidation" )
			{ errorsDocumentList.add( Resource.getString( "DETAILS_AREA_CONFIGURATION_DATABASE_CORRUPT" ) ); }
			else if( propertyName == "MELThresholdsExceeded" )
			{
				String melStatusDetails = (String)event.getNewValue();
				// replaceAll treats NEW_LINE as a regular expression; for a value of "a" +
				// NEW_LINE + "b" the result is "a; b".
				melStatusDetails = melStatusDetails.replaceAll( NEW_LINE, SEMICOLON_SPACE );
				// MEL activity goes to the warning list, not the error list.
				warningDocumentList.add( MessageFormat.format( Resource.getString( "DETAILS_AREA_SUSPICIOUS_MEL_ACTIVITY" ), new Object[]{ melStatusDetails } ) );
			}
			else if( propertyName == "NeedsAttentionConditionExists" )
			{ errorsDocumentList.add( Resource.getString( "DETAILS_AREA_NEEDS_ATTENTION_NO_UPGRADE" ) ); }
			else if( propertyName == "DriveTrayCablingIsNonRedundant" )
			{ errorsDocumentList.add( Resource.getString( "DETAILS_AREA_CABLING_NONREDUNDANT" ) ); }
			else if( propertyName == "ManagementClassChange" )
			{ warningDocumentList.add( Resource.getString( "DETAILS_AREA_MANAGEMENT_CLASS_CHANGE" ) ); }			
		}

		// Empty lists are left out, and errors always come before warnings regardless of the order
		// of the events.
		if( errorsDocumentList.getItems().length > 0 )
		{ document.addList( errorsDocumentList ); }

		if( warningDocumentList.getItems().length > 0 )
		{ document.addList( warningDocumentList ); }

		return( document );
	}

	/**
	 * @param detail
	 */
	void addStatusDetail( PropertyChangeEvent detail )
	{
		// Each event's property name picks the new status. Names not listed, such as DriveFailed
		// or MissingVolume, make the array not upgradeable, while AllConditionsOK-Optimal leaves
		// the status alone. A NEEDS_ATTENTION request may still become FIRMWARE_PENDING inside
		// setStatus.
		if( detail.getPropertyName() == "AllConditionsOK-NeedsAttention" )
		{ setStatus( STATUS_UPGRADEABLE_NEEDS_ATTENTION ); }
		else if( detail.getPropertyName() == "ErrorOccurred" 				|| 
			     detail.getPropertyName() == "FW_ACTIVATION_TIMEOUT" 		||
			     detail.getPropertyName() == "FW_ACTIVATION_ERROR" 			||
			     detail.getPropertyName() == "FW_DOWNLOAD_ERROR" 			||
			     detail.getPropertyName() == "FW_QUIESCENCE_NOT_ACHIEVED"   ||
			     detail.getPropertyName() == "PasswordNotProvided" 			||
			     detail.getPropertyName() == "AdminPasswordLockOut"			)
		{ setStatus( STATUS_ERROR ); }
		else if( detail.getPropertyName() == "ManagementClassChange")
		{ setStatus( STATUS_MANAGEMENT_CLASS_CHANGE ); }
		else if( detail.getPropertyName() == "ArrayIsUnresponsive" )
		{ setStatus( STATUS_UNRESPONSIVE ); }
		else if( detail.getPropertyName() == "AllConditionsOK-Optimal" )
		{ /* No state change */ }
		else
		{ setStatus( STATUS_NOT_UPGRADEABLE ); }

		// The event is recorded after the status change whatever its name, so
		// createFormattedStatusDetailsDocument sees every event passed in.
		m_StatusDetailsList.add( detail );	
	}

	/**
	 * Returns the percent complete value used to paint the progress bar during
	 * a download operation.
	 * 
	 * @return Percentage of completed download.
	 */
	int getDownloadPercentComplete()
	{ return( m_DownloadPercentComplete ); }
	
	/**
	 * Sets the percent complete value used to paint the progress bar during a 
	 * download operation.
	 * 
	 * @param percent Percentage of completed download.
	 */
	void setDownloadPercentComplete(int percent)
	{ m_DownloadPercentComplete = percent; }
	
	/**
	 * Returns the percent complete value used to paint the progress bar during
	 * an activation operation.
	 * 
	 * @return Percentage of completed activation.
	 */
	int getActivationPercentComplete()
	{ return( m_ActivationPercentComplete ); }
	
	/**
	 * Sets the percent complete value used to paint the progress bar during an 
	 * activation operation.
	 * 
	 * @param percent Percentage of completed activation.
	 */
	void setActivationPercentComplete(int percent)
	{ m_ActivationPercentComplete = percent; }
	
	/**
	 * Determines if there is staged firmware associated with the array
	 * 
	 * @return 
	 * 	STATUS_FIRMWARE_PENDING(version value in byte array not zero) or
	 *  STATUS_UNKNOWN(version value in byte array is zero/null/not present)
	 */
	private int computeStatus()
	{
		// Only a non-null coupler returning a non-null array can change this result.
		int status = STATUS_UNKNOWN;
		String version = null;
		byte[] versionByteArray = null;
		
		if( m_Coupler != null )
		{
			// Read on every computeStatus call, so each setStatus queries the coupler afresh.
			versionByteArray = m_Coupler.getStagedFirmwareByteArray();
			if( versionByteArray != null )
			{
				version = Convert.toVersionString( versionByteArray );
				if( version.compareTo( "00.00.00.00" ) != 0 )
				{ status = STATUS_FIRMWARE_PENDING; }
			}
		}		
		return( status );
	}	
}
