/*
 * Stand-in for the script engine of the current generation's management
 * library (see Manager). It understands a few statements and computes their
 * output from the array stand-in:
 *   show storageArray;              label, world wide name, status, firmware
 *   show storageArray profile;      the same and the rest the array tells
 *   set storageArray userLabel="NAME";   renames the array (admin password)
 *   on error stop;                  ends the script at the first failed statement
 * Keywords compare without regard to case; "//" starts a comment to the end of
 * the line. Any other statement is a syntax error (type 0). Passwords are
 * checked by the array.
 */
package zaltevo.v1086api28;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zaltevo.shared.BytesToHexString;
import zaltevo.shared.ScriptEngineControlV2;
import zaltevo.shared.ScriptExceptionControl;
import zaltevo.stubs.array.StandInArrayClient;
import zaltevo.stubs.array.StandInProcedures;
import zaltevo.v1086api28.jrpc.RPCError;
import zaltevo.v1086api28.symbol.AccessibleController;
import zaltevo.v1086api28.symbol.Convert;
import zaltevo.v1086api28.symbol.SAData;
import zaltevo.v1086api28.symbol.SYMbolConstants;
import zaltevo.v1086api28.symbol.UnicodeTranslator;

/**
 * Runs scripts against one array.
 */
public class ManagerScriptEngine implements ScriptEngineControlV2
{
    /** A quoted text (kept with its opening quote), an '=' or a word. */
    private static final Pattern TOKEN = Pattern.compile("(\"[^\"]*)\"|=|[^\\s=\"]+");

    private static final int SHOW = 0;
    private static final int SHOW_PROFILE = 1;
    private static final int SET_LABEL = 2;
    private static final int STOP_ON_ERROR = 3;

    private final StandInArrayClient m_Client;
    private Reader m_Reader;
    private PrintWriter m_Out;
    private boolean m_StopOnError = false;
    private volatile boolean m_Cancelled = false;
    private String m_Password = "";
    private String m_MonitorPassword = "";
    private int m_Line = 1;
    private int m_StatementLine = 1;

    public ManagerScriptEngine(StandInArrayClient client, Reader reader, Writer writer)
    {
        m_Client = client;
        m_Reader = reader;
        setWriter(writer);
    }

    /**
     * @return the number of failed statements.
     */
    @Override
    public int execute(boolean syntaxCheckOnly) throws ScriptExceptionControl
    {
        int failures = 0;
        m_Cancelled = false;
        for (String statement = readStatement(); (statement != null) && !m_Cancelled; statement = readStatement())
        {
            List<String> tokens = new ArrayList<String>();
            Matcher matcher = TOKEN.matcher(statement);
            while (matcher.find())
            {
                tokens.add((matcher.group(1) != null) ? matcher.group(1) : matcher.group());
            }
            int kind = parse(tokens, statement);
            if (syntaxCheckOnly)
            {
                continue;
            }
            try
            {
                run(kind, tokens);
            }
            catch (IOException | RPCError | ManagerScriptException e)
            {
                failures++;
                String message = "Line " + m_StatementLine + ": " + statement + "; failed. " + e.getMessage();
                if (m_StopOnError)
                {
                    throw new ManagerScriptException(2, message, m_StatementLine, true);
                }
                m_Out.println(message);
                m_Out.flush();
            }
        }
        m_Out.flush();
        return failures;
    }

    @Override
    public void cancel()
    {
        m_Cancelled = true;
    }

    @Override
    public void initialize(Reader reader)
    {
        m_Reader = reader;
        m_Line = 1;
    }

    /**
     * Goes on from the line and column of the new reader.
     */
    @Override
    public void reinitialize(Reader reader, int line, int column)
    {
        initialize(reader);
        try
        {
            while (m_Line < line)
            {
                int c = m_Reader.read();
                if (c == -1)
                {
                    return;
                }
                m_Line += (c == '\n') ? 1 : 0;
            }
            m_Reader.skip(column);
        }
        catch (IOException e)
        {
            m_Out.println("The script could not be read: " + e.getMessage());
        }
    }

    @Override
    public void setWriter(Writer writer)
    {
        m_Out = new PrintWriter(writer);
    }

    @Override
    public void setStopOnError(boolean stopOnError)
    {
        m_StopOnError = stopOnError;
    }

    @Override
    public boolean isStopOnErrorSet()
    {
        return m_StopOnError;
    }

    @Override
    public void usePassword(String password)
    {
        m_Password = (password == null) ? "" : password;
    }

    @Override
    public String getPassword()
    {
        return m_Password;
    }

    @Override
    public void useMonitorPassword(String password)
    {
        m_MonitorPassword = (password == null) ? "" : password;
    }

    /**
     * @return the next statement without its ';', or null at the end of the script.
     */
    private String readStatement() throws ManagerScriptException
    {
        StringBuilder text = new StringBuilder();
        boolean quoted = false;
        try
        {
            for (int c = m_Reader.read(); c != -1; c = m_Reader.read())
            {
                if (c == '\n')
                {
                    m_Line++;
                }
                if (!quoted && (c == '/') && (text.length() > 0) && (text.charAt(text.length() - 1) == '/'))
                {
                    text.setLength(text.length() - 1);
                    for (c = m_Reader.read(); (c != -1) && (c != '\n'); c = m_Reader.read())
                    {
                    }
                    m_Line++;
                    continue;
                }
                if (text.toString().isBlank())
                {
                    m_StatementLine = m_Line;
                }
                quoted ^= (c == '"');
                if (!quoted && (c == ';'))
                {
                    return text.toString().trim();
                }
                text.append((char) c);
            }
        }
        catch (IOException e)
        {
            throw new ManagerScriptException(2, "The script could not be read: " + e.getMessage(), m_Line, m_StopOnError);
        }
        if (text.toString().isBlank())
        {
            return null;
        }
        throw new ManagerScriptException(0, "Syntax error at line " + m_StatementLine + ": " + text.toString().trim()
            + " does not end with ';'.", m_StatementLine, m_StopOnError);
    }

    private int parse(List<String> tokens, String statement) throws ManagerScriptException
    {
        if (is(tokens, "show", "storageArray"))
        {
            return SHOW;
        }
        if (is(tokens, "show", "storageArray", "profile"))
        {
            return SHOW_PROFILE;
        }
        if (is(tokens, "on", "error", "stop"))
        {
            return STOP_ON_ERROR;
        }
        if ((tokens.size() == 5) && is(tokens.subList(0, 4), "set", "storageArray", "userLabel", "=")
            && tokens.get(4).startsWith("\""))
        {
            return SET_LABEL;
        }
        throw new ManagerScriptException(0, "Syntax error at line " + m_StatementLine + ": " + statement + ";",
            m_StatementLine, m_StopOnError);
    }

    private static boolean is(List<String> tokens, String... keywords)
    {
        if (tokens.size() != keywords.length)
        {
            return false;
        }
        for (int i = 0; i < keywords.length; i++)
        {
            if (!tokens.get(i).equalsIgnoreCase(keywords[i]))
            {
                return false;
            }
        }
        return true;
    }

    private void run(int kind, List<String> tokens) throws IOException, RPCError, ManagerScriptException
    {
        if (kind == STOP_ON_ERROR)
        {
            m_StopOnError = true;
        }
        else if (kind == SET_LABEL)
        {
            if (!m_Client.isPasswordValid(StandInProcedures.PASSWORD_ADMIN, m_Password))
            {
                throw new ManagerScriptException(2, "Changing the storage array needs its admin password.",
                    m_StatementLine, m_StopOnError);
            }
            int returnCode = m_Client.setLabel(tokens.get(4).substring(1));
            if (returnCode != SYMbolConstants.RETCODE_OK)
            {
                throw new IOException("The storage array refused the name (return code " + returnCode + ").");
            }
        }
        else
        {
            if (!m_Client.isPasswordValid(StandInProcedures.PASSWORD_MONITOR, m_MonitorPassword)
                && !m_Client.isPasswordValid(StandInProcedures.PASSWORD_ADMIN, m_Password))
            {
                throw new ManagerScriptException(2, "Viewing the storage array needs its monitor or admin password.",
                    m_StatementLine, m_StopOnError);
            }
            show(m_Client.getSAData(), kind == SHOW_PROFILE);
        }
        m_Out.flush();
    }

    private void show(SAData data, boolean profile) throws IOException, RPCError
    {
        String label = UnicodeTranslator.getString(data.getStorageArrayLabel().getValue());
        m_Out.println(profile ? "PROFILE FOR STORAGE ARRAY: " + label : "Storage array: " + label);
        m_Out.println("World wide name: " + BytesToHexString.getHexString(data.getSaId().getWorldWideName()));
        m_Out.println("Status: " + (data.getNeedsAttention() ? "Needs attention" : "Optimal"));
        m_Out.println("Controller firmware version: " + Convert.toVersionString(data.getFwVersion()));
        if (profile)
        {
            byte[] staged = m_Client.getStagedFirmware();
            boolean none = true;
            for (byte part : staged)
            {
                none &= (part == 0);
            }
            m_Out.println("Application version: " + Convert.toVersionString(data.getAppVersion()));
            m_Out.println("Staged firmware: " + (none ? "None" : Convert.toVersionString(staged)));
            m_Out.println("Management class: " + data.getManagementClassName());
            for (Object attribute : data.getArrayAttributes())
            {
                m_Out.println("Attribute: " + attribute);
            }
            m_Out.println("Controllers: " + data.getControllers().length);
            for (AccessibleController controller : data.getControllers())
            {
                m_Out.println("   Controller in tray " + controller.getTrayId() + ", slot " + controller.getSlot());
            }
        }
    }
} // End class ManagerScriptEngine
