/*
 * Parses a storage-management command line into option fields, checks that the options form one
 * allowed combination, and then runs one operation: help or trace listings, configuration-file
 * device and alert maintenance, mail server setup, auto-support and volume-delete-restriction
 * settings, support bundle collection, or a script run against a storage array. main creates one
 * instance and calls performOpp, which runs parseArgs, validateArgs, optional enableTracing and
 * then the chosen action, and hands the resulting exit code to exitApp, which prints the matching
 * message and calls System.exit. The script path runs performScript, then loadScriptEngine (either
 * a configuration-file lookup or loadDeviceCoupler discovery at the given addresses), then
 * invokePasswordHandler and the engine, and restartScript when the engine asks for a password.
 * Fields set by parseArgs are read by every later step, and m_MessageArgs carries message text
 * from the failing step to exitApp.
 */
package zaltevo.cli;

import zaltevo.dmv.SMTPAlertSetting;
import zaltevo.dmv.VersionStamp;
import zaltevo.dmv.internal.InternalUtilities;
import zaltevo.dmv.internal.NodeProviderException;
import zaltevo.dmv.internal.SALinkPathImpl;
import zaltevo.dmv.phonehome.ASUPRuntimeConfigManager;
import zaltevo.dmv.unsupported.UnsupportedSADeviceCoupler;
import zaltevo.dmv.util.DmvUtilities;
import zaltevo.dmv.util.ExceptionHandler;
import zaltevo.services.sa.DualPasswordService;
import zaltevo.shared.AlertInfoV4;
import zaltevo.shared.BytesToHexString;
import zaltevo.shared.DeviceCoupler;
import zaltevo.shared.GlobalProperties;
import zaltevo.shared.PreferenceStore;
import zaltevo.shared.ScriptEngineControl;
import zaltevo.shared.ScriptEngineControlV2;
import zaltevo.shared.ScriptExceptionControl;
import zaltevo.trace.Trace;
import zaltevo.trace.TraceComponent;
import zaltevo.trace.TraceConfiguration;
import zaltevo.trace.TraceConstants;
import zaltevo.v1086api28.shared.DataStoreException;
import zaltevo.v1086api28.symbol.AccessibleController;
import zaltevo.v1086api28.symbol.ControllerDescriptor;
import zaltevo.v1086api28.symbol.DiscoveryResponse;
import zaltevo.v1086api28.symbol.ReturnCode;
import zaltevo.v1086api28.symbol.SAData;
import zaltevo.v1086api28.symbol.SYMbolAPIClientV1;
import zaltevo.v1086api28.symbol.SYMbolConstants;
import zaltevo.v1086api28.symbol.UnicodeTranslator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;

/**
 * One instance per run holds every parsed option and every intermediate result; the methods
 * communicate through these fields rather than through parameters, so they rely on being called in
 * the order performOpp uses.
 */
public class CommandLineInterface {
    /**
     * Name of the system property that performOpp sets to "true" just before performScript when
     * the low-overhead option was parsed, so the property is visible to everything the script run
     * calls.
     */
    private static final String CLI_LOW_OVERHEAD_MODE = "CLI_LOW_OVERHEAD_MODE";
    /**
     * Set to "true" in main before any work starts, so AWT classes loaded during the run operate
     * without a display.
     */
    private static final String AWT_HEADLESS = "java.awt.headless";
    /**
     * Exit codes returned by performOpp and passed to System.exit by exitApp; each has its own
     * message case in exitApp except INTERNAL_ERROR and UNKNOWN_ALERT_PRIORITY, which reach the
     * default case and print the internal-error message with the number.
     */
    private static final int SUCCESSFUL = 0;
    private static final int INVALID_USAGE = 1;
    private static final int SCRIPT_FILE_DOES_NOT_EXIST = 2;
    private static final int ERROR_OPENING_OUTPUT_FILE = 3;
    private static final int NO_STORAGE_ARRAY_AT_ADDRESS = 4;
    private static final int ADDRESSES_SPECIFY_DIFFERENT_ARRAYS = 5;
    private static final int NO_SANAME_FOR_HOST_AGENT_CONNECT = 6;
    private static final int SANAME_NOT_AT_ADDRESS = 7;
    private static final int SANAME_NOT_UNIQUE = 8;
    private static final int SANAME_NOT_IN_CONFIG_FILES = 9;
    private static final int NO_MANAGEMENT_CLASS_FOR_SA = 10;
    private static final int NO_SA_IN_CONFIG_FILE_FOUND = 11;
    private static final int INTERNAL_ERROR = 12;
    private static final int INVALID_SCRIPT_SYNTAX = 13;
    private static final int UNABLE_TO_COMMUNICATE = 14;
    private static final int DUPLICATE_ARGUMENT = 15;
    private static final int EXECUTION_ERROR = 16;
    private static final int NO_HOST_AT_ADDRESS = 17;
    private static final int WWNAME_NOT_IN_CONFIG_FILES = 18;
    private static final int WWNAME_NOT_AT_ADDRESS = 19;
    private static final int UNKNOWN_IP = 20;
    private static final int PM_CONFIG_FILE_CORRUPTED = 21;
    private static final int UNABLE_TO_COMMUNICATE_TO_PM = 22;
    private static final int UNEXIST_ALERT = 23;
    private static final int WRONG_ORGANIZER_NODE = 24;
    private static final int CMD_NOT_AVAILABLE = 25;
    private static final int DEVICE_NOT_IN_CONFIG_FILE = 26;
    private static final int ERROR_UPDATING_CONFIG_FILE = 27;
    private static final int UNKNOWN_HOST_ERROR = 28;
    private static final int SENDER_CONTACT_FILE_NOT_FOUND = 29;
    private static final int READ_SENDER_CONTACT_FILE_FAILED = 30;
    private static final int USERDATA_FILE_EXISTS = 31;
    private static final int BAD_EMAIL_INFORMATION_TO_INCLUDE = 32;
    private static final int BAD_EMAIL_FREQUENCY = 33;
    private static final int OPTION_REMOVED = 34;
    private static final int UNKNOWN_ALERT_PRIORITY = 35;
    private static final int PASSWORD_REQUIRED = 36;
    private static final int INVALID_MONITOR_PASSWORD = 37;
    private static final int INVALID_ADMIN_PASSWORD = 38;
    private static final int EXCEEDED_MAX_CHARS_FOR_PASSWORD = 39;
    private static final int INVALID_MONITOR_TOKEN = 40;
    private static final int ASUP_CONFIG_ERROR = 41;
    private static final int MAIL_SERVER_UNKNOWN = 42;

    /* trace usage */
    private static final int INVALID_TRACE_USAGE = 1000;
    /**
     * enableTracing returns INVALID_TRACE_USAGE or INVALID_TRACE_FILE_USAGE; exitApp prints a
     * trace-specific message for each and then replaces the value with INVALID_USAGE, so the
     * process itself exits with 1. The 1002 and 1003 values below are only sentinels returned by
     * getFrequencyValueFor and getIncludeValueFor, converted to BAD_EMAIL_FREQUENCY or
     * BAD_EMAIL_INFORMATION_TO_INCLUDE before leaving addOrDeleteNodeInConfigFile.
     */
    private static final int INVALID_TRACE_FILE_USAGE = 1001;

    /* alerts usage */
    private static final int INVALID_EMAIL_NOTIFICATION_FREQUENCY = 1002;

    /* email information to include usage for alerts */
    private static final int INVALID_EMAIL_INFORMATION_TO_INCLUDE = 1003;
      
    private static final String BLANK_STRING = "";
    /**
     * Prepended by parseArgs to the text of the command option, so the script engine always
     * receives this statement ahead of the user's commands; a script file or standard input gets
     * no such prefix.
     */
    private static final String STOP_ON_ERROR = "on error stop;"; // NonNLS
    /**
     * parseArgs treats the argument after the world-wide-name option as its value only if it does
     * not start with this character; otherwise the option means "display world wide names".
     */
    private static final char COMMAND_PRECEDING_CHAR = '-';
    /**
     * Separates trace component numbers in the trace option's value, so "3:12" asks enableTracing
     * for components 3 and 12.
     */
    private static final String DELIMITER = ":"; // NonNLS
    private static final int MAX_ADDRESSES = 2;
    
    /**
     * True by default so scripts are syntax-checked before execution; the execute-only option
     * clears it, and initInputFile clears it whenever input comes from standard input because that
     * stream cannot be replayed for a second pass.
     */
    private boolean m_CheckSyntax;
    private boolean m_DisplayDevices;
    private boolean m_DisplayIPs;
    private boolean m_DisplayAlertSettings;
    private boolean m_DisplayWorldWideName;
    private boolean m_DisplayHelp;
    private boolean m_EnableTracing; 
    private boolean m_DisplayTraceConstants;
    private boolean m_EnableTraceOutputFile;
    /**
     * Set at the end of parseArgs; performScript only uses it to choose which start message to
     * print.
     */
    private boolean m_InteractiveMode;
    /**
     * Reader handed to the script engine, rebuilt by initInputFile before each pass; performScript
     * also tests it for null to tell a missing script file from an output file that could not be
     * opened.
     */
    private BufferedReader m_InputBuffer; 
    private BufferedWriter m_OutputBuffer;
    private File m_OutputFile;
    private File m_ScriptFile;
    /**
     * Arguments for the message that exitApp prints; whichever step fails sets it, and exitApp
     * reads index 0 for INVALID_SCRIPT_SYNTAX and formats the whole array for INVALID_USAGE,
     * NO_STORAGE_ARRAY_AT_ADDRESS and DUPLICATE_ARGUMENT.
     */
    private Object[] m_MessageArgs;
    private String m_Password;
    private String m_SAName;
    private String m_WWName;
    private String m_Commands;
    /**
     * Labels of the distinct arrays found by loadDeviceCoupler, in first-seen order; stays null
     * when discovery never ran, which is how displayDevices knows to print nothing.
     */
    private String[] m_StorageArrayNames;
    /**
     * Hex world wide names parallel to m_StorageArrayNames index for index, filled by getUniqueSAs
     * and listed by displayWWNames.
     */
    private String[] m_WorldWideNames;
    /**
     * Every non-option argument resolved through InetAddress.getByName, in command-line order;
     * never null, and its size matching the argument count is one of the tests for interactive
     * mode.
     */
    private Vector m_IPAddresses;
    /**
     * Addresses whose discovery succeeded, appended in step with the discovery responses in
     * loadDeviceCoupler so getSAPaths can pair response i with address i.
     */
    private Vector m_ValidIPAddresses;
    private boolean m_AddingDevices;
    private boolean m_RemoveDevice;
    private String m_MailServerAddress;
    private String m_FromAddress; 
    private String m_ToAddress; //alert related
    private String m_HostName;
    private String m_OrgNodeName; //group settings operation related
    private String m_UserRole;
    private boolean m_Add; 
    private boolean m_Delete;
    private String m_SnmpCommunityName;  
    private String m_TrapIpAddress;
    private boolean m_DisplayArrayStatus;
    /**
     * Suppresses the progress messages in performScript and the success message in exitApp; error
     * messages still print.
     */
    private boolean m_IsSilentMode = false;
    private String m_MailSenderContactFileName;
    private String m_EmailInformationToInclude;
    private String m_EmailBlackoutInterval;
    /**
     * Allowed only for script runs, since every other branch of validateArgs rejects it; it sets
     * the CLI_LOW_OVERHEAD_MODE property and skips the configuration-file update after the script.
     */
    private boolean m_IsLowOverheadMode = false;
    /**
     * Each of these is set by an enable or disable argument followed by its keyword in parseArgs,
     * which then stops reading arguments; validateArgs accepts them without further checks.
     */
    private boolean m_EnableForceRestriction = false;
    private boolean m_DisableForceRestriction = false;
    private boolean m_EnableAutoSupport = false;
    private boolean m_DisableAutoSupport = false;
    /**
     * Holds the feature-phase value accepted by parseArgs; a non-null value selects
     * updateFeaturePhase in performOpp.
     */
    private String m_UpdateFeaturePhase = null;
    private boolean m_AlertPriorities;
    private Set<AlertInfoV4.AlertPriority> m_AlertPrioritySet;
    private boolean m_AlertTest;
    /**
     * Set when the support bundle parser accepts the arguments; validateArgs and performOpp then
     * delegate validation and execution to m_CollectSupportDataCLI.
     */
    private boolean m_AutoSupportBundleCollection;
    /**
     * Null until the first successful construction; parseArgs creates it for support bundles, and
     * each operation method and loadScriptEngine assign a fresh instance, so the last assignment
     * wins. invokePasswordHandler, loadDeviceCoupler and exitApp test it for null.
     */
    private ConfigurationFiles m_ConfigurationFiles = null;
    /**
     * Set by loadScriptEngine through the configuration files or by loadDeviceCoupler through
     * reflection; restartScript shuts it down before loading a new one.
     */
    private DeviceCoupler m_DeviceCoupler;
    /**
     * Recorded only on the way to NO_MANAGEMENT_CLASS_FOR_SA, so exitApp can format the array's
     * label, versions and class name.
     */
    private SAData m_SAData;
    /**
     * Created on the coupler by loadScriptEngine and replaced each time that method succeeds.
     */
    private ScriptEngineControl m_ScriptEngine;
    /**
     * Value following the trace option, such as "all" or "3:12"; stays null when no value followed
     * it.
     */
    private String m_TraceString = null;
    private String m_TraceOutputFile = null;
    /**
     * Concatenated arguments attached as context to every saved exception report.
     */
    private String m_CommandLineArguments;
    /**
     * Name of a system property; when that property is present, loadDeviceCoupler loads
     * m_ForcedDeviceManager instead of the array's management class.
     */
    private String m_DevelopmentModeProperty = Resource.getString("FORCE_PROPERTY");
 
    /**
     * Coupler class name used in place of the array's own class when the development-mode property
     * is set.
     */
    private static String m_ForcedDeviceManager = "zaltevo.v1086api28.Manager";
    
    
    /**
     * Separates the messages the auto-support methods collect before printing them in one go.
     */
    private final String NEW_LINE = System.getProperty("line.separator");
    /**
     * Obtained from the configuration files in parseArgs; its parsing, validate, execute and
     * getErrorMessage calls happen in that order across parseArgs, validateArgs and performOpp.
     */
    private CollectSupportDataCLI m_CollectSupportDataCLI;
    
    /**
     * Constructs a CommandLineInterface object.  Sets private boolean data 
     * members to their default values.
     */
    public CommandLineInterface() {
        // Only these fields need explicit values; the String and File fields and the remaining
        // booleans keep Java's defaults of null and false, and parseArgs relies on null meaning
        // "option not yet seen".
        m_CheckSyntax          = true;
        m_DisplayDevices       = false;
        m_DisplayIPs           = false;
        m_DisplayHelp          = false;
        m_EnableTracing        = false;
        m_DisplayTraceConstants = false;
        m_EnableTraceOutputFile = false;
        m_IPAddresses          = new Vector();
        m_ValidIPAddresses     = new Vector();
        m_DisplayAlertSettings = false;
        m_DisplayWorldWideName = false;
        m_DisplayArrayStatus   = false;
        
        m_InteractiveMode      = false;
        // Records the application version in GlobalProperties as soon as the object exists, before
        // any argument is read.
        setGlobalProperties();
    }
    
    /**
     * Launches the <i>Command Line Interface</i> application to parse command
     * line arguments and then begin performing the requested script choice (if
     * there is one) and exits application.
     *
     * @param Args contains the command line arguments which control the 
     *  application flow
     */
    public static void main(String[] Args) {
        
        int retval  = SUCCESSFUL;
        CommandLineInterface theApp; 
        
        // The instance is built before the locale and headless settings below, so the
        // constructor's version lookup runs under the JVM's original defaults.
        theApp = new CommandLineInterface();
        
        // use the root locale
        Locale.setDefault(new Locale("" , "" , ""));
        
        // Set before performOpp, so it is in place before any class loaded during the run can
        // touch AWT.
        System.setProperty(AWT_HEADLESS, "true"); //NonNLS
        
        try {
            // Any Throwable escaping performOpp, including errors, becomes INTERNAL_ERROR, so
            // exitApp always runs and the process always ends with an exit code.
            retval  = theApp.performOpp(Args);
        } catch (Throwable t) {
            retval  = INTERNAL_ERROR;
        }
        
        // exitApp ends in System.exit and does not return.
        theApp.exitApp(retval);
    }
    
    /**
     * Runs the CommandLineInterface.  Checks for correct usage, displays help
     * information, parses and validates arguments, loads appropriate 
     * collaborators, invokes <i>Script Engine</i>, and handles all exceptions.
     *
     * @param args contains the command line arguments 
     */
    int performOpp(String[] args) {
        int retval = SUCCESSFUL;
        Exception operationException = null;
        
        // Arguments are joined with no separator, so {"-a","b"} becomes "-ab"; the result only
        // serves as context in saved exception reports.
        StringBuffer arguments = new StringBuffer();
        for (int i = 0; i < args.length; i++)
            arguments.append(args[i]);
        m_CommandLineArguments = arguments.toString();
        
        try{
            // validateArgs runs only when parsing threw nothing; a parse exception decides the
            // exit code by itself.
            parseArgs(args);
            retval = validateArgs();
        } 
        catch (UnknownHostException exception) {
            // Thrown by InetAddress.getByName for a non-option argument that cannot be resolved;
            // storing the message makes exitApp print its unknown-address form of the
            // invalid-usage message.
            operationException = exception;
            m_MessageArgs    =  new Object[1];
            m_MessageArgs[0] = exception.getMessage();
            retval = INVALID_USAGE;
        }
        catch (CLIException exception) {
            operationException  = exception;
            // Type 0 is the duplicate-argument exception from parseArgs, whose message is the
            // repeated argument; every other type is mapped by convertToExitValue.
            switch (exception.getType()) {
                case 0: // duplicate argument
                    m_MessageArgs    =  new Object[1];
                    m_MessageArgs[0] = exception.getMessage();
                    retval  = DUPLICATE_ARGUMENT;
                    break;
                default:
                    retval  = convertToExitValue(exception);
            }
        } 
        catch (Exception exception) {
            // Other parse failures, such as ArrayIndexOutOfBoundsException when an option that
            // takes a value is the last argument, or StringIndexOutOfBoundsException from a trap
            // argument without a comma, count as invalid usage.
            operationException  = exception;
            retval  = INVALID_USAGE;
        }

        // Tracing is switched on only after validation succeeds; when the trace option had no
        // value, m_DisplayTraceConstants is set instead and the component list is printed below
        // without enabling anything.
        if ( retval == SUCCESSFUL && m_EnableTracing && !m_DisplayTraceConstants) {
            retval = enableTracing();
        }
        
        // The chain runs at most one action and its order is the priority: help beats the trace
        // listing, which beats device display, and so on down to the script run in the final else.
        // validateArgs rejects most conflicting combinations, and flags it accepts together are
        // resolved by this order.
        if ( retval == SUCCESSFUL) {
            if (m_DisplayHelp) {
                printUsage();
            } else if (m_DisplayTraceConstants) {
                printTraceConstants();
            }
            else if (m_DisplayDevices) {
                retval = displayDevicesInConfigFile();
            }
            else if (m_AddingDevices) {
                retval = addDevicesToConfigFile();
            }
            else if (m_RemoveDevice) {
                retval = removeDeviceFromConfigFile();
            }
            
            //SMTP_RELATED
            else if (m_MailServerAddress != null) {
                // Mail-server branch; validateArgs lets it through only when the from-address is
                // also present and no other action was requested.
                try {
                    m_ConfigurationFiles = new ConfigurationFiles();
                    
                    if (m_MailSenderContactFileName != null) {
                        // The contact file is read completely before setMailServerData is called,
                        // so a missing or unreadable file leaves the mail server settings
                        // untouched.
                        m_ConfigurationFiles.setMailServerData(m_MailServerAddress, m_FromAddress, getSenderContactInformation());
                    }
                    else {
                        m_ConfigurationFiles.setMailServerData(m_MailServerAddress, m_FromAddress);
                    }
                } 
                catch (NodeProviderException nodeProviderException) {
                    // Error code 7 from the node provider is reported as UNKNOWN_HOST_ERROR and
                    // every other code as INTERNAL_ERROR; loadScriptEngine and the
                    // configuration-file methods use the same mapping.
                    if ( nodeProviderException.getErrorCode() == 7 ) {
                        retval = UNKNOWN_HOST_ERROR;
                    } else {
                        retval  = INTERNAL_ERROR;
                    }
                    operationException = nodeProviderException;
                }
                catch(FileNotFoundException e) {
                    // FileNotFoundException and UnknownHostException are both subclasses of
                    // IOException, so they must be caught before the IOException clause; in the
                    // other order the compiler rejects the later clauses as unreachable.
                    operationException = e;
                    System.out.println( Resource.getString("MAIL_SENDER_CONTACT_FILE_NOT_FOUND") );
                    retval = SENDER_CONTACT_FILE_NOT_FOUND;
                }
                catch(UnknownHostException e ) {
                    operationException = e;
                    System.out.println( Resource.getString("MAIL_SERVER_UNKNOWN") );
                    retval = MAIL_SERVER_UNKNOWN;
                }
                catch(IOException e) {
                    operationException = e;
                    System.out.println( Resource.getString("READ_MAIL_SENDER_CONTACT_FILE_UNSUCCESSFUL") );
                    retval = READ_SENDER_CONTACT_FILE_FAILED;
                }
                catch(Exception e) {
                    operationException = e;
                    System.out.println( Resource.getString("SET_MAIL_SERVER_UNSUCCESSFUL") );
                    retval = INTERNAL_ERROR;
                }
            }
            
            //SNMP_RELATED, EMAIL_RELATED
            else if (m_Add || m_Delete) {
                // validateArgs has checked that exactly one of add and delete is set and that an
                // email target or SNMP community was given.
                retval = addOrDeleteNodeInConfigFile();
            }
            
            else if( m_EnableAutoSupport ) {
                // setAutoSupportFeatureState prints its own messages and returns ASUP_CONFIG_ERROR
                // on failure, for which exitApp prints nothing more than the failure line.
                retval =setAutoSupportFeatureState(true);
            }
            
            else if( m_DisableAutoSupport ) {
                retval =setAutoSupportFeatureState(false);
            }
                        
            else if( m_UpdateFeaturePhase != null) {
            	retval = updateFeaturePhase(m_UpdateFeaturePhase);
            }
            else if(m_EnableForceRestriction){
                // Only stores the preference; the exit code stays SUCCESSFUL, and the disable
                // branch below stores false under the same key.
                PreferenceStore.getInstance().put("zaltevo.v1086api28.sam.main.scriptengine.VolumeDeleteRestrictions", true);
            }
            else if(m_DisableForceRestriction){
                PreferenceStore.getInstance().put("zaltevo.v1086api28.sam.main.scriptengine.VolumeDeleteRestrictions", false);
            }
            else if (m_AutoSupportBundleCollection) {
                try {
                    // The child's codes 2, 1 and 12 are translated; any other value it returns is
                    // passed through unchanged as this process's exit code, so an unlisted code
                    // reaches exitApp's default message.
                    retval = m_CollectSupportDataCLI.execute();
                    if(retval == 2){
                        m_MessageArgs    =  new Object[1];
                        m_MessageArgs[0] = m_CollectSupportDataCLI.getErrorMessage(); 
                        retval=INVALID_SCRIPT_SYNTAX;
                    }else if(retval  == 1){
                        retval  = INVALID_USAGE;          
                    } else if(retval  == 12){
                        retval  = INTERNAL_ERROR;          
                    }
                } catch (CLIException e) {
                    retval  = INTERNAL_ERROR;
                    ExceptionHandler.saveReport(ExceptionHandler.DEFAULT_FILE, e, String.valueOf(retval) + e.toString(), 
                            m_CommandLineArguments);
                }
            }
            else {
                // Set before performScript so any code reached during the script run can read it.
                if (this.m_IsLowOverheadMode) {
                    // set this before the script is run
                    System.setProperty(CLI_LOW_OVERHEAD_MODE, "true");
                }
                retval = performScript();
                // After a successful script the device is recorded in the configuration files,
                // reusing the instance from loadScriptEngine when present; a failure here turns
                // the exit code into ERROR_UPDATING_CONFIG_FILE even though the script itself
                // completed.
                if (retval == SUCCESSFUL && !m_IsLowOverheadMode) {
                    try {
                        if (m_ConfigurationFiles == null) {
                            m_ConfigurationFiles = new ConfigurationFiles();
                        }
                        m_ConfigurationFiles.updateDevice(m_IPAddresses, m_SAName, m_HostName, m_WWName);
                    } catch (Exception e) {
                        operationException = e;
                        System.out.println(Resource.getString("UPDATE_CONFIG_FILES_UNSUCCESSFUL"));
                        retval = ERROR_UPDATING_CONFIG_FILE;
                    }
                }
            }

        }
         
        // Only exceptions kept in operationException are traced and saved here; the helper methods
        // save their own reports and do not set it, so no report is written twice.
        if (operationException != null) {
        	Trace.getComponent(79).printStackTrace( Level.SEVERE, operationException );
            
            ExceptionHandler.saveReport(ExceptionHandler.DEFAULT_FILE, operationException, String.valueOf(retval) + " " + operationException.toString(), 
                    m_CommandLineArguments);
        }
        return retval;
    } /* performOpp() */
    
    
    /*----------------------       
     *
     *  Private Helper Methods
     *
     *---------------------*/
    /**
     * Parses the raw command line arguments and sets the internal data members 
     * to their appropriate values.
     *
     * @param clArgs contains the command line arguments
     * @exception java.lang.NullPointerException
     * @exception java.lang.ArrayIndexOutOfBoundsException
     * @exception java.net.UnknownHostException
     */
    private void parseArgs(String[] clArgs) 
    throws NullPointerException, 
            ArrayIndexOutOfBoundsException, 
            UnknownHostException,
            DataStoreException,
            NodeProviderException,
            CLIException{
        
        // duplicateArg and currentArg outlive the loop so the exception after it can name the
        // argument that repeated.
        boolean duplicateArg     = false;
        String  currentArg       = BLANK_STRING;
        int     argsLen;
        
        argsLen  = clArgs.length;

        // A single left-to-right pass. Options with a value consume the next element through ++i,
        // so "<option> <value>" is read as one option; if such an option is the last argument,
        // clArgs[++i] throws ArrayIndexOutOfBoundsException and performOpp reports invalid usage.
        for (int i=0; i<argsLen; i++) {
            currentArg      = clArgs[i];
            
            // Each flag or value option may appear once: a second occurrence sets duplicateArg and
            // breaks out, leaving currentArg on that argument for the exception below.
            if (currentArg.equals(Resource.getString("HELP_ARG"))) {
                if (m_DisplayHelp) {
                    duplicateArg = true;
                    break;
                }
                m_DisplayHelp = true;
            } else if (currentArg.equalsIgnoreCase(Resource.getString("TRACE_ARG"))) { 
                // Matched case-insensitively and with no duplicate check, so a later occurrence
                // replaces the earlier value. As the last argument it takes no value, and
                // m_DisplayTraceConstants makes performOpp print the component list instead.
                m_EnableTracing = true;
                i++;
                if (argsLen>i)
                    m_TraceString = clArgs[i];
                else
                    m_DisplayTraceConstants = true;
            }else if (currentArg.equalsIgnoreCase(Resource.getString("TRACE_FILE_ARG"))) {
                // Also turns tracing on; as the last argument it leaves m_TraceOutputFile null,
                // which enableTracing rejects with INVALID_TRACE_FILE_USAGE.
                m_EnableTracing = true;
                m_EnableTraceOutputFile = true;
                i++;
                if (argsLen > i)
                    m_TraceOutputFile = clArgs[i];
            } else if (currentArg.equals(Resource.getString("DISPLAY_ARG"))) {
                if (m_DisplayDevices) {
                    duplicateArg = true;
                    break;
                }
                m_DisplayDevices = true;
            } else if (currentArg.equals(Resource.getString("DISPLAY_IP_ARG"))) {
                if (m_DisplayIPs) {
                    duplicateArg = true;
                    break;
                }
                m_DisplayIPs = true;
            } else if (currentArg.equals(Resource.getString("SA_ARG"))) {
                if (m_SAName != null) {
                    duplicateArg = true;
                    break;
                }
                // Stored as typed; loadDeviceCoupler and verifyName later compare it
                // case-insensitively with array labels.
                m_SAName  = clArgs[++i];
            } else if (currentArg.equalsIgnoreCase(Resource.getString("WWN_ARG"))) {
                // The next argument is taken as a world wide name only if one exists and it does
                // not start with '-'. So the option followed by a hex value stores the name, while
                // the option followed by another option, or given last, sets
                // m_DisplayWorldWideName.
                if ( (i+1 != clArgs.length) && (clArgs[i+1].indexOf(COMMAND_PRECEDING_CHAR) != 0) ) {
                    if (m_WWName != null) {
                        duplicateArg = true;
                        break;
                    }
                    m_WWName  = clArgs[++i];
                } else {
                    if (m_DisplayWorldWideName)
                    {
                        duplicateArg = true;
                        break;
                    }
                    m_DisplayWorldWideName = true;
                }
            } else if (currentArg.equals(Resource.getString("EXECUTE_ONLY_ARG"))) {
                if (!m_CheckSyntax) {
                    duplicateArg = true;
                    break;
                }
                // The flag starts true, so finding it already false means this option was
                // repeated.
                m_CheckSyntax = false;
            } else if (currentArg.equals(Resource.getString("PASSWORD_ARG"))) {
                if (m_Password != null) {
                    duplicateArg = true;
                    break;
                }
                m_Password = clArgs[++i];
            } else if (currentArg.equals(Resource.getString("OUTPUT_ARG"))) {
                if (m_OutputFile != null) {
                    duplicateArg = true;
                    break;
                }
                // The File is created without checking existence; a missing script file is
                // detected only when initInputFile opens it.
                m_OutputFile = new File(clArgs[++i]);
            } else if (currentArg.equals(Resource.getString("SCRIPT_FILE_ARG"))) {
                if (m_ScriptFile != null) {
                    duplicateArg = true;
                    break;
                }
                m_ScriptFile = new File(clArgs[++i]);
            } else if (currentArg.equals(Resource.getString("COMMAND_ARG"))) {
                if (m_Commands != null) {
                    duplicateArg = true;
                    break;
                }
                // The commands are stored with STOP_ON_ERROR in front; initInputFile later feeds
                // this whole string to the engine.
                m_Commands = STOP_ON_ERROR + clArgs[++i];
            } else if (currentArg.equals(Resource.getString("ADD_DEVICE_ARG"))) {
                if (m_AddingDevices) {
                    duplicateArg = true;
                    break;
                }
                m_AddingDevices = true;
            } else if (currentArg.equals(Resource.getString("REMOVE_DEVICE_ARG"))) {
                if (m_RemoveDevice) {
                    duplicateArg = true;
                    break;
                }
                m_RemoveDevice = true;
            }//SMTP_RELATED
            else if (currentArg.equals(Resource.getString("MAIL_SERVER_ARG"))) {
                if (m_MailServerAddress != null) {
                    duplicateArg = true;
                    break;
                }
                m_MailServerAddress = clArgs[++i];
            }
            else if (currentArg.equals(Resource.getString("FROM_ADDRESS_ARG"))) {
                if (m_FromAddress != null) {
                    duplicateArg = true;
                    break;
                }
                m_FromAddress = clArgs[++i];
            } else if (currentArg.equals(Resource.getString("MAIL_SENDER_INFO_ARG"))) {
                if (m_MailSenderContactFileName != null) {
                    duplicateArg = true;
                    break;
                }
                m_MailSenderContactFileName = clArgs[++i];
            }
            else if (currentArg.equals(Resource.getString("ADD_ARG"))) {
                if (m_Add || m_Delete) {
                    duplicateArg = true;
                    break;
                }
                // Add and delete share one duplicate test, so giving both is reported as a
                // duplicate argument naming whichever came second.
                m_Add = true;
            }
            /* EMAIL_RELATED */
            else if (currentArg.equals(Resource.getString("EMAIL_INFORMATION_TO_INCLUDE_ARG"))) {
                if (m_EmailInformationToInclude != null) {
                    duplicateArg = true;
                    break;
                }
                m_EmailInformationToInclude = clArgs[++i];
            }                        
            else if (currentArg.equals(Resource.getString("BLACKOUT_INTERVAL_ARG"))) {
                if (m_EmailBlackoutInterval != null) {
                    duplicateArg = true;
                    break;
                }
                m_EmailBlackoutInterval = clArgs[++i];
            }            
            else if (currentArg.equals(Resource.getString("DELETE_ARG"))) {
                if (m_Add || m_Delete) {
                    duplicateArg = true;
                    break;
                }
                m_Delete = true;
            }
            /* EMAIL_RELATED */
            else if (currentArg.startsWith(Resource.getString("EMAIL_ARG"))) {
                // Matched by prefix, with the value after the first colon in the same argument;
                // when there is no colon, indexOf returns -1 and the whole argument becomes
                // m_ToAddress.
                if (m_ToAddress != null) {
                    duplicateArg = true;
                    break;
                }
                m_ToAddress = currentArg.substring(currentArg.indexOf(Resource.getString("COLON")) + 1);
            }
            /* SNMP_RELATED */
            else if (currentArg.startsWith(Resource.getString("TRAP_ARG"))) {
                // Only one trap argument is allowed per run, and it carries both values.
                if ((m_TrapIpAddress != null) || (m_SnmpCommunityName != null)) {
                    duplicateArg = true;
                    break;
                }
                // The community name is the text between the first colon and the first comma, and
                // the trap target is everything after that comma; "T:comm,host" gives "comm" and
                // "host". Without a comma the substring call throws and performOpp reports invalid
                // usage.
                m_SnmpCommunityName = currentArg.substring(currentArg.indexOf(Resource.getString("COLON")) + 1,  
                                                           currentArg.indexOf(Resource.getString("COMMA")));
                m_TrapIpAddress = currentArg.substring(currentArg.indexOf(Resource.getString("COMMA")) + 1);
            } 
            else if (currentArg.equals(Resource.getString("HOST_NAME_ARG"))) {
                if (m_HostName != null) {
                    duplicateArg = true;
                    break;
                }
                m_HostName = clArgs[++i];
            }
            else if (currentArg.equals(Resource.getString("SHOW_ARG"))) {
                if (m_DisplayAlertSettings) {
                    duplicateArg = true;
                    break;
                }
                m_DisplayAlertSettings = true;
            }  
            else if (currentArg.equals(Resource.getString("ORGANIZER_ARG"))) {
                if (m_OrgNodeName != null) {
                    duplicateArg = true;
                    break;
                }
                m_OrgNodeName = clArgs[++i];
            }
            else if (currentArg.equals(Resource.getString("DISPLAY_ARRAY_STATUS_ARG"))) {
                if (m_DisplayArrayStatus) {
                    duplicateArg = true;
                    break;
                }
                m_DisplayArrayStatus = true;
            }
            else if (currentArg.equals(Resource.getString("SILENT_MODE"))) {
                if (m_IsSilentMode) {
                    duplicateArg = true;
                    break;
                }
                m_IsSilentMode = true;
            } 
            else if (currentArg.equals(Resource.getString("LOW_OVERHEAD_MODE"))) {
                if (m_IsLowOverheadMode) {
                    duplicateArg = true;
                    break;
                }
                m_IsLowOverheadMode = true;
            }
            else if (currentArg.equals(Resource.getString("ENABLE_ARG"))) {
                // Acts only when followed by one of its two keywords; it sets the flag and breaks,
                // so any later arguments are ignored. Followed by anything else it does nothing,
                // and the next argument is parsed normally on the next pass, usually as an
                // address.
                if((i+1 < clArgs.length) && clArgs[i+1].equals(Resource.getString("FORCE_RESTRICTION_ARG"))) {
                    m_EnableForceRestriction = true;
                    break;
                }else if((i+1 < clArgs.length) && clArgs[i+1].equals(Resource.getString("AUTO_SUPPORT_ARG"))) {                    	
                    m_EnableAutoSupport = true;
                    break;
                }
            } 
            else if (currentArg.equals(Resource.getString("DISABLE_ARG"))) {
                // Mirrors the enable case: only a following keyword sets a flag and ends parsing.
                if((i+1 < clArgs.length) && clArgs[i+1].equals(Resource.getString("FORCE_RESTRICTION_ARG"))) {
                    m_DisableForceRestriction = true;
                    break;
                }else if((i+1 < clArgs.length) && clArgs[i+1].equals(Resource.getString("AUTO_SUPPORT_ARG"))) {
                    m_DisableAutoSupport = true;
                    break;
                }
            }          	
            else if ((i == 0) && currentArg.equals(Resource.getString("AUTO_SUPPORT_ARG"))) {
            	// Accepted only as the very first argument: the remaining arguments are
            	// concatenated, stripped of whitespace and split on '=', so "<key> = <value>"
            	// spread over three arguments and "<key>=<value>" in one both give two parts.
            	String remainingArgs ="";
            	for(int j = i+1 ; j < clArgs.length ; j++){
            		remainingArgs += clArgs[j];
            	}	
            	remainingArgs = remainingArgs.replaceAll("\\s", "");
            	String[] featurePhaseArgs = remainingArgs.split("=");
            	// Exactly one '=' with the phase key on the left and the test or release value on
            	// the right is accepted and ends parsing; anything else falls through and the loop
            	// continues with the next argument as an ordinary option or address.
            	if(featurePhaseArgs.length == 2 && featurePhaseArgs[0].equals(Resource.getString("ASUP_FEATURE_PHASE"))){
            		if(featurePhaseArgs[1].equals(Resource.getString("ASUP_FEATURE_PHASE_TEST")) || featurePhaseArgs[1].equals(Resource.getString("ASUP_FEATURE_PHASE_RELEASE"))){
            			m_UpdateFeaturePhase = featurePhaseArgs[1];
            			break;
            		}
            	}
            }
            else if (currentArg.equals(Resource.getString("SUPPORT_BUNDLE_COLLECTION_ARG"))) {
                // Reuses configuration files an earlier argument may have created, then hands the
                // whole argument array to the support bundle parser starting at index 1.
                m_ConfigurationFiles = (m_ConfigurationFiles == null) ? new ConfigurationFiles() : m_ConfigurationFiles;
                m_CollectSupportDataCLI = m_ConfigurationFiles.getCollectSupportDataCLI();
                int validationState = m_CollectSupportDataCLI.parsing(clArgs, 1);
                // Parsing stops here either way, leaving the rest to the child parser; a non-zero
                // validation state sets help, which then takes priority in performOpp.
                if(validationState == 0){
                    m_AutoSupportBundleCollection = true;
                    break;
                }
                else {
                    m_DisplayHelp = true;
                    break;
                }
            }
            else if (currentArg.equals(Resource.getString("USERROLE_ARG"))) {
                if (m_UserRole!= null) {
                    duplicateArg = true;
                    break;
                }
                m_UserRole = clArgs[++i];
            }  
            else 
            {
                // Anything unrecognized is taken as a host name or address and resolved
                // immediately; an unresolvable value throws UnknownHostException out of parseArgs.
                m_IPAddresses.addElement(InetAddress.getByName(clArgs[i]));
            }
        }
        
        if (duplicateArg) {
            // Type 0 marks a duplicate; performOpp turns it into DUPLICATE_ARGUMENT with the
            // argument as the message.
            throw (new CLIException(0, currentArg));
        }
        
        // Interactive mode is chosen when every argument was an address, as in a run given only
        // one or two addresses, or when an SA or world wide name was given without commands, a
        // script file or a password. m_IPAddresses is never null, so the first test reduces to the
        // size comparison.
        if ( ( (m_IPAddresses != null)  && (clArgs.length == m_IPAddresses.size()) ) ||
             ( (m_SAName != null) && ((m_Commands == null) && (m_ScriptFile == null) && (m_Password == null)) ) ||
             ( (m_WWName != null) && ((m_Commands == null) && (m_ScriptFile == null) && (m_Password == null)) ) )
        {
            m_InteractiveMode = true;
        }
    
    }/* parseArgs() */ 
    
    /**
     * Validates the arguments to be sure they have been specified correctly.
     *
     * @return SUCCESSFUL if the arguments have been specified correctly,
     *      otherwise an exit value describing the problem
     */
    private int validateArgs() {
        int retval  = SUCCESSFUL;
        
        // Help, the trace listing, the restriction and auto-support switches and the feature phase
        // need no further checks; other options given with them are ignored.
        if ((m_DisplayHelp == true) || (m_DisplayTraceConstants == true) || (m_EnableForceRestriction == true) || (m_DisableForceRestriction == true) || (m_EnableAutoSupport == true) || (m_DisableAutoSupport == true) || (m_UpdateFeaturePhase != null) ) {
            // nothing else to validate
        } else if (m_DisplayDevices) {// -DisplayDevices
            // Device display allows only the display modifiers (addresses, world wide names, array
            // status, alert settings); any script, alert, discovery or mail option makes the usage
            // invalid.
            if ((!m_CheckSyntax            ) || 
                (m_DisplayHelp             ) || 
                (m_OutputFile         != null              ) || 
                (m_ScriptFile         != null              ) || 
                (m_IPAddresses.size() != 0                 ) || 
                (m_Password           != null              ) || 
                (m_UserRole               != null              ) || 
                (m_SAName             != null              ) ||
                (m_WWName             != null              ) ||
                (m_Commands           != null              ) ||
                (m_Add == true                              ) ||
                (m_Delete == true) ||
                (m_AddingDevices == true) ||
                (m_MailServerAddress != null                 ) || // smtp
                (m_FromAddress != null                       ) || // smtp
                (m_ToAddress != null                         ) || // alert
                (m_HostName != null                          ) || // alert
                (m_SnmpCommunityName != null                 ) || // snmp
                (m_TrapIpAddress != null                     ) || // snmp
                (m_OrgNodeName != null                       ) || // alert
                (m_MailSenderContactFileName != null         ) || // smtp
                (m_IsLowOverheadMode == true                 )
            ) { 
                retval = INVALID_USAGE;
            }
        } else if ((m_MailServerAddress != null) || (m_FromAddress != null) || (m_MailSenderContactFileName != null)) { //smtp related
            // The mail branch accepts only the mail options and requires both the server and the
            // from-address, so a from-address or contact file given alone is invalid usage.
            if ((m_CheckSyntax == true) && 
                (m_DisplayHelp == false              ) &&
                (m_DisplayDevices == false           ) &&
                (m_DisplayIPs == false               ) &&
                (m_OutputFile == null                ) && 
                (m_ScriptFile == null                ) && 
                (m_IPAddresses.size() == 0           ) &&
                (m_UserRole == null                  ) &&
                (m_Password == null                  ) &&
                (m_SAName  == null                   ) &&
                (m_WWName  == null                   ) &&
                (m_Commands == null                  ) &&
                (m_DisplayWorldWideName == false     ) &&
                (m_Add == false                      ) &&
                (m_Delete == false                   ) &&
                (m_DisplayArrayStatus == false       ) &&
                (m_DisplayAlertSettings == false     ) && 
                (m_AddingDevices == false            ) &&
                (m_ToAddress == null                 ) && // alert
                (m_HostName == null                  ) && // alert
                (m_SnmpCommunityName == null         ) && // snmp
                (m_TrapIpAddress == null             ) && // snmp
                (m_OrgNodeName == null               ) &&
                (m_MailServerAddress != null         ) &&
                (m_FromAddress != null               ) &&
                (m_IsLowOverheadMode == false        )
            ) {
                if (m_MailSenderContactFileName != null) {
                    // A contact file is refused when a user data file already exists elsewhere.
                    // File.equals compares abstract pathnames, so a relative and an absolute
                    // spelling of the same file count as different and also yield
                    // USERDATA_FILE_EXISTS.
                    if ( InternalUtilities.getUserDataTextFile().exists() ) {
                        File userDataFile = new File(m_MailSenderContactFileName);
                        if (!userDataFile.equals(InternalUtilities.getUserDataTextFile())) {
                            retval = USERDATA_FILE_EXISTS;
                        }
                    }
                }
            } else {
                retval = INVALID_USAGE;
            }
        } else if ((m_Add == true) || (m_Delete == true)) { // snmp related
            if (m_OrgNodeName != null) { // group operations are no longer allowed in add/delete
                // Checked first, so an organizer name is reported as a removed option even when
                // other options are also wrong.
                retval = OPTION_REMOVED;
            } else if ((m_Add == true) && (m_Delete == true)) {
                retval = INVALID_USAGE;
            } else if ((m_Delete == true) && ((m_EmailBlackoutInterval != null) || (m_EmailInformationToInclude != null))) {
                // the blackout interval and the information to include are not valid for delete
                retval = INVALID_USAGE;
            } else if (((m_ToAddress != null) && (m_ToAddress.length() != 0)) || (m_SnmpCommunityName != null)) {
                // An SNMP community needs a non-empty trap target, and a trap target needs a
                // community.
                if (((m_SnmpCommunityName != null) && ((m_TrapIpAddress == null) || (m_TrapIpAddress.length() < 1))) ||
                    ((m_SnmpCommunityName == null) && (m_TrapIpAddress != null))) {
                    retval = INVALID_USAGE;
                } else if ((m_EmailBlackoutInterval != null) && (m_EmailInformationToInclude == null)) {
                    // A blackout interval is accepted only with the information-to-include option,
                    // matching addOrDeleteNodeInConfigFile, which reads the interval only when
                    // that option is present.
                    retval = INVALID_USAGE;
                } else if (((m_SAName != null) && (m_WWName != null)) ||
                    ((m_SAName != null) && (m_HostName != null)) ||
                    ((m_WWName != null) && (m_HostName != null)) ||
                    ((m_HostName != null) && (m_IPAddresses.size() > 1)) ||
                    ((m_SAName != null) && (m_OrgNodeName != null)) ||
                    ((m_WWName != null) && (m_OrgNodeName != null)) ||
                    ((m_HostName != null) && (m_OrgNodeName != null)) ||
                    ((m_IPAddresses.size() != 0) && (m_OrgNodeName != null)) ||
                    (m_DisplayWorldWideName) ||
                    (m_DisplayHelp == true) ||
                    (m_DisplayDevices) ||
                    (m_DisplayArrayStatus) ||
                    (m_DisplayIPs) ||
                    (m_OutputFile != null) ||
                    (m_ScriptFile != null) ||
                    (m_Password != null) ||
                    (m_UserRole != null) ||
                    (m_Commands != null) ||
                    (m_DisplayAlertSettings == true) ||
                    (m_AddingDevices == true) ||
                    m_MailServerAddress != null ||
                    (m_FromAddress != null) ||
                    (m_MailSenderContactFileName != null) ||
                    m_IsLowOverheadMode == true
                    ) 
                {
                    // The target may come from at most one of SA name, world wide name and host
                    // name, a host name allows at most one address, and no display, script or mail
                    // option may be mixed in.
                    retval = INVALID_USAGE;
                }
            } else {
                // Neither a non-empty email target nor an SNMP community was given, so there is
                // nothing to add or delete.
                retval = INVALID_USAGE;
            }
        } else if (m_AddingDevices == true) { // discovery related
            // Discovery accepts an address list or a host name, but not both together, and none of
            // the other actions.
            if ((m_CheckSyntax == false) ||
                (m_DisplayDevices == true) ||
                (m_DisplayIPs == true) ||
                (m_OutputFile != null) ||
                (m_ScriptFile != null) ||
                (m_Password != null) ||
                (m_UserRole != null) ||
                (m_DisplayHelp == true) ||
                (m_SAName != null) ||
                (m_WWName != null) ||
                (m_Commands != null) ||
                (m_DisplayWorldWideName == true) ||
                (m_Add == true) ||
                (m_Delete == true) ||
                (m_DisplayAlertSettings == true) ||
                (m_DisplayArrayStatus == true) ||
                (m_MailServerAddress != null) || // smtp related
                (m_FromAddress != null) || // smtp related
                (m_ToAddress != null) || // alert related
                (m_SnmpCommunityName != null) || // snmp related
                (m_TrapIpAddress != null) || // snmp related
                (m_IPAddresses.size() > 0 && (m_HostName != null)) ||
                (m_OrgNodeName != null) ||
                m_MailSenderContactFileName != null ||
                m_IsLowOverheadMode == true
                ) {
                retval = INVALID_USAGE;
            }
        } else if (m_RemoveDevice == true) { // discovery related
            // Removal takes its target from the world wide name, host name or SA name and allows
            // no addresses; when none of the three is given, validation still passes and
            // removeDeviceFromConfigFile changes nothing.
            if ((m_CheckSyntax == false) ||
                (m_DisplayDevices == true) ||
                (m_DisplayIPs == true) ||
                (m_OutputFile != null) ||
                (m_ScriptFile != null) ||
                (m_Password != null) ||
                (m_UserRole != null) ||
                (m_DisplayHelp == true) ||
                (m_Commands != null) ||
                (m_DisplayWorldWideName == true) ||
                (m_AddingDevices == true) ||
                (m_Add == true) ||
                (m_Delete == true) ||
                (m_DisplayAlertSettings == true) ||
                (m_DisplayArrayStatus == true) ||
                (m_MailServerAddress != null) || // smtp related
                (m_FromAddress != null) || // smtp related
                (m_ToAddress != null) || // alert related
                (m_SnmpCommunityName != null) || // snmp related
                (m_TrapIpAddress != null) || // snmp related
                (m_IPAddresses.size() > 0) ||
                (m_OrgNodeName != null) ||
                m_MailSenderContactFileName != null ||
                m_IsLowOverheadMode == true
                ) {
                retval = INVALID_USAGE;
            }
        } else if ((m_Commands == null) && 
                   (m_ScriptFile == null) && 
                   (m_Password == null) && (m_UserRole == null)&& 
                   (m_CheckSyntax == true) && 
                   (m_OutputFile == null)
                   || (m_OrgNodeName == null)
                   ) {  // regular script execution

            // A child validation result above 1 becomes INVALID_SCRIPT_SYNTAX with the child's
            // error text, while 0 and 1 are returned as SUCCESSFUL and INVALID_USAGE.
            if(m_AutoSupportBundleCollection){     
                try {
                     retval = m_CollectSupportDataCLI.validate();
                     if(retval > 1){
                         m_MessageArgs    =  new Object[1];
                         m_MessageArgs[0] = m_CollectSupportDataCLI.getErrorMessage();
                         retval  = INVALID_SCRIPT_SYNTAX; 
                     }
                } catch (CLIException e) {
                    retval  = INTERNAL_ERROR;
                    ExceptionHandler.saveReport(ExceptionHandler.DEFAULT_FILE, e, String.valueOf(retval) + e.toString(), 
                            m_CommandLineArguments);
                }
           }
            else{
                // A script run needs at least one target, a password whenever a user role is
                // given, not both commands and a script file, not both an SA and a world wide
                // name, at most two addresses, and none of the display, alert, discovery or mail
                // options.
                if (((m_IPAddresses.size() == 0) && (m_SAName == null) && (m_WWName == null)) || // need IP address, sa or ww name
                    ((m_UserRole != null) && (m_Password == null)) || // a user role needs a password
                    ((m_Commands != null) && (m_ScriptFile != null)) || //can't have cmds and file both
                    ((m_SAName  != null) && (m_WWName != null)) || //both sa name and ww name should not be specified.
                    m_DisplayWorldWideName ||
                    m_DisplayIPs ||
                    (m_IPAddresses.size() > 2) ||
                    (m_DisplayArrayStatus) ||
                    (m_DisplayDevices) ||
                    (m_DisplayHelp) || (m_Add == true) || (m_Delete == true) || (m_DisplayAlertSettings == true) 
                    || (m_AddingDevices == true) 
                    || m_MailServerAddress != null 
                    || (m_FromAddress != null) 
                    || (m_ToAddress != null) 
                    || (m_HostName != null)
                    || (m_SnmpCommunityName != null)
                    || (m_TrapIpAddress != null)
                    || (m_MailSenderContactFileName != null)
                    ) {
                    retval = INVALID_USAGE;
                }
            }
        } else {
            // Any combination matching none of the branches above.
            retval = INVALID_USAGE;
        }

        return retval;
    } /* validateArgs() */
    
    /**
     * Waits for input from the command line and then performs a manipulation
     * on the <i>Storage Arrays</i>.
     *
     * @return an exit value which describes the result of executing the 
     *      requested operation
     */
    private int performScript() {
        int     retval  = SUCCESSFUL;
        
        try {
            // Both streams must exist before loadScriptEngine, because createCLIScriptEngine
            // receives m_InputBuffer and m_OutputBuffer; an IOException from either lands in the
            // first catch below.
            initInputFile();              
            initOutputFile();             
            retval  = loadScriptEngine();

            if (retval == SUCCESSFUL) {
                // Passwords are checked and handed to the engine before either pass, so the syntax
                // check on a protected array already runs with the password.
                invokePasswordHandler();

                // initInputFile has already cleared m_CheckSyntax for standard input, so this
                // two-pass path only runs for command text or a script file.
                if (m_CheckSyntax) {
                    if (!m_IsSilentMode) System.out.println(Resource.getString("SE_PERFORMING_SYNTAX_CHECK"));
                    m_ScriptEngine.execute(true);
                    
                    // The checking pass consumed the reader, so a fresh one positioned at the
                    // start is built and given to the engine before the real run.
                    initInputFile();   // Reset the input stream
                    m_ScriptEngine.initialize(m_InputBuffer);
                    
                    if (!m_IsSilentMode) System.out.println(Resource.getString("SE_SYNTAX_CHECK_COMPLETE"));
                }

                if (m_InteractiveMode) {
                    System.out.println(Resource.getString("INTERACTIVE_MESSAGE"));
                }
                else if (!m_IsSilentMode) {
                    System.out.println(Resource.getString("SE_EXECUTING_SCRIPT"));
                }
                
                // The real run; a ScriptExceptionControl from either pass is handled by the
                // catches below.
                m_ScriptEngine.execute(false);
                if (!m_IsSilentMode) System.out.println(Resource.getString("SE_EXECUTING_SCRIPT_COMPLETE"));
            }
            
        }catch(IOException e) {
            // m_InputBuffer can still be null only when the first initInputFile call failed to
            // open the script file; otherwise the failure came from opening the output file.
            if (m_InputBuffer == null) {
                retval  = SCRIPT_FILE_DOES_NOT_EXIST;
            } else {
                retval  = ERROR_OPENING_OUTPUT_FILE;
            }
            ExceptionHandler.saveReport(ExceptionHandler.DEFAULT_FILE, e, String.valueOf(retval) + " " + e.toString(), 
                    m_CommandLineArguments);
        } catch (ScriptExceptionControl exception) {
            // Type 0 carries the syntax error text for exitApp; type 1 means the engine needs a
            // password and supplies it with the line, column and stop-on-error state at which to
            // resume.
            if (exception.getType() == 0) { // invalid syntax
                m_MessageArgs    =  new Object[1];
                m_MessageArgs[0] = exception.getMessage();
                retval  = INVALID_SCRIPT_SYNTAX; 
            } else if (exception.getType() == 1) { // password needed
                this.m_Password = exception.getPassword();
                // The restart replaces the engine and continues from the reported position; its
                // result becomes the run's result.
                retval  = restartScript(exception.getLine(), exception.getColumn(),
                                        exception.isStopOnErrorSet());
            } else {                
                // Other script failures print the engine's message here, because exitApp only
                // prints a generic halted message for EXECUTION_ERROR.
                System.out.println(exception.getMessage());
                retval  = EXECUTION_ERROR;             
            }
        } catch ( CLIException cle ) {
            retval  = convertToExitValue(cle);
            ExceptionHandler.saveReport(ExceptionHandler.DEFAULT_FILE, cle, String.valueOf(retval) + " " + cle.toString(), 
                    m_CommandLineArguments);
        } catch ( Exception exception ) {
            System.out.println( exception.getMessage() );
            retval  = EXECUTION_ERROR;            
            ExceptionHandler.saveReport(ExceptionHandler.DEFAULT_FILE, exception, String.valueOf(retval) + " " + exception.toString(), 
            m_CommandLineArguments);
        }
        
        return retval;
    } /* performScript() */



    /**
     * Checks the supplied password against the array's password state and
     * hands it to the script engine.
     * 
     * @throws Exception
     */
    private void invokePasswordHandler() throws Exception {
        DualPasswordService dualPasswordService = null;
        
        //- may be null, if configuration files are inaccessible
        if (m_ConfigurationFiles != null) {
            // Fetched for the current coupler; when configuration files or the service are
            // unavailable, only the role and length rules below apply and the password is not
            // checked against the array.
            dualPasswordService = (DualPasswordService) m_ConfigurationFiles
                .getEMWServiceBroker().getServiceForDevice(
                    "DualPasswordService", m_DeviceCoupler);
        }

        // With a password given, a role other than the admin type must be the monitor type,
        // otherwise CLIException 18 is thrown, which convertToExitValue maps to INVALID_USAGE; no
        // role at all is handled as the admin case.
        if (m_Password != null) {
        	// a user role other than admin must be the monitor role
        	if( (m_UserRole != null) && !(m_UserRole.equals( Resource.getString("SE_ADMIN_PASSWORD_TYPE") ) ) )
            {
                if( m_UserRole.equals( Resource.getString("SE_MONITOR_PASSWORD_TYPE") ) )
                {
                    if (dualPasswordService != null) {
                        if (!dualPasswordService.isMonitorPasswordValid(this.m_Password)) {
                            // Type 20 maps to INVALID_MONITOR_PASSWORD.
                            throw new CLIException(20);
                        }
                        //- an empty monitor password was accepted
                        if((m_Password.isEmpty()) && (dualPasswordService.isWeakPasswordAndNonDataRetention())) {
                        	// Only a warning; the empty monitor password is still used.
                        	System.out.println(Resource.getString("SE_NO_MONITOR_PASSWORD"));
                        }
                        
                    }
                    // A monitor password can only go to an engine implementing
                    // ScriptEngineControlV2; otherwise type 23 maps to INVALID_MONITOR_TOKEN.
                    if(!(m_ScriptEngine instanceof ScriptEngineControlV2))
                    {
                        throw new CLIException(23);
                    }
                	// Passwords longer than 30 characters are refused with type 22, which exitApp
                	// reports with the same limit; 30 characters pass, 31 do not.
                	if(m_Password.length() > 30)
                	{
                		throw new CLIException(22);
                	}                   
                    ((ScriptEngineControlV2)this.m_ScriptEngine).useMonitorPassword(this.m_Password);
                }
                else
                {
                    throw  new CLIException(18);
                }
            }
            else //- user supplied a password without any role, assuming its admin password
            {
                if (dualPasswordService != null) {
                        // When the empty string is a valid admin password, any non-empty admin
                        // password is refused with type 21, INVALID_ADMIN_PASSWORD.
                        if(dualPasswordService.isAdminPasswordValid("") && !this.m_Password.isEmpty()) {
                            throw new CLIException(21);
                        }
                        // When the empty string is not a valid monitor password, the supplied
                        // admin password must be non-empty and valid; otherwise a warning is
                        // printed whose text depends on whether the empty admin password is valid.
                        if(!dualPasswordService.isMonitorPasswordValid("")) {
                            if ( m_Password.isEmpty() || (!dualPasswordService.isAdminPasswordValid(this.m_Password)) ) {
                                //- monitor password is set and the supplied admin password is empty or wrong
                                throw new CLIException(21);
                            }
                        } else if (dualPasswordService.isWeakPasswordAndNonDataRetention()) {
                            if(dualPasswordService.isAdminPasswordValid("")) {
                            	System.out.println(Resource.getString("SE_NO_ADMIN_PASSWORD"));
                            }
                            else {
                            	System.out.println(Resource.getString("SE_NO_MONITOR_PASSWORD"));
                            }
                        }
                    }
                	
                	if(this.m_Password.length() > 30)
                	{
                		throw new CLIException(22);
                	}
                	// The admin password goes through usePassword, which every ScriptEngineControl
                	// offers, unlike useMonitorPassword.
                	m_ScriptEngine.usePassword(this.m_Password);
                    
            }
        } else if (m_ConfigurationFiles != null) {
            // No password was given, so the service is fetched again to find out whether the array
            // demands one.
            dualPasswordService = (DualPasswordService) m_ConfigurationFiles
                    .getEMWServiceBroker().getServiceForDevice(
                            "DualPasswordService", m_DeviceCoupler);

            if (dualPasswordService != null) {
                // a monitor password is set, so a password is required
                if(!dualPasswordService.isMonitorPasswordValid("")) {
                    // Type 19 becomes PASSWORD_REQUIRED, whose exit message is followed by the
                    // usage text.
                    throw new CLIException(19);
                } else if (dualPasswordService.isWeakPasswordAndNonDataRetention()) {
                    if (dualPasswordService.isAdminPasswordValid("")) {
                    	System.out.println(Resource.getString("SE_NO_ADMIN_PASSWORD"));
                    }
                    else {
                    	System.out.println(Resource.getString("SE_NO_MONITOR_PASSWORD"));
                    }
                }
            }
        }
    }

    /**
     * Restarts <i>Script Engine</i> by creating a new data-path to 
     * the managed devices and then re-executing the script.
     */
    private int restartScript(int line, int column, boolean stopOnError) {
        int     retval  = SUCCESSFUL;

        // drop the old connection and build a fresh script engine
        m_DeviceCoupler.shutdown();
        // loadScriptEngine builds new configuration files, a new coupler and a new engine on the
        // existing m_InputBuffer and m_OutputBuffer, which are not reopened.
        retval  = loadScriptEngine();

        if (retval == SUCCESSFUL) {
            try {
                // The password just taken from the exception is checked against the new coupler
                // before the engine resumes.
                invokePasswordHandler();
                // The engine resumes from the reported line and column with the stop-on-error
                // setting that was in effect when it stopped.
                m_ScriptEngine.reinitialize(m_InputBuffer,line,column);
                m_ScriptEngine.setStopOnError(stopOnError);
                m_ScriptEngine.execute(false);
                System.out.println(Resource.getString("SE_EXECUTING_SCRIPT_COMPLETE"));
            } catch (ScriptExceptionControl scriptException) {
                if (scriptException.getType() == 0) { // invalid syntax
                    m_MessageArgs    =  new Object[1];
                    m_MessageArgs[0] = scriptException.getMessage();
                    retval  = INVALID_SCRIPT_SYNTAX;
                } else if (scriptException.getType() == 1) { // password needed
                    this.m_Password = scriptException.getPassword();
                    // A further password request recurses with the new position, and each level
                    // returns its result back to performScript.
                    retval  = restartScript(scriptException.getLine(), scriptException.getColumn(), 
                                            scriptException.isStopOnErrorSet());
                } else {                             
                    retval  = EXECUTION_ERROR;         
                }
            } catch ( CLIException cle ) {
                retval  = convertToExitValue(cle);
                ExceptionHandler.saveReport(ExceptionHandler.DEFAULT_FILE, cle, String.valueOf(retval) + " " + cle.toString(), 
                        m_CommandLineArguments);
            } catch ( Exception exception ) {
                System.out.println( exception.getMessage() );
                retval  = EXECUTION_ERROR; 
                ExceptionHandler.saveReport(ExceptionHandler.DEFAULT_FILE, exception, 
                  String.valueOf(retval) + " " + exception.toString(), m_CommandLineArguments);
            }
        }
        return retval;
    } /* restartScript() */
    
    /**
     * Loads the device coupler for the target storage array and creates the
     * <i>Script Engine</i> on it.
     *
     * @return an exit value describing the result
     */
    private int loadScriptEngine() {
        int        retval  = SUCCESSFUL;
        Exception  loadException  = null;
        
        try {
            // Replaces any earlier instance; if construction throws, the previous value, possibly
            // null, remains and the error code stands unless the address path below assigns a new
            // one.
            m_ConfigurationFiles = new ConfigurationFiles();
        } catch ( NodeProviderException nodeProviderException ) {
            if ( nodeProviderException.getErrorCode() == 7) {
                retval = UNKNOWN_HOST_ERROR;
            } else {
                retval  = INTERNAL_ERROR;
            }
            loadException  = nodeProviderException;
        } catch (Exception e) {
            retval  = INTERNAL_ERROR;
            loadException  = e;
        }

        // Without addresses the array is found by name: updateDevice runs with the empty address
        // vector and the SA, host and world wide names, and getDeviceCoupler then returns the
        // coupler for the SA or world wide name.
        if (m_IPAddresses.size() == 0) {  // look the device up in the configuration files
            if (m_ConfigurationFiles != null) {
                try {
                    m_ConfigurationFiles.updateDevice(m_IPAddresses, m_SAName, m_HostName, m_WWName);
                    m_DeviceCoupler  = m_ConfigurationFiles.getDeviceCoupler(m_SAName, m_WWName);
                } 
                catch ( CLIException cliException ) {
                    retval  = convertToExitValue(cliException);
                    loadException  = cliException;
                } 
                catch ( ClassNotFoundException classNotFoundException ) {
                    // The array data is kept for the NO_MANAGEMENT_CLASS_FOR_SA message, which
                    // formats its label, versions and class name.
                    m_SAData = m_ConfigurationFiles.getSAData();
                    retval  = NO_MANAGEMENT_CLASS_FOR_SA;
                    loadException  = classNotFoundException;
                }
                catch ( InstantiationException instantiationException ) {
                    // Instantiation and access failures both mean the coupler class could not be
                    // created, and are reported as UNABLE_TO_COMMUNICATE.
                    retval  = UNABLE_TO_COMMUNICATE;
                    loadException  = instantiationException;
                }
                catch ( IllegalAccessException illegalAccessException ) {
                    retval  = UNABLE_TO_COMMUNICATE;
                    loadException  = illegalAccessException;
                }
                catch ( Exception e ) {
                    retval  = INTERNAL_ERROR;
                    loadException  = e;
                }
            }
        } else {
            // With addresses, discovery and coupler loading go directly to the arrays;
            // loadDeviceCoupler saves its own reports.
            retval = loadDeviceCoupler(); 
        }
        
        if (retval == SUCCESSFUL) {
            // Created only when a coupler was obtained; it reads from and writes to the buffers
            // set up by initInputFile and initOutputFile.
            m_ScriptEngine  = m_DeviceCoupler.createCLIScriptEngine(m_InputBuffer, m_OutputBuffer);
        } else {
            if (loadException != null) {
                ExceptionHandler.saveReport(ExceptionHandler.DEFAULT_FILE, loadException, 
                        String.valueOf(retval) + " " + 
                        loadException.toString(), 
                        m_CommandLineArguments);
            }
        }
        
        return retval;
    } /* loadScriptEngine() */
    
    /**
     * Discovers the arrays reachable at one or two addresses, chooses one by SA name, world wide
     * name or uniqueness, builds the paths to it and instantiates its coupler by class name. Each
     * address gets its own status in retval, and discovery responses and the addresses that
     * answered are appended together so their indexes stay aligned for getSAPaths.
     */
    private int loadDeviceCoupler() {
        int                    numIPs = m_IPAddresses.size();
        int                    []retval = new int[numIPs];
        int                    loadCouplerReturnValue = SUCCESSFUL;
        Vector                saDataVector = new Vector();
        DiscoveryResponse    []discoveredCtrls;
        Vector                discoveredControllers = new Vector();
        int                    discoveredControllersCount = 0;
        SAData                saData = null;
        Exception            loadCouplerException = null;
        // Passed to DmvUtilities.isArrayDiscoveryManageable to decide which discovered arrays are
        // kept.
        String                    customizedApolloClient = Resource.getString("CUSTOMIZED_APOLLO_CLIENT");

        for (int i=0; i<numIPs; i++) {
            retval[i] = SUCCESSFUL;
            SYMbolAPIClientV1    symbolClient;
            AccessibleController []currentControllers;
            try {
              // Each address gets its own client; a discovery failure is recorded for that address
              // and the loop moves on to the next.
              symbolClient = new SYMbolAPIClientV1((InetAddress)m_IPAddresses.elementAt(i), SYMbolConstants.PORT, true);
              discoveredControllers.addElement(symbolClient.discoverControllers());
              discoveredControllersCount++;
              // The address is appended only after discovery succeeded, in the same step as its
              // response, which keeps m_ValidIPAddresses aligned with discoveredControllers.
              m_ValidIPAddresses.addElement(m_IPAddresses.elementAt(i));
              currentControllers = ((DiscoveryResponse)discoveredControllers.elementAt(discoveredControllersCount - 1)).getControllers();
            } catch (Exception e){
                // The message names the host of the failing address for exitApp's
                // connection-failed text; a later failure overwrites an earlier one.
                m_MessageArgs    =  new Object[1];
                m_MessageArgs[0] = ((InetAddress)m_IPAddresses.elementAt(i)).getHostName();
                retval[i] = NO_STORAGE_ARRAY_AT_ADDRESS;
                loadCouplerException = e;
                continue;
            }
            
            // the second address is only processed when the first one answered through an agent
            if ( (i==1) && (discoveredControllersCount>=2) &&
                 !( (DiscoveryResponse)discoveredControllers.elementAt(discoveredControllersCount-2)).getResponseFromAgent() ) {
                // The skipped address's response stays in discoveredControllers, so it still takes
                // part in the same-array comparison and path building below; only its controllers
                // are not bound.
                continue;
            }
            // A response not from an agent restarts the collected list, so only the arrays behind
            // that address remain; agent responses add to what is already there.
            if ( !((DiscoveryResponse)discoveredControllers.elementAt(discoveredControllersCount - 1)).getResponseFromAgent() ) {
                saDataVector = new Vector();
            } 
            
            // Every controller is bound in turn; an array reachable through two controllers can
            // contribute its SAData twice, which getUniqueSAs reduces to one name.
            for (int j=0; j<currentControllers.length; j++) {
                ControllerDescriptor tempDescriptor = new ControllerDescriptor();
                tempDescriptor.setControllerRef(currentControllers[j].getThisController());
                tempDescriptor.setSaId(currentControllers[j].getSaId());
                
                try {
                    ReturnCode retCode = symbolClient.bindToController(tempDescriptor);
                    
                    if (retCode.getValue() == SYMbolConstants.RETCODE_OK) {
                        saData = symbolClient.getSAData();                                               
                        if(DmvUtilities.isArrayDiscoveryManageable( saData, customizedApolloClient ) ) {
                            saDataVector.addElement(saData);
                        }
                    }
                } catch (Exception e) {
                    // When a bind fails and more controllers remain, discovery is repeated on a
                    // new client and its response and address are appended again; the loop then
                    // continues with the next index against the newly discovered controller list.
                    if ((j+1) < currentControllers.length) {
                        try {
                            symbolClient = new SYMbolAPIClientV1((InetAddress)m_IPAddresses.elementAt(i), SYMbolConstants.PORT, true);
                            discoveredControllers.addElement(symbolClient.discoverControllers());
                            discoveredControllersCount++;
                            m_ValidIPAddresses.addElement(m_IPAddresses.elementAt(i));
                            currentControllers = ((DiscoveryResponse)discoveredControllers.elementAt(discoveredControllersCount - 1)).getControllers();
                        } catch (Exception ex) {
                            m_MessageArgs    =  new Object[1];
                            m_MessageArgs[0] = ((InetAddress)m_IPAddresses.elementAt(i)).getHostName();
                            retval[i] = NO_STORAGE_ARRAY_AT_ADDRESS;
                            loadCouplerException = ex;
                        }
                    }
                }
            }// end current controllers loop
        }// end ip's loop
        
        // Snapshot of every response, including any from rediscovery, for the comparison and path
        // building below.
        discoveredCtrls = new DiscoveryResponse[discoveredControllers.size()];
        discoveredControllers.copyInto(discoveredCtrls);

        for (int n=0; n<numIPs; n++) {
            if (retval[n] == SUCCESSFUL) {
                loadCouplerReturnValue = SUCCESSFUL;
            } // end if
        } // end for
        
        if (loadCouplerReturnValue == SUCCESSFUL) {
            // Arrays are counted by distinct world wide name; no manageable array at all means
            // NO_STORAGE_ARRAY_AT_ADDRESS.
            m_StorageArrayNames = getUniqueSAs(saDataVector);
            
            if (m_StorageArrayNames.length == 0) {
                loadCouplerReturnValue = NO_STORAGE_ARRAY_AT_ADDRESS;
            } else if (discoveredControllersCount == 2) {
                if (!specifySameStorageArray(discoveredCtrls)) {
                    loadCouplerReturnValue  = ADDRESSES_SPECIFY_DIFFERENT_ARRAYS;
                }
            }
        }
        
        // Several distinct arrays and no name to choose by: their labels go into m_MessageArgs,
        // and exitApp lists them through displayDevices.
        if ((loadCouplerReturnValue == SUCCESSFUL) && (m_StorageArrayNames.length > 1) && (m_SAName == null) && (m_WWName == null)) {
            m_MessageArgs    =  new Object[1];
            m_MessageArgs[0] = m_StorageArrayNames;
            loadCouplerReturnValue  = NO_SANAME_FOR_HOST_AGENT_CONNECT;
        }

        if (loadCouplerReturnValue == SUCCESSFUL) {
            if (m_SAName != null) {
                // verifyName requires exactly one distinct label to match; only then is the
                // matching SAData picked, comparing case-insensitively and treating a blank name
                // on either side as the unnamed placeholder.
                loadCouplerReturnValue = verifyName(m_StorageArrayNames);
                if (loadCouplerReturnValue == SUCCESSFUL) {
                    for (int i=0; i<saDataVector.size(); i++ ) {
                        String saname;
                        if (m_SAName.equals(BLANK_STRING)) {
                            saname = Resource.getString("NODE_UNNAMED_NAME");
                        } else {
                            saname = m_SAName;
                        }
                        
                        String currentName = UnicodeTranslator.getString( ((SAData) saDataVector.elementAt(i)).getStorageArrayLabel().getValue());
                        if (currentName.equals(BLANK_STRING)) {
                            currentName = Resource.getString("NODE_UNNAMED_NAME");
                        }
                        
                        if (saname.equalsIgnoreCase(currentName)) {
                            saData = (SAData)saDataVector.elementAt(i);
                            break;
                        }
                    }
                }
            }else if (m_WWName != null) {
                String wwName = m_WWName;
                // Starts as not found and becomes SUCCESSFUL only when an entry's world wide name,
                // converted to hex, equals the given value ignoring case.
                loadCouplerReturnValue = WWNAME_NOT_AT_ADDRESS;
                for (int i=0; i<saDataVector.size(); i++ ) {
                    String currentName = BytesToHexString.getHexString(((SAData) saDataVector.elementAt(i)).getSaId().getWorldWideName());
                    
                    if (wwName.equalsIgnoreCase(currentName)) {
                        saData = (SAData)saDataVector.elementAt(i);
                        loadCouplerReturnValue = SUCCESSFUL;
                        break;
                    }
                }
            }else {
                // Only one distinct array is present, so the first entry is that array.
                saData = (SAData)saDataVector.elementAt(0);
            }
        }
        
        if ( loadCouplerReturnValue == SUCCESSFUL )
        {
            // build the paths to the selected storage array
            SALinkPathImpl[] pathsToSA = getSAPaths( discoveredCtrls, saData );

            String couplerClassName;
            // The package part of the management class name, up to its last '.', is compared
            // lexicographically with the cutoff name; when the cutoff sorts at or after it, the
            // unsupported-array coupler is used. For "a.b.C" the compared text is "a.b".
            if((Resource.getString("UNSUPPORTED_ARRAY_CUTOFF_MANAGEMENT_CLASS_NAME").compareTo(saData.getManagementClassName().substring(0 ,  saData.getManagementClassName().lastIndexOf('.'))) >=0))
            {
                couplerClassName  = Resource.getString("UNSUPPORTED_ARRAY_COUPLER_CLASS_NAME");
            }
            else
            {
                couplerClassName  = saData.getManagementClassName();
            }
            // check if development mode is enabled
            if (System.getProperty(this.m_DevelopmentModeProperty) != null)
            {
                // The development-mode property overrides both choices above.
                couplerClassName  = m_ForcedDeviceManager;
            }
            try {
              
                // Loaded by reflection; newInstance needs an accessible no-argument constructor,
                // and the class must implement DeviceCoupler for the cast to succeed.
                Class                deviceCouplerClass = Class.forName(couplerClassName);

                m_DeviceCoupler = (DeviceCoupler)deviceCouplerClass.newInstance();

                // The unsupported coupler is given the array's own management class name.
                if ( Resource.getString("UNSUPPORTED_ARRAY_COUPLER_CLASS_NAME").equalsIgnoreCase(couplerClassName) )
                    ((UnsupportedSADeviceCoupler)m_DeviceCoupler).setManagementClassName(saData.getManagementClassName());


                // The coupler gets its paths before its services are connected to the
                // configuration files' service broker.
                m_DeviceCoupler.initialization( pathsToSA);

                if ( m_ConfigurationFiles != null )
                {
                    m_ConfigurationFiles.getEMWServiceBroker().connectCouplerServices(m_DeviceCoupler);
                }
            }catch (ClassNotFoundException e) {
                // Saved so exitApp's NO_MANAGEMENT_CLASS_FOR_SA message can describe the array.
                m_SAData = saData;
                loadCouplerReturnValue = NO_MANAGEMENT_CLASS_FOR_SA;
                loadCouplerException = e;
                                    
            }catch (Exception e) {
                // The array label is copied into m_SAName so the UNABLE_TO_COMMUNICATE message
                // names the array even when the user gave no name.
                m_SAName = UnicodeTranslator.getString(saData.getStorageArrayLabel().getValue());
                loadCouplerReturnValue = UNABLE_TO_COMMUNICATE;
                loadCouplerException = e;
            }

        }

        // A report is saved only when an exception was caught; codes decided by plain checks, such
        // as SANAME_NOT_UNIQUE, leave no report.
        if ((loadCouplerReturnValue != SUCCESSFUL) && (loadCouplerException != null)) {
            ExceptionHandler.saveReport(ExceptionHandler.DEFAULT_FILE, loadCouplerException, 
                String.valueOf(loadCouplerReturnValue) + " " + loadCouplerException.toString(), m_CommandLineArguments);        	
        }
        
        return loadCouplerReturnValue;
    }

    /**
     * Returns the labels of distinct arrays in first-seen order and fills m_WorldWideNames with
     * their hex world wide names in the same order. An entry counts only if no earlier entry has
     * the same world wide name: the inner loop breaks at the first earlier match, so j reaches i
     * only when there is none. For world wide names A, B, A the result covers entries 0 and 1.
     */
    private String[] getUniqueSAs(Vector saDataVector) {
        int j=0;
        
        Vector saLabels = new Vector();
        Vector wwLabels = new Vector();
        String[] returnStrings;
        
        if (saDataVector == null) {
            return new String[0];
        }
        
        for (int i=0; i<saDataVector.size(); i++) {
            // For i equal to 0 the inner loop is skipped and j still holds 0, so the first entry
            // is always kept.
            if (i != 0) {
                for (j=0; j<i; j++) {
                    if (!InternalUtilities.areByteArraysEqual( ((SAData)saDataVector.elementAt(j)).getSaId().getWorldWideName(), 
                        ((SAData)saDataVector.elementAt(i)).getSaId().getWorldWideName()))
                    {
                        continue;
                    } else {
                        break;
                    }
                }
            }
            
            if ( j == i) {
                // first occurrence of this world wide name
                String currentName = UnicodeTranslator.getString(((SAData)saDataVector.elementAt(i)).getStorageArrayLabel().getValue());
                String wwName = BytesToHexString.getHexString(((SAData)saDataVector.elementAt(i)).getSaId().getWorldWideName());
                // Unlabeled arrays are listed under the NODE_UNNAMED_NAME text, which verifyName
                // also substitutes for a blank SA name.
                if (currentName.equals(BLANK_STRING)) {
                    currentName = Resource.getString("NODE_UNNAMED_NAME");
                }
                saLabels.addElement(currentName);
                wwLabels.addElement(wwName);
            }
        }
        
        // Both arrays are created at their final size even when empty, so callers can rely on a
        // non-null result and test its length.
        this.m_WorldWideNames = new String[wwLabels.size()];
        
        returnStrings = new String[saLabels.size()];
        
        if (saLabels.size() != 0) {
            saLabels.copyInto(returnStrings);
            wwLabels.copyInto(this.m_WorldWideNames);
        }
        
        return returnStrings;
    }
    
    /**
     * Returns true as soon as any controller in the first response shares an array world wide name
     * with any controller in the second; only the first two responses are compared.
     */
    private boolean specifySameStorageArray(DiscoveryResponse []discoveredControllers){
        boolean     retval  = false;
        AccessibleController []firstControllerArray = discoveredControllers[0].getControllers();
        AccessibleController []secondControllerArray = discoveredControllers[1].getControllers();
        
        // find an overlap with any controller.  Return true when a match is found
        for (int firstDiscovered=0; firstDiscovered < firstControllerArray.length; 
                                     firstDiscovered++)
        {
            for (int secondDiscovered=0; secondDiscovered < secondControllerArray.length; 
                                     secondDiscovered++)
            {
                if (InternalUtilities.areByteArraysEqual(firstControllerArray[firstDiscovered].getSaId().getWorldWideName(), 
                                       secondControllerArray[secondDiscovered].getSaId().getWorldWideName()))
                {
                    retval = true;
                }
            }
            if (retval == true)
            {
                break;
            }
        }
        
        return (retval);
    }
    
    /**
     * Counts case-insensitive matches of the SA name among the distinct labels: none gives
     * SANAME_NOT_AT_ADDRESS, a second match gives SANAME_NOT_UNIQUE, exactly one gives SUCCESSFUL.
     * Two different arrays labeled "Lab" and a name of "lab" therefore fail as not unique.
     */
    private int verifyName(String []nameStrings){
        boolean saNameFound = false;
        int     retval  = SUCCESSFUL;
        String  saName;
        
        // A blank SA name is compared as the unnamed placeholder, matching how getUniqueSAs lists
        // arrays without labels.
        if (m_SAName.equals(BLANK_STRING))
            saName = Resource.getString("NODE_UNNAMED_NAME");
        else
            saName = m_SAName;
                
        for (int i=0; i<nameStrings.length; i++) {
            if (saName.equalsIgnoreCase(nameStrings[i])) {
                if (saNameFound) {
                    retval  = SANAME_NOT_UNIQUE;
                    break;
                }
                
                saNameFound = true;
            }
        }
        
        if (!saNameFound) {
            retval  = SANAME_NOT_AT_ADDRESS;
        }
        
        return retval;
    }
    
    /**
     * Builds one path for every controller, in every response, whose array world wide name matches
     * the selected array; each path records its response's address, that address's host name and
     * whether the response came through an agent.
     */
    private SALinkPathImpl[] getSAPaths(DiscoveryResponse []discoveredControllers, SAData saData) {

        Vector tempPaths = new Vector();
        SALinkPathImpl[] returnPaths;
        
        for (int i=0; i<discoveredControllers.length; i++) {
            AccessibleController [] currentControllers = discoveredControllers[i].getControllers();
            // Response i came from element i of m_ValidIPAddresses because loadDeviceCoupler
            // appends to both lists together.
            InetAddress currentIP = (InetAddress)m_ValidIPAddresses.elementAt(i);
            for (int j=0; j<currentControllers.length; j++) {
                if ( InternalUtilities.areByteArraysEqual(currentControllers[j].getSaId().getWorldWideName(),
                                       saData.getSaId().getWorldWideName())
                   )
                {
                    ControllerDescriptor tempDescriptor = new ControllerDescriptor();
                    tempDescriptor.setControllerRef(currentControllers[j].getThisController());
                    // The descriptor takes the selected array's id rather than the controller's
                    // own copy.
                    tempDescriptor.setSaId(saData.getSaId());
                    
                    tempPaths.addElement(new  SALinkPathImpl(currentIP, 
                                                              currentIP.getHostName(), 
                                                              tempDescriptor,
                                                              0,
                                                              discoveredControllers[i].getResponseFromAgent()));
                }
            }// end current controllers loop
        }// end ip's loop
                
        returnPaths = new SALinkPathImpl[tempPaths.size()];
        
        tempPaths.copyInto(returnPaths);   
        
        return returnPaths;
    }
    
    /**
     * Sets the <i>Script Engine's</i> input file whether it is standard input, a 
     * script file passed into it or the commands given on the command line.
     *
     * @exception FileNotFoundException
     */
    private void initInputFile() 
    throws FileNotFoundException {
        // Priority is command text, then the script file, then standard input; the method is
        // called again before the second script pass, so each call yields a reader positioned at
        // the start.
        if (m_Commands != null) { // Are commands being passed to script engine.
            m_InputBuffer = new BufferedReader( new StringReader(m_Commands) );
        } else if (m_ScriptFile != null) {
            // FileReader throws FileNotFoundException for a missing script file, leaving
            // m_InputBuffer unchanged.
            m_InputBuffer = new BufferedReader( new FileReader(m_ScriptFile));
        } else { // nothing has been passed
            m_InputBuffer = new BufferedReader( new InputStreamReader(System.in));
            m_CheckSyntax                   = false; // standard input cannot be read twice
        }
    } // initInputFile()
    
    /**
     * Sets the <i>Script Engine's</i> output method.  This method buffers the output
     * which can be sent to a file or the standard output stream (i.e., the screen).
     *
     * @exception IOException
     */
    private void initOutputFile()
    throws IOException {
        // Screen output goes through an auto-flushing PrintWriter on System.out; a named file is
        // created or truncated by FileWriter.
        if (m_OutputFile == null) {
            m_OutputBuffer = new BufferedWriter( new PrintWriter(System.out, true) );
        } else {
            m_OutputBuffer = new BufferedWriter( new FileWriter(m_OutputFile) );
        }
    } /* initOutputFile() */
    
    /**
     * Exits the application with a message giving the user information about the 
     * success or failure of the application while exiting.
     *
     * @param exitValue indicates whether the programs success or failure and, if
     *      failure, the type of failure
     */
    private void exitApp(int exitValue) { 
        Object[] messageArgs;
        switch (exitValue) {
            case SUCCESSFUL:
                // Silent mode hides only the success message; failures always print.
                if (!m_IsSilentMode) System.out.println(Resource.getString("SUCCESSFUL_MESSAGE"));
                break;
                
            case INVALID_USAGE:
                // When message arguments were recorded, as after an unresolvable address, the
                // unknown-address text is printed instead of the generic one; both are followed by
                // the usage text.
                if (m_MessageArgs != null) {
                    System.out.println(MessageFormat.format(Resource.getString("UNKNOWN_IP_MESSAGE"), m_MessageArgs));
                } else {
                    System.out.println(Resource.getString("INVALID_USAGE_MESSAGE"));
                }
                printUsage();
                break;
                
            case SCRIPT_FILE_DOES_NOT_EXIST:
                messageArgs    =  new Object[1];
                messageArgs[0] = m_ScriptFile;
                System.out.println(MessageFormat.format(Resource.getString("SCRIPT_FILE_NOT_FOUND"), messageArgs));
                break;
                
            case ERROR_OPENING_OUTPUT_FILE:
                messageArgs    =  new Object[1];
                messageArgs[0] = m_OutputFile;
                System.out.println(MessageFormat.format(Resource.getString("CANT_OPEN_OUTPUT_FILE"), messageArgs));
                break;
                
            case NO_STORAGE_ARRAY_AT_ADDRESS:
                // With a recorded host name the message names it; without one the generic
                // connection-failed text is used.
                if (m_MessageArgs != null) {
                    System.out.println(MessageFormat.format(Resource.getString("CONNECTION_FAILED_MESSAGE_IP"), m_MessageArgs));
                } else {
                    System.out.println(Resource.getString("CONNECTION_FAILED_MESSAGE_NO_IP"));
                }
                break;
                
            case ADDRESSES_SPECIFY_DIFFERENT_ARRAYS:
                System.out.println(Resource.getString("IP_ADDRESSES_OF_DIFFERENT_ARRAYS"));
                break;
                
            case NO_SANAME_FOR_HOST_AGENT_CONNECT:
                System.out.println(Resource.getString("NO_SA_NAME_SPECIFIED"));
                // Lists the labels found during discovery so the user can pick one.
                displayDevices();
                System.out.println();
                break;
                
            case SANAME_NOT_AT_ADDRESS:
                messageArgs    =  new Object[1];
                // The SA name cases expect m_SAName to be set, except SANAME_NOT_UNIQUE below; a
                // blank name is shown as the unnamed placeholder.
                if (m_SAName.equals(BLANK_STRING))
                    messageArgs[0] = Resource.getString("NODE_UNNAMED_NAME");
                else
                    messageArgs[0] = m_SAName;
                
                System.out.println(MessageFormat.format(Resource.getString("SA_NAME_NOT_AT_ADDRESS"), messageArgs));
                displayDevices();
                System.out.println();
                break;
            case SANAME_NOT_UNIQUE:
                messageArgs    =  new Object[1];
                if (m_SAName == null) {
                    // No name was given: the world wide name or the addresses matched several arrays.
                    StringBuffer given = new StringBuffer((m_WWName != null) ? m_WWName : BLANK_STRING);
                    for (int i = 0; (m_WWName == null) && (i < m_IPAddresses.size()); i++)
                        given.append((i > 0) ? " " : BLANK_STRING).append(((InetAddress) m_IPAddresses.elementAt(i)).getHostAddress());
                    messageArgs[0] = given.toString();
                } else if (m_SAName.equals(BLANK_STRING))
                    messageArgs[0] = Resource.getString("NODE_UNNAMED_NAME");
                else
                    messageArgs[0] = m_SAName;
                    
                // When configuration files exist the candidates are listed from them; otherwise
                // the labels found by discovery are shown. Exceptions from the listing are ignored
                // so the exit still happens.
                if (m_ConfigurationFiles != null) {
                    System.out.println(MessageFormat.format(Resource.getString("NON_UNIQUE_SA_NAME_IN_CONFIG_FILES"), messageArgs));
                    try {
                        m_ConfigurationFiles.displayDevices(false, false, false);
                    } catch ( Exception exception ) { }
                } else {
                    System.out.println(MessageFormat.format(Resource.getString("NON_UNIQUE_SA_NAME_AT_ADDRESS"), messageArgs));
                    displayDevices();
                }
                System.out.println();
                break;
            case SANAME_NOT_IN_CONFIG_FILES:
                messageArgs    =  new Object[1];
                if (m_SAName.equals(BLANK_STRING))
                    messageArgs[0] = Resource.getString("NODE_UNNAMED_NAME");
                else
                    messageArgs[0] = m_SAName;
                    
                System.out.println(MessageFormat.format(Resource.getString("SANAME_NOT_IN_CONFIG_FILES"), messageArgs));
                break;
            case NO_MANAGEMENT_CLASS_FOR_SA:
                // All six values come from m_SAData, which the paths producing
                // NO_MANAGEMENT_CLASS_FOR_SA set beforehand; both versions are formatted by
                // toVersionString.
                messageArgs    =  new Object[6];
                messageArgs[0] = VersionStamp.getVersion();
                messageArgs[1] = UnicodeTranslator.getString(m_SAData.getStorageArrayLabel().getValue());
                messageArgs[2] = Resource.getString("MANAGEMENT_CLASS_NOT_FOUND_USER_ACTION");
                messageArgs[3] = toVersionString( m_SAData.getFwVersion() );
                messageArgs[4] = toVersionString( m_SAData.getAppVersion() );
                messageArgs[5] = m_SAData.getManagementClassName();
                System.out.println(MessageFormat.format(Resource.getString("MANAGEMENT_CLASS_NOT_FOUND"), messageArgs));
                System.out.println();
                break;
                
            case NO_SA_IN_CONFIG_FILE_FOUND:
                // The text depends on which action found no devices: display, removal or the
                // script's configuration lookup.
                if (m_DisplayDevices) {
                    System.out.println(Resource.getString("NO_SAS_IN_CONFIG_FILE_DISPLAY"));
                } else if (m_RemoveDevice) {
                    System.out.println(Resource.getString("NO_DEVICES_IN_CONFIG_FILE_DELETE"));
                } else {
                    System.out.println(Resource.getString("NO_SAS_IN_CONFIG_FILE"));
                }
                break;
                
            case INVALID_SCRIPT_SYNTAX:
                // Every path returning INVALID_SCRIPT_SYNTAX first stores the error text in
                // m_MessageArgs[0].
                System.out.println(m_MessageArgs[0]);
                break;
                
            case INVALID_TRACE_USAGE:
                System.out.println( "Invalid trace constant following " + Resource.getString("TRACE_ARG") + " or no trace constant specified");
                System.out.println( "\nValid trace constants are:" );
                printTraceConstants();
                // Trace usage codes get their own text, but the process exits with INVALID_USAGE;
                // the failure message below still prints because the new value is non-zero.
                exitValue = INVALID_USAGE;
                break;
                
            case INVALID_TRACE_FILE_USAGE:
                System.out.println( "Invalid trace file name following  " + Resource.getString("TRACE_FILE_ARG"));
                exitValue = INVALID_USAGE;
                break;
                
            case UNABLE_TO_COMMUNICATE:
                messageArgs    =  new Object[1];
                // loadDeviceCoupler fills m_SAName from the array label before returning this
                // code, so the message can name the array even when only addresses were given.
                if ( (m_SAName == null) || (m_SAName.equals(BLANK_STRING)) )
                    messageArgs[0] = Resource.getString("NODE_UNNAMED_NAME");
                else
                    messageArgs[0] = m_SAName;
                
                System.out.println(MessageFormat.format(Resource.getString("CLASS_INSTANTIATION_EXCEPTION"), messageArgs));
                System.out.println();
                break;
                
            case DUPLICATE_ARGUMENT:
                // m_MessageArgs holds the repeated argument, stored in performOpp.
                System.out.println(MessageFormat.format(Resource.getString("DUPLICATE_ARGUMENT_MESSAGE"), m_MessageArgs));
                printUsage();
                break;
            case EXECUTION_ERROR:
                System.out.println(Resource.getString("SE_EXECUTING_SCRIPT_HALTED"));
                break;
                
            case NO_HOST_AT_ADDRESS:
                messageArgs    =  new Object[1];
                messageArgs[0] = m_HostName;
                System.out.println(MessageFormat.format(Resource.getString("HOST_NAME_NOT_AT_ADDRESS"), messageArgs));
                break;
                
            case WWNAME_NOT_IN_CONFIG_FILES:
                messageArgs    =  new Object[1];
                messageArgs[0] = m_WWName;
                System.out.println(MessageFormat.format(Resource.getString("WWNAME_NOT_IN_CONFIG_FILES"), messageArgs));
                break;
                
            case WWNAME_NOT_AT_ADDRESS:
                messageArgs    =  new Object[1];
                messageArgs[0] = m_WWName;
                System.out.println(MessageFormat.format(Resource.getString("WW_NAME_NOT_AT_ADDRESS"), messageArgs));
                // Lists the world wide names found during discovery.
                displayWWNames();
                System.out.println();
                break;
                
            case UNKNOWN_IP:
                messageArgs    =  new Object[1];
                // The unknown-address text is formatted with an empty argument here, since no
                // address is recorded for this code.
                messageArgs[0] = "";
                System.out.println(MessageFormat.format(Resource.getString("UNKNOWN_IP_MESSAGE"), messageArgs));
                break;
                
            case PM_CONFIG_FILE_CORRUPTED:
                System.out.println(Resource.getString("PM_CONFIG_FILE_CORRUPTED_MESSAGE"));
                break;
            case UNABLE_TO_COMMUNICATE_TO_PM:
                System.out.println(Resource.getString("UNABLE_TO_COMMUNICATE_TO_PM_MESSAGE"));
                break;
            case UNEXIST_ALERT:
                System.out.println(Resource.getString("UNEXIST_ALERT_DESTINATION"));
                break;
            case WRONG_ORGANIZER_NODE:
                System.out.println(Resource.getString("WRONG_ORGANIZER_NODE_NAME_DISPLAY"));
                break;
            case CMD_NOT_AVAILABLE:
                System.out.println(Resource.getString("COMMAND_NOT_AVAILABLE_DISPLAY"));
                break;
            case DEVICE_NOT_IN_CONFIG_FILE:
                System.out.println(Resource.getString("DEVICE_NOT_IN_CONFIG_FILE"));
                break;
            case ERROR_UPDATING_CONFIG_FILE:
                System.out.println(Resource.getString("ERROR_UPDATING_CONFIG_FILE_MESSAGE"));
                break;
            case UNKNOWN_HOST_ERROR:
                System.out.println(Resource.getString("UNKNOWN_HOST_ERROR"));
                break;
            case SENDER_CONTACT_FILE_NOT_FOUND:
            case READ_SENDER_CONTACT_FILE_FAILED:
                messageArgs    =  new Object[1];
                messageArgs[0] = m_MailSenderContactFileName;
                System.out.println( MessageFormat.format(Resource.getString("READ_MAIL_SENDER_CONTACT_FILE_UNSUCCESSFUL"), messageArgs) );
                break;
            case USERDATA_FILE_EXISTS:
                messageArgs    =  new Object[1];
                messageArgs[0] = InternalUtilities.getUserDataTextFile().getAbsolutePath();
                System.out.println( MessageFormat.format(Resource.getString("ALERT_USERDATA_FILE_NOTE"), messageArgs) );
                break;
            case BAD_EMAIL_INFORMATION_TO_INCLUDE:
                System.out.println( Resource.getString("BAD_EMAIL_INFORMATION_TO_INCLUDE") );
                break;
            case BAD_EMAIL_FREQUENCY:
                System.out.println( Resource.getString("BAD_EMAIL_FREQUENCY") );
                break;
            case OPTION_REMOVED:
                System.out.println( Resource.getString("OPTION_REMOVED") );
                break;
            case PASSWORD_REQUIRED:
                System.out.println(Resource.getString("SE_PASSWORD_REQUIRED"));
                System.out.println(Resource.getString("INVALID_USAGE_MESSAGE"));
                printUsage();
                break;
            case INVALID_MONITOR_PASSWORD:
                System.out.println(Resource.getString("SE_ERROR_INVALID_MONITOR_PASSWORD"));
                break;
            case INVALID_ADMIN_PASSWORD:
                System.out.println(Resource.getString("SE_ERROR_INVALID_ADMIN_PASSWORD"));
                break;
            case EXCEEDED_MAX_CHARS_FOR_PASSWORD:
                messageArgs    =  new Object[1];
                // Matches the length limit enforced in invokePasswordHandler.
                messageArgs[0] = 30;
                System.out.println(MessageFormat.format(Resource.getString("SE_EXCEEDED_MAX_CHARS_FOR_PASSWORD"), messageArgs));
                break;
            case INVALID_MONITOR_TOKEN:
                messageArgs    =  new Object[2];
                messageArgs[0] = Resource.getString("USERROLE_ARG");
                messageArgs[1] = Resource.getString("SE_MONITOR_PASSWORD_TYPE");
                System.out.println(MessageFormat.format(Resource.getString("SE_MONITOR_TOKEN_UNSUPPORTED"), messageArgs));
                break;
                
            case ASUP_CONFIG_ERROR:
            // The operations returning these codes have already printed their own message.
            case MAIL_SERVER_UNKNOWN:
                break;
            default:
                messageArgs    =  new Object[1];
                // Reached for INTERNAL_ERROR, UNKNOWN_ALERT_PRIORITY and any code passed through
                // unchanged from support bundle collection; the number itself is shown.
                messageArgs[0] = new Integer(exitValue);
                System.out.println(MessageFormat.format(Resource.getString("INTERNAL_ERROR_MESSAGE"), messageArgs));
                break;
        } // end of switch statement

        // Every non-zero code, including the rewritten trace codes, is followed by the failure
        // message.
        if (exitValue != SUCCESSFUL) {
            System.out.println(Resource.getString("FAILURE_MESSAGE"));
        }

        // The process ends here with the possibly rewritten exit value.
        System.exit(exitValue);
    } /* exitApp() */
    
    /**
     * Prints the correct way to invoke this application to the standard output
     * stream (i.e., the screen).
     */
    private void printUsage() {
        // Also printed after INVALID_USAGE, DUPLICATE_ARGUMENT and PASSWORD_REQUIRED messages in
        // exitApp.
        System.out.println(Resource.getString("USAGE_MESSAGE"));
    } /* printUsage() */
    
    private void displayDevices() {
        // Prints nothing when discovery never ran and the names are still null.
        if (m_StorageArrayNames != null) {
            System.out.println(Resource.getString("DISPLAY_DEVICES_HEADER"));
            for (int i=0; i<m_StorageArrayNames.length; i++) {
                System.out.println("\t" + m_StorageArrayNames[i]);
            }
        }
    }
    
    /**
     * Prints nothing when discovery never ran; otherwise lists the hex names getUniqueSAs
     * collected.
     */
    private void displayWWNames() {
        if (m_WorldWideNames != null) {
            System.out.println(Resource.getString("DISPLAY_WWNAMES_HEADER"));
            for (int i=0; i<m_WorldWideNames.length; i++) {
                System.out.println("\t" + m_WorldWideNames[i]);
            }
        }
    }
    
    /**
     * Formats each version byte as a zero-padded decimal joined by dots, so {7, 10, 3} becomes
     * "07.10.03"; an empty array gives an empty string.
     */
    private String toVersionString(byte[] version)
    {
        StringBuffer sbuf = new StringBuffer();
        
        for (int i = 0; i < version.length; i++)
        {
            long value = version[i];
            
            if (value < 10)
                sbuf.append("0");
            
            sbuf.append(value);
            
            if (i < version.length - 1)
                sbuf.append(".");
        }
        
        return sbuf.toString();
    }
        
    /**
     * Maps CLIException types from configuration and password handling to exit codes; type 0,
     * which performOpp handles itself, and types 12, 13 and any unlisted type fall to
     * INTERNAL_ERROR.
     */
    private int convertToExitValue(CLIException exception) {
        int exitValue;
        
        switch (exception.getType()) {
            case 1:
                exitValue = SANAME_NOT_UNIQUE;
                break;
            case 2:
                exitValue = NO_SA_IN_CONFIG_FILE_FOUND;
                break;
            case 3:
                exitValue = SANAME_NOT_IN_CONFIG_FILES;
                break;
            case 4:
                exitValue = UNABLE_TO_COMMUNICATE;
                break;
            case 5:
                exitValue = WWNAME_NOT_IN_CONFIG_FILES;
                break;
            case 6:
                exitValue = WWNAME_NOT_AT_ADDRESS;
                break;
            case 7:
                exitValue = SANAME_NOT_AT_ADDRESS;
                break;
            case 8:
                exitValue = ADDRESSES_SPECIFY_DIFFERENT_ARRAYS;
                break;
            case 9:
                exitValue = NO_HOST_AT_ADDRESS;
                break;
            case 10:
                exitValue = NO_SANAME_FOR_HOST_AGENT_CONNECT;
                break;
            case 11:
                exitValue = UNKNOWN_IP;
                break;
            case 14:
                exitValue = UNEXIST_ALERT;
                break;
            case 15:
                exitValue = WRONG_ORGANIZER_NODE;
                break;
            case 16:
                exitValue = CMD_NOT_AVAILABLE;
                break;
            case 17:
                exitValue = UNKNOWN_ALERT_PRIORITY;
                break;
                
            // Password-related exception types
            case 18:
                exitValue = INVALID_USAGE;
                break;
            case 19:
                exitValue = PASSWORD_REQUIRED;
                break;
            case 20:
                exitValue = INVALID_MONITOR_PASSWORD;
                break;
            case 21:
                exitValue = INVALID_ADMIN_PASSWORD;
                break;
            case 22:
                exitValue = EXCEEDED_MAX_CHARS_FOR_PASSWORD;
                break;
            case 23:
                exitValue = INVALID_MONITOR_TOKEN;
                break;
            default:
                exitValue = INTERNAL_ERROR;
                break;
        }   
        
        return exitValue;
    }
    
    /**
     * Shows alert settings when the alert-settings flag is set, otherwise the device list, passing
     * the same three display modifiers either way; any CLIException is reported as
     * NO_SA_IN_CONFIG_FILE_FOUND.
     */
    private int displayDevicesInConfigFile() {
        int     returnValue  = SUCCESSFUL;
        
    	try {
            m_ConfigurationFiles = new ConfigurationFiles();
            if ( m_DisplayAlertSettings ) {
                m_ConfigurationFiles.displayAlerts(m_DisplayIPs, m_DisplayWorldWideName, m_DisplayArrayStatus);
            } else {
                m_ConfigurationFiles.displayDevices(m_DisplayIPs, m_DisplayWorldWideName, m_DisplayArrayStatus);
            }
            System.out.println();
        } catch ( CLIException exception ) {
            returnValue = NO_SA_IN_CONFIG_FILE_FOUND;
            ExceptionHandler.saveReport(ExceptionHandler.DEFAULT_FILE, exception, String.valueOf(returnValue) + exception.toString(), 
                    m_CommandLineArguments);
        } catch ( NodeProviderException nodeProviderException ) {
            if ( nodeProviderException.getErrorCode() == 7) {
                returnValue = UNKNOWN_HOST_ERROR;
            } else {
                returnValue = INTERNAL_ERROR;
            }
            ExceptionHandler.saveReport(ExceptionHandler.DEFAULT_FILE, nodeProviderException, String.valueOf(returnValue) + nodeProviderException.toString(), 
                    m_CommandLineArguments);
        } catch ( Exception ex ) {
            returnValue = INTERNAL_ERROR;
            ExceptionHandler.saveReport(ExceptionHandler.DEFAULT_FILE, ex, String.valueOf(returnValue) + ex.toString(), 
                    m_CommandLineArguments);
        }
        
        return returnValue;
    } 
    
    /**
     * Discovers by host name when no addresses were given, otherwise by the address list; any
     * failure other than a node-provider error prints its message and becomes
     * NO_STORAGE_ARRAY_AT_ADDRESS.
     */
    private int addDevicesToConfigFile() {
        int     returnValue  = SUCCESSFUL;
        
        try {
            m_ConfigurationFiles = new ConfigurationFiles();
            if ( m_IPAddresses.size() < 1 ) {
                m_ConfigurationFiles.discoverDevices(m_HostName);
            } else {
                m_ConfigurationFiles.discoverDevices(m_IPAddresses, true);
            }
        } catch ( NodeProviderException nodeProviderException ) {
            if ( nodeProviderException.getErrorCode() == 7) {
                returnValue = UNKNOWN_HOST_ERROR;
            } else {
                returnValue = INTERNAL_ERROR;
            }
            ExceptionHandler.saveReport(ExceptionHandler.DEFAULT_FILE, nodeProviderException, String.valueOf(returnValue) + nodeProviderException.toString(), 
                    m_CommandLineArguments);
        } catch ( Exception ex ) {
            System.out.println( ex.getMessage() );
            returnValue = NO_STORAGE_ARRAY_AT_ADDRESS;
            ExceptionHandler.saveReport(ExceptionHandler.DEFAULT_FILE, ex, String.valueOf(returnValue) + ex.toString(), 
                    m_CommandLineArguments);
        }
        
        return returnValue;
    }
    
    private int removeDeviceFromConfigFile() {
        int     returnValue  = SUCCESSFUL;
        
        try {
            m_ConfigurationFiles = new ConfigurationFiles();
            // The first non-null of world wide name, host name and SA name picks the device; if
            // none is set no removal is attempted and SUCCESSFUL is returned.
            if (m_WWName != null) {
                m_ConfigurationFiles.removeDevice(null, null, m_WWName);
            } else if (m_HostName != null) {
                m_ConfigurationFiles.removeDevice(null, m_HostName, null);
            } else if (m_SAName != null) {
                m_ConfigurationFiles.removeDevice(m_SAName, null, null);
            }
        } catch ( CLIException exception ) {
            returnValue  = convertToExitValue( exception );
            ExceptionHandler.saveReport(ExceptionHandler.DEFAULT_FILE, exception, String.valueOf(returnValue) + exception.toString(), 
                    m_CommandLineArguments);
        } catch ( NodeProviderException nodeProviderException ) {
            if ( nodeProviderException.getErrorCode() == 7) {
                returnValue = UNKNOWN_HOST_ERROR;
            } else {
                returnValue = INTERNAL_ERROR;
            }
            ExceptionHandler.saveReport(ExceptionHandler.DEFAULT_FILE, nodeProviderException, String.valueOf(returnValue) + nodeProviderException.toString(), 
                    m_CommandLineArguments);
        } catch ( Exception ex ) {
            System.out.println( ex.getMessage() );
            // Any other failure prints its message and is reported as DEVICE_NOT_IN_CONFIG_FILE.
            returnValue = DEVICE_NOT_IN_CONFIG_FILE;
            ExceptionHandler.saveReport(ExceptionHandler.DEFAULT_FILE, ex, String.valueOf(returnValue) + ex.toString(), 
                    m_CommandLineArguments);
        }
        
        return returnValue;
    }
    
    /**
     * Chooses between email alerts and SNMP traps by whether a non-empty email target was given,
     * and between group and per-device forms by the organizer name. Include and frequency start at
     * 100 and 0, with 101 instead of 100 when the user data file exists; the include and blackout
     * options override them.
     */
    private int addOrDeleteNodeInConfigFile() {
        int returnValue = SUCCESSFUL;
        int frequency = 0;
        int include = 100; // event only
        if ( InternalUtilities.getUserDataTextFile().exists() ) {
            include = 101; // event plus profile
        }
        
        try {
            m_ConfigurationFiles = new ConfigurationFiles();

             //alert related
            if ((m_ToAddress != null) && (m_ToAddress.length() != 0)) {
                
                // The interval is read only when the include option was given, so frequency stays
                // 0 otherwise.
                if ( m_EmailInformationToInclude != null ) {
                    include = getIncludeValueFor( m_EmailInformationToInclude );
                    // These early returns bypass the catch blocks, so no exception report is saved
                    // for bad option values.
                    if ( include == INVALID_EMAIL_INFORMATION_TO_INCLUDE ) {
                        return BAD_EMAIL_INFORMATION_TO_INCLUDE;
                    }
                    if ( m_EmailBlackoutInterval != null ) {
                        frequency = getFrequencyValueFor( m_EmailBlackoutInterval );
                        // An unparseable or unsupported interval is rejected, and so is any
                        // non-zero interval together with the include value 100; the every-event
                        // keyword gives 0 and always passes this test.
                        if ( (frequency == INVALID_EMAIL_NOTIFICATION_FREQUENCY) || 
                             ( (include == 100) && 
                               (frequency != 0) ) ) {
                            return BAD_EMAIL_FREQUENCY;
                        }
                    } else {
                        frequency = 0;
                    }
                }
                
                if ((m_OrgNodeName != null)) {
                    m_ConfigurationFiles.modifyGroupEmailAlerts(m_Add, m_ToAddress, m_OrgNodeName, include, frequency);
                } else {
                    m_ConfigurationFiles.modifyEmailAlerts(m_Add, m_ToAddress, m_IPAddresses, m_SAName, m_HostName, m_WWName, include, frequency);
                }
            } else {
                if ((m_OrgNodeName != null)) { //snmp
                    m_ConfigurationFiles.modifyGroupSnmpTraps(m_Add, m_SnmpCommunityName, m_TrapIpAddress, m_OrgNodeName);
                } else {
                    m_ConfigurationFiles.modifySnmpTraps(m_Add, m_SnmpCommunityName, m_TrapIpAddress, m_IPAddresses, m_SAName, m_HostName, m_WWName);
                }
            }
            
        } catch ( CLIException exception ) {
            returnValue  = convertToExitValue( exception );
            ExceptionHandler.saveReport(ExceptionHandler.DEFAULT_FILE, exception, String.valueOf(returnValue) + exception.toString(), 
                    m_CommandLineArguments);
        } catch ( NodeProviderException nodeProviderException ) {
            if ( nodeProviderException.getErrorCode() == 7) {
                returnValue = UNKNOWN_HOST_ERROR;
            } else {
                returnValue = INTERNAL_ERROR;
            }
            ExceptionHandler.saveReport(ExceptionHandler.DEFAULT_FILE, nodeProviderException, String.valueOf(returnValue) + nodeProviderException.toString(), 
                    m_CommandLineArguments);
        } catch ( Exception ex ) {
            returnValue  = INTERNAL_ERROR;
            ExceptionHandler.saveReport(ExceptionHandler.DEFAULT_FILE, ex, String.valueOf(returnValue) + ex.toString(), 
                    m_CommandLineArguments);
        }
        
        return returnValue;
     
    }
        
    /**
     * Applies the trace-file setting first, then enables each component named in m_TraceString,
     * and finally component 79; any problem returns an error code at once, leaving settings
     * applied so far in place.
     */
    private int enableTracing() {

        // One-element array reused for each enableComponents call.
        int[] traceComponentIDs = new int[1];
        int[] traceAll = {};
        TraceComponent[] traceComponents = TraceConstants.TRACE_COMPONENTS;

        // Checked first, so a trace-file option without a name fails before any trace setting
        // changes.
        if ( m_EnableTraceOutputFile && ( (m_TraceOutputFile == null) || (m_TraceOutputFile.length() == 0) )) {
            return INVALID_TRACE_FILE_USAGE;
        }
        
        if ( m_EnableTraceOutputFile ){
            // Turn on global tracing, and set output file
            try{
                // The current configuration is fetched, given global tracing and the file name,
                // and set back on the trace.
                TraceConfiguration traceConfig = Trace.getTrace().getCurrentSettings();
                traceConfig.setGlobalTracing(true);
                traceConfig.setTraceFile(m_TraceOutputFile);
                Trace.getTrace().setTraceConfiguration(traceConfig);
                System.out.println("Sending trace output to file: " + m_TraceOutputFile);
            } catch ( IOException ioException ) {
                return INVALID_TRACE_FILE_USAGE;
            }
        }

        // A trace string is required even for the trace-file option, and it is checked after the
        // file setup, so a run given only a trace file has already applied the file settings when
        // INVALID_TRACE_USAGE is returned.
        if((m_TraceString == null) || (m_TraceString.length() == 0) ){
            return INVALID_TRACE_USAGE;
        }   

        StringTokenizer tokenizer = new StringTokenizer(m_TraceString,DELIMITER);
        while ( tokenizer.hasMoreTokens()) {
            String traceConstant = tokenizer.nextToken();

            // "all" in any case passes the empty traceAll array and returns immediately, ignoring
            // later tokens and skipping the final enable of component 79.
            if (traceConstant.equalsIgnoreCase("all")) {
                System.out.println( "Enable all tracing ..." );
                try {
                    Trace.getTrace().enableComponents(traceAll, null);    // enable all components
                } catch (Exception exception) {
                    System.out.println( "Enable all tracing caught exception!" );
                    return CommandLineInterface.INVALID_TRACE_USAGE;
                }
                return SUCCESSFUL;
            }
            else {
                int traceNumber = 0;

                try {
                    // Each numeric token must lie in 0 to TRACE_COMPONENTS.length - 1; with "3:x",
                    // component 3 is enabled before "x" fails, and it stays enabled.
                    traceNumber = Integer.parseInt(traceConstant);
                } catch (NumberFormatException e) {
                    return CommandLineInterface.INVALID_TRACE_USAGE;
                }

                if ( (traceNumber < 0) || (traceNumber >= traceComponents.length)) {
                    return CommandLineInterface.INVALID_TRACE_USAGE;
                }

                traceComponentIDs[0] = traceNumber;
                try {
                        Trace.getTrace().enableComponents(traceComponentIDs, null); 
                    printTraceConstantEnabled( traceNumber );
                } catch (Exception exception) {
                    return CommandLineInterface.INTERNAL_ERROR;
                }
            }
        }
        // always enable the CommandLine application
        try {
            // Enabled after the listed components on every path that reaches here; it is the same
            // component number performOpp uses for its stack traces.
            traceComponentIDs[0] = 79;
            Trace.getTrace().enableComponents(traceComponentIDs, null); 
            printTraceConstantEnabled( 79 );
            return SUCCESSFUL;
        } catch (Exception exception) {
            return CommandLineInterface.INTERNAL_ERROR;
        }
    }
    /**
     * Lists each component as "id - tag - name", in array order.
     */
    private void printTraceConstants() {
        for ( int i=0; i < TraceConstants.TRACE_COMPONENTS.length; i++ ){
            TraceComponent component = TraceConstants.TRACE_COMPONENTS[i];
            System.out.println( component.getComponentID() + " - " + component.getComponentTag() + " - " + component.getComponentName() );
        } 
    }
    private void printTraceConstantEnabled(int traceConstant) {
        // Numbers outside the component array are ignored without a message.
        if ((traceConstant < 0) || (traceConstant >= TraceConstants.TRACE_COMPONENTS.length)) {
            return;
        }
        TraceComponent component = TraceConstants.TRACE_COMPONENTS[traceConstant];
        System.out.println( "Tracing enabled for " + component.getComponentID() + " - " + component.getComponentTag() + " - " + component.getComponentName() );           
    }
    
    /**
     * Returns the contents of the m_MailSenderContactFileName file, one line per line.
     */
    private String getSenderContactInformation() throws FileNotFoundException, IOException
    {
        // Reads the whole file, ending every line with "\n" whatever line ending the file used; an
        // empty file gives an empty string, and the reader is closed once the end is reached.
        boolean endOfFile              = false;
        StringBuffer contactInformation = new StringBuffer();
        BufferedReader reader;
        
        reader = new BufferedReader( new FileReader(m_MailSenderContactFileName) );
        
        while ( endOfFile == false ) // end of file has not occurred
        {
            String line =reader.readLine();
            if( line == null )
            {
                endOfFile = true;
                reader.close();
            }
            else
            {
                contactInformation.append(line);
                contactInformation.append("\n");
            }
        }
        
        return contactInformation.toString();
    }
    
    /**
     * Returns integer matching Email Information to Include value for alerts
     */    
    private int getIncludeValueFor( String value ) {
        
        // Exact, case-sensitive comparisons; an unmatched value returns the 1003 sentinel
        // INVALID_EMAIL_INFORMATION_TO_INCLUDE, which addOrDeleteNodeInConfigFile converts to
        // BAD_EMAIL_INFORMATION_TO_INCLUDE.
        if ( value.equals( Resource.getString("EMAIL_EVENT_ONLY") ) ) {
            return 100;
        } else if( value.equals( Resource.getString("EMAIL_EVENT_PLUS_PROFILE") ) ) {
            return 101;
        }else if( value.equals( Resource.getString("EMAIL_EVENT_PLUS_SUPPORT") ) ) {
            return 102;
        }

        return INVALID_EMAIL_INFORMATION_TO_INCLUDE;
    }
    
    /**
     * Returns Email Frequency (notification interval) value for alerts
     */    
    private int getFrequencyValueFor( String value ) {
        int frequencyInHours;
        
        // The every-event keyword gives 0; otherwise the text must parse as an integer number of
        // hours that SMTPAlertSetting supports, and "abc" or an unsupported number returns the
        // 1002 sentinel INVALID_EMAIL_NOTIFICATION_FREQUENCY.
        if ( value.equals( Resource.getString("EMAIL_ALERTS_EVERY_EVENT") ) ) {
            return 0;
        } else {
            try {
                frequencyInHours = Integer.parseInt(value);
            } catch ( NumberFormatException exception ) {
                return INVALID_EMAIL_NOTIFICATION_FREQUENCY;
            }
            
            if ( SMTPAlertSetting.isNotificationFrequencyValueSupported( frequencyInHours ) ) {
                return frequencyInHours;
            }
        }
        
        return INVALID_EMAIL_NOTIFICATION_FREQUENCY;
    }
    
    /**
     * Stores the application version under TOP_LEVEL_APP_VERSION; called once from the
     * constructor.
     */
    private void setGlobalProperties(){
        GlobalProperties.setGlobalPropertyString( GlobalProperties.TOP_LEVEL_APP_VERSION, VersionStamp.getVersion());
    }

    /**
     * This function sets the state of auto support feature.
     * @param featureEnabled
     *        input parameter if the value is true then auto support feature will be enabled, 
     *        if the value is false then auto support feature will be disabled.
     * @return 0 if auto support feature successfully enabled/disabled otherwise return 41 
     */
    private int setAutoSupportFeatureState(boolean featureEnabled) {
        
        // Messages from every failing step are collected here and printed together at the end.
        int returnValue = SUCCESSFUL;
        StringBuilder displayMessage = new StringBuilder();
        ASUPRuntimeConfigManager runtimeConfigManager = null;
        try {
            // A read failure is recorded, but the applicability check below still runs, so both
            // messages can appear in one run.
            runtimeConfigManager = ASUPRuntimeConfigManager.getInstance();
        } catch (IOException ex) {
            displayMessage.append(Resource.getString("ASUP_CONFIG_FILE_READ_WRITE_ERROR_MESSAGE")).append(this.NEW_LINE);
            Trace.getComponent(127).println(Level.SEVERE, "ASUPRuntimeConfig.xml File could not be read to fetch the ASUP feature state");
            returnValue = CommandLineInterface.ASUP_CONFIG_ERROR;
        }
        
        // report when no Auto Support capable array is present
        if (!DmvUtilities.isASUPFeatureApplicable()) {
            // Without an array that supports the feature, the state is left unchanged and
            // ASUP_CONFIG_ERROR is returned.
            displayMessage.append(Resource.getString("SE_EMW_NO_ASUP_ARRAY")).append(this.NEW_LINE);
            Trace.getComponent(127).println(Level.SEVERE, "Cannot modify the Auto Support configuration as there is no Auto Support capable array present in the system.");
            returnValue = CommandLineInterface.ASUP_CONFIG_ERROR;
        }
        // The state is written only when nothing above failed.
        if (returnValue == SUCCESSFUL) {
            // The new state is set on the manager first and only then written out by
            // setASUPRuntime.
            runtimeConfigManager.setASUPState(featureEnabled);
            try {
                runtimeConfigManager.setASUPRuntime();
            } catch (IOException ex) {
                displayMessage.append(Resource.getString("ASUP_CONFIG_FILE_READ_WRITE_ERROR_MESSAGE")).append(this.NEW_LINE);
                Trace.getComponent(127).println(Level.SEVERE, "Could not write the value of ASUP Feature State to the ASUPRuntimeConfig.xml file.");
                returnValue = CommandLineInterface.ASUP_CONFIG_ERROR;
            } catch (Exception ex) {
                displayMessage.append(Resource.getString("ERROR_MESSAGE")).append(this.NEW_LINE);
                Trace.getComponent(127).println(Level.SEVERE, "Exception happened while updating Auto Support feature: {0}", ex.getMessage());
                returnValue = CommandLineInterface.ASUP_CONFIG_ERROR;
            }
        }
        if(null != displayMessage) {
            System.out.print(displayMessage);
        }
        
        return returnValue;
    }
    /**
     * Same pattern as setAutoSupportFeatureState for the feature phase, without the capable-array
     * check; when getInstance returns null nothing is written and SUCCESSFUL is returned.
     */
    private int updateFeaturePhase(String featurePhase) {
        
        int returnValue = SUCCESSFUL;
        ASUPRuntimeConfigManager runtimeConfigManager = null;
        StringBuilder displayMessage = new StringBuilder();

        try {
            runtimeConfigManager = ASUPRuntimeConfigManager.getInstance();
        	if (runtimeConfigManager != null) {
        		// The phase is set on the manager before setASUPRuntime writes it out; a write
        		// failure is reported through the inner catches.
        		runtimeConfigManager.setFeaturePhase(featurePhase);
	            try {
	                runtimeConfigManager.setASUPRuntime();
	            } catch (IOException ex) {
	                displayMessage.append(Resource.getString("ASUP_CONFIG_FILE_READ_WRITE_ERROR_MESSAGE")).append(this.NEW_LINE);
	                Trace.getComponent(127).println(Level.SEVERE, "Could not write the value of ASUP feature phase to the ASUPRuntimeConfig.xml file.");
	                returnValue = CommandLineInterface.ASUP_CONFIG_ERROR;
	            } catch (Exception ex) {
	                displayMessage.append(Resource.getString("ERROR_MESSAGE")).append(this.NEW_LINE);
	                Trace.getComponent(127).println(Level.SEVERE, "Exception happened while updating ASUP feature phase: {0}", ex.getMessage());
	                returnValue = CommandLineInterface.ASUP_CONFIG_ERROR;
	            }
	        }
		} catch (IOException ex) {
			// Reached only when getInstance itself fails, before any phase was set.
			displayMessage.append(Resource.getString("ASUP_CONFIG_FILE_READ_WRITE_ERROR_MESSAGE")).append(this.NEW_LINE);
			Trace.getComponent(127).println(Level.SEVERE, "ASUPRuntimeConfig.xml File could not be read to update the ASUP feature phase");
			returnValue = CommandLineInterface.ASUP_CONFIG_ERROR;
		}
        
        if(null != displayMessage) {
            System.out.print(displayMessage);
        }
        
        return returnValue;
    }
}
