package zaltevo.dmv;

import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SAPathInfo;
import zaltevo.shared.AbstractActionMenuHandler;
import zaltevo.trace.Trace;

import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.help.HelpBroker;
import javax.swing.SwingUtilities;

/**
 * This class implements the Java callbacks for the Support Associate User Interface
 * View menu items.  It is instantiated by the main view.
 *
 */

public class ViewMenuHandler extends AbstractActionMenuHandler
{
   /**
    * The menu command that tells the Device Manager to sort by name.
    */
   public static final String VIEW_NAME = "viewByName";

   /**
    * The menu command that tells the Device Manager to sort by status.
    */
   public static final String VIEW_STATUS = "viewByStatus";

   /**
    * The menu command that tells the Device Manager to sort by
    * management type (managed or unmanaged).
    */
   public static final String VIEW_MANAGE_TYPE = "viewByManagementType";

   /**
    * The menu command that tells the Device Manager to sort by comment
    */
   public static final String VIEW_COMMENT = "viewByComment";

   /**
    * The menu command that tells the Device Manager to open a window
    * that will allow the user to view all the unmanaged devices that are
    * accessible for Partially Managed Devices.
    */
   public static final String PARTIALLY_MANAGED = "partiallyManagedDevice";

   /**
    * Turns the display of the status bar on or off
    */
   public static final String VIEW_STATUSBAR= "viewStatusBar";
   
   /**
    * Turns the display of the toolbar on or off
    */
   public static final String VIEW_TOOLBAR = "viewToolBar";
   
   /**
    * This task is used to identify what needs to be done to sort the
    * correct column.
    */
   public static final int TASK_VIEW_NAME = 1;
                                                                                                                             
   /**
    * This task is used to identify what needs to be done if the user hit
    * the Status View in the View Menu.
    */
   public static final int TASK_VIEW_STATUS = 2;
                                                                                                                             
   /**
    * This task is used to identify what needs to be done if the user hit the
    * Management Type View in the View menu.
    */
   public static final int TASK_VIEW_MANAGE_TYPE = 3;

   /**
    * This task is used to identify what needs to be done if the user hit the
    * Comment View in the View menu.
    */
   public static final int TASK_VIEW_COMMENT = 4;
                                                                                                                             
   /**
    * This task is used to identify what needs to be done if the user hit the
    * partially managed device in the View menu.
    */
   public static final int TASK_PARTIALLY_MANAGED = 5;

   /**
    * This task is used to identify what needs to be done if the user wants to toggle
    * the tool bar.
    */
   public static final int TASK_VIEW_TOOLBAR = 6;
   
   /**
    * This task is used to identify what needs to be done if the user wants to toggle
    * the status bar.
    */
   public static final int TASK_VIEW_STATUSBAR = 7;
   
   /**
    * The parent Windows object
    */
   Window m_Parent;

   /**
    * Direct access of MainView for setting the status and toolbars
    */
   MainView m_MainView;

   /**
    * The interface to get internal objects for the dialog to use.
    */
   NodeProvider m_NodeProvider;
                                                                                                                             
   /**
    * The HelpBroker to display help.
    */
   HelpBroker m_HelpBroker;

   /**
    * The DeviceTable for display sorting
    */
   DeviceTable m_DeviceTable;

   /**
    * The EditMenuHandler object
    */
   EditMenuHandler m_EditMenuHandler;

   /**
    * The HelpBroker for this particular object.
    */
   HelpBroker m_MainHelpBroker;

   /**
    * Constructor to set local variables based upon the Main View.
    * @param parent  The parent MainView object to get the HelpBroker and other
    *                widget objects from.
    * @param table The DeviceTable whose columns are sorted.
    * @param nodeProvider The NodeProvider (i.e. tree) from which this needs to 
    *              get the internal objects.
    * @param editHandler The EditMenuHandler object for using the methods
    *                associated with this.
    */
   public ViewMenuHandler(MainView parent, DeviceTable table, NodeProvider nodeProvider, EditMenuHandler editHandler)
   {
       // Get the Window that we need
       m_Parent = parent.getContainingWindow();

       // Get the MainView object
       m_MainView = parent;

       // Set the HelpBroker
       m_HelpBroker = m_MainView.getHelpBroker();

       // Save the node provider for info required by the dialogs
       m_NodeProvider = nodeProvider;

       // Set the DeviceTable used for sorting
       m_DeviceTable = table;

       // Set the EditMenuHandler
       m_EditMenuHandler = editHandler;
   }

   /**
    * This method causes the devices to be sorted by the name.  It makes this
    * request over the event thread.
    */
   public void viewByName()
   {
      // The sort is queued on the Swing event thread with invokeLater, so this method returns
      // before the table changes and the current task is only set when the Runnable runs.
      Runnable delayedWork = new Runnable()
      {
         public void run()
         {
            // Model column of the device name
            int col = DeviceTableModel.COLUMN_NAME;

            // The task is recorded before sorting. windowClosed reads it later to choose its
            // handler, so a queued sort also replaces any earlier task.
            setCurrentTask(TASK_VIEW_NAME);
            setCurrentTaskDescription(VIEW_NAME);

            // The model index is converted to the view index before sorting, so the sort follows
            // the column even after it has been moved in the view.
            col = m_DeviceTable.convertColumnIndexToView(col);

            // Every view-by item sorts with the flag set to true, whatever column was sorted
            // before.
            m_DeviceTable.setSortOnColumn(col, true);
         }
      };

      SwingUtilities.invokeLater(delayedWork);
   }

   /**
    * This method causes the devices to be sorted by the Status value.  It makes this
    * request over the event thread.
    */
   public void viewByStatus()
   {
      // Same pattern as viewByName, using model column 2.
      Runnable delayedWork = new Runnable()
      {
         public void run()
         {
            // Model column of the device status
            int col = DeviceTableModel.COLUMN_STATUS;

            setCurrentTask(TASK_VIEW_STATUS);
            setCurrentTaskDescription(VIEW_STATUS);

            col = m_DeviceTable.convertColumnIndexToView(col);

            m_DeviceTable.setSortOnColumn(col, true);
         }
      };

      SwingUtilities.invokeLater(delayedWork);
   }

   /**
    * This method causes the devices to be sorted by the management type.  It makes this
    * request over the event thread.
    */
   public void viewByManagementType()
   {
      // Same pattern as viewByName, using model column 3.
      Runnable delayedWork = new Runnable()
      {
         public void run()
         {
            // Model column of the management type
            int col = DeviceTableModel.COLUMN_MANAGEMENT_TYPE;

            setCurrentTask(TASK_VIEW_MANAGE_TYPE);
            setCurrentTaskDescription(VIEW_MANAGE_TYPE);

            col = m_DeviceTable.convertColumnIndexToView(col);

            m_DeviceTable.setSortOnColumn(col, true);
         }
      };

      SwingUtilities.invokeLater(delayedWork);
   }

   /**
    * This method causes the devices to be sorted by the comment.  It makes this
    * request over the event thread.
    */
   public void viewByComment()
   {
      // Same pattern as viewByName, using model column 4.
      Runnable delayedWork = new Runnable()
      {
         public void run()
         {
            // Model column of the comment
            int col = DeviceTableModel.COLUMN_COMMENT;

            setCurrentTask(TASK_VIEW_COMMENT);
            setCurrentTaskDescription(VIEW_COMMENT);

            col = m_DeviceTable.convertColumnIndexToView(col);

            m_DeviceTable.setSortOnColumn(col, true);
         }
      };

      SwingUtilities.invokeLater(delayedWork);
   }

   /**
    * This method shows the dialog that allows the user to view the Partially
    * Managed Devices.
    */
   public void partiallyManagedDevice()
   {
       // A null or empty result opens no dialog, but the task below is still set.
       SAPathInfo[] saPathInfo = m_NodeProvider.getIncompletePath();

       // windowClosed picks its handler from the current task, so this must be set before the
       // dialog is shown. A view task set before the dialog closes sends the close event to the
       // default branch instead.
       setCurrentTask(TASK_PARTIALLY_MANAGED);
       setCurrentTaskDescription(PARTIALLY_MANAGED);

       if ( null != saPathInfo && saPathInfo.length != 0)
       {
           IncompletePathDialog incompletePathDialog =
                                     new IncompletePathDialog(m_HelpBroker, m_Parent, saPathInfo);
           // This handler listens for the dialog's close and handles it in windowClosed.
           incompletePathDialog.addWindowListener(this);
           incompletePathDialog.setVisible(true);
       }
   }
   
   /**
    * This method is the handler for once the incompletePathDialog is closed
    */
   private void incompletePathDialog(WindowEvent e)
   {
       // The cast relies on windowClosed routing here only while the task is
       // TASK_PARTIALLY_MANAGED, which is set only when this dialog is opened.
       IncompletePathDialog dialog = (IncompletePathDialog) e.getWindow();

       // A result of 1 goes on to add a device through the EditMenuHandler. Any other result does
       // nothing.
       if (1 == dialog.getResult())
       {
           m_EditMenuHandler.addDevice();
       }
   }

   /**
    * This method will be notified when a Window closes via an event.  This method
    * calls the appropriate method based upon the current task.
    * @param event  The WindowEvent that happened.
    */
   public void windowClosed(WindowEvent event)
   {
      // Only the partially managed dialog is handled. Any other task is only traced.
      switch(getCurrentTask())
      {
         case TASK_PARTIALLY_MANAGED:
            incompletePathDialog(event);
            break;

         default:
            Trace.println(81, "Unknown task for ViewMenuHandler.windowClosed");
      }
   }

   /**
    * This method decides whether the statusBar in MainView is to be displayed
    * @param isVisible whether the status bar is to be visible or not
    */
   public void viewStatusBar(boolean isVisible)
   {
      // Unlike the sort items, the status bar and toolbar toggles act at once, on the calling
      // thread, and leave the current task unchanged.
      m_MainView.setStatusBarVisible(isVisible);           
   }

   /**
    * This method decides whether the toolbar in MainView is to be displayed
    * @param isVisible whether the toolbar is to be visible or not
    */
   public void viewToolBar(boolean isVisible)
   {
      m_MainView.setToolBarVisible(isVisible);
   }
}
