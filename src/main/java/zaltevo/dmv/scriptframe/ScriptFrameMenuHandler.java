package zaltevo.dmv.scriptframe;

import zaltevo.shared.AbstractActionMenuHandler;
import zaltevo.v1086api28.shared.ExtensionFileFilter;
import zaltevo.v1086api28.shared.MessageBox;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

/**
 * Dispatches menu actions to the owning ScriptEngineJFrame. Each action constant's value matches
 * the name of a public method here, so rename both together.
 */
public class ScriptFrameMenuHandler extends AbstractActionMenuHandler 
{
    // Menu item action settings/names
    public static final String NEW_SCRIPT = "newScript";
    public static final String SAVE_SCRIPT = "saveScript";
    public static final String SAVE_SCRIPT_AS = "saveScriptAs";
    public static final String SAVE_OUTPUT_AS = "saveOutput";
    public static final String LOAD_SCRIPT = "loadScript";
    public static final String EXIT = "exitScriptEngine";

    public static final String CUT = "cut";
    public static final String COPY = "copy";
    public static final String PASTE = "paste";
    public static final String CLEAR_SCRIPT = "clearScript";
    public static final String CLEAR_OUTPUT = "clearOutput";
    public static final String SELECT_ALL = "selectAll";

    public static final String VERIFY_SYNTAX = "verify";
    public static final String VERIFY_AND_EXECUTE = "execute";
    public static final String EXECUTE_ONLY = "executeOnly";

    public static final String OVERVIEW = "overview";
    public static final String COMMAND_REFERENCE = "commandReference";
    
    /**
     * Set once in the constructor and used by every action; a null parent fails on the first menu
     * action.
     */
    private ScriptEngineJFrame m_ScriptEngineJF;

    public ScriptFrameMenuHandler(ScriptEngineJFrame parent)
    {
        m_ScriptEngineJF = parent;
    }
    
    /** 
     * Fires when the user selects new from the file menu
     */
    public void newScript() 
    {
        // A modified script is not dropped directly; the new script is deferred into the task so
        // it starts only after saveModifications handles the pending changes.
        if (m_ScriptEngineJF.getIsScriptModified())
        {
            // do NewScriptTask after saveModifications
            m_ScriptEngineJF.saveModifications(new NewScriptTask());
        }
        else
            m_ScriptEngineJF.newScript();
    }

    /**
     * Fires when the user selects the save option from the file menu
     */
    public void saveScript()
    {
        File currentFile = m_ScriptEngineJF.getCurrentFile();
        // A file that was never saved, or was deleted or moved since, falls back to Save As
        // instead of writing to a missing path.
        if (currentFile != null && currentFile.exists()) // if it exists, write it
            m_ScriptEngineJF.saveFile(currentFile);
        else
            // 0 selects the script context
            m_ScriptEngineJF.saveFileAs(0, null);
    }

    /**
     * Fires when the user selects the save as option from the file menu
     */
    public void saveScriptAs() 
    {
        // 0 selects the script context
        m_ScriptEngineJF.saveFileAs(0, null);
    }
    
    /**
     * Fires when the user selects the save option from the file menu.
     * This is called only when the focus is the output area of the script engine.
     */
    public void saveOutput() // save output only
    {
        // 1 selects the output context
        m_ScriptEngineJF.saveFileAs(1, null); 
    }

    /**
     * Loads a file selected by the user into the edit area of
     * the editor panel.
     */
    public void loadScript()
    {
        // Built before the modified check so the same filter reaches both the deferred task and
        // the direct load.
        ExtensionFileFilter loadFileExtension = new ExtensionFileFilter(
            Resource.getString("SE_SCRIPT_FILE_FILTER_EXT"), // $NON-NLS-1$
            Resource.getString("SE_SCRIPT_FILE_FILTER_DESCRIPTION")); // $NON-NLS-1$

        if (m_ScriptEngineJF.getIsScriptModified())
            m_ScriptEngineJF.saveModifications( // do load after saveModifications
                new LoadScriptTask(loadFileExtension));
        else
            m_ScriptEngineJF.loadFile(loadFileExtension);
    }

    /**
     * Fires when the user selects exit from the File menu
     */
    public void exitScriptEngine() 
    {
        // With unsaved changes the frame saves and closes afterwards; otherwise it closes at once.
        if (m_ScriptEngineJF.getIsScriptModified())
            m_ScriptEngineJF.saveModsCloseAfter();
        else
            m_ScriptEngineJF.scriptEngineWindowClosing();
    }

    /** 
     * Fires when the user selects cut from the edit menu
     */
    public void cut()
    {
        m_ScriptEngineJF.doCut();
    }

    /**
     * Fires when the user selects copy from the edit menu
     */
    public void copy() 
    {
        m_ScriptEngineJF.doCopy();
    }

    /**
     * Fires when the user selects paste from the edit menu
     */
    public void paste()
    {
        m_ScriptEngineJF.doPaste();
    }
    
    /** 
     * Fires when the user selects the clear option from the edit menu
     */
    public void clearScript() 
    {
        MessageBox messageBox = new MessageBox(
            m_ScriptEngineJF, Resource.getString("CLEAR_SCRIPT_DIALOG_TITLE"),
            Resource.getString("CLEAR_CONFIRM"),
            3, 8, 11);
        messageBox.setVisible(true);
        
        messageBox.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosed(WindowEvent e)
            {
                // The source is the box this listener was added to, so the cast always holds.
                MessageBox mb = (MessageBox)e.getSource();
                
                // Any response other than 14 leaves the script untouched.
                int option = mb.getResponse();
                
                // 14 is the confirming response
                if (option == 14)
                {
                    m_ScriptEngineJF.clearEditTextArea();
                }
            }
        });
    }
    
    /** 
     * Fires when the user selects the clear output option from the edit menu
     */
    public void clearOutput() 
    {
        m_ScriptEngineJF.clearOutputTextArea();
    }
    
    /**
     * Fires when the user selects select all from the edit menu
     */
    public void selectAll()
    {
        m_ScriptEngineJF.selectAll();
    }
    
    /**
     * Fires when the user selects verify syntax
     */
    public void verify()
    {
        m_ScriptEngineJF.syntaxCheck();
    }

    /**
     * Fires when the user selects syntax check and script execution
     */
    public void execute()
    {
        m_ScriptEngineJF.executeScript();
    }
    
    /**
     * Fires when the user selects script execution without syntax check
     */
    public void executeOnly()
    {
        // The skip flag must be set before executeScript so this run bypasses the syntax check.
        m_ScriptEngineJF.setSkipSyntaxCheck(true);
        m_ScriptEngineJF.executeScript();
    }
    
    /**
     * Fires when the user selects the overview from the help menu
     */
    public void overview()
    {
        m_ScriptEngineJF.displayHelp(ScriptEngineJFrame.HELP_OVERVIEW);
    }

    /**
     * Fires when the user selects the command reference from the help menu
     */
    public void commandReference()
    {
        m_ScriptEngineJF.displayHelp(ScriptEngineJFrame.HELP_COMMAND_REFERENCE);
    }

    /** 
     * thread task to call the new script method after the current
     * script has been saved
     */
    private class NewScriptTask implements Runnable
    {
        @Override
        public void run()
        {
            // Reached only through saveModifications in newScript(), when the script was modified.
            m_ScriptEngineJF.newScript();
        }
    }
    
    /** 
     * thread task to call the load file method after the current
     * script has been saved
     */
    private class LoadScriptTask implements Runnable
    {
        /**
         * Holds the filter built when the menu item fired, so the deferred load uses the same
         * extension.
         */
        ExtensionFileFilter m_Filter;
        
        public LoadScriptTask(ExtensionFileFilter filter)
        {
            m_Filter = filter;
        }
        
        @Override
        public void run()
        {
            m_ScriptEngineJF.loadFile(m_Filter);
        }
    }
}
