package zaltevo.dmv.pm;

/**
 * Constants shared by the persistent monitor components.
 */

public interface PMConstants
{
	public static final String PORT_KEY = "port";
	public static final String MONITOR_FILE_NAME = "PMServer.properties";
    /**
     * EventMonitor.acquireLock resolves this name under PMUtilities.USER_DIRECTORY.
     */
    public static final String MONITOR_LOCK_FILE_NAME = "PMServer.lock";
	public static final String PM_STRINGS = "pm/PMStrings";
	/**
	 * "Monitor" and MONITOR_DIR "monitor" differ only in case. On a case-sensitive file system
	 * they name different directories.
	 */
	public static final String MONITOR_FILE_DIR = "Monitor";
	//the property that tells whether or not this monitor is persistent
	public static final String PROPERTY_IS_PERSISTENT_MONITOR = "zaltevo.isPersistentMonitor";
	public static final String MONITOR_DIR = "monitor";
    public static final String SUPPORTDATA_DIR = "supportdata";
    public static final String ASUP_TRANSMISSION_LOG_DIR = "ASUPLog";
    public static final String ASUP_PENDING_DIR = "pending";
    public static final String ASUP_DELIVERED_DIR = "delivered";
    public static final String SCHEDULED = "scheduled";
    public static final String SUPPORT_BUNDLE_TEMP_DIR = "temp";
    /**
     * Same value as SUPPORT_BUNDLE_TEMP_DIR, so scheduled and unscheduled temp files resolve to
     * the same name.
     */
    public static final String SUPPORT_BUNDLE_TEMP_SCHEDULE_DIR = "temp";
    /**
     * Every typed bundle prefix below also starts with "BUNDLE.", so a prefix match on this value
     * alone also matches them.
     */
    public static final String SUPPORT_BUNDLE = "BUNDLE.";
    public static final String SUPPORT_BUNDLE_AUTO = "BUNDLE.Auto.";
    public static final String SUPPORT_BUNDLE_SCHED = "BUNDLE.Sched.";
    public static final String SUPPORT_BUNDLE_ERROR = "BUNDLE.Error.";
    public static final String SUPPORT_BUNDLE_BASELINE = "BUNDLE.Baseline.";
    public static final String SUPPORT_BUNDLE_TEMP_FILE = "TEMPBUNDLE.";
    public static final String AUTOSUPPORT_BUNDLE_BASIC = "BUNDLE.Basic.";
    public static final String AUTOSUPPORT_BUNDLE_EVENT = "BUNDLE.Event.";
    public static final String AUTOSUPPORT_BUNDLE_DAILY = "BUNDLE.Daily.";
    public static final String AUTOSUPPORT_BUNDLE_WEEKLY = "BUNDLE.Weekly.";
    public static final String AUTOSUPPORT_BUNDLE_TEST = "BUNDLE.Test.";
    public static final String AUTOSUPPORT_XHEADER_BASIC = "XHEADER.Basic.";
    public static final String AUTOSUPPORT_XHEADER_EVENT = "XHEADER.Event.";
    public static final String AUTOSUPPORT_XHEADER_DAILY = "XHEADER.Daily.";
    public static final String AUTOSUPPORT_XHEADER_WEEKLY = "XHEADER.Weekly.";
    public static final String AUTOSUPPORT_XHEADER_TEST = "XHEADER.Test.";
    public static final int AUTOSUPPORT_MAX_EVENT_BUNDLES = 2;
    public static final String DOT = ".";
    public static final String SPACE = " ";
    public static final String COLON = ":";
    public static final String TEXT = ".txt";
    public static final String ZIP = ".zip";
    public static final String SEVENZIP = ".7z";
    public static final String ERR = ".err"; // Keeping an error File
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms. The product is computed as an int and then widened to
     * long, which is safe because it fits.
     */
    public static final long AUTOSUPPORT_COLLECT_TIME_INTERVAL = 1000 * 60 * 60 * 24; //24 hours; the interval between log collection
	/**
	 * 1000 * 60 * 60 * 24 * 3 = 259,200,000 ms, which still fits in an int before widening.
	 */
	public static final long BUNDLE_COLLECT_TIME_INTERVAL = 1000 * 60 * 60 * 24 * 3; //3 days
	public static final String BUNDLE_ERROR_LOG_FILE_NAME = "bundleErrorLog.txt"; //the filename for the bundleErrorLog
	public static final String USER_DIRECTORY = System.getProperty("zaltevo.datadir"); //the root data directory
	/**
	 * Both values are read once, when the interface is first initialized. Changing the system
	 * property later has no effect here.
	 */
	public static final String FILE_SEPARATOR = System.getProperty("file.separator"); //file separator
	/**
	 * These defaults are stored as strings, unlike the numeric constants around them. Callers must
	 * parse them.
	 */
	public static final String DBM_FILE_MAINTAIN_INTERVAL = "14"; //default for the interval used in the file maintenance object
    public static final String DBM_FILE_MAINTAIN_INTERVAL_KEY = "DBM_files_maintain_timeperiod_key"; //key for the functionality's preference store
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000. Multiplying it by a day count in int arithmetic overflows
     * past 24 days, because 2,147,483,647 / 86,400,000 is about 24.8.
     */
    public static final int CONVERT_DAYS_TO_MILLISECONDS = 24 * 60 * 60 * 1000; //Converts days to milliseconds
    public static final String MINIMUM_DBM_FILES = "5"; //should reflect the minimum number of DBM files to keep available for support data
    public static final String DBM_FILE_MAINTAIN_MINIMUM_KEY = "DBM_files_minimum_key"; //the key from the preference storage to retrieve minimum
    public static final String MAXIMUM_DBM_FILES = "20"; //should reflect the maximum number of DBM files to have in the repository
    public static final String DBM_FILE_MAINTAIN_MAXIMUM_KEY = "DBM_files_maximum_key";
    public static final String ERROR_EXT = "_error";
    /**
     * The unit is minutes, so "120" means 2 hours.
     */
    public static final String DBM_COLLECT_TIME_INTERVAL = "120"; //2 hours; the interval between DBM collections
    public static final String DBM_DEBOUNCE_TIME_INTERVAL = "5"; //5 minutes; the interval between service action allowed DBM Captures
    public static final String DBM_COLLECT_TIME_INTERVAL_KEY = "DBM_recovery_interval_key";
    public static final String DBM_DEBOUNCE_TIME_INTERVAL_KEY = "DBM_recovery_debounce_key";
    public static final String CREATION_DATE = "Data collected from: ";
    public static final String EXPIRATION_DATE = " through: ";
    /**
     * Same value as MONITOR_DIR and RLS_FILE_DIRECTORY, so these files share one directory.
     */
    public static final String DATA_COLLECTION_FILE_DIRECTORY = "monitor"; //file directory for data collection files
    public static final String RECOVERY_DATA_COLLECTION_FILE_DIRECTORY = "dbcapture";
    /**
     * (60 * 15) * 1000 = 900,000 ms.
     */
    public static final int SLEEP_LENGTH = (60 * 15) * 1000; //15 minutes = 60 * 15 sec * 1000 ms
    public static final String SAS_ERROR_TEMP_FILE_NAME = "SAS.tmp";
    public static final String SAS_ERROR_CAPTURE_KEY = "SAS_capture_start_time";
    public static final String SAS_ERROR_CAPTURE_START_TIME = "22"; //hour before 12 noon at which data capture begins
    public static final String SAS = "SAS.";
    
    public static final String RLS_CREATION_DATE = "Data collected from: ";
    public static final String RLS_EXPIRATION_DATE = " through: ";
    public static final String WORLD_WIDE_NAME_STR = "World Wide Name: ";
    public static final String USER_ARRAY_LABEL_STR = "User Array Label: ";
    /**
     * The Java charset name for Latin-1 text.
     */
    public static final String ISO_LATIN_STR = "ISO-8859-1";
    public static final String RLS_FILE_DIRECTORY = "monitor"; //file directory for data collection files    
    public static final String DOUBLE_QUOTE = "\"";
    public static final String COMMA = ",";
    public static final String RLS_TEMP_FILE_NAME = "RLS.tmp";
    public static final String RLS_BACKUP_FILE_EXTENSION = ".bak";
    public static final String RLS_CAPTURE_START_TIME = "23"; //hour before 12 noon at which data capture begins    
    public static final String RLS_CAPTURE_KEY = "RLS_capture_start_time";
    public static final String THIS_CENTURY = "20";
    public static final String DATE_SEPARATOR = "/";
    public static final String FILE_NAME_SEPARATOR = ".";
    public static final String RLS = "RLS.";
    public static final String DBM = "RetrievedRecords_";
    public static final String CSV = ".csv";
    /**
     * (60 * 45) * 1000 = 2,700,000 ms.
     */
    public static final long RLS_SLEEP_LENGTH = (60 * 45) * 1000; //every 45 minutes
    public static final long FOURTEEN_DAYS_MILLISECONDS = 1000L * 60 * 60 * 24 * 14; // time period from consideration
    public static final int FOURTEEN_DAYS = 14;
    public static final int THIRTEEN_DAYS = 13;
    public static final int ONE_DAY = 1;
    public static final int ONE_MONTH = 1;
    /**
     * Milliseconds per minute: 60 * 1000 = 60,000.
     */
    public static final int CONVERT_MIN_TO_MILLISECOND = 60000;
    public static final int ZERO_CALENDAR_MINUTES = 0;
    
    //Fields for Preference file
    public static final String TIME_FORMAT_KEY = "Time_format(12/24)";
    //automatic support bundle collection: on or off, every how many days, at which hour
    public static final String SUPPORT_BUNDLE_AUTO_ENABLED_KEY = SUPPORT_BUNDLE_AUTO + "enabled";
    public static final String SUPPORT_BUNDLE_INTERVAL_DAYS_KEY = SUPPORT_BUNDLE_SCHED + "intervalDays";
    public static final String SUPPORT_BUNDLE_HOUR_KEY = SUPPORT_BUNDLE_SCHED + "hour";
    /**
     * The two allowed values for the TIME_FORMAT_KEY preference.
     */
    public static final String TIME_FORMAT_12HR = "12";
    public static final String TIME_FORMAT_24HR = "24";
    
    //Fields for logging (remote and internal)
    public static final String ENABLE_LOCAL_LOGGER_KEY = "enable_local_logger";
    public static final String SYSLOG_RECEIVERS_KEY = "syslog_receivers";
    public static final String SYSLOG_FACILITY_KEY = "syslog_facilty"; 
    public static final String SYSLOG_TAG_KEY = "syslog_tag";
    //Event Log fields for Windows
    public static final String EVENTLOG_SOURCE_NAME_KEY = "eventlog_source_name";
    
    /**
     * 514 is the standard syslog UDP port.
     */
    public static final int SYSLOG_DEFAULT_PORT = 514;
    public static final int SYSLOG_DEFAULT_FACILITY = 3;
    public static final int SYSLOG_MAX_REMOTE_RECEIVERS = 4;  
    
	//EMW
	public static final int MONITOR_EMW_OPERATION_SUCCESSFUL	= 0;
	public static final int MONITOR_EMW_OPERATION_FAILED		= 1;
	public static final int MONITOR_EMW_SOCKET_ERROR			= 2;
	public static final int MONITOR_EMW_READ_ERROR				= 3;
	public static final int MONITOR_EMW_WRITE_ERROR				= 4;
	public static final int MONITOR_EMW_TIME_OUT_ERROR			= 5;
	public static final int MONITOR_SYNCH_SUCCESSFUL_MSG		= 6;
	public static final int MONITOR_SYNCH_FAILURE_MSG			= 7;
	public static final int MONITOR_SYNCH_REQUEST_MSG			= 8;
    public static final int MONITOR_EMW_CONNECTION_REFUSED_ERROR     = 9;
	//EMW
	public static final int MONITOR_INIT_UNKNOWN_ERROR   		= 20;
	public static final int MONITOR_SERVER_SOCKET_ERROR 		= 21;
	public static final int MONITOR_FILE_READ_ERROR 			= 22;
	public static final int MONITOR_FILE_WRITE_ERROR 			= 23;
	public static final int MONITOR_FILE_NO_READ_PERMISSION 	= 24;
    public static final int MONITOR_SYNCH_SUCCESSFUL    		= 25;
    public static final int MONITOR_SYNCH_FAILURE       		= 26;
    public static final int MONITOR_INVALID_DIRECTORY_ERROR     = 27;
	//SYNCH DATA STORE
	public static final int DATA_STORE_WRITE_STARTED			= 40;
	public static final int DATA_STORE_WRITE_ENDED				= 41;
    public static final String RELEASE_STRING = "Release";
    public static final String TEST_STRING = "Test";
    public static final String NOT_RESOLVED_STRING  = "Not Resolved";
    public static final String RESOLVED_STRING      = "Resolved";
    public static final String INTERNAL_NETAPP_ADDRESS =  "testbed.internal.example";
    public static final String OUTSIDE_NETAPP_ADDRESS = "support.vendor.example";

    /**
     * Carriage return plus line feed, the line ending used in header lines, together with
     * XHEADER_SEPARATOR.
     */
    public static final String CRLF = "\r\n";
    public static final String XHEADER_SEPARATOR = ": ";
    public static final String OPEN_BRACKET = "(";
    public static final String CLOSE_BRACKET = ")";
}
