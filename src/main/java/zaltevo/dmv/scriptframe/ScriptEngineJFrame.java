package zaltevo.dmv.scriptframe;

import zaltevo.dmv.TALPArrayManager;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.shared.ActionHandlerRedirector;
import zaltevo.shared.ScriptEngineControl;
import zaltevo.shared.ScriptExceptionControl;
import zaltevo.trace.Trace;
import zaltevo.v1086api28.shared.ExtensionFileFilter;
import zaltevo.v1086api28.shared.MessageBox;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.logging.Level;

import javax.help.HelpBroker;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * The script editor of one storage array: the script above, its output
 * below, and menus to keep scripts in files and to verify and run them
 * through the array's script engine. In load-configuration mode it opens a
 * configuration script to run against the array.
 */
public class ScriptEngineJFrame extends JFrame
{
    private static final long serialVersionUID = 1L;

    /** The help topics of the Help menu. */
    static final String HELP_OVERVIEW = "script_overview";
    static final String HELP_COMMAND_REFERENCE = "script_command_reference";

    private final SADeviceNode m_DeviceNode;
    private final HelpBroker m_HelpBroker;
    private final boolean m_IsScriptEngineFrame;
    private final ScriptFrameMenuHandler m_MenuHandler = new ScriptFrameMenuHandler(this);
    private final ActionHandlerRedirector m_Redirector = new ActionHandlerRedirector();
    private final JTextArea m_EditArea = new JTextArea();
    private final JTextArea m_OutputArea = new JTextArea();
    private final JMenu m_ToolsMenu;
    private JTextComponent m_LastFocused = m_EditArea;
    private File m_CurrentFile;
    private boolean m_IsScriptModified;
    private boolean m_SkipSyntaxCheck;
    private volatile ScriptEngineControl m_RunningEngine;

    /**
     * A script editor for the array.
     *
     * @param devNode      The array the scripts run on.
     * @param frame        The main window.
     * @param nodeProvider The device model.
     * @param helpBroker   The help system, or null.
     */
    public ScriptEngineJFrame(SADeviceNode devNode, Frame frame, NodeProvider nodeProvider, HelpBroker helpBroker)
    {
        this(devNode, frame, nodeProvider, helpBroker, true);
    }

    /**
     * @param devNode             The array the scripts run on.
     * @param frame               The main window.
     * @param nodeProvider        The device model.
     * @param helpBroker          The help system, or null.
     * @param isScriptEngineFrame false for the load-configuration mode, which
     *                            asks for a configuration file when it opens.
     */
    public ScriptEngineJFrame(SADeviceNode devNode, Frame frame, NodeProvider nodeProvider, HelpBroker helpBroker,
        boolean isScriptEngineFrame)
    {
        m_DeviceNode = devNode;
        m_HelpBroker = helpBroker;
        m_IsScriptEngineFrame = isScriptEngineFrame;
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        updateTitle();

        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = addMenu(menuBar, "MENU_FILE");
        addItem(fileMenu, "MENU_ITEM_NEW", ScriptFrameMenuHandler.NEW_SCRIPT);
        addItem(fileMenu, "MENU_ITEM_LOAD", ScriptFrameMenuHandler.LOAD_SCRIPT);
        addItem(fileMenu, "MENU_ITEM_SAVE", ScriptFrameMenuHandler.SAVE_SCRIPT);
        addItem(fileMenu, "MENU_ITEM_SAVE_AS", ScriptFrameMenuHandler.SAVE_SCRIPT_AS);
        addItem(fileMenu, "MENU_ITEM_SAVE_OUTPUT", ScriptFrameMenuHandler.SAVE_OUTPUT_AS);
        fileMenu.addSeparator();
        addItem(fileMenu, "MENU_ITEM_EXIT", ScriptFrameMenuHandler.EXIT);
        JMenu editMenu = addMenu(menuBar, "MENU_EDIT");
        addItem(editMenu, "MENU_ITEM_CUT", ScriptFrameMenuHandler.CUT);
        addItem(editMenu, "MENU_ITEM_COPY", ScriptFrameMenuHandler.COPY);
        addItem(editMenu, "MENU_ITEM_PASTE", ScriptFrameMenuHandler.PASTE);
        editMenu.addSeparator();
        addItem(editMenu, "MENU_ITEM_CLEAR_SCRIPT", ScriptFrameMenuHandler.CLEAR_SCRIPT);
        addItem(editMenu, "MENU_ITEM_CLEAR_OUTPUT", ScriptFrameMenuHandler.CLEAR_OUTPUT);
        addItem(editMenu, "MENU_ITEM_SELECT_ALL", ScriptFrameMenuHandler.SELECT_ALL);
        m_ToolsMenu = addMenu(menuBar, "MENU_TOOLS");
        addItem(m_ToolsMenu, "MENU_ITEM_VERIFY", ScriptFrameMenuHandler.VERIFY_SYNTAX);
        addItem(m_ToolsMenu, "MENU_ITEM_VERIFY_EXECUTE", ScriptFrameMenuHandler.VERIFY_AND_EXECUTE);
        addItem(m_ToolsMenu, "MENU_ITEM_EXECUTE_ONLY", ScriptFrameMenuHandler.EXECUTE_ONLY);
        JMenu helpMenu = addMenu(menuBar, "MENU_HELP");
        addItem(helpMenu, "MENU_ITEM_OVERVIEW", ScriptFrameMenuHandler.OVERVIEW);
        addItem(helpMenu, "MENU_ITEM_COMMAND_REFERENCE", ScriptFrameMenuHandler.COMMAND_REFERENCE);
        setJMenuBar(menuBar);

        m_EditArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        m_OutputArea.setFont(m_EditArea.getFont());
        m_OutputArea.setEditable(false);
        m_EditArea.getDocument().addDocumentListener(new DocumentListener()
        {
            @Override
            public void insertUpdate(DocumentEvent event)
            {
                setScriptModified(true);
            }

            @Override
            public void removeUpdate(DocumentEvent event)
            {
                setScriptModified(true);
            }

            @Override
            public void changedUpdate(DocumentEvent event)
            {
            }
        });
        FocusAdapter focusKeeper = new FocusAdapter()
        {
            @Override
            public void focusGained(FocusEvent event)
            {
                m_LastFocused = (JTextComponent) event.getComponent();
            }
        };
        m_EditArea.addFocusListener(focusKeeper);
        m_OutputArea.addFocusListener(focusKeeper);
        JScrollPane editPane = new JScrollPane(m_EditArea);
        editPane.setPreferredSize(new Dimension(600, 260));
        JScrollPane outputPane = new JScrollPane(m_OutputArea);
        outputPane.setPreferredSize(new Dimension(600, 180));
        getContentPane().add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, editPane, outputPane), BorderLayout.CENTER);

        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowOpened(WindowEvent event)
            {
                if (!m_IsScriptEngineFrame)
                {
                    m_MenuHandler.loadScript();
                }
            }

            @Override
            public void windowClosing(WindowEvent event)
            {
                m_MenuHandler.exitScriptEngine();
            }
        });
        pack();
        setLocationRelativeTo(frame);
    }

    /**
     * @return the array the scripts run on.
     */
    public DomainNode getDeviceNode()
    {
        return m_DeviceNode;
    }

    /**
     * @return false in load-configuration mode.
     */
    public boolean isScriptEngineFrame()
    {
        return m_IsScriptEngineFrame;
    }

    /**
     * @return whether the script changed since it was last loaded, saved or
     *         begun.
     */
    public boolean getIsScriptModified()
    {
        return m_IsScriptModified;
    }

    /**
     * @return the file the script was last loaded from or saved to, or null.
     */
    public File getCurrentFile()
    {
        return m_CurrentFile;
    }

    /**
     * Asks whether to save the changed script, and then runs the task unless
     * the question was closed without an answer.
     *
     * @param taskAfterSave What to do once the script is saved or dropped.
     */
    public void saveModifications(Runnable taskAfterSave)
    {
        MessageBox messageBox = new MessageBox(this, Resource.getString("SAVE_CHANGES_TITLE"),
            Resource.getString("SAVE_CHANGES_MESSAGE"), 3, 8, 10);
        messageBox.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosed(WindowEvent event)
            {
                int response = messageBox.getResponse();
                if (response == 14)
                {
                    if (m_CurrentFile != null && m_CurrentFile.exists())
                    {
                        if (saveFile(m_CurrentFile))
                        {
                            taskAfterSave.run();
                        }
                    }
                    else
                    {
                        saveFileAs(0, taskAfterSave);
                    }
                }
                else if (response == 16)
                {
                    taskAfterSave.run();
                }
            }
        });
        messageBox.setVisible(true);
    }

    /**
     * Begins an empty script with no file.
     */
    public void newScript()
    {
        m_EditArea.setText("");
        m_CurrentFile = null;
        setScriptModified(false);
    }

    /**
     * Writes the script to the file.
     *
     * @return whether it was written.
     */
    public boolean saveFile(File currentFile)
    {
        if (!writeFile(currentFile, m_EditArea.getText()))
        {
            return false;
        }
        m_CurrentFile = currentFile;
        setScriptModified(false);
        return true;
    }

    /**
     * Asks for a file and writes the script or the output to it.
     *
     * @param mode          0 the script, 1 the output.
     * @param taskAfterSave What to do once it is written, or null.
     */
    public void saveFileAs(int mode, Runnable taskAfterSave)
    {
        JFileChooser chooser = new JFileChooser(m_CurrentFile);
        chooser.setDialogTitle(Resource.getString(mode == 0 ? "SAVE_SCRIPT_TITLE" : "SAVE_OUTPUT_TITLE"));
        if (mode == 0)
        {
            chooser.setFileFilter(new ExtensionFileFilter(Resource.getString("SE_SCRIPT_FILE_FILTER_EXT"),
                Resource.getString("SE_SCRIPT_FILE_FILTER_DESCRIPTION")));
        }
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
        {
            return;
        }
        File file = chooser.getSelectedFile();
        if (mode == 0 && !chooser.getFileFilter().accept(file))
        {
            file = new File(file.getPath() + Resource.getString("SE_SCRIPT_FILE_FILTER_EXT"));
        }
        boolean saved = (mode == 0) ? saveFile(file) : writeFile(file, m_OutputArea.getText());
        if (saved && taskAfterSave != null)
        {
            taskAfterSave.run();
        }
    }

    /**
     * Asks for a script file and puts its text in the editor.
     *
     * @param loadFileExtension The filter of the files offered.
     */
    public void loadFile(ExtensionFileFilter loadFileExtension)
    {
        JFileChooser chooser = new JFileChooser(m_CurrentFile);
        chooser.setDialogTitle(Resource.getString(m_IsScriptEngineFrame ? "LOAD_SCRIPT_TITLE" : "LOAD_CONFIG_TITLE"));
        chooser.setFileFilter(loadFileExtension);
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
        {
            return;
        }
        File file = chooser.getSelectedFile();
        try
        {
            m_EditArea.setText(Files.readString(file.toPath()));
            m_EditArea.setCaretPosition(0);
            m_CurrentFile = file;
            setScriptModified(false);
        }
        catch (IOException e)
        {
            showFileError(file, e);
        }
    }

    /**
     * Offers to save the changed script and closes the window afterwards.
     */
    public void saveModsCloseAfter()
    {
        saveModifications(() -> scriptEngineWindowClosing());
    }

    /**
     * Stops a running script and closes the window.
     */
    public void scriptEngineWindowClosing()
    {
        ScriptEngineControl engine = m_RunningEngine;
        if (engine != null)
        {
            engine.cancel();
        }
        dispose();
    }

    public void doCut()
    {
        m_EditArea.cut();
    }

    public void doCopy()
    {
        m_LastFocused.copy();
    }

    public void doPaste()
    {
        m_EditArea.paste();
    }

    public void clearEditTextArea()
    {
        m_EditArea.setText("");
    }

    public void clearOutputTextArea()
    {
        m_OutputArea.setText("");
    }

    public void selectAll()
    {
        m_LastFocused.requestFocusInWindow();
        m_LastFocused.selectAll();
    }

    /**
     * Checks the syntax of the script through the array's engine.
     */
    public void syntaxCheck()
    {
        run(true);
    }

    /**
     * Runs the script through the array's engine, after a syntax check unless
     * that was skipped for this run.
     */
    public void executeScript()
    {
        run(false);
    }

    /**
     * @param flag true to run the next script without checking it first.
     */
    public void setSkipSyntaxCheck(boolean flag)
    {
        m_SkipSyntaxCheck = flag;
    }

    /**
     * Shows a help topic of the script editor.
     *
     * @param helpID The topic.
     */
    void displayHelp(String helpID)
    {
        if (m_HelpBroker == null)
        {
            return;
        }
        try
        {
            m_HelpBroker.setCurrentID(helpID);
            m_HelpBroker.setDisplayed(true);
        }
        catch (RuntimeException e)
        {
            Trace.println(79, Level.WARNING, "No help topic {0}: {1}", helpID, e);
        }
    }

    /**
     * Runs the script on a background thread; its output and any error go to
     * the output area.
     *
     * @param syntaxCheckOnly true to check the statements and run none.
     */
    private void run(boolean syntaxCheckOnly)
    {
        boolean checkFirst = syntaxCheckOnly || !m_SkipSyntaxCheck;
        m_SkipSyntaxCheck = false;
        String script = m_EditArea.getText();
        m_ToolsMenu.setEnabled(false);
        Thread thread = new Thread(() ->
        {
            BufferedWriter writer = new BufferedWriter(new OutputAreaWriter());
            try
            {
                runScript(script, writer, syntaxCheckOnly, checkFirst);
            }
            finally
            {
                m_RunningEngine = null;
                SwingUtilities.invokeLater(() -> m_ToolsMenu.setEnabled(true));
            }
        }, "ScriptEngine " + m_DeviceNode.getName());
        thread.start();
    }

    private void runScript(String script, BufferedWriter writer, boolean syntaxCheckOnly, boolean checkFirst)
    {
        try
        {
            ScriptEngineControl engine = m_DeviceNode.getScriptEngine(new BufferedReader(new StringReader(script)),
                writer, false, false);
            m_RunningEngine = engine;
            if (checkFirst)
            {
                appendOutput(writer, Resource.getString("SE_PERFORMING_SYNTAX_CHECK"));
                engine.execute(true);
                appendOutput(writer, Resource.getString("SE_SYNTAX_CHECK_COMPLETE"));
                if (syntaxCheckOnly)
                {
                    return;
                }
                engine.initialize(new BufferedReader(new StringReader(script)));
            }
            // The admin password of the session, else asked of the user and kept, as for a rename.
            TALPArrayManager passwords = new TALPArrayManager(m_DeviceNode);
            passwords.setParentToPasswordDialog(this);
            engine.usePassword(passwords.adminPassword());
            appendOutput(writer, Resource.getString("SE_EXECUTING_SCRIPT"));
            while (true)
            {
                try
                {
                    engine.execute(false);
                    break;
                }
                catch (ScriptExceptionControl exception)
                {
                    if (exception.getType() != 1)
                    {
                        throw exception;
                    }
                    // A restart: the array names a new engine or a password; go on where it stopped.
                    writer.flush();
                    engine = m_DeviceNode.getScriptEngine(new BufferedReader(new StringReader(script)), writer,
                        exception.isStopOnErrorSet(), true);
                    engine.usePassword(exception.getPassword());
                    engine.reinitialize(new BufferedReader(new StringReader(script)), exception.getLine(),
                        exception.getColumn());
                    m_RunningEngine = engine;
                }
            }
            appendOutput(writer, Resource.getString("SE_EXECUTING_SCRIPT_COMPLETE"));
        }
        catch (ScriptExceptionControl exception)
        {
            appendOutput(writer, MessageFormat.format(Resource.getString(exception.getType() == 0
                ? "SE_SYNTAX_ERROR" : "SE_EXECUTION_ERROR"), exception.getMessage()));
        }
        catch (Exception exception)
        {
            Trace.printStackTrace(79, Level.WARNING, exception);
            appendOutput(writer, MessageFormat.format(Resource.getString("SE_ENGINE_ERROR"), m_DeviceNode.getName(),
                exception.getMessage()));
        }
    }

    /**
     * Adds a line to the output area after what the engine wrote, from any
     * thread.
     */
    private void appendOutput(Writer writer, String line)
    {
        try
        {
            writer.flush();
        }
        catch (IOException e)
        {
            Trace.printStackTrace(79, Level.WARNING, e);
        }
        SwingUtilities.invokeLater(() -> m_OutputArea.append(line + "\n"));
    }

    private boolean writeFile(File file, String text)
    {
        try
        {
            Files.writeString(file.toPath(), text);
            return true;
        }
        catch (IOException e)
        {
            showFileError(file, e);
            return false;
        }
    }

    private void showFileError(File file, IOException e)
    {
        Trace.printStackTrace(79, Level.WARNING, e);
        new MessageBox(this, Resource.getString("FILE_ERROR_TITLE"),
            MessageFormat.format(Resource.getString("FILE_ERROR_MESSAGE"), file.getPath(), e.getMessage()), 0, 4, 10)
            .setVisible(true);
    }

    private void setScriptModified(boolean modified)
    {
        m_IsScriptModified = modified;
        updateTitle();
    }

    private void updateTitle()
    {
        String title = MessageFormat.format(Resource.getString(m_IsScriptEngineFrame ? "TITLE_SCRIPT_EDITOR"
            : "TITLE_LOAD_CONFIGURATION"), m_DeviceNode.getName());
        if (m_CurrentFile != null)
        {
            title = MessageFormat.format(Resource.getString("TITLE_WITH_FILE"), title, m_CurrentFile.getName());
        }
        setTitle(m_IsScriptModified ? title + " *" : title);
    }

    private JMenu addMenu(JMenuBar menuBar, String key)
    {
        JMenu menu = new JMenu(Resource.getString(key));
        menu.setMnemonic(Resource.getChar(key + "_MNEMONIC"));
        menuBar.add(menu);
        return menu;
    }

    private void addItem(JMenu menu, String key, String command)
    {
        JMenuItem item = new JMenuItem(Resource.getString(key));
        item.setMnemonic(Resource.getChar(key + "_MNEMONIC"));
        item.setActionCommand(command);
        m_Redirector.registerMenuItem(item, m_MenuHandler);
        menu.add(item);
    }

    /**
     * Sends what the engine writes to the output area.
     */
    private class OutputAreaWriter extends Writer
    {
        @Override
        public void write(char[] buffer, int offset, int length)
        {
            String text = new String(buffer, offset, length);
            SwingUtilities.invokeLater(() -> m_OutputArea.append(text));
        }

        @Override
        public void flush()
        {
        }

        @Override
        public void close()
        {
        }
    }
} // End class ScriptEngineJFrame
