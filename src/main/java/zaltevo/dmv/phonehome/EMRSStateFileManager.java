package zaltevo.dmv.phonehome;

import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.trace.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;

/**
* This class is responsible for managing the collection of state files stored and maintained in the monitor/EMRSState folder
* Also has the the logic to identify which arrays needs to be uploaded now and the the next scheduling interval
*/
public class EMRSStateFileManager {

    /**
     * The data directory property is read once, when the class loads.
     */
    private static final String STATE_FILE_BASE_FOLDER = System.getProperty("zaltevo.datadir") + "/monitor/EMRSState";
    private static final String SEP = System.getProperty("file.separator");

    // keys used for maintaining property names
    private static final String OK_TIME_STAMP = "OK_Timestamp";
    private static final String LAST_ATTEMPT_TIME_STAMP = "Last_Attempt_Timestamp";
    private static final String LAST_ATTEMPT_STATE = "Last_Attempt_State";

    private static final String DOT_CHARACTER = ".";
    private static final String STATE_FILE_END_PATTERN = "EMRSState.cfg";
    /**
     * 86400000 ms = 24 h. It bounds the per-node retry offset in getStormPreventionInterval.
     */
    private static final int UPLOAD_START_TIME_PREVENTION_PERIOD = 86400000;	// upload start time prevention period is 24 hours

    /**
     * A new file has Last_Attempt_Timestamp 0, so the time since the last attempt is the whole
     * epoch time and the node is due on every later check.
     */
    private static void createEMRSStateFile(File stateFileObject) throws IOException {
        Properties props = new Properties();
        props.setProperty(OK_TIME_STAMP, "0");
        props.setProperty(LAST_ATTEMPT_TIME_STAMP, "0");
        props.setProperty(LAST_ATTEMPT_STATE, "OK");
        stateFileObject.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(stateFileObject)) {
            props.store(out, null);
        }
        Trace.println(111, Level.FINEST, "Created state file:" + stateFileObject.getName());
    }

    /**
     * Writes only to a file that already exists; a missing file is not created. Only the exact
     * status "OK" advances OK_Timestamp. The scheduler treats only "Failed" as a failure, so any
     * other status is timed like a success.
     */
    public static void updateEMRSStateFile(String serialNumber, EMRSServer emrsServer, String uploadStatus, long timestamp) throws IOException {
        Trace.println(111, Level.FINEST, "Updating state file for:" + serialNumber + " server:" + emrsServer.getName() + " status:" + uploadStatus + " timeStamp:" + timestamp);
        // generate the state file name
        File stateFile = generateStateFileObject(serialNumber, emrsServer);

        // if the state file exists at this point then just update it
        if (stateFile != null && stateFile.exists()) {
            Properties props = new Properties();
            try (FileInputStream in = new FileInputStream(stateFile)) {
                props.load(in);
            }
            if (uploadStatus.equals("OK")) {
                props.setProperty(OK_TIME_STAMP, String.valueOf(timestamp));
            } else {
                // Leaves the last successful timestamp unchanged.
                props.setProperty(OK_TIME_STAMP, props.getProperty(OK_TIME_STAMP));
            }
            props.setProperty(LAST_ATTEMPT_TIME_STAMP, String.valueOf(timestamp));
            props.setProperty(LAST_ATTEMPT_STATE, uploadStatus);
            try (FileOutputStream out = new FileOutputStream(stateFile)) {
                props.store(out, null);
            }
        }

        Trace.println(111, Level.FINEST, "Updated state file for:" + serialNumber);
    }
    
    /**
     * Collects the nodes that are due for upload per server into the second map and
     * returns the time until the next scheduling is needed.
     */
    public static synchronized long getNextSchedulingInterval(
    		HashMap<EMRSServer, ArrayList<SADeviceNode>> emrsServerToSADeviceNodesMap,
    		HashMap<EMRSServer,ArrayList<SADeviceNode>>	serverToSANodesScheduledForUpload) {
    	
        // -1 means no node has been seen yet. It is returned as is when the map holds no nodes.
        long nextSchedulingInterval = -1;
        Properties props = null;
        // generate the state file name
        File stateFile = null;
        long collectionInterval;
        // Milliseconds, since it is compared with millisecond time differences. A non-numeric
        // value throws NumberFormatException out of this method.
        String retriesInterval = Resource.getString("INTERVAL_BETWEEN_RETRIES");
        long retriesIntervalLong = Long.valueOf(retriesInterval).longValue();
        ASUPScheduleDataManager schedule = ASUPScheduleDataManager.getInstance();
        
        for (EMRSServer emrsServer : emrsServerToSADeviceNodesMap.keySet()) {
        	ArrayList<SADeviceNode> SANodes = emrsServerToSADeviceNodesMap.get(emrsServer);
            for (SADeviceNode node : SANodes) {
            	// Lists already in the output map are appended to, not cleared.
            	ArrayList<SADeviceNode> scheduledList = serverToSANodesScheduledForUpload.get(emrsServer);
            	if( null == scheduledList){
            		scheduledList = new ArrayList<SADeviceNode>();
            		serverToSANodesScheduledForUpload.put(emrsServer, scheduledList);
            	}
            	
                collectionInterval = emrsServer.getCollectionInterval();
                // The wait until the server's next daily or weekly AutoSupport time; a whole
                // collection interval for a server with another interval.
                long now = System.currentTimeMillis();
                long nextDelivery = schedule.getScheduledTimeBefore(now, collectionInterval) + collectionInterval - now;
                // initialize the default next scheduling interval to the wait until the server's next delivery
                if( -1 == nextSchedulingInterval){
                	// Seeded from the first server's next delivery and afterwards only ever
                	// lowered. The result is the shortest wait among all nodes.
                	nextSchedulingInterval = nextDelivery;
                }
                
                try {
                    stateFile = generateStateFileObject(node.getWorldWideName(), emrsServer);
                    if (stateFile.exists()) {
                        props = new Properties();
                        try (FileInputStream in = new FileInputStream(stateFile)) {
                            props.load(in);
                        }
                        long lastAttempt = Long.valueOf(props.getProperty(LAST_ATTEMPT_TIME_STAMP));
                        long timeDiff = System.currentTimeMillis() - lastAttempt;
                        // Counted from the last daily or weekly AutoSupport time at or before the
                        // last attempt, so a node is due once the next such time has come.
                        long scheduledTimeDiff = System.currentTimeMillis() - schedule.getScheduledTimeBefore(lastAttempt, collectionInterval);
                        // if previous attempt was a failure
                        if (props.getProperty(LAST_ATTEMPT_STATE).equals("Failed")) {
                        	// A failed node waits the retry interval plus a per-node offset, so
                        	// retries across arrays do not all fire at once.
                        	long stormPreventionInterval = getStormPreventionInterval(node,retriesIntervalLong);
                            if (timeDiff >= stormPreventionInterval) {
                            	scheduledList.add(node);
                            	if( nextSchedulingInterval > nextDelivery){
                            		nextSchedulingInterval = nextDelivery;
                            	}
                            } else if(( nextSchedulingInterval > stormPreventionInterval-timeDiff)){
                            	// Time left until this node becomes due.
                            	nextSchedulingInterval = stormPreventionInterval-timeDiff;
                            }
                        } // we continue to use the default collectionInterval to initiate the next upload attempt
                        else if (scheduledTimeDiff >= collectionInterval) {
                        	scheduledList.add(node);
                        	if( nextSchedulingInterval > nextDelivery){
                        		nextSchedulingInterval = nextDelivery;
                        	}
                        } else if(( nextSchedulingInterval > collectionInterval-scheduledTimeDiff)){
                        	nextSchedulingInterval = collectionInterval-scheduledTimeDiff;
                        }
                    } else {
                        // create the state file & add this to the list of arrays for this server and this file will
                        // be uploaded now
                        createEMRSStateFile(stateFile);
                        // A node without a state file is due now and does not lower the next
                        // interval.
                        scheduledList.add(node);
                    }
                } catch (IOException e) {
                    // On an I/O error the node is only logged and is not scheduled.
                    Trace.println(111, Level.SEVERE, "Error in state file processing for node " + node.getWorldWideName() + " server:" + emrsServer.getName());
                    EMRSLogger.getInstance().logError(" ", node.getWorldWideName(), emrsServer.getName(), 0, "Error statefile processing:" + e.getMessage());
                }
            }
	}
        
	Trace.println(111, Level.FINE, "Next scheduling interval:" + nextSchedulingInterval);
        return nextSchedulingInterval;
    }
    
    public static long getLastSuccessfulUploadTime(String serialNumber,EMRSServer emrsServer){
    	// If the file is missing or lacks the key, the value is null and Long.valueOf throws
    	// NumberFormatException.
    	return Long.valueOf(getProperty(OK_TIME_STAMP, generateStateFileObject(serialNumber, emrsServer))).longValue();
    }
    
	/**
	 * returns an interval to be added for retries to prevent a control storm across array profiles
	 * @param asupEnabledNode
	 * @param retriesIntervalLong
	 * @return the retries interval plus a node specific offset
	 */
	private static long getStormPreventionInterval(SADeviceNode asupEnabledNode,long retriesIntervalLong) {
		// With no id, the offset is Integer.MAX_VALUE % 86400000 = 73883647 ms.
		int offset = Integer.MAX_VALUE;
		
		if( asupEnabledNode.getSAData() != null){
			if(asupEnabledNode.getSAData().getSaId() != null){
				offset = asupEnabledNode.getSAData().getSaId().hashCode();
			}
		}
		// add the arbitrary period to the already added retries_interval value
		return retriesIntervalLong + Math.floorMod(offset, UPLOAD_START_TIME_PREVENTION_PERIOD);
	}

    private static String getProperty(String propertyName, File stateFile) {
        String value = null;
        try {
            if (stateFile.exists()) {
                Properties props = new Properties();
                try (FileInputStream in = new FileInputStream(stateFile)) {
                    props.load(in);
                }
                value = props.getProperty(propertyName);
            }
        } catch (IOException e) {
            EMRSLogger.getInstance().log(Level.SEVERE, "Error during property retrieval:" + e.getMessage());
        }

        return value;
    }

    /**
     * Produces <folder>/<serial>.<session key access point host>.EMRSState.cfg. The key is the
     * session key host, not the upload host that getName prefers.
     */
    private static File generateStateFileObject(String serialNumber, EMRSServer emrsServer) {
        String emrsServerFQDN = null;
        String stateFileName = null;
        try {
            emrsServerFQDN = new URL(emrsServer.getSessionKeyAccessPoint()).getHost();
        } catch (MalformedURLException me) {
            // Every server with a malformed session key URL shares one state file per serial.
            emrsServerFQDN = "fqdn";
            EMRSLogger.getInstance().log(Level.SEVERE, "Error in resolving fqdn for " + serialNumber + " from " + emrsServer.getSessionKeyAccessPoint());
        }
        stateFileName = STATE_FILE_BASE_FOLDER + SEP + serialNumber + DOT_CHARACTER + emrsServerFQDN + DOT_CHARACTER + STATE_FILE_END_PATTERN;
        File stateFile = new File(stateFileName);
        Trace.println(111, Level.FINEST, "State file object for node " + serialNumber + " server:" + emrsServer.getName() + ":"
                + stateFile.getName());

        return stateFile;
    }
}
