package zaltevo.dmv.internal;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class is designed to represent the connectivity for a given node.  It
 * encapsulates the connectionn information about a given object.
 */

public class Connectivity implements Serializable
{
	/**
	 * Both constructors create both vectors, so they are non-null after construction. toString
	 * still checks for null.
	 */
	private Vector    m_OutEdges = null;
	private Vector    m_InEdges  = null;	
   /**
    * Fixed serial version. Changing it stops previously serialized objects from being read back.
    */
   private static final long serialVersionUID = -4151566662229525143L;	
	
	/**
	 * This is the default constructor that is intended to set the vector
    * value to be ready for the edges to be added.
	 */
	public Connectivity()
	{
		m_OutEdges = new Vector();
		m_InEdges  = new Vector();
	}

	/**
	 * This constructor takes two arrays of Edges.  The edges are used to populate
    * the IN and OUT edges.
	 */
	public Connectivity( Edge[] in, Edge[] out)
	{
        // A null array is treated as empty. Unlike addInEdge and addOutEdge, duplicates in the
        // arrays are kept and no node is notified.
        m_OutEdges = new Vector();
        m_InEdges  = new Vector();
		// now populate the edges
        if (null != in)
        {
		      for (int index = 0; index < in.length; index++)
		      {
			     m_InEdges.addElement(in[index]);
		      }
        }
        if (null != out)
        {
		        for (int index = 0; index < out.length; index++)
		        {
			       m_OutEdges.addElement(out[index]);
		        }
        }
	}
			
	/**
	 * This method adds the edge to the list of In Edge for this object.  
    * This add method will check to ensure the edge isn't already in the 
    * list of In Edges.  If so, the method updates the state that exists
    * currently with the state from the Edge passed in.
	 * @param newEdge  The new edge to add.
	 */
    void addInEdge(Edge newEdge)
    {
        Enumeration edgeList      = null;
        Edge        currentEdge   = null;

        // Take a lock on the objects In Edge List
        synchronized(this)
        {
            // Enumerate through aray and see if its already in there
            for ( edgeList = m_InEdges.elements(); edgeList.hasMoreElements(); )
            {
                // Matching uses Edge.equals. On a match, the stored edge is kept and takes its
                // states from the new one, and the new edge object is dropped.
                currentEdge = (Edge)edgeList.nextElement();
                if ( true == currentEdge.equals(newEdge) )
                {
                    // WOW, its already here.  Update the state and return
                    currentEdge.updateStates(newEdge, true);
                    return;
                }
            }
            // We didn't find the edge, add it    
            m_InEdges.addElement(newEdge);            
        }
    }
   
    /**
    * This method adds the edge to the list of Out Edges for this object.  
    * This add method will check to ensure the edge isn't already in the 
    * list of Out Edges.  If so, the method updates the state that exists
    * currently with the state from the Edge passed in.
    * Once added, the from node of the edge is notified if it is a
    * device node.
    * @param newEdge  The new edge to add.
    */
    void addOutEdge(Edge newEdge)
    {
        Enumeration edgeList      = null;
        Edge        currentEdge   = null;
        DomainNode  theFromNode   = null;
   
        // Take a lock on the objects Out Edge List
        synchronized(this)
        {
            // Ensure this edge isn't already in the list
            for ( edgeList = m_OutEdges.elements(); edgeList.hasMoreElements(); )
            {
                // Same matching as addInEdge. Updating an existing edge returns early, so its from
                // node is not notified.
                currentEdge = (Edge)edgeList.nextElement();
                if ( true == currentEdge.equals(newEdge) )
                {
                    // WOW, its already here.  Update the state and return
                    currentEdge.updateStates(newEdge, true);
                    return;
                }
            }
           // Only an edge that was not already present reaches here. Its from node is then told of the
           // change with true.
           m_OutEdges.addElement(newEdge);
        }
       // Node types 2 and 7 are notified, and 7 is what ComplexDeviceNode.getNodeType returns.
       // Every other node type is left alone.
       theFromNode = newEdge.getFromNode();
       // Only do the following for node types 2 and 7 (complex device)
       if ((theFromNode.getNodeType() == 2)||
          (theFromNode.getNodeType() == 7))
       {
           ((SADeviceNode)theFromNode).edgeChanged(true);
       }

   }
	
	/** 
	 * This method is intended to return the IN-Edges that exist for this Node.
	 * @return Edge[] - The array of edges for this objects In Edges.
	 */
	public Edge[] getInEdges()
	{
        // The result is a new array, so changing it does not change the list. trimToSize also
        // shrinks the stored vector's capacity.
        Edge[] retEdges = null;
        m_InEdges.trimToSize();
        retEdges = new Edge[m_InEdges.size()];
        m_InEdges.copyInto(retEdges);
        return retEdges;
	}
	
	/**
	 * This method is intended to return the Out-Edges for this node.
	 * @return Edge[] - The array of objects for this objects Out Edge List
	 */
	public Edge[] getOutEdges()
	{
        Edge[] retEdges = null;
        m_OutEdges.trimToSize();
        retEdges = new Edge[m_OutEdges.size()];
        m_OutEdges.copyInto(retEdges);
        return retEdges;
	}
	
	/** 
	 * This method is intended to remove the edge specified from the list of edges
	 * for this object.
	 * @param Edge - Edge to remove from the list
	 * @return boolean - true if we removed an Edge, otherwise false.
    */
	boolean removeInEdge(Edge inEdge)
   {
      Enumeration edgeList      = null;
      Edge        currentEdge   = null;
      Edge        existingEdge  = null;
      boolean     retValue      = false;
       
      // On the current object, enumerate and find the value that is the same
      synchronized(this)
      {
         // Enumerate the In Edge List
         for ( edgeList = m_InEdges.elements(); edgeList.hasMoreElements(); )
         {
            currentEdge = (Edge)edgeList.nextElement();
            if ( true == currentEdge.equals(inEdge) )
            {
               existingEdge = currentEdge;
               break;
            }
         }
      }
      // If null, then we didn't find the edge, if we did, try to remove
      if ( existingEdge != null )
      {
         // The stored instance found above is removed, not the argument, which may only be equal
         // to it.
         retValue = m_InEdges.removeElement(existingEdge);
      }
      return retValue;
	}

	/** 
	 * This method is intended to remove the edge specified from the list of edges
	 * for this object.
   * @param Edge - Edge to remove from the list
   * @return boolean - true if we removed an Edge, otherwise false.
   */
	boolean removeOutEdge(Edge outEdge)
   {
      Enumeration edgeList      = null;
      Edge        currentEdge   = null;
      Edge        existingEdge  = null;
      boolean     retValue      = false;
      DomainNode  theFromNode   = null;

      // On the current object, enumerate and find the value that is the same
      synchronized(this)
      {
         // Enumerate the Out Edge List
         for ( edgeList = m_OutEdges.elements(); edgeList.hasMoreElements(); )
         {
            currentEdge = (Edge)edgeList.nextElement();
            if ( true == currentEdge.equals(outEdge) )
            {
               existingEdge = currentEdge;
               break;
            }
         }
      }
      // If null, then we didn't find the edge, if we did, try to remove
      if ( existingEdge != null )
      {
         retValue = m_OutEdges.removeElement(existingEdge);
      }
      // The from node is told with false only when out edges still remain. Removing the last out
      // edge notifies nobody.
      if ( ( retValue == true ) && ( existingEdge != null))
      {
          theFromNode = existingEdge.getFromNode();
          // Only do the following for node types 2 and 7 (complex device)
          if (( theFromNode.getNodeType() == 2)||
             (theFromNode.getNodeType() == 7))
          {
             // Only do this if out edges remain
             if ( !m_OutEdges.isEmpty() )
             {
                ((SADeviceNode)theFromNode).edgeChanged(false);
             }
          }
       }      
       return retValue;      
   }

	/**
	 * This method is intended to determine if the edge specified is in the Out Edge List.
	 * @param Edge -  The Edge in which to look to see if it exists in the OutEdges.
	 * @return boolean - true if the edge is in the list, false otherwise.
	 */
	boolean isInOutEdges( Edge theEdge)
	{
        boolean returnValue = false;
        // contains uses Edge.equals, the same match used when adding and removing.
        returnValue = m_OutEdges.contains(theEdge);
        return returnValue;        
	}
	
	/**
	 * This method is intended to determine if the edge specified is in the In Edge List.  It
	 * allows the caller to verify the existance of the Edge before making the attempt to remove
	 * it.
    * @param Edge -  The Edge in which to look to see it it exists in the InEdges.
	 * @return boolean - true if the edge is in the list, false otherwise.
	 */
	boolean isInInEdges( Edge theEdge)
	{
        boolean returnValue = false;
        returnValue = m_InEdges.contains(theEdge);
        return returnValue;        
	}
   
   /**
    * This method allows for the output of the current state information about this
    * object and the edges that are part of it.
    * @return String - The string that represents the state of the connectivity object.
    */
    public String toString()
    {
        // Each list prints its edges by index, or NULL when it is empty or null.
        StringBuffer retValue = new StringBuffer("Connectivity Object: ");
        int index = 0;
        int size  = 0;
        retValue.append("In Edge List:"); retValue.append("\n");
        if ( m_InEdges != null )
        {
            size = m_InEdges.size();
            for ( index = 0; index < size; index++)
            {
                retValue.append("Edge " + index);retValue.append(": ");retValue.append(m_InEdges.elementAt(index).toString());retValue.append("\n");
            }
            if ( size == 0)
            {
                retValue.append("\t NULL ");retValue.append("\n");
            }
        }
        else
        {
             retValue.append("\t NULL ");
        }
        retValue.append("Out Edge List:"); retValue.append("\n");
        if ( m_OutEdges != null )
        {
            size = m_OutEdges.size();
            for ( index = 0; index < size; index++)
            {
                retValue.append("Edge " + index);retValue.append("   : ");retValue.append(m_OutEdges.elementAt(index).toString()); retValue.append("\n");
            }
            if ( size == 0)
            {
                retValue.append("\t NULL ");retValue.append("\n");
            }
        }
        else
        {
             retValue.append("\t NULL "); 
        }
        return retValue.toString();
        
    }
    
 }
