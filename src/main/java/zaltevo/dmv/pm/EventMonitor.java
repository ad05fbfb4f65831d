package zaltevo.dmv.pm;

import zaltevo.dmv.AlertManager;
import zaltevo.dmv.VersionStamp;
import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.InternalUtilities;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.NodeProviderException;
import zaltevo.dmv.internal.SYMbolDeviceFactory;
import zaltevo.dmv.phonehome.ASUPEventListener;
import zaltevo.dmv.phonehome.ASUPScheduleDataManager;
import zaltevo.dmv.phonehome.ASUPScheduleManager;
import zaltevo.dmv.phonehome.PhoneHomeManager;
import zaltevo.shared.GlobalProperties;
import zaltevo.shared.PreferenceStore;
import zaltevo.shared.SystemLog;
import zaltevo.shared.SystemLogger;
import zaltevo.trace.Trace;
import zaltevo.trace.TraceComponent;
import zaltevo.v1086api28.shared.DataStoreException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.text.MessageFormat;
import java.util.logging.Level;

/**
 Persistent monitor. Starts and stops the monitoring components (node provider,
 alert manager, ASUP services and data collectors) and holds a lock file while
 it is running.
 */
public class EventMonitor  
{
    //the property that tells whether or not this monitor is persistent
    private static final String PROPERTY_IS_PERSISTENT_MONITOR = "zaltevo.isPersistentMonitor";

    /**
     * Name set on the data collector before start() is called.
     */
    private static final String DATA_COLLECTOR_THREAD_NAME = "DATA_COLLECTOR_THREAD";


    /**
     * Milliseconds slept after each failed tryLock. With MAX_LOCK_ACQUIRE_ATTEMPTS = 10 the loop
     * sleeps at most 10 x 2000 ms = 20 s before giving up.
     */
    private static final int LOCK_ACQUIRE_INTERVAL = 2000;

    /**
     * The attempt counter also grows when tryLock throws, so failing attempts use up this limit
     * too.
     */
    private static final int MAX_LOCK_ACQUIRE_ATTEMPTS = 10;

    /**
     NodeProvider reference
     */
    private NodeProvider m_NodeProvider = null;
    /**
     Data store reference.
     */
    private DmvDataStore m_DataStore;

    /**
     Alert manager component.
     */
    private AlertManager m_AlertManager = null;


    //The ASUP event handling class
    private ASUPEventListener m_ASUPEventListener = null;


    //local reference to the system logger
    private SystemLogger m_SystemLogger = null;


    /**
     Common symbol device factory registered with the node provider.
     */
    private SYMbolDeviceFactory m_SYMbolDeviceFactory = null;


    //Component which listens for the PM envent loggging requests,
    //logs the events, notifies the listeners and performs auto support functions 
    //based on these events
    private PMLogListener m_PMLogListener = null;


    private PMDataCollector m_PMDataCollector;

    private PMSupportBundleCollector m_PMSupportBundleCollector;
    
    private PMDBMDatabaseCollector m_PMDBMDatabaseCollector;

    //the phone home (remote status) uploads of the arrays
    private PhoneHomeManager m_PhoneHomeManager;

    //To ensure that only a single PM is running at any given time
    private FileLock m_FileLock = null;
    

    /**
     * Uses the same component number as the direct Trace calls with 46 in startMonitor, so both
     * kinds of output share one trace component.
     */
    private TraceComponent m_TraceDmvPm = Trace
    .getComponent(46);

    /**
     Constructor. This method sets the reference to the system logger in the 
     system log, marks the monitor as persistent and sets the global properties.
     
     @param syslogger SystemLogger reference. 
     */
    public EventMonitor(SystemLogger syslogger) 
    {
        //set system logger reference
        SystemLog systemLog = SystemLog.getSystemLog();
        // The shared SystemLog is kept as m_SystemLogger rather than syslogger itself, so every
        // log call in this class goes through SystemLog; syslogger is reached only by being
        // registered here.
        systemLog.registerLogger(syslogger);
        m_SystemLogger = systemLog;
        
        //set the property for persistent monitor
        System.setProperty(PROPERTY_IS_PERSISTENT_MONITOR,"true");
        
        //set global properties
        setGlobalProperties();
    }

    
    
    /**
     This method is responsible for shutting down all the components of PM.       
     */
    public void stopMonitor()
    {

        m_TraceDmvPm.println(Level.INFO,"Entered stopMonitor.");
    
        //stop the asup event listener
        if (m_ASUPEventListener != null) 
        {
            m_TraceDmvPm.println(Level.INFO,"Shutting down ASUPEventListener.");
            m_ASUPEventListener.removeAllListeners();
             m_ASUPEventListener = null;
        } // if
       
        //try to shut down the ASUPScheduleManager
        try
        {
            m_TraceDmvPm.println(Level.INFO,"Shutting down ASUPScheduleManager.");
            // Exceptions are swallowed so the remaining components are still shut down.
            ASUPScheduleManager.getInstance().shutdownASUPScheduleManager();
        }
        catch(Exception ex)
        {
            
        }
         
        
        //close the LogListener object
        if (m_PMLogListener != null) 
        {
            m_TraceDmvPm.println(Level.INFO,"Shutting down PMLogListener.");
             m_PMLogListener.shutdown();
             m_PMLogListener = null;
        } // if

        
        //stop the alert manager
        if (m_AlertManager != null)
        {
            m_TraceDmvPm.println(Level.INFO,"Shutting down AlertManager.");
            m_AlertManager.stop();
            m_AlertManager = null;
        } // if
                        
        
        //and stop the data store change listener
        m_TraceDmvPm.println(Level.INFO,"Shutting down data store change listener.");
        // Mirrors the two startChangeDetection calls in startMonitor. The node provider is stopped
        // after this, because the components created on top of it are shut down first.
        m_DataStore.stopChangeDetection();
        PreferenceStore.getInstance().stopChangeDetection();
        
        if (m_PMDataCollector != null)
        {
            m_TraceDmvPm.println(Level.INFO,"Shutting down PMDataCollector.");
            m_PMDataCollector.shutdown();
            m_PMDataCollector = null;
        }
        
        if(m_PMDBMDatabaseCollector !=null)
        {
            m_TraceDmvPm.println(Level.INFO,"Shutting down PMDBMDatabaseCollector.");
            m_PMDBMDatabaseCollector.shutdown();
            m_PMDBMDatabaseCollector =null;
        }
        if (m_PMSupportBundleCollector != null)
        {
            m_TraceDmvPm.println(Level.INFO,"Shutting down PMSupportBundleCollector.");
            m_PMSupportBundleCollector.shutdown();
            m_PMSupportBundleCollector = null;
        }
        if (m_PhoneHomeManager != null)
        {
            m_TraceDmvPm.println(Level.INFO,"Shutting down PhoneHomeManager.");
            m_PhoneHomeManager.shutdown();
            m_PhoneHomeManager = null;
        }
        //close the node provider
        if (m_NodeProvider != null) 
        { 
            m_TraceDmvPm.println(Level.INFO,"Shutting down NodeProvider.");
             m_NodeProvider.stop();
             m_NodeProvider = null;
        } // if

        // Any IOException while closing or releasing is ignored so that shutdown still completes.
        if (m_FileLock != null)
        {
            try
            {
                m_FileLock.channel().close();
                m_FileLock.release(); 
            }
            catch (IOException ex)
            {
               //ignore 
            }
            m_FileLock = null;
        }
        
        m_TraceDmvPm.println(Level.INFO,"Exiting stopMonitor.");        
            
    }
    

  
    /**
     This function shuts down the monitor
     */
    synchronized public void shutDownMonitor() 
    {
        //shutdown monitor
        stopMonitor();
            
        //log that the monitor has been shut down
        m_SystemLogger.log(Resource.getString("PM_SHUTDOWN"), 6);            
    }
            
    
    
    
     /**
     Loads the monitor components. Errors during start-up are logged to the
     system logger and thrown.
     */
    synchronized public void loadMonitor()
    throws EventMonitorException
    {        
        String errorString = new String();
        
        try
        {
           startMonitor();
            
           //log the message that the monitor is loaded
           m_SystemLogger.log(Resource.getString("PM_LOADED"), 6);
        }
        catch(Exception e)
        {
          errorString = getPMExceptionInfo(e);
          m_SystemLogger.log(errorString, 3);
          throw new EventMonitorException(errorString);
        }
        
    }

    
    /**
     This method is responsible for starting all the components of PM.
     
     @exception Exception if any errors are encountered during the PM activation
     */
    private void startMonitor() 
    throws Exception 
    {   
        //create a new DataStore
        m_DataStore = new DmvDataStore(true);

        //acquire the lock before any component starts: a monitor already
        //running on the data folder holds it
        acquireLock();
        if (m_FileLock == null)
        {
            throw new EventMonitorException(MessageFormat.format(Resource.getString("PM_ALREADY_RUNNING"),
                PMUtilities.USER_DIRECTORY));
        }
        
        //determine the directory of the esm_history database and
        //whether the system should sync on startup or not
        InternalUtilities.defineESMHistoryDatabaseDirectory();
        // The sync mode is read before any component starts, but it is only displayed at the end
        // of start-up.
        boolean isAutoSyncEnabled = InternalUtilities.determineEsmSyncMode();

  
        if (m_DataStore != null)
        {
            // Any failure in this core block stops every component started so far and is rethrown,
            // so loadMonitor can turn it into a user message.
            try
            {
                //create controller cache
                m_NodeProvider = new NodeProvider(m_DataStore);
                // Change detection starts only after the NodeProvider exists. stopMonitor stops
                // both detectors unconditionally.
                m_DataStore.startChangeDetection();
                PreferenceStore.getInstance().startChangeDetection();
               
                // Add the symbol device factory.
                m_SYMbolDeviceFactory = new SYMbolDeviceFactory(m_NodeProvider);
                m_NodeProvider.addDeviceFactory(m_SYMbolDeviceFactory);
               
                //create the Alert manager
                m_AlertManager = new AlertManager(m_DataStore, m_NodeProvider);   
                
                //this is the listener class for async event notifications
                m_ASUPEventListener = new ASUPEventListener(m_NodeProvider);
                
                        
                //the log listener is the object that will perform async event notification 
                //and logging      
                m_PMLogListener = new PMLogListener(m_NodeProvider,m_AlertManager,m_SystemLogger);
                // The same PMLogListener is registered with both the node provider and the alert
                // manager, so it receives log events from either source.
                m_NodeProvider.addDMVLogListener(m_PMLogListener);
                m_AlertManager.addDMVLogListener(m_PMLogListener);
                
                //start node provider
                m_NodeProvider.fastStart();
            
            }
            //catch block for any Exceptions during the activation
            catch(Exception e)
            {
              //stop all the components that  have been started
              stopMonitor();
              //log the error that the Persistent monitor has failed
              m_SystemLogger.log(e.getMessage(), 3);
              //re-throw the exception to the main module
              throw e;
            }  
   
           //initiate delivery of the first pending ASUP bundle
           try
           {
               // From here on each service starts inside its own try. A failure is only traced and
               // loses that one service, and the monitor keeps running.
               m_TraceDmvPm.println(Level.INFO,"Request to initiate delivery of first pending ASUP bundle.");
               ASUPScheduleManager.getInstance().initiatePendingASUPDelivery(true);                
           }
           catch(Exception ex)
           {
                m_TraceDmvPm.println(Level.SEVERE,"Error occurred while initiating the delivery of first pending ASUP bundle.");
              m_TraceDmvPm.printStackTrace(Level.SEVERE,ex);
           }
           
           //schedule the ASUP tasks for the applicable arrays
           try
           {
               m_TraceDmvPm.println(Level.INFO,"Request to initiate the ASUP schedule tasks for all the applicable SADevice nodes");
               ASUPScheduleManager.getInstance().initiateASUPScheduleTask(true);                
           }
           catch(Exception ex)
           {
               m_TraceDmvPm.println(Level.SEVERE,"Error occurred while scheduling boot up daily and weekly ASUP task for all ASUP enabled arrays.");
              m_TraceDmvPm.printStackTrace(Level.SEVERE,ex);
           }
           
           //start data collection
           try
           {
               m_PMDataCollector = new PMDataCollector(m_NodeProvider);
               m_PMDataCollector.setName(DATA_COLLECTOR_THREAD_NAME);
               m_PMDataCollector.start();
           }
           catch(Exception ex)
           {
               if (Trace.isTracing(46))
               { 
                   Trace.println(46, "PMDataCollector unsuccessful");
                   Trace.printStackTrace(46, ex);
               }
           }
           
           //create DBM Collection
           try
           {
               m_PMDBMDatabaseCollector = new PMDBMDatabaseCollector(m_NodeProvider);
           }
           catch(Exception ex)
           {
               Trace.println(46, Level.SEVERE, "PMDBMDatabaseCollector unsuccessful");
               Trace.printStackTrace(46, Level.SEVERE, ex);
           }
           
           
           //start Support Bundle Generation
           try
           {
                 Trace.println(46, Level.INFO, "Creating PMSupportBundleCollector");
               m_PMSupportBundleCollector = new PMSupportBundleCollector(m_NodeProvider);

           }
           catch(Exception ex)
           {
               Trace.printStackTrace(46, Level.WARNING, ex);
               Trace.println(46, Level.INFO, "PMSupportBundleCollector unsuccessful");
           }
           
           //start ASUP scheduler service; meaning the ASUPScheduleDataManager
           ASUPScheduleDataManager.getInstance().doPreferenceStoreRegistration();
           // This step is not guarded like the ones above. An exception here reaches loadMonitor.
           ASUPScheduleDataManager.getInstance().startBasicCollection();     
           
           //start the phone home service
           try
           {
               m_PhoneHomeManager = new PhoneHomeManager(m_NodeProvider);
           }
           catch(Exception ex)
           {
               Trace.println(46, Level.SEVERE, "PhoneHomeManager unsuccessful");
               Trace.printStackTrace(46, Level.SEVERE, ex);
           }
           
           //display which auto sync setting we have 
           InternalUtilities.displayAutoSyncMode(isAutoSyncEnabled);
        }
    }

    /**
     * The lock on the lock file marks this monitor as running. It is taken right after the data
     * store is opened; without it startMonitor throws.
     */
    private void acquireLock()
    {
        File lockFile = null;
        FileChannel channel = null;
        int numTries = 0;

        try
        {
              lockFile = new File(PMUtilities.USER_DIRECTORY
                + PMUtilities.FILE_SEPARATOR + PMConstants.MONITOR_LOCK_FILE_NAME);
              // The channel stays open while the lock is held. stopMonitor closes it, and that
              // frees the lock for the next monitor instance; without the lock it is closed here.
              channel = new FileOutputStream(lockFile).getChannel();
              
              while (m_FileLock == null)
              {
                  try
                  {
                      if(++numTries > MAX_LOCK_ACQUIRE_ATTEMPTS)
                      {
                          m_TraceDmvPm.println(Level.INFO,
                                "Persistent Monitor exceed max attempts to "
                                        + "acquire the lock. This will cause "
                                        + "SANtricity falsely reporting the status of PM");
                          break;   
                      }
                      else
                      {
                          // tryLock returns null at once if another process holds the lock. If
                          // this JVM already holds an overlapping lock it throws, and the catch
                          // below retries without sleeping.
                          m_FileLock = channel.tryLock();
                          if (m_FileLock == null)
                          {
                              Thread.sleep(LOCK_ACQUIRE_INTERVAL);
                          }
                      }
                  }
                  catch (Exception ex)
                  {
                          m_TraceDmvPm.printStackTrace(Level.INFO,ex);
                  }
              } 
              if (m_FileLock != null)
              {
                  m_TraceDmvPm.println(Level.INFO,"Monitor succesfully acquired the lock");
              }
              else
              {
                  m_TraceDmvPm.println(Level.WARNING,"Monitor failed to acquire the lock");
                  channel.close();
              }
                   
        }
       catch(Exception ex)
        {
            m_TraceDmvPm.println(Level.INFO,"Persistent Monitor failed to "
                    + "acquire the lock. This will cause "
                    + "SANtricity falsely reporting the status of PM");
            m_TraceDmvPm.printStackTrace(Level.INFO,ex);
            
        }
    }
    
    /**
     This method will generate appropriate user error message depending on 
     the type of the exception
     @param e Exception during the PM activation
     @return String object containing the error 
     */
    private String getPMExceptionInfo(Exception e)
    {
        String errorString = null;
        DataStoreException dataStoreException;
        NodeProviderException nodeProviderException;
        
       // DataStoreException and NodeProviderException get specific messages, an
       // EventMonitorException its own. Every branch assigns errorString, so the result is never
       // null.
       if (e instanceof DataStoreException)
       {
            //setup the arguments to format an error message from
            Object [] args = new Object[2];
            
            // These become {0} and {1} in the message patterns. The code 15 message and the
            // default message are used without arguments.
            args[0] = DmvDataStore.getFileName();
            args[1] = DmvDataStore.getBackupFileName();
            
            //generate appropriate error message depending on that
            dataStoreException = (DataStoreException) e;
            switch(dataStoreException.getErrorCode())
            {            
                //permission related error codes
                case 1:
                case 4:
                case 10:
                case 14:
                errorString = MessageFormat.format(Resource.getString("PM_DATASTORE_PERMISSION_ERROR"), args);
                break;
                
                //corruption related error codes
                case 6:
                case 7:
                case 8:
                case 9:
                errorString = MessageFormat.format(Resource.getString("PM_DATASTORE_CORRUPTED_ERROR"), args);
                break;
                
                case 13:
                errorString = MessageFormat.format(Resource.getString("PM_DATASTORE_NOT_EXIST_ERROR"), args);
                break;
                
                case 15:
                errorString = Resource.getString("PM_DATASTORE_DIR_ERROR");
                break;
                
                default:
                errorString = Resource.getString("PM_DATASTORE_MISC_ERROR");
                break;
            }
        }
        else if (e instanceof NodeProviderException)
        {
          nodeProviderException = (NodeProviderException) e;
          switch(nodeProviderException.getErrorCode())
          {
              //network related error codes
              case 1:
              case 2:
              case 3:
              case 4:
              case 7:
              errorString = Resource.getString("PM_NODE_PROVIDER_NET_ERROR");
              break;
              
              default:
              errorString = Resource.getString("PM_NODE_PROVIDER_INIT_ERROR");
              break;
          }                
        }
        else if (e instanceof EventMonitorException)
        {
            errorString = e.getMessage();
        }
        else
        {
            errorString = Resource.getString("PM_UNIDENTIFIED_ERROR");  
        }
       
        return errorString;
        
    }//end getPMExceptionInfo
    

    /**
     * Called from the constructor, so the application version is published before any component
     * starts.
     */
    private void setGlobalProperties()
    {
        String version = VersionStamp.getVersion();
        GlobalProperties.setGlobalPropertyString(GlobalProperties.TOP_LEVEL_APP_VERSION, version);      
    }

    /**
     * Runs the monitor as a program: it logs to the logger of the platform
     * (PMUtilities.createLocalLogger) until the process is told to stop, and
     * exits with 1 when it cannot start.
     */
    public static void main(String[] args) throws InterruptedException
    {
        EventMonitor monitor = new EventMonitor(PMUtilities.createLocalLogger());
        try
        {
            monitor.loadMonitor();
        }
        catch (EventMonitorException e)
        {
            System.exit(1);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(monitor::shutDownMonitor));
        Thread.currentThread().join();
    }
    
}
