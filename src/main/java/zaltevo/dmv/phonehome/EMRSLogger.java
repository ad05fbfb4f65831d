package zaltevo.dmv.phonehome;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Class To handle all the logging in Emrs
 *
 */
public class EMRSLogger {
    //Name of the Logger
    private final String LOGGER_NAME = "zaltevo.dmv.phonehome";
    private final String SEP = System.getProperty("file.separator");
    private static final String LOG_FILE_FOLDER = System.getProperty("zaltevo.datadir")+ "/monitor/EMRSLog";
    private final String LOG_FILE_NAME = "EMRSMessages";
    private static EMRSLogger m_EMRSLogger;
 
    private Logger m_Logger;
    
    /**
     * Private Constructor
     * @param isPersistentMonitor
     */
    private EMRSLogger(boolean isPersistentMonitor) {
        File logFile;
        logFile = new File( LOG_FILE_FOLDER );
        if(isPersistentMonitor) {
            //Creating the Log Folder if it does not exists
            if(!logFile.exists()) {
                logFile.mkdirs();
            }
            
            m_Logger = Logger.getLogger(LOGGER_NAME);
            m_Logger.setLevel(Level.FINEST);
            Handler handler = null;
            try{
                handler = new FileHandler(LOG_FILE_FOLDER + SEP + LOG_FILE_NAME , Integer.parseInt(Resource.getString("MAX_BYTES_IN_ONE_LOG")), Integer.parseInt(Resource.getString("LOG_ROTATION_COUNT")), true);
            }catch(IOException e){
                // as we are not really able to do anything at this place,
                // fall back to the Console Handler  
                handler = new ConsoleHandler();
            }
            m_Logger.setUseParentHandlers(false);
            handler.setLevel(Level.FINEST);
            handler.setFormatter(new SimpleFormatter());
            m_Logger.addHandler(handler);
        }
    }

    /**
     * Returns the instance of the EMRSLogger
     * @return EMRSLogger
     */
    public static synchronized EMRSLogger getInstance() {
        if(null != System.getProperty("zaltevo.isPersistentMonitor")) {
            File logFileFirstFile;
            logFileFirstFile = new File( LOG_FILE_FOLDER + "/" + "EMRSMessages.0" );
            if(null == m_EMRSLogger) {
                m_EMRSLogger = new EMRSLogger(true);                
            } else if (!logFileFirstFile.exists()) { 
                //Close the current handler and create a new Instance, as the log has been deleted
                m_EMRSLogger.closeHandler();
                m_EMRSLogger = new EMRSLogger(true);
            }
        } else {
            m_EMRSLogger = new EMRSLogger(false);
        }
        return m_EMRSLogger;
    }
    
    private void closeHandler() {
        if (null != m_Logger) {
            Handler[] fh = m_Logger.getHandlers();
            for(Handler h : fh) {
                h.close();
                m_Logger.removeHandler(h);
            }
        }
    }
    
    

    /**
     * @param errorType
     *            -- Error type i.e, WARNING or SEVERE.
     * @param object
     *            -- Object related to error message i.e, Raid_Data or
     *            Support_Data.
     * @param commPath
     *            -- commPath for remote array raid_data collection. null
     *            otherwise.
     * @param UploadTime
     *            -- Time at which upload started.
     * @param errorMessage
     *            -- Error string to log.
     *            <P>
     *            <b>Usage</b> EMRSLogger.getInstance().logError( "WARNING",
     *            "Support_Data", null, UploadTime, "User N/w connection
     *            failed");
     */
    public void logError(String errorType, String object, String commPath,long UploadTime, String errorMessage) {
        if (null != m_Logger) {
            Object[] inserts = { errorType, object, commPath,
                                    new Date(UploadTime), errorMessage };
            String ErrorMessage = MessageFormat.format(Resource
                    .getString("EMRS_ERROR_LOG"), inserts);
            m_Logger.severe(ErrorMessage);
        }
    }

    /**
     * @param errorType
     *            -- Error type i.e, WARNING or SEVERE.
     * @param object
     *            -- Object related to error message i.e, Raid_Data or
     *            Support_Data.
     * @param commPath
     *            -- commPath for remote array raid_data collection. null
     *            otherwise.
     * @param errorMessage
     *            -- Error string to log.
     *            <P>
     *            <b>Usage</b> EMRSLogger.getInstance().logError( "WARNING",
     *            "Support_Data", null, "User N/w connection failed");
     */
    public void logError(String errorType, String object, String commPath,
                         String errorMessage) {
        if (null != m_Logger) {
            String ErrorMessage = MessageFormat
                    .format(Resource.getString("EMRS_ERROR_LOG_NO_UPLOAD_TIME"),
                            errorType, object, commPath, errorMessage);
            m_Logger.severe(ErrorMessage);
        }
    }
    
    /**
     * 
     * @param level
     * @param message
     */
    public void log( Level level, String message ) {
        if (null != m_Logger) {
            m_Logger.log(level, message);
        }
    }

    /**
     * @param errorType
     *            -- Log level, e.g. Level.WARNING or Level.SEVERE.
     * @param file 
     *            -- Calling File name
     * @param methodName 
     *            -- Calling File name's method name
     * @param lineNumber
     *            -- Line number of the call for error message.
     * @param message
     *            -- Error string to log.
     * @param exception
     *            -- The present exception object
     *            <P>
     *            <b>Usage</b> EMRSLogger.getInstance().log( Level.WARNING,
     *            "UploadThread", "upload", "101", "Exception is thrown by Method upload.", e);
     */
    public void log( Level errorType, String file, String methodName, String lineNumber, String message, Throwable exception) {
        if (null != m_Logger) {
            String ErrorMessage = MessageFormat
                    .format(Resource.getString("EMRS_ERROR_LOG_NO_UPLOAD_TIME"),
                            file, methodName, lineNumber, message );
            m_Logger.log(errorType , ErrorMessage, exception);
        }
    }

    /**
     * @return the folder the monitor writes the log files EMRSMessages.N to; the
     *         window's Tools menu shows them.
     */
    public static File getLogFolder() {
        return new File(LOG_FILE_FOLDER);
    }
}
