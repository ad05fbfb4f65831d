/*
 * Shows the About box for the Help menu. showAbout records the current task, formats the version
 * and build time into a resource message, and displays it with two icons in a message box owned by
 * the window given to the constructor.
 */
package zaltevo.dmv;

import zaltevo.shared.AbstractActionMenuHandler;
import zaltevo.v1086api28.shared.MessageBoxWithTraceHook;

import java.awt.Window;
import java.text.MessageFormat;

import javax.swing.Icon;

/**
 * This class is the MenuHandler that deals with actions invoked from the Help menu.
 */
public class HelpMenuHandler extends AbstractActionMenuHandler
{
    /** Constant for the about menu item. */
	public static final String HELP_ABOUT = "showAbout";

	/**
	 * The task code that showAbout records through setCurrentTask.
	 */
	public static final int TASK_HELP_ABOUT = 1;

    /** The parent window. */
    private Window m_Parent;

    public HelpMenuHandler( Window parent ) 
    {
        m_Parent = parent;
    }
    
    /**
     * Show the about message box.
     */
    public void showAbout()
    {
        Object[] twoArgument = new Object[2];
        Icon     aboutIcon = SalsaResource.getIcon( getClass(), "ICON_ABOUT_DMV");
        Icon     aboutPic = SalsaResource.getIcon( getClass(), "ICON_LOGO_ABOUT" );
        
        setCurrentTask( TASK_HELP_ABOUT );
		// The description is HELP_ABOUT, whose value is this method's own name.
		setCurrentTaskDescription(HELP_ABOUT );

        // The message pattern receives the version as argument 0 and the build time as argument 1.
        twoArgument[0] = VersionStamp.getVersion();
        twoArgument[1] = VersionStamp.getBuildTime();
            
        String displayString =
            MessageFormat.format( SalsaResource.getString("MESSAGE_ABOUT_DMV"),twoArgument);

        MessageBoxWithTraceHook mbox = new MessageBoxWithTraceHook(m_Parent,
                                               SalsaResource.getString("TITLE_ABOUT_DMV"),
                                               displayString, 
                                               aboutIcon, aboutPic,
                                               4, 10);
                                               
        mbox.setVisible(true);
    }
}
