/*
 * Stand-in for the management library of the current array generation: the
 * whole array-management program that an array naming "zaltevo.v1086api28.Manager"
 * is managed with. This device coupler talks to the array stand-in
 * (zaltevo.stubs.array) through StandInArrayClient; it has a small script
 * engine (ManagerScriptEngine), a password service that asks the array, a
 * plain management window, locate and the staged firmware.
 */
package zaltevo.v1086api28;

import java.awt.GridLayout;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import zaltevo.services.sa.DualPasswordService;
import zaltevo.shared.BytesToHexString;
import zaltevo.shared.DeviceCoupler;
import zaltevo.shared.DeviceCouplerCreationException;
import zaltevo.shared.SALinkPath;
import zaltevo.shared.ScriptEngineControl;
import zaltevo.stubs.array.StandInArrayClient;
import zaltevo.stubs.array.StandInProcedures;
import zaltevo.v1086api28.jrpc.RPCError;
import zaltevo.v1086api28.symbol.Convert;
import zaltevo.v1086api28.symbol.SAData;
import zaltevo.v1086api28.symbol.SYMbolConstants;
import zaltevo.v1086api28.symbol.UnicodeTranslator;

/**
 * The coupler of a current array, bound to the first of its paths that answers.
 */
public class Manager implements DeviceCoupler
{
    private StandInArrayClient m_Client;
    private volatile JFrame m_Window;

    public Manager()
    {
    }

    @Override
    public void initialization(SALinkPath[] paths) throws DeviceCouplerCreationException
    {
        Exception failure = null;
        for (int i = 0; (m_Client == null) && (i < paths.length); i++)
        {
            try
            {
                m_Client = new StandInArrayClient(paths[i].getIPAddress(), SYMbolConstants.PORT, paths[i].getSAId(),
                    paths[i].getControllerRef());
            }
            catch (IOException | RPCError e)
            {
                failure = e;
            }
        }
        if (m_Client == null)
        {
            throw new DeviceCouplerCreationException("The storage array answers on none of its paths.", failure);
        }
    }

    @Override
    public ScriptEngineControl createCLIScriptEngine(BufferedReader reader, BufferedWriter writer)
    {
        return new ManagerScriptEngine(m_Client, reader, writer);
    }

    @Override
    public void shutdown()
    {
        JFrame window = m_Window;
        if (window != null)
        {
            SwingUtilities.invokeLater(window::dispose);
        }
        if (m_Client != null)
        {
            m_Client.close();
        }
    }

    @Override
    public Object getService(String serviceName)
    {
        return "DualPasswordService".equals(serviceName) ? new PasswordService() : null;
    }

    /**
     * Shows a plain frame with the array's label, world wide name, status and firmware.
     */
    @Override
    public void showManagementWindow() throws Exception
    {
        SAData data = m_Client.getSAData();
        String label = UnicodeTranslator.getString(data.getStorageArrayLabel().getValue());
        String[] rows = {"Storage array: " + label,
            "World wide name: " + BytesToHexString.getHexString(data.getSaId().getWorldWideName()),
            "Status: " + (data.getNeedsAttention() ? "Needs attention" : "Optimal"),
            "Controller firmware: " + Convert.toVersionString(data.getFwVersion())};
        Runnable show = () ->
        {
            if (m_Window == null)
            {
                m_Window = new JFrame();
                m_Window.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            }
            JPanel panel = new JPanel(new GridLayout(rows.length, 1));
            for (String row : rows)
            {
                panel.add(new JLabel(row));
            }
            m_Window.setTitle(label + " - Array Management");
            m_Window.setContentPane(panel);
            m_Window.pack();
            m_Window.setVisible(true);
            m_Window.toFront();
        };
        if (SwingUtilities.isEventDispatchThread())
        {
            show.run();
        }
        else
        {
            SwingUtilities.invokeAndWait(show);
        }
    }

    @Override
    public boolean isManagementWindowShowing()
    {
        JFrame window = m_Window;
        return (window != null) && window.isShowing();
    }

    @Override
    public void locate() throws Exception
    {
        check(m_Client.locate(), "locate");
    }

    @Override
    public byte[] getStagedFirmwareByteArray()
    {
        try
        {
            return m_Client.getStagedFirmware();
        }
        catch (IOException | RPCError e)
        {
            return null;
        }
    }

    @Override
    public void invalidateStagedFirmware() throws Exception
    {
        check(m_Client.clearStagedFirmware(), "clear the staged firmware");
    }

    private static void check(int returnCode, String operation) throws IOException
    {
        if (returnCode != SYMbolConstants.RETCODE_OK)
        {
            throw new IOException("The storage array did not " + operation + " (return code " + returnCode + ").");
        }
    }

    /**
     * The array's admin and monitor passwords, checked by the array; an array
     * that cannot be asked accepts no password.
     */
    private class PasswordService implements DualPasswordService
    {
        @Override
        public boolean isAdminPasswordValid(String password)
        {
            return isValid(StandInProcedures.PASSWORD_ADMIN, password);
        }

        @Override
        public boolean isMonitorPasswordValid(String password)
        {
            return isValid(StandInProcedures.PASSWORD_MONITOR, password);
        }

        /**
         * @return whether one of the two passwords is not set.
         */
        @Override
        public boolean isWeakPasswordAndNonDataRetention()
        {
            return isAdminPasswordValid("") || isMonitorPasswordValid("");
        }

        private boolean isValid(int kind, String password)
        {
            try
            {
                return m_Client.isPasswordValid(kind, password);
            }
            catch (IOException | RPCError e)
            {
                return false;
            }
        }
    }
} // End class Manager
