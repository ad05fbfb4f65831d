package zaltevo.dmv.internal;

import zaltevo.dmv.DMVLogEvent;
import zaltevo.dmv.NetworkLinkPath;
import zaltevo.dmv.util.DmvUtilities;
import zaltevo.shared.BytesToHexString;
import zaltevo.shared.LinkPath;
import zaltevo.trace.Trace;
import zaltevo.v1086api28.jrpc.RPCBroadcastReplyHandler;
import zaltevo.v1086api28.jrpc.RPCClientBroadcast;
import zaltevo.v1086api28.jrpc.RPCError;
import zaltevo.v1086api28.jrpc.XDRType;
import zaltevo.v1086api28.jrpc.XDRvoid;
import zaltevo.v1086api28.shared.DataStoreException;
import zaltevo.v1086api28.symbol.AccessibleController;
import zaltevo.v1086api28.symbol.ControllerDescriptor;
import zaltevo.v1086api28.symbol.DiscoveryResponse;
import zaltevo.v1086api28.symbol.ReturnCode;
import zaltevo.v1086api28.symbol.SAData;
import zaltevo.v1086api28.symbol.SAIdentifier;
import zaltevo.v1086api28.symbol.SYMbolAPIClientV1;
import zaltevo.v1086api28.symbol.SYMbolConstants;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;

public class SYMbolDeviceFactory implements DeviceFactory{
  
  // class constants
  public static final long AUTO_DISCOVERY_TIMEOUT = 45 * 1000;
  /**
   * The first broadcast waits 3 s and the second 42 s, together matching AUTO_DISCOVERY_TIMEOUT.
   */
  public static final long AUTO_DISCOVERY_TIMEOUT_FIRST_BROADCAST = 3 * 1000;
  public static final long AUTO_DISCOVERY_CONSUMER_DELAY = 5 * 1000;
  public static final long AUTO_DISCOVERY_BROADCAST_SLEEP = 10 * 1000;
  //Every 5 min check for link changes
  public static final long TIME_BETWEEN_LINK_CHECKS = 5 * 60 * 1000;
  /**
   * Any controller with this tray id marks the whole discovery response as coming from a complex.
   */
  public static final long VIRTUAL_CONTROLLER_TRAY_ID = -200;
  // for operation progress event
  private static final int PROGRESS_CONNECTION_DONE = 60;
  private static final int PROGRESS_QUERY_DONE = 70;
  private static final int PROGRESS_RESULTS_DONE = 80;
  // constants
  private static final int DISCOVERY_THREADPOOL_SIZE = 30;

  private static final String BROADCASTER_THREAD_NAME = "Np_auto_broadcaster";
  private static final String BROADCASTERCONSUMER_THREAD_NAME = "Np_auto_Consumer";
  private static final String LINK_MONITOR_THREAD_NAME = "Np_Link_Monitor";
  private static final String DISCOVERY_THREAD_NAME = "Np_Auto_Discovery";
  private static final long CONNECTION_TIMEOUT = 30000;
  
  // static variables to be used for naming threads
  private static int m_BroadcasterThreadCounter = 0;
  private static int m_BroadcasterConsumerThreadCounter = 0;
  private static int m_LinkMonitorThreadCounter = 0;
  private static int m_DiscoveryThreadCounter = 0;
  // class attributes
  private Vector m_AutoDiscoveredEdges								= null;
  private Vector m_LinkEdgeV													= null;

  private Object 	m_AutoDiscoveryLock												= new Object();
  private Object    m_LinkMonitorLock                       = new Object();

  // threads
  private BroadCaster m_BroadCasterThread                   = null;
  private boolean   m_BroadCasterThreadStopped            = false;
  private BroadCasterConsumer m_BroadCasterConsumerThread = null;
  private boolean   m_BroadCasterConsumerThreadStopped    = false;
  private LinkMonitor m_LinkMonitorThread             = null;
  private boolean   m_LinkMonitorThreadStopped        = false;
  private NodeProvider m_TheNodeProvider              = null;
  /**
   * Key and value are the same address; the table is used as a per-run set of servers already
   * queued.
   */
  private Hashtable m_SYMbolServerIPHashtable                 = null;
  private Vector    m_RepliedInetAddressQ             = null;
  private Vector    m_DiscoveryThreadPool             = null;
  /**
   * Once true, a LinkMonitor that dies is no longer replaced.
   */
  private boolean   m_IsStopped                     = false;
  /**
   * @param theNodeProvider the NodeProvider this factory reports to
   **/
  public SYMbolDeviceFactory(NodeProvider theNodeProvider){
    Trace.println(19, Level.INFO,"Entering SYMbolDeviceFactory.SYMbolDeviceFactory()");
    m_LinkEdgeV                = new Vector();
    m_RepliedInetAddressQ      = new Vector();
    m_AutoDiscoveredEdges      = new Vector();
    m_DiscoveryThreadPool      = new Vector();
    m_SYMbolServerIPHashtable          = new Hashtable();
    m_TheNodeProvider          = theNodeProvider;
    Trace.println(19, Level.INFO,"Exiting SYMbolDeviceFactory.SYMbolDeviceFactory()");
  }
  /** 
   * Start the Auto-Discovery process
   * If the old broadcaster thread is running 
   * return null to indicate that auto discovery can not run 
   * multiple time.
   * else 
   *  clear the discovery thread pool
   *  Create a Broadcaster thread
   *  Create a BroadCasterConsumer thread 
   *  which handles the queue of replied addresses and starts
   *  a discovery thread for each of them.
   *  
   *  Wait until both threads exit and then send the discovered 
   *  edges back to the caller.
   * 
   * @return the auto discovered edges, or null if none were found
   **/
  @Override
  public Edge []startAutoDiscovery(){
    Edge [ ]newEdges    = null;
    Trace.println(19, Level.INFO,"Entering SYMbolDeviceFactory.startAutoDiscovery()");
    
    // A live broadcaster means a run is in progress. This call then returns null at once, the same
    // value as a run that found nothing.
    if((null != m_BroadCasterThread) && (true == m_BroadCasterThread.isAlive()) ){
      return (null);
    }
    // New thread must initiate these variables again
    m_BroadCasterThread = null;
    m_BroadCasterConsumerThread = null;
    //Reset : get ready for the next run
    if(!m_AutoDiscoveredEdges.isEmpty()){
      m_AutoDiscoveredEdges.removeAllElements();
    }
    if(false == m_RepliedInetAddressQ.isEmpty()){
      m_RepliedInetAddressQ.removeAllElements();
    }
    m_SYMbolServerIPHashtable.clear();
    // Clear the discovery thread pool
    synchronized(m_DiscoveryThreadPool){
      if(!m_DiscoveryThreadPool.isEmpty()){
        m_DiscoveryThreadPool.removeAllElements();
      }
    }
    // Thread names get a run counter suffix, e.g. Np_auto_broadcaster0 then Np_auto_broadcaster1,
    // so traces of successive runs differ.
    m_BroadCasterThread = new BroadCaster(BROADCASTER_THREAD_NAME + m_BroadcasterThreadCounter++);
    m_BroadCasterConsumerThread = new BroadCasterConsumer(BROADCASTERCONSUMER_THREAD_NAME + m_BroadcasterConsumerThreadCounter++);

    try{
      // A failure to raise the priority is only logged, and the broadcaster runs at its default
      // priority.
      m_BroadCasterThread.setPriority(Thread.MAX_PRIORITY);
    } catch (Exception e){
      Trace.printStackTrace(79 , Level.SEVERE, e);
    }
    m_BroadCasterThread.start();
    m_BroadCasterConsumerThread.start();
    // The caller blocks until both threads end: at least the 3 s and 42 s broadcast timeouts, plus
    // 10 s more after a broadcast failure.
    try{
      m_BroadCasterThread.join();
      m_BroadCasterConsumerThread.join();
    } catch(InterruptedException ex){
      Trace.println(79, Level.SEVERE," Thread join caught interruption exception.");
      Trace.printStackTrace(79, Level.SEVERE, ex);
    }
    // An empty result is returned as null, not as an empty array.
    if(m_AutoDiscoveredEdges.size() > 0){
      newEdges  = new Edge[m_AutoDiscoveredEdges.size()];
      m_AutoDiscoveredEdges.copyInto(newEdges);
    }
    Trace.println(19, Level.INFO,"Exiting SYMbolDeviceFactory.startAutoDiscovery()");
    return (newEdges);
  }
  
  /**
   * Refresh a NodeProvider Graph Node.
   * 
   * <p>
   * Each IP address of the passed server node is tried in turn until
   * one of them returns a discovery response.
   * 
   * @param serverNode The server node to be refreshed.
   * @return new DomainNode Objects.
   * @exception NodeProviderException Thrown if the NodeProvider is unable complete the request.
   **/
  @Override
  public DomainNode [ ] refreshNode (DomainNode serverNode) throws NodeProviderException{

    DomainNode [ ]retValue              = null;
    int           index                   = 0;
    InetAddress	  currentIp								  = null;
    InetAddress   [ ] serverIps              = null;
    DiscoveryResponse discoveryResponse = null;
    SYMbolAPIClientV1    theSymbolServer      = null;
		OperationProgressEvent progressEvent	= null;
    Trace.println(19, Level.INFO,"Entering SYMbolDeviceFactory.refreshNode()");
 
		// refreshNode() assumes it is called from a ServerNode
    serverIps = (InetAddress []) ((ServerNode)serverNode).getNodeInfo();

    for(index = 0; index < serverIps.length; index++){
      currentIp = serverIps[index];
      try {
        theSymbolServer = createSYMbolclient(currentIp);
      } catch (NodeProviderException ne){
        // If this is a multiIp sequential search then continue with loop execution
				// otherwise stop the progress since this is a exception case
        if ( (index + 1) < serverIps.length ) {
          continue;
				} else {
					progressEvent = new OperationProgressEvent( serverNode, 100, 2);
        	m_TheNodeProvider.fireOperationProgressEvent( progressEvent);
          throw ne;
				}
      }
	  // Call Client returned => connected
			progressEvent = new OperationProgressEvent( serverNode, PROGRESS_CONNECTION_DONE, 1);
			m_TheNodeProvider.fireOperationProgressEvent( progressEvent);
      try {
        discoveryResponse = queryResponse(theSymbolServer);
      } catch (NodeProviderException ne){
        closeSYMbolConnection(theSymbolServer);
        // If this is a multiIp sequential search then continue with loop execution
				// otherwise stop the progress since this is a exception case
        if ( (index + 1) < serverIps.length ) {
          continue;
				} else {
					progressEvent = new OperationProgressEvent( serverNode, 100, 2);
        	m_TheNodeProvider.fireOperationProgressEvent( progressEvent);
          throw ne;
				}
      }
      // A null response is only logged before moving to the next address. If it was the last, null
      // is returned without a 100 event.
      if (null != discoveryResponse){
				progressEvent = new OperationProgressEvent( serverNode, PROGRESS_QUERY_DONE, 1);
				m_TheNodeProvider.fireOperationProgressEvent( progressEvent);
        try {
          retValue  = processResponse(theSymbolServer, discoveryResponse, currentIp);
        } finally {
          closeSYMbolConnection(theSymbolServer);
        }
				progressEvent = new OperationProgressEvent( serverNode, PROGRESS_RESULTS_DONE, 1);
				m_TheNodeProvider.fireOperationProgressEvent( progressEvent);
        Trace.println(19, Level.INFO,"Exiting SYMbolDeviceFactory.refreshNode()");
        return (retValue);
      } else {
        closeSYMbolConnection(theSymbolServer);
        Trace.println(79, Level.SEVERE, "Query Response from " +
                      currentIp.getHostAddress() + " was null");
      }
    }
    // No IP returned a discovery response -- do not throw an exception just return null
    Trace.println(19, Level.INFO,"Exiting SYMbolDeviceFactory.refreshNode()");
    return ( retValue );
  }
  
    
  /**
   * Poll the connectivity of the passed DomainArray. Check the status of 
   * all the link paths, if a link path came back up update the edge states
   * and fire a NodeLinkStateChangeEvent.
   *
   * @param array The DomainArray to be refreshed by polling.
   **/
  @Override
  public void refreshArray(SADeviceNode array){
    SALinkPathImpl linkPaths[] = array.getLinkPathList();
    boolean linkUp;
    LinkAndControllerState linkAndControllerState = null;
    NodeLinkStateChangeEvent theNodeLinkStateChangeEvent = null;
    Edge out[] = null;
    for (int i=0; i < linkPaths.length; i++) {
      SALinkPathImpl linkPath = linkPaths[i];

      // remember the state of the link as the server saw it.
      linkUp = linkPath.getLinkPathStatus() == 0;
      
      linkAndControllerState = checkLinkPath(linkPath);

      // the check says we're up but the link path is not marked as connected.
      if (linkAndControllerState.isLinkUp && !linkUp){
        out = array.getConnectivity().getOutEdges();
        // All out edges are scanned, since more than one may share this path.
        for (int j=0; j < out.length; j++){
          Edge edge = out[j];
          if (edge.hasLinkPath(linkPath)){
            linkPath.setLinkPathStatus(0);
            edge.updateEdgeStatus();
            theNodeLinkStateChangeEvent = new NodeLinkStateChangeEvent(0,edge);
            m_TheNodeProvider.fireNodeLinkStateChangeEvent(theNodeLinkStateChangeEvent);
            // don't break out incase there's another edge with this link path.
          }
        }
      }
      // SAData is non-null only after a successful check, so the node status is refreshed even
      // when no link state changed.
      if (linkAndControllerState.saData != null){
        array.updateNodeStatus(linkAndControllerState.saData);
      }
    }
  }
  
  /**
   * Keeps the list free of duplicates, compared with equals.
   */
  void addLinkEdge(Edge edge){
    if ( !m_LinkEdgeV.contains( edge)) {
      m_LinkEdgeV.addElement( edge);
    }
  }
  
  boolean removeLinkEdge(Edge edge){
    return( m_LinkEdgeV.removeElement( edge));
  }
  
  /** 
   * Creates a SYMbolV1 connection to the Server IP address passed
   * to the factory.
   * 
   * This method throws a NodeProviderException to indicate low level problems
   *
   * @param ip IP address to attempt a connection from.
   *
   * @return SYMbolAPIClientV1 provides a connection to the SYMbol Server.
   *
   * @exception NodeProviderException Thrown in the case of errors
   **/

  SYMbolAPIClientV1 createSYMbolclient(InetAddress ip) throws NodeProviderException {
    SYMbolAPIClientV1 retValue = null;
    SYMbolConnectThread connectThread = null;
    String name=null;
		String callingThreadName	= null;

    Trace.println(19, Level.INFO, "Entering SYMbolDeviceFactory.createSYMbolclient()");

    // The calling thread waits while the ConnectThread establishes the connection
    connectThread = new SYMbolConnectThread(ip, Thread.currentThread());
		callingThreadName	= Thread.currentThread().getName();	
    name = callingThreadName + "-SYMbolConnectionThread";
    try {
      connectThread.setName(name);
    } catch (SecurityException e){
      Trace.println(79, Level.SEVERE, " thread set name threw exception");
      Trace.printStackTrace(79, Level.SEVERE, e);
    }
    
    Trace.println(19, Level.INFO, " created new SYMbolConnectThread: " +
      name);
    
    // now attempt to start the thread running.
    connectThread.start();
    Trace.println(19, Level.INFO, callingThreadName + " started running the ConnectThread");

    // Blocking call with a timeout so that we can determine
    // the result of the connection attempt.
    try {
      // Waits at most CONNECTION_TIMEOUT, 30000 ms. An RPCError maps to exception code 2; any
      // other failure, or a null client, maps to code 1.
      retValue = connectThread.waitForConnection(CONNECTION_TIMEOUT);
    } catch (RPCError RPCe) {
      Trace.printStackTrace(79, Level.SEVERE, RPCe);
      throw new NodeProviderException(2);
    } catch (Exception e) {
      Trace.printStackTrace(79, Level.SEVERE, e);
      throw new NodeProviderException(1);
    }

    if (retValue == null){
      Trace.println(79, Level.SEVERE, callingThreadName + " waitForConnection() returned null");
      throw new NodeProviderException(1);
    }

    Trace.println(19, Level.INFO, "Exiting SYMbolDeviceFactory.createSYMbolclient()");
    
    return (retValue);
  }
  
  
  /**
   * Executes a discoverControllers RPC call on the specified SYMbol Server.
   * 
   * This method throws a NodeProviderException to indicate low level problems
   *
   * @param theSymbolServer Connection to the SYMbol Server host.
   *
   * @return DiscoveryResponse Object contains array's SYMbol Server address.
   *
   * @exception NodeProviderException Thrown to indicate low level problems.
   *
   * @remarks It is assumed that the theSymbolServer object passed in has a valid SYMbol
   *          session
   **/
  DiscoveryResponse queryResponse(SYMbolAPIClientV1 theSymbolServer)
    throws NodeProviderException{
    DiscoveryResponse retValue= null;
    
    Trace.println(19, Level.INFO, "Entering SYMbolDeviceFactory.queryResponse()");

    try{
      Trace.println(19, Level.INFO,"Attempting to get the discoveryResponse from " + theSymbolServer);
      // An RPCError maps to code 3 and an IOException to code 4. A null response is returned as
      // is, and callers check for it.
      retValue = theSymbolServer.discoverControllers();
    } catch (RPCError e){
      Trace.printStackTrace(79, Level.SEVERE, e);
      throw new NodeProviderException(3);
    } catch (IOException exception){
      Trace.printStackTrace(79, Level.SEVERE, exception);
      throw new NodeProviderException(4);
    }
    Trace.println(19, Level.INFO, "Exiting SYMbolDeviceFactory.queryResponse()");
    return (retValue);
  }
  
  /**
    * Process the Query result, if the result is from an Server 
    * create the ServerNode with an Edge to the local machine.
    * Get the array attributes and create the SADeviceNodes, create the edges,
    * establish connection.
    * 
    * This method will return a populated DomainNode [] array.
    * 
    * This method throws a NodeProviderException to indicate low level problems
    * 
    * @param theSymbolServer Connection to the SYMbol Server host.
    * 
    * @param discoveryResponse Array structure returned by the discovery query.
    * 
    * @param ip The InetAddress of the IP used in the query operation.
    *
    * @return array of DomainNode objects matching the passed discoveryResponse 
    * object.
    *
    * @exception NodeProviderException To indicate other low level problems.
    **/
   DomainNode [] processResponse(SYMbolAPIClientV1 theSymbolServer, DiscoveryResponse discoveryResponse,
                                 InetAddress ip) throws NodeProviderException{
     boolean                fromAgent       = false;
     ServerNode             theServer       = null;
     Connectivity           theConnectivity = null;
     NetworkLinkPath            serverLink = null;
     Edge                   theServerEdge   = null;
     Vector                 discoveredDevicesFound = new Vector();
     DomainNode   []        retValue        = null;
     AccessibleController   dmInfo      = null;
     SAData           saData          = null;
     SAandControllerInfo    saController          = null;
     byte                   [] agentId      = null;
     int                    numSymbolServers          = 0;
     int                    index           = 0;
     ControllerDescriptor         thisCtlDes      = null;
     NodeProviderException deferredException       = null;
     Edge    [] outEdge         = null;
     Edge                   theEdge         = null;
     Enumeration            nodeList        = null;
     SADeviceNode         theDeviceNode   = null;
     SALinkPathImpl linkPath        = null;
     boolean                isNewNode       = false;    
     Vector                 discoveredStorageComplexIds = new Vector();
     // getHostName() can do a reverse DNS lookup and block. The name is reused for every link path
     // built here.
     String                 hostName        = ip.getHostName();
     String                 clientStatus;
     
     Trace.println(19, Level.INFO, "Entering SYMbolDeviceFactory.processResponse()"); 
            
     // Read the Apollo client configuration value
     // used later in the method to setup array info check
     clientStatus = Resource.getString("CUSTOMIZED_APOLLO_CLIENT");

     fromAgent = discoveryResponse.getResponseFromAgent();
     // Decided once for the whole response: one controller with the virtual tray id makes every
     // entry below a complex entry.
     boolean isResponseFromComplex = isResponseFromComplex(discoveryResponse);
     if (fromAgent){
       Trace.println(19, Level.INFO, "Query Response was from an a Server.");
       
       // Create a ServerNode
       agentId      = discoveryResponse.getAgentId();
       // The ServerNode is added first, so for an agent reply it is element 0 of the result.
       theServer = new ServerNode( m_TheNodeProvider, ip, hostName, agentId, isResponseFromComplex);
       //Edge from local host to this server node using this IP
       serverLink = new NetworkLinkPath(ip,0);
       theServerEdge = new Edge(m_TheNodeProvider,theServer,null);
       theServerEdge.addLinkPath(serverLink);
       outEdge = new Edge[1];
       outEdge[0] = theServerEdge;
       theConnectivity        = new Connectivity(null,outEdge);
       theServer.setConnectivity(theConnectivity);
       discoveredDevicesFound.addElement(theServer);
     }
     numSymbolServers = discoveryResponse.getControllers().length;
     
     for (index = 0; index < numSymbolServers; index++){
       // For a complex reply only virtual controller entries are used; all others are skipped.
       dmInfo      = discoveryResponse.getControllers()[index];
       //process Only the Virtual Controller, if the response from Complex
       if(isResponseFromComplex && dmInfo.getTrayId() != VIRTUAL_CONTROLLER_TRAY_ID)
          continue;
       
       thisCtlDes    = new ControllerDescriptor();
       thisCtlDes.setSaId(dmInfo.getSaId());
       thisCtlDes.setControllerRef(dmInfo.getThisController());

       Trace.println(19, Level.INFO, "Processing the AccessibleController structure for "
                     + ip.getHostAddress() + "\n" + 
                     "\tSaId: " +
                     BytesToHexString.getHexString(dmInfo.getSaId().getWorldWideName())
                     + "\n\tControllerRef: " +
                     BytesToHexString.getHexString(dmInfo.getThisController().getRefToken()));
       try{
         saData    = getSADataFor(theSymbolServer,discoveryResponse.getControllers()[index]);
         // A null SAData means the bind did not return 1, and the entry is skipped without
         // recording an error.
         if ( saData == null)
           continue;
       }
       catch(RPCError rpcError){
         // Connection loss stops the loop but keeps the nodes built so far.
         if (rpcError.getMessage().equals("CONNECTION_LOST")){
           // Stop processing the remaining controllers.             
           Trace.println(19, Level.INFO,"Connection lost to the array " +
                         ip.getHostAddress());
           break;
         }
         // Any other RPC error skips this controller, as the other failures below do.
         Trace.printStackTrace(79, Level.SEVERE, rpcError);
         deferredException        = new NodeProviderException(3);
         continue;
       }
       catch(Exception exception){
         Trace.printStackTrace(79, Level.SEVERE, exception);
         // The connection was established but array does not return SAData object
         // This array will not be discovered. 
         deferredException        = new NodeProviderException(3);
         continue;
       }
       if ( saData != null){
	       Trace.println(19, Level.INFO, "saData.getArrayAttributes length is " + saData.getArrayAttributes().length);
	       if(saData.getArrayAttributes().length != 0 )
	       {
	           for(int i=0; i< saData.getArrayAttributes().length; i++)
	           {
	               Trace.println(19, Level.INFO, "saData.getArrayAttributes()["+i+"] is " + saData.getArrayAttributes()[i]);
	           }
	       }
	       // check array info 
	       if(!DmvUtilities.isArrayDiscoveryManageable(saData, clientStatus))
	       {
	           deferredException        = new NodeProviderException(3);
	       }
	       else
	       {
		       saController = new SAandControllerInfo(saData, dmInfo);
		       if ( !fromAgent ) {
		         // add only this storage array
		         theDeviceNode = new SADeviceNode( m_TheNodeProvider, saController);
		         linkPath     = new SALinkPathImpl(ip, hostName, thisCtlDes, 0, false);
		         Trace.println(19, Level.INFO, "Not from agent -- Create linkPath: " + linkPath.toString());
		         theEdge         = new Edge(m_TheNodeProvider, theDeviceNode,null);
		         
		         theEdge.addLinkPath(linkPath);
		         outEdge      =new Edge[1];
		         outEdge[0]   = theEdge;
		         theConnectivity              = new Connectivity(null,outEdge);
		         theDeviceNode.setConnectivity(theConnectivity);
		         discoveredDevicesFound.addElement(theDeviceNode);
		       }
		       else {
		         // processing from agent
		         if ( isResponseFromComplex == false ) {
		           // add all storage arrays with a path to the server
		           theDeviceNode = new SADeviceNode( m_TheNodeProvider, saController);
		           isNewNode     = true;
		           linkPath     = new SALinkPathImpl(ip, hostName, thisCtlDes, 0, true);
		           Trace.println(19, Level.INFO, "From an agent.. Created link path:" + linkPath.toString());
		           // check to see if this is an existing node or node.
		           nodeList = discoveredDevicesFound.elements();
		           while(nodeList.hasMoreElements()){
		             DomainNode current = (DomainNode)nodeList.nextElement();
		             // Node equality decides duplicates. A match has its states refreshed and is
		             // not added again, but the new edge is still added to the server's in-edges.
		             if(true == current.equals(theDeviceNode)){
		               // an existing node --- so update its states
		               current.updateStates(theDeviceNode);
		               isNewNode = false;
		               Trace.println(19, Level.INFO, "An existing node...");
		               break;
		             }
		           }
		           //Add the edge to the discoveredDeviceNode 
		           theEdge         = new Edge( m_TheNodeProvider, theDeviceNode, theServer);
		           theEdge.addLinkPath(linkPath);
		           theServer.getConnectivity().addInEdge(theEdge);
		           if(isNewNode){
		             outEdge = new Edge[1];
		             outEdge[0] = theEdge;
		             theConnectivity              = new Connectivity(null,outEdge);
		             theDeviceNode.setConnectivity(theConnectivity);
		             discoveredDevicesFound.addElement(theDeviceNode);
		             Trace.println(19, Level.INFO, "A new SADeviceNode: " + theDeviceNode);
		           }
		         }
		         else {
		           // response is from an complex,
		           // add only storage arrays in a complex
		           if(!discoveredStorageComplexIds.contains(dmInfo.getSaId())){
		             discoveredStorageComplexIds.add(dmInfo.getSaId());
		             // Path from complex to the remote server.
		             theDeviceNode  = new ComplexDeviceNode( m_TheNodeProvider, saController);
		             linkPath       =  new SALinkPathImpl(ip, hostName, thisCtlDes, 0, false);
		             Trace.println(19, Level.INFO, "Storage Array Complex -- Create linkPath: "
		                           + linkPath.toString());
		             theEdge        =  new Edge(m_TheNodeProvider, theDeviceNode, theServer);
		             theEdge.addLinkPath(linkPath);
		             theServer.getConnectivity().addInEdge(theEdge);
		             outEdge        =new Edge[1];
		             outEdge[0]     = theEdge;
		             theConnectivity              = new Connectivity(null,outEdge);
		             theDeviceNode.setConnectivity(theConnectivity);
		             discoveredDevicesFound.addElement(theDeviceNode);
		             Trace.println(19, Level.INFO, "A new ComplexDeviceNode: " + theDeviceNode);
		           }
		         }
		       }// end if
	       }  
       }// if
     }// end for all discovered array
     
     discoveredDevicesFound.trimToSize();
     // should not return an empty  objects to the node provider 
     if (discoveredDevicesFound.size() > 0) {
       retValue = new DomainNode[discoveredDevicesFound.size()];
       discoveredDevicesFound.copyInto(retValue);
     } else {
       if (null != deferredException)
         throw deferredException;
     }
     
     Trace.println(19, Level.INFO, "Exiting SYMbolDeviceFactory.processResponse()");
     
     return (retValue);
   }
  /**
   * This method will be called by the NodeProvider to discover
   * the  Storage array by passing in a InetAddress ip 
   * which is a Server ip address.
   * 
   * A list of DomainNode objects will be returned to the NodeProvider object.
   * The created DomainNode objects can assist in building the
   * graph structure.
   * 
   * @param ip IP for the system.
   *  
   * @return array of DomainNode objects.
   **/
  @Override
  public DomainNode [] discoverDevices(InetAddress ip)
    throws NodeProviderException {
    
    DiscoveryResponse discoveryResponse = null;
    SYMbolAPIClientV1    theSymbolServer = null;
    DomainNode[] retNodes = null;

    Trace.println(19,Level.INFO,"Entering SYMbolDeviceFactory.discoverDevices()");
    
    //createSYMbolclient() can throw a NodeProviderException and this exception should be 
    // thrown up
    try{
      theSymbolServer = createSYMbolclient(ip);
    } catch(NodeProviderException exception){    
      Trace.printStackTrace(79 , Level.SEVERE, exception);
      throw exception;
    }
    try{
      discoveryResponse = queryResponse(theSymbolServer);
    } catch (NodeProviderException exception){
      Trace.printStackTrace(79 , Level.SEVERE, exception);
      closeSYMbolConnection(theSymbolServer);
      throw (exception);
    }
    
    // extract the array data form the Response set.
    try{
      retNodes = processResponse(theSymbolServer, discoveryResponse, ip);
    } catch (NodeProviderException exception){
      closeSYMbolConnection(theSymbolServer);
      throw (exception);
    }
    try {
      // After a successful processResponse the connection is closed here. Close failures are
      // ignored because the nodes are already built.
      theSymbolServer.close();
    }
    catch(Exception e){
      // ignore any problems closing the socket. 
    }
    Trace.println(19, Level.INFO, "Exiting SYMbolDeviceFactory.discoverDevices()");
  
    return( retNodes);
  }
  
  /**
   * Check the Connectivity of the passed SALinkPath.
   * If the link is up but the Controller component of the link is down 
   * the 'ping' will not complete.
   * 
   * @param thePath The LinkPath to be checked for Connectivity
   * 
   * @return the link status and the current SAData of the array.
   **/
  LinkAndControllerState checkLinkPath(SALinkPathImpl thePath){
    // Never returns null: each failure yields (false, null) and success yields (true, SAData).
    LinkAndControllerState retValue     = null;
    SYMbolAPIClientV1    theSymbolServer = null;
    SAData           currentSAData = null;
    InetAddress           ip        = thePath.getIPAddress();  
    ReturnCode            retCode   = null;
    ControllerDescriptor        theCtlDes = thePath.getCtlDes();

    Trace.println(20, Level.INFO, "Entering SYMbolDeviceFactory.checkLinkPath(SALinkPath) " + thePath);

    try{
      Trace.println(20, Level.INFO, "Checking the status for the given SALinkPath object" +
                                     thePath);
      // Opens a fresh connection on port 2463 for each check, and every exit path below closes it.
      theSymbolServer = new SYMbolAPIClientV1(ip, SYMbolConstants.PORT, true);
      retCode    = theSymbolServer.bindToController(theCtlDes);
    }  catch (Exception e){
      Trace.println(79 , Level.SEVERE, "SYMbolDeviceFactory.checkLinkPath" +
                                       " threw Exception: " +
                                       e.getMessage());
      if ( theSymbolServer != null) 
        closeSYMbolConnection(theSymbolServer);
      retValue = new LinkAndControllerState(false, null);
      return(retValue);
    }
    
    // Any bind return other than 1 counts as down.
    if(retCode.getValue() != 1){
      Trace.println(20 , Level.SEVERE,"Could not bind to the controller");
      // Close the SYMbol connection 
      closeSYMbolConnection(theSymbolServer);
      retValue = new LinkAndControllerState(false, null);
      return(retValue);
    }
    
    try{
    	
    	{
    		retCode  = theSymbolServer.pingController();
    	}
    	
    }  catch (Exception e){
      // On PROC_UNAVAILABLE, retCode keeps the bind's value of 1, so a locked-down controller
      // still counts as up.
      if ((null != e.getMessage()) && (e.getMessage().equals("PROC_UNAVAILABLE") ) ) {
        // the controller might be in Locked-down State, keep the bind return code
        Trace.println(20, Level.INFO,
                      "Return code is PROC_UNAVAILABLE for Controller "+
                      ip + " Controller might be in Locked-down State");
      }
      else {
        Trace.printStackTrace(79 , Level.SEVERE, e);
        // Close the SYMbol connection 
        closeSYMbolConnection(theSymbolServer);
        retValue = new LinkAndControllerState(false, null);
        return(retValue);
      }
    }
    if(retCode.getValue() != 1){
      Trace.println(20 , Level.SEVERE,"Could not ping to the controller");
      closeSYMbolConnection(theSymbolServer);
      retValue = new LinkAndControllerState(false, null);
      return(retValue);
    }
    
    try{
      currentSAData      = theSymbolServer.getSAData();
    } catch (Exception e){
      Trace.printStackTrace(79 , Level.SEVERE, e);
      // Close the SYMbol connection 
      closeSYMbolConnection(theSymbolServer);
      retValue = new LinkAndControllerState(false, null);
      return(retValue);
    }
    // Check if this is still the same storage array
    if ( !InternalUtilities.areByteArraysEqual
	    		( currentSAData.getSaId().getWorldWideName(), 
	    		  thePath.getSAId()) ) {

    	Trace.println(79, Level.SEVERE,"SAid has changed for the array!!\n" + thePath);
    	// Close the SYMbol connection
    	closeSYMbolConnection(theSymbolServer);
    	retValue = new LinkAndControllerState(false, null);
    	return(retValue);
    }
    // Everything is fine 
    closeSYMbolConnection(theSymbolServer);
    retValue = new LinkAndControllerState(true, currentSAData);

    Trace.println(19, Level.INFO, "Exiting SYMbolDeviceFactory.checkLinkPath(SALinkPath) ");
    
    return ( retValue);
  }
  
    /** 
   * Get the SAData for the passed SAid and Controller
   * @param deviceIp The IP address to get the array data from.
   * @param theCtlDes The Controller reference and SAId of the specific Controller.
   * @return SAData The object containing the data for this SAId and controller.
   **/
  SAData getSAData( InetAddress deviceIp, ControllerDescriptor theCtlDes)
    throws NodeProviderException {
    DiscoveryResponse discoveryResponse = null;
    SYMbolAPIClientV1    theSymbolServer = null;
    ReturnCode        retCode         = null;
    SAData            saData          = null;
    SAIdentifier      newSaId        = null;
    boolean			isControllerMatched = false;
    
    Trace.println(19, Level.INFO, "Entering SYMbolDeviceFactory.getSAData()");

    // Checking for the storage array is primarily to catch SAId
    // changes in the controller cards. If the controllers have been replaced
    // do not discover as the SAId would have changed 
    try{
      theSymbolServer = createSYMbolclient(deviceIp);
      discoveryResponse = queryResponse(theSymbolServer);
    } catch (NodeProviderException exception){
      Trace.printStackTrace(79 , Level.SEVERE, exception);
      if ( theSymbolServer != null)
        closeSYMbolConnection(theSymbolServer);
      throw (exception);
    }
    
    if (null == discoveryResponse){
      closeSYMbolConnection(theSymbolServer);
      Trace.println(79, Level.SEVERE, "Query Response from " +
                       deviceIp.getHostAddress() + " was null");
      InternalError exception = new InternalError("SYMbol call discoverControllers() returns " +
                                                "null discoveryResponse" + deviceIp.getHostAddress());      
      Trace.printStackTrace(79 , Level.SEVERE, exception);
      throw exception;
    } else {
      // The stored SAId must appear among the controllers reported at this address; otherwise code
      // 9 is thrown before any bind.
      for(int j = 0;j < discoveryResponse.getControllers().length;j++){
    	  newSaId = discoveryResponse.getControllers()[j].getSaId();
    	  if ((InternalUtilities.areByteArraysEqual(newSaId.getWorldWideName(), theCtlDes.getSaId().getWorldWideName()))){
    		  isControllerMatched = true;
    		  break;
    	  }    	  
      }
    }
    if (!isControllerMatched) {
      Trace.println
          (79, Level.SEVERE,
           "The SaId on the controller has changed. "
           + "The Said on the controller is: "
           + ((newSaId == null) ? "none" : BytesToHexString.getHexString(newSaId.getWorldWideName()))
           + " The existing SaId" +
           " is: "
           + BytesToHexString.getHexString( theCtlDes.getSaId().getWorldWideName()) +
           " Throwing back a NodeProviderException of type NODE_UNRESPONSIVE");
      closeSYMbolConnection(theSymbolServer);
      throw new NodeProviderException(9);
    }
   
    try{
      retCode         = theSymbolServer.bindToController(theCtlDes);
    } catch (Exception e){
            Trace.printStackTrace(79 , Level.SEVERE, e);
      closeSYMbolConnection(theSymbolServer);
      throw new NodeProviderException(3);
    }

    if(retCode.getValue() != 1){
      Trace.println(79 ,Level.SEVERE,"bind to controller return code not OK.");
      closeSYMbolConnection(theSymbolServer);
      throw new NodeProviderException(3);
    }
    try{
      saData = theSymbolServer.getSAData();
    } catch (Exception e){
      Trace.printStackTrace(79 ,Level.SEVERE, e);
      closeSYMbolConnection(theSymbolServer);
      throw new NodeProviderException(3); 
    }
    closeSYMbolConnection(theSymbolServer);
    // Confirm if this is still the same storage array by SAId
    if(!InternalUtilities.areByteArraysEqual( saData.getSaId().getWorldWideName(),
                                              theCtlDes.getSaId().getWorldWideName())){
      Trace.println(79 ,Level.SEVERE,"SAid has changed "
                    + "when getting SAData(). IP:" + deviceIp.getHostAddress() 
              	+ "\nController: " + theCtlDes);
      throw new NodeProviderException(3); 
    }
    Trace.println(19, Level.INFO, "Exiting getSAData(InetAddress deviceIp, ControllerRef theRef)");
    return (saData);
  }
  /** 
   * cycle through the graph and add every storage array edge
   * to the list of monitored link edges.
   **/
  private void setUpEdgeList (){
    
    Edge    [] graphEdges = null;
    Edge currentEdge = null;
    int index =0;
    
    // TODO this needs to be made thread safe -- worst case is that some link paths won't get monitored.
    graphEdges = m_TheNodeProvider.getEdges();
    Trace.println(20, Level.INFO, "Entering SYMbolDeviceFactory.setUpEdgeList()");

    if ( graphEdges != null ) {
    	for (index = 0; index < graphEdges.length; index ++){
    		currentEdge = graphEdges[index];

    		// always add the edge if it exist no matter what its link status are.
    		if (currentEdge.getFromNode() instanceof SADeviceNode)
    			addLinkEdge( currentEdge);
    	} 
    }
    Trace.println(19, Level.INFO, "Exiting SYMbolDeviceFactory.setUpEdgeList()");
  }
  
  /** 
   * Starts Host level threads running.
   **/
  @Override
  public void start(){
    Trace.println(19,Level.INFO,"Entering SYMbolDeviceFactory.start()");
    //Set up the edge list only the first time the link monitor thread is created
    if(m_LinkMonitorThread == null){
      setUpEdgeList();
      m_LinkMonitorThread                = new LinkMonitor(LINK_MONITOR_THREAD_NAME + m_LinkMonitorThreadCounter++);
      m_LinkMonitorThread.setDaemon(true);
      m_LinkMonitorThread.start();
    } else if (!m_LinkMonitorThread.isAlive()){
      m_LinkMonitorThread                = new LinkMonitor(LINK_MONITOR_THREAD_NAME + m_LinkMonitorThreadCounter++);
      m_LinkMonitorThread.setDaemon(true);
      m_LinkMonitorThread.start();
    }
    Trace.println(19,Level.INFO,"Exiting SYMbolDeviceFactory.start()");
  }
  
  /** 
   * Stops the running Link Monitor Thread, BroadCaster threads and
   * Discovery Threads
   **/
  @Override
  public void stop () {
    int index = 0;
    int size = 0;
    // Set first, so a LinkMonitor that fails during stop is not restarted.
    m_IsStopped = true;
    Trace.println(19,Level.INFO,"Entering SYMbolDeviceFactory.stop()");

    // Mark the threads as stopped so that their loops terminate
    safeStop(m_LinkMonitorThread);
    // These flags end the monitor and consumer loops at their next check.
    m_LinkMonitorThreadStopped = true;
    safeStop(m_BroadCasterThread);
    m_BroadCasterThreadStopped = true;
    safeStop(m_BroadCasterConsumerThread);
    m_BroadCasterConsumerThreadStopped = true;
    // Stop any discovery threads
    synchronized(m_DiscoveryThreadPool){
      size = m_DiscoveryThreadPool.size();

        if(size > 0){
          for (index = 0; index <  size; index++){
            safeStop((Thread) m_DiscoveryThreadPool.elementAt(index));
          }
        }
    }
    m_DiscoveryThreadPool.removeAllElements();
    
    Trace.println(19,Level.INFO,"Exiting SYMbolDeviceFactory.stop()");
  }
  
  private void closeSYMbolConnection(SYMbolAPIClientV1 theSymbolServer){
     try{
       theSymbolServer.close();
     } catch(Exception exception){
       Trace.printStackTrace(79 , Level.SEVERE, exception);
     }
  }
  private void safeStop(Thread theThread){
      
    Trace.println(19,Level.INFO,"Entering SYMbolDeviceFactory.safeStop() ");
    if ( theThread != null && theThread.isAlive()){
      if ( theThread.equals( Thread.currentThread())){
        Trace.println(19, Level.INFO, "SYMbolDeviceFactory.stop(). Running thread tries to stop itself: "
                      + theThread);
      } else {
        Trace.println(19,Level.INFO,"Stop the Thread "+theThread);
        theThread = null;
      }
    }
    Trace.println(19,Level.INFO,"Exiting SYMbolDeviceFactory.safeStop()");
  } 

  /**
   * Get SAData, uses bind to controller call
   * 
   * @param theSymbolServer The agent through which to execute remote commands.
   * @param controller info about controller to bind to
   * @return SAData object, or null if the bind failed
   * @throws IOException threw by the private call on SYMbolAPIClientV1
   * @throws RPCError threw by the private call on SYMbolAPIClientV1
   */
  private SAData getSADataFor(SYMbolAPIClientV1 theSymbolServer, AccessibleController controller) throws IOException, RPCError {

    SAData saData = null;
    ReturnCode returnCode = null;
    ControllerDescriptor thisCtlDes = new ControllerDescriptor();
    thisCtlDes.setSaId(controller.getSaId());
    thisCtlDes.setControllerRef(controller.getThisController());
    // Returns null rather than throwing when the bind returns anything but 1; IO and RPC errors
    // from the calls propagate.
    returnCode = theSymbolServer.bindToController(thisCtlDes);
    if (returnCode.getValue() != 1) {
      Trace.println(79, Level.SEVERE, "bindToController return code not OK. Code " +
                    returnCode.getValue());
      return saData;
    } else {
      saData = theSymbolServer.getSAData();
    }
    
    return saData;
  }
  

  /**
   * True if any controller has the virtual tray id; an empty list gives false.
   */
  private boolean isResponseFromComplex(DiscoveryResponse dr) {
    AccessibleController[] controllers = dr.getControllers();
    // check if this response contain virtual controller
    for(int i = 0;i < controllers.length;i++){
      if(controllers[i].getTrayId() == VIRTUAL_CONTROLLER_TRAY_ID)
        return true;
    }
    return false;
  }
  /**
   * saData is non-null only when isLinkUp is true.
   */
  class LinkAndControllerState{
      
    boolean isLinkUp = false;
    SAData saData = null;
    LinkAndControllerState(boolean isLinkUp, SAData saData){
      this.isLinkUp = isLinkUp;
      this.saData = saData;
    }
  }
  // Inner Classes 
  // The inner threads are used to handle the discovery process.
  // The BroadCaster Thread broadcasts the network to find the SYMbol
  // servers and queues each replying address.  The BroadCasterConsumer thread
  // takes the entries from the m_RepliedInetAddressQ and starts a
  // DiscoveryThread for each of them, which calls discoverDevices() and
  // merges the result into the NodeProvider graph.
  
  class BroadCaster extends Thread implements RPCBroadcastReplyHandler{
    
    private RPCClientBroadcast theClient          = null;
    BroadCaster(String name){
      super(name);
    }
    
    @Override
    public void processReply(InetAddress server,XDRType result) {
    	int endIndex = 0;
    	// Held because the consumer reads and removes queue entries under the same lock.
    	synchronized(m_AutoDiscoveryLock){
    		Trace.println( 19, Level.INFO, "Auto-Discovery Reply: FROM " + server.getHostAddress());
 
    		// The hashtable acts as a set of addresses already queued in this run, so a server
    		// that answers both broadcasts gets only one discovery thread.
    		if (false == m_SYMbolServerIPHashtable.containsKey( server)){
    			Trace.println( 19, Level.INFO,
    					"SYMbolDeviceFactory$BroadCaster.processReply()-- Add the server: "
    					+ server.getHostAddress() + " to the RepliedInetAddressQ");
    			m_SYMbolServerIPHashtable.put(server, server);
    			// append the server at the end of the queue
    			endIndex= m_RepliedInetAddressQ.size();
    			// Inserting at size() appends, which keeps replies in arrival order.
    			m_RepliedInetAddressQ.insertElementAt(server, endIndex);
    		}
    	}
    }
    
    @Override
    public void run(){
      Enumeration networkEnums = null;
      XDRvoid argWrapper = new XDRvoid();
      DMVLogEvent dmvLogEvent = null;
      String  errorString = null;
      
      Trace.println(19, Level.INFO, "Entering SYMbolDeviceFactory$BroadCaster.run() ");
      InetAddress localHost = null;
      //add loop back address
      XDRvoid xdrVoid = new XDRvoid();
      boolean shouldWait = false;

      // getNetworkInterfaces() can return null when no interfaces exist. That, like a
      // SocketException here, leaves networkEnums null; the loop below then fails into its catch
      // and only the loopback replies are lost.
      try{
        networkEnums   = NetworkInterface.getNetworkInterfaces();
      } catch (SocketException exception){
        Trace.printStackTrace(79, Level.SEVERE, exception);
      }

      // The broadcast does not reach the loop back address,
      // so fire the reply manually for every loop back address.
      try{
        while (networkEnums.hasMoreElements()){
      		Enumeration addressEnums 
      			= ((NetworkInterface)networkEnums.nextElement()).getInetAddresses();
      		
      		while (addressEnums.hasMoreElements()){
      			InetAddress address = (InetAddress) addressEnums.nextElement();
            if (address.isLoopbackAddress()){
        			Trace.println(38, Level.INFO, "loopback address: " + address.getHostAddress());
        			// Loopback addresses are queued before any broadcast, so a server on this host
        			// is found even if every broadcast fails.
        			processReply (address, xdrVoid);
            }
          }
        }
      } catch (Exception e){
        // nothing anyone can do of this.
        Trace.println(79, Level.SEVERE, "Exception trying to process loopback address.");
        Trace.printStackTrace(79, Level.SEVERE, e);
      }
      
      // program number 1398361410, version 1, port 2463
      try {
          theClient = new RPCClientBroadcast(SYMbolConstants.PROGRAM,SYMbolConstants.VERSION,SYMbolConstants.PORT);
      }catch(Exception e){
        // Every early return calls cleanUp() first. Without it the consumer's isDone stays false,
        // and it keeps looping until stop().
        Trace.println(79,Level.SEVERE,"SYMbolDeviceFactory$BroadCaster.run() terminated because of exeception");
        Trace.printStackTrace(79 , Level.SEVERE, e);
        // Upon this failure just cease executing any more actions
        // and report the error.
        cleanUp();
        errorString = Resource.getString("AUTO_DISCOVERY_SOCKET_ERROR");
        dmvLogEvent = new DMVLogEvent(this,errorString,16);
        m_TheNodeProvider.fireDMVLogEvent(dmvLogEvent);
        return;
      }

      // set the timeout for the first broadcast to be 3 seconds
      try {
        Trace.println(19, Level.INFO, "Set RPCClientBroadcast time out " + 
                                      AUTO_DISCOVERY_TIMEOUT_FIRST_BROADCAST/1000 +"seconds");
        // setTimeout takes whole seconds: 3000 / 1000 = 3.
        theClient.setTimeout((int)(AUTO_DISCOVERY_TIMEOUT_FIRST_BROADCAST/1000));
      } catch (IOException exception){
        // Not able to set the time out -- unlikely
        cleanUp();
        Trace.printStackTrace(79, Level.SEVERE, exception);
        // send a serious error to the dmv data store.
        errorString = Resource.getString("AUTO_DISCOVERY_SOCKET_ERROR");
        dmvLogEvent = new DMVLogEvent(this,errorString,16);
        m_TheNodeProvider.fireDMVLogEvent(dmvLogEvent);
        return;
      }
      
      try {
        Trace.println(19, Level.INFO, "Start the first Broadcasting " + new Date());
        theClient.broadcast(0, argWrapper, argWrapper, this);
        Trace.println(19, Level.INFO, "Finish the first Broadcasting " + new Date());
      } catch (RPCError e) {
        Trace.printStackTrace(79 , Level.SEVERE, e);
      }catch (IOException e) {
        // Only an IOException from the first broadcast, or any exception from the second, sets
        // shouldWait. An RPCError here is logged and the second broadcast still runs.
        shouldWait = true;
        Trace.printStackTrace(79 , Level.SEVERE, e);
     }

      try {
        // the second broadcast runs for 42 seconds.
        Trace.println(19, Level.INFO, "Set RPCClientBroadcast time out 42seconds");
        // The 3 s and 42 s timeouts add up to AUTO_DISCOVERY_TIMEOUT of 45 s, the span the
        // consumer's progress is scaled to.
        theClient.setTimeout(42);
      } catch (IOException exception){
        // Not able to set the time out -- unlikely
        cleanUp();
        Trace.printStackTrace(79, Level.SEVERE, exception);
        // send a serious error to the dmv data store.
        errorString = Resource.getString("AUTO_DISCOVERY_SOCKET_ERROR");
        dmvLogEvent = new DMVLogEvent(this,errorString,16);

        m_TheNodeProvider.fireDMVLogEvent(dmvLogEvent);
        return;
      }

      try{
        Trace.println(19, Level.INFO, "Start the second Broadcasting " + new Date());
       theClient.broadcast(0,argWrapper,argWrapper, this);
       Trace.println(19, Level.INFO, "Finish the second Broadcasting " + new Date());
      } catch (Exception e){
         shouldWait = true;
        Trace.printStackTrace(79 , Level.SEVERE, e);
      }
      if(shouldWait){
       try {
          // After a broadcast failure the consumer keeps draining replies for 10 s more before
          // cleanUp() tells it to finish.
          sleep(AUTO_DISCOVERY_BROADCAST_SLEEP);
        } catch (Exception exception){
          Trace.printStackTrace(79 , Level.SEVERE, exception);
       }
     }
      // cleanUp comes before close, so the consumer is told to finish even if close throws.
      cleanUp();
      try{ 
        theClient.close();
      } catch (Exception e){
        Trace.println(79, Level.SEVERE, " Client.close() threw unchecked exception");
        Trace.printStackTrace(79, Level.SEVERE, e);
      }
      Trace.println(19, Level.INFO, "Exiting SYMbolDeviceFactory$BroadCaster.run() ");
    } 
    void cleanUp(){
      synchronized(m_AutoDiscoveryLock){
        // shutDown only sets isDone; the consumer still drains queued addresses before exiting.
        m_BroadCasterConsumerThread.shutDown();
      }
    }     
  }

  /**
   * Hands queued reply addresses to DiscoveryThreads until the broadcaster has finished and the
   * queue is empty, or until stop().
   */
  class  BroadCasterConsumer extends Thread{
    boolean isDone = false;
    BroadCasterConsumer(String name){
      super(name);
    } 
    
    void shutDown() {
      isDone = true;
    } 
    @Override
    public void run () {
      long currentTime = System.currentTimeMillis();
      long startTime = System.currentTimeMillis();
      // ticks = 45000 / 100 = 450 ms. It is both the idle sleep and the spacing of progress
      // events, roughly one event per percent.
      long ticks = AUTO_DISCOVERY_TIMEOUT / 100;
      int percentValue = 0;
      boolean shouldSleep = false;
      InetAddress currentServerIp = null;
      DiscoveryThread discoveryThread = null;
      OperationProgressEvent theProgressEvent = null;
      
      Trace.println(19, Level.INFO, "Entering SYMbolDeviceFactory$BroadCasterConsumer.run() ");
      //initialize to 0 percent complete
      theProgressEvent = new OperationProgressEvent( m_TheNodeProvider, 0, 0);
      m_TheNodeProvider.fireOperationProgressEvent( theProgressEvent);
      try {
        sleep(AUTO_DISCOVERY_CONSUMER_DELAY);
      } catch (Exception e){
        Trace.println(79, Level.SEVERE, "thread sleep threw unchecked exception");
        Trace.printStackTrace(79, Level.SEVERE, e);
      }
      // nextTime is based on the time read before the delay, so the first loop pass already
      // reports progress: 5000 * 100 / 45000 = 11%.
      long nextTime = currentTime + ticks;
      // Keep going until the broadcaster is done and all responding
      // addresses have been handed to discovery threads, or until stopped.
      while (((isDone == false) || (m_RepliedInetAddressQ.isEmpty() == false)) 
             &&
             (m_BroadCasterConsumerThreadStopped == false)){
        
        shouldSleep = false;
        synchronized (m_AutoDiscoveryLock){        
        	if (m_RepliedInetAddressQ.isEmpty() == false){
        		// The first element is the oldest reply, since processReply appends at the end.
        		currentServerIp = (InetAddress)m_RepliedInetAddressQ.firstElement();
        		Trace.println(19, Level.INFO, "SYMbolDeviceFactory$BroadCasterConsumer.run()" +
        				" Discovers Device from the IP:" + currentServerIp.getHostAddress());
        		
        		// At most 30 discovery threads run at once. When the pool is full, the address
        		// stays at the head of the queue and is retried after a 450 ms sleep. Threads
        		// remove themselves from the pool when run() ends.
        		if (m_DiscoveryThreadPool.size() < DISCOVERY_THREADPOOL_SIZE){
        			m_RepliedInetAddressQ.removeElement(currentServerIp);
        			discoveryThread = new DiscoveryThread(currentServerIp, DISCOVERY_THREAD_NAME + m_DiscoveryThreadCounter++);
        			m_DiscoveryThreadPool.addElement(discoveryThread);
        			discoveryThread.start();
        			// isDone means the broadcaster has finished; addresses still queued at that
        			// point are drained before the loop exits.
        			if(isDone)
        				Trace.println(19, Level.INFO,
        						"Auto-discovery time out.the device " +
        						currentServerIp.getHostAddress() + " is being processing" );
        		}else {
        			shouldSleep = true;
        		}
        	}else {
        		shouldSleep = true;
        		Trace.println(19, Level.WARNING,
        				"BroadCasterConsumer.run() m_RepliedInetAddressQ is empty:"
        				+ m_RepliedInetAddressQ.size());
        	}
        }
        currentTime = System.currentTimeMillis();
        if ( currentTime > nextTime) {
          nextTime = currentTime + ticks;
          // Example: 27000 ms elapsed gives 27000 * 100 / 45000 = 60. Values of 99 and above are
          // never sent from here, so a run that lasts past 45 s stays below that.
          percentValue = (int)((( currentTime - startTime) * 100) / AUTO_DISCOVERY_TIMEOUT);
          if (percentValue < 99) {
	        	theProgressEvent = new OperationProgressEvent( m_TheNodeProvider, percentValue, 1);
	        	m_TheNodeProvider.fireOperationProgressEvent( theProgressEvent);
          }
        }
        if (shouldSleep){
          try {
            sleep(ticks);
          } catch (Exception e){
            Trace.println(79, Level.SEVERE, "thread sleep(sticks) threw unchecked exception");
            Trace.printStackTrace(79, Level.SEVERE, e);
          }
        }
      } // while
      
      Trace.println(19, Level.INFO, "Exiting SYMbolDeviceFactory$BroadCasterConsumer.run() ");
    
    }
  }

  /**
   * Discovers the devices behind one replying address and merges them into the graph, then leaves
   * the pool.
   */
  class  DiscoveryThread  extends Thread{

    InetAddress serverIp        = null;
    boolean     needsProcessing = true;
    boolean     canCancel       = true;
    Object      lock            =     new Object();

    DiscoveryThread(InetAddress server,String name){
      super(name);
      serverIp  = server;
    } 

    @Override
    public void run () {
      DomainNode        [] discoveredNodes  = null;
      Edge              [] discoveredEdges  = null;
      Edge                   outEdge        = null;
      int                    index          = 0;
      boolean                needProcessing = false;
      DomainChangeEvent       domainChangeEvent = null;

      Trace.println(19, Level.INFO,
          "Entering SYMbolDeviceFactory$DiscoveryThread.run() IP =" + serverIp.getHostAddress());
      try{      
        discoveredNodes  = discoverDevices(serverIp);
      }catch(NodeProviderException Npe){
        Trace.println(79, Level.SEVERE, 
                      "SYMbolDeviceFactory$DiscoveryThread.run()"+
                      " -error in discovery");
        Trace.printStackTrace(79, Level.SEVERE, Npe);
        // remove this thread from the discovery thread pool
        m_DiscoveryThreadPool.removeElement(this);
        return;
      }
      // Another thread can clear needsProcessing through setNeedProcessing. Reading it under the
      // lock takes the last value set before this point; once past here the merge goes ahead
      // regardless.
      synchronized (lock){
        needProcessing = needsProcessing;
      }
      if(needProcessing){
        // From here on canCancel is false, which only changes the message setNeedProcessing
        // traces.
        canCancel = false;
        // discoverDevices is expected to return at least one node.
        
        if((discoveredNodes == null) || (discoveredNodes.length == 0)){
          // processResponse returns null when nothing was found and no deferred error exists; such
          // a result takes this thread out of the pool and ends it here with an InternalError.
          InternalError exception = new InternalError(
            "SYMbol Server/Agent returns a null discoveredNodes object");
          Trace.printStackTrace(19, Level.SEVERE, exception);
          m_DiscoveryThreadPool.removeElement(this);
          throw exception;
        }
        // Only the first node's first out edge is redirected. For an agent reply that node is the
        // ServerNode; otherwise it is the first storage array found.
        outEdge        = discoveredNodes[0].getConnectivity().getOutEdges()[0];
        outEdge.setToNode(m_TheNodeProvider.getPreferredToNode(
          outEdge.getFromNode().getNodeType()));
        discoveredEdges  = m_TheNodeProvider.mergeGraph(discoveredNodes[0],false);
        if ((discoveredEdges != null) && (discoveredEdges.length > 0)) {
          // Several discovery threads run at once, so edges are appended under the shared lock.
          // Edges leaving an SADeviceNode also join the link monitor list.
          synchronized(m_AutoDiscoveryLock){
            for(index = 0; index < discoveredEdges.length; index ++){
              m_AutoDiscoveredEdges.addElement(discoveredEdges[index]);
              //Add the storage array edge to monitor the states
              if(discoveredEdges[index].getFromNode() instanceof SADeviceNode){
                addLinkEdge(discoveredEdges[index]);
              }
            }
          }
          domainChangeEvent = new DomainChangeEvent(m_TheNodeProvider,
                                                    2,discoveredEdges,
                                                    null, SYMbolDeviceFactory.this);
          m_TheNodeProvider.fireDomainChangeEvent(domainChangeEvent);
        }
      }
      // remove this thread from the discovery thread pool
      synchronized(m_AutoDiscoveryLock){
        m_DiscoveryThreadPool.removeElement(this);
      }
      Trace.println(19, Level.INFO,
        "Exiting SYMbolDeviceFactory$DiscoveryThread.run() IP =" + serverIp.getHostAddress());
    } 

    void setNeedProcessing(boolean needProcessing){
      synchronized(lock){
        // canCancel only selects the trace message; the flag is written in either case.
        if(true == canCancel){
          Trace.println(19, Level.INFO,
                        "DiscoveryThread " + Thread.currentThread() + "is cancelable");
        } else {
          Trace.println(19, Level.INFO,
                        "DiscoveryThread " + Thread.currentThread() + "is not cancelable");
        }
        needsProcessing = needProcessing;
      }
    }
  }
  
  /**
   * The Link Monitor loops through the Vector of the Edges representing
   * the path between a host machine and a storage array.
   * The Link Monitor will periodically check each path
   * and determine if the Link is connected (Up) or Disconnected(Down).
   * The Edge contains an array of LinkPaths.
   **/
   class LinkMonitor extends Thread {

     int                    currentPosition    = 0;
     int                    vectorSize        = 0;
     Edge                   currentEdge        = null;
     LinkPath          []   currentLinkPaths = null;

     LinkMonitor(String name){
       super(name);
     }
     
     @Override
     public void run(){

       // Any Throwable from the loop replaces this monitor with a fresh thread, unless stop() has
       // been called. The fresh thread starts its cursor at 0 again.
       try {
          linkMonitorLoop();
       } catch( Throwable t) {
      	 // restart the thread unless the factory was stopped
      	 if ( m_IsStopped != true) {
      		 m_LinkMonitorThread = null; 
  	       m_LinkMonitorThread = new LinkMonitor(LINK_MONITOR_THREAD_NAME + m_LinkMonitorThreadCounter++);
  	       m_LinkMonitorThread.setDaemon(true);
  	       m_LinkMonitorThread.start();         	
      	 }
       }
     }
     
     void linkMonitorLoop(){
       
       int				 index								= 0;
       SALinkPathImpl  thePath							= null;
       boolean				 isLinkUp						= false;
       LinkAndControllerState	linkAndControllerState	= null;
       boolean        				edgeIsServerLink    = false;
       int									newEdgeStatus			= 0;
       int									oldEdgeStatus			= 0;
       InetAddress					newIpAddress			= null;
       InetAddress					oldIpAddress			= null;
       NodeLinkStateChangeEvent	theNodeLinkStateChangeEvent = null;
       String 			errorString		= null;
       DMVLogEvent 			dmvLogEvent = null;
       boolean							linkEdgeEmpty = false;
       Object[] args     = new Object [2];
       
       Trace.println(20, Level.INFO, "Entering SYMbolDeviceFactory$LinkMonitor.run()");
       
       // The flag is set by stop(); the loop only sees it between edges, so a check or sleep
       // already under way finishes first.
       while (!m_LinkMonitorThreadStopped){
         // * * * * * L O C K * * * * * * 
         synchronized(m_LinkMonitorLock){
           // The assignment takes the emptiness snapshot while the lock is held, so the branch
           // below acts on the same state even if edges are added or removed meanwhile.
           if (!(linkEdgeEmpty = m_LinkEdgeV.isEmpty())) {
	           vectorSize = m_LinkEdgeV.size();
	           // Clamp the cursor when the vector has shrunk since the last pass. After that the
	           // cursor moves round-robin and wraps to 0 after the last element.
	           if ( currentPosition > (vectorSize - 1))
	            currentPosition = (vectorSize - 1);
             currentEdge = (Edge) m_LinkEdgeV.elementAt(currentPosition);
             if(currentPosition < (vectorSize - 1))
              currentPosition++;
           else
             currentPosition = 0;
           }
         }
         // With nothing to monitor, the thread sleeps the full 300000 ms instead of polling. Edges
         // added meanwhile are not checked until it wakes.
         if (true == linkEdgeEmpty){
           // wait for maximum 5 minutes to avoid polling
           try{
             sleep(TIME_BETWEEN_LINK_CHECKS);
           } catch (InterruptedException ie){
             // ignore and check again.
           }
           continue;
         } else if (currentPosition == 0) {
         	// pause after each full pass over the edges
          try {
            // The cursor reads 0 right after the last edge was picked. So this 5 s pause comes
            // once per full pass, just before that last edge is checked. With a single edge, every
            // check is preceded by it.
            sleep(AUTO_DISCOVERY_CONSUMER_DELAY);
          } catch (Exception e){
            // nothing much i can do about this
          }
         }

         edgeIsServerLink = false;
         if (currentEdge.getToNode() instanceof ServerNode){
           edgeIsServerLink = true;
         }
         currentLinkPaths = currentEdge.getLinkPath();
         for ( index = 0; index < currentLinkPaths.length; index ++) {

	         thePath = (SALinkPathImpl) currentLinkPaths[index];
	         
	         if (thePath instanceof SALinkPathImpl == false)
	         	continue;
		       if (doLinkCheck(thePath)) {
            Trace.println(20, Level.INFO, "Check linkpath +at time" +
                                           new Date() + thePath);
		         // Validate the IP address here if this is a server link 
		         if( edgeIsServerLink){
              // Only a down path (status 1) on an edge to a ServerNode is re-resolved. Its host
              // name is looked up again so that a changed DNS address replaces the stored one
              // before the check below.
              if ( thePath.getLinkPathStatus() == 1) {
		            try {
		              // Get the new IP address if it has changed.
		              oldIpAddress = thePath.getIPAddress();
                  // When getHostName() only yields the literal address, the lookup returns that
                  // same address and nothing changes.
                  newIpAddress = InetAddress.getByName(oldIpAddress.getHostName());
		              if ( oldIpAddress.equals(newIpAddress) == false){
                    thePath.setIPAddress(newIpAddress);
                    Trace.println(20,Level.WARNING,"IP address changed for the link: " + thePath +
                        " the Old IP " + oldIpAddress.getHostAddress() + " the New IP " + newIpAddress.getHostAddress());
                    // The new address is held in the link path, so the node provider is flushed to
                    // persist it. A store failure is reported as a log event, and the new address
                    // stays in use in memory.
                    try{
                      //changed state in the linkpath impl
                      m_TheNodeProvider.flush();
                    }catch(DataStoreException exception){
                      Trace.printStackTrace(79, Level.SEVERE, exception);
                      args[0] = DmvDataStore.getFileName();
                      args[1] = DmvDataStore.getBackupFileName(); 
                      errorString = MessageFormat.format(Resource.getString("DATA_STORE_ERROR"), args);
                      dmvLogEvent = new DMVLogEvent(SYMbolDeviceFactory.this,errorString,7);
                      m_TheNodeProvider.fireDMVLogEvent(dmvLogEvent);
                    }
		              }
		            } catch (Exception e){
		              Trace.println(79, Level.SEVERE, "getByName ()caught exception");
		              Trace.printStackTrace(79, Level.SEVERE, e);
		            }
		          }
		        }

			      // checkLinkPath never returns null; any failure comes back as down with null
			      // SAData.
			      linkAndControllerState = checkLinkPath(thePath);
			      isLinkUp = linkAndControllerState.isLinkUp;

			      if (isLinkUp) {
              // A successful check resets the failure count, which brings doLinkCheck back to the
              // one-minute interval.
              thePath.setLastConnectAttempt();
              thePath.setUnsuccessfulConnectAttempts(0);
                  // An event fires only when this path goes from 1 to 0 and that also changes the
                  // overall edge status; other paths on the same edge can keep it unchanged.
                  if (thePath.getLinkPathStatus() == 1) {
		              oldEdgeStatus          = currentEdge.getEdgeStatus();
		              thePath.setLinkPathStatus(0);
                  Trace.println(20, Level.INFO, "After Modified  linkpath " +
                                                 thePath);
		              currentEdge.updateEdgeStatus();
			            newEdgeStatus          = currentEdge.getEdgeStatus();
			            if ( oldEdgeStatus != newEdgeStatus ) {
			            	theNodeLinkStateChangeEvent = 
			            		new NodeLinkStateChangeEvent(0,currentEdge);
			            	m_TheNodeProvider.fireNodeLinkStateChangeEvent(theNodeLinkStateChangeEvent);
			            	// Use the saData to update the array status if changed.
			            	((SADeviceNode)currentEdge.getFromNode()).updateNodeStatus(linkAndControllerState.saData);
			            }
                }else if(linkAndControllerState.saData.getNeedsAttention() !=
                          (((SADeviceNode)currentEdge.getFromNode()).getStatus() == 2)){
                  // Here the path was already up, and SAData is non-null because checkLinkPath
                  // reported up. The node is refreshed when the controller's needs-attention flag
                  // and the node status 2 disagree, in either direction.
                  Trace.println(20, Level.INFO, "Controller SAData contains needsAttention="+
                                                linkAndControllerState.saData.getNeedsAttention()+"."+
                                                "But SADevice current node status is "
                                                +((SADeviceNode)currentEdge.getFromNode()).getStatus() +
                                                "for the path " + thePath);
                  // Double check for needs attention on controller to update array states 
                  ((SADeviceNode)currentEdge.getFromNode()).updateNodeStatus(linkAndControllerState.saData);
                }
			      } else {
              thePath.setLastConnectAttempt();
              // Each failed check counts toward the doLinkCheck threshold; after five, a down path
              // is checked only every 3 minutes.
              thePath.setUnsuccessfulConnectAttempts
                      (thePath.getUnsuccessfulConnectAttempts() + 1);
			        // 	fire failed
                if (thePath.getLinkPathStatus() == 0) {
		              // Mirrors the up case: only a 0-to-1 transition changes state. The array
		              // status is cleared with null before listeners hear of the change.
		              oldEdgeStatus          = currentEdge.getEdgeStatus();
		              thePath.setLinkPathStatus(1);
                  Trace.println(20, Level.INFO, "After Modified  linkpath " +
                                                 thePath);
		              currentEdge.updateEdgeStatus();
			            newEdgeStatus          = currentEdge.getEdgeStatus();
			            if ( oldEdgeStatus != newEdgeStatus ) {
			            	theNodeLinkStateChangeEvent = 
			            		new NodeLinkStateChangeEvent(0,currentEdge);
			           		((SADeviceNode)currentEdge.getFromNode()).updateNodeStatus(null);
			            	m_TheNodeProvider.fireNodeLinkStateChangeEvent(theNodeLinkStateChangeEvent);
			            }
			          }
			        } // end else
	          } // else 
	        } // end for
        } // end While true
       }
       

       /**
        * Limits how often each path is checked. Example: normalWait is 60000 ms and failedWait is
        * 180000 ms. A path with status 1 and five or more failed attempts is checked at most every
        * 3 minutes; any other path at most once a minute.
        */
       boolean doLinkCheck(SALinkPathImpl thePath){
        boolean returnValue = false;
        long lastAttempt = thePath.getLastConnectAttempt();
        int numberFailed = thePath.getUnsuccessfulConnectAttempts();
        int status = thePath.getLinkPathStatus();
        long timeNow = System.currentTimeMillis();
        int normalWait = 1000 * 60; //Every min
        int failedWait = 3 * normalWait; //Every 3 minutes

       	 // after more than 4 failed attempts check less often
       	 if((status == 1) && (numberFailed > 4))
       	 	 {

           if(timeNow > (lastAttempt + failedWait)){
              returnValue = true;
           }
         } else if (timeNow > (lastAttempt + normalWait)) {
           returnValue = true;
         }
       
         Trace.println(20, Level.INFO,
           "doLinkCheck: " +
         "status = " + status +
         ", time=" + timeNow + 
         ", lastAttempt=" + lastAttempt 
        + ", failedAttemps=" + numberFailed + 
         ", return=" + returnValue);
        return (returnValue);
      } // end doLinkCheck
    }// end LinkMonitor
  
}
