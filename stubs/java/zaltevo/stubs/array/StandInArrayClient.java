/*
 * Stand-in for a storage array: the client side of the stand-in-only
 * procedures (rename, locate, firmware, passwords, status), for the stand-ins
 * of the version libraries that manage an array through the array stand-in.
 */
package zaltevo.stubs.array;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;

import zaltevo.v1086api28.jrpc.RPCClientTCP;
import zaltevo.v1086api28.jrpc.RPCError;
import zaltevo.v1086api28.jrpc.XDRType;
import zaltevo.v1086api28.jrpc.XDRvoid;
import zaltevo.v1086api28.symbol.AccessibleController;
import zaltevo.v1086api28.symbol.ControllerDescriptor;
import zaltevo.v1086api28.symbol.ControllerRef;
import zaltevo.v1086api28.symbol.DiscoveryResponse;
import zaltevo.v1086api28.symbol.ReturnCode;
import zaltevo.v1086api28.symbol.SAData;
import zaltevo.v1086api28.symbol.SAIdentifier;
import zaltevo.v1086api28.symbol.SYMbolConstants;
import zaltevo.v1086api28.symbol.UnicodeTranslator;
import zaltevo.v1086api28.symbol.UserLabel;

/**
 * A connection bound to one controller of one array, with a method per
 * stand-in procedure. Methods that change the array return the return code
 * (1 is success).
 */
public class StandInArrayClient
{
    private final RPCClientTCP m_Client;

    /**
     * Connects and binds a controller of the array.
     *
     * @param address       A controller or host agent address.
     * @param port          Its port, normally 2463.
     * @param worldWideName The array.
     * @param refToken      The controller, or null for the first controller of
     *                      the array reported at the address.
     * @exception IOException when the address cannot be reached, or the
     *            controller is not served there.
     */
    public StandInArrayClient(InetAddress address, int port, byte[] worldWideName, byte[] refToken)
        throws IOException, RPCError
    {
        m_Client = new RPCClientTCP(address, SYMbolConstants.PROGRAM, SYMbolConstants.VERSION, port);
        byte[] token = refToken;
        if (token == null)
        {
            DiscoveryResponse response = new DiscoveryResponse();
            m_Client.call(SYMbolConstants.PROC_DISCOVER_CONTROLLERS, new XDRvoid(), response);
            for (AccessibleController controller : response.getControllers())
            {
                if ((token == null) && Arrays.equals(controller.getSaId().getWorldWideName(), worldWideName))
                {
                    token = controller.getThisController().getRefToken();
                }
            }
        }
        ControllerDescriptor descriptor = new ControllerDescriptor();
        SAIdentifier saId = new SAIdentifier();
        saId.setWorldWideName(worldWideName);
        ControllerRef ref = new ControllerRef();
        ref.setRefToken((token == null) ? new byte[0] : token);
        descriptor.setSaId(saId);
        descriptor.setControllerRef(ref);
        if (call(SYMbolConstants.PROC_BIND_TO_CONTROLLER, descriptor) != SYMbolConstants.RETCODE_OK)
        {
            m_Client.close();
            throw new IOException("the array is not served at " + address.getHostAddress());
        }
    }

    /**
     * @return the array's data now.
     */
    public SAData getSAData() throws IOException, RPCError
    {
        SAData data = new SAData();
        m_Client.call(SYMbolConstants.PROC_GET_SA_DATA, new XDRvoid(), data);
        return data;
    }

    public int setLabel(String label) throws IOException, RPCError
    {
        UserLabel value = new UserLabel();
        value.setValue(UnicodeTranslator.getBytes(label));
        return call(StandInProcedures.PROC_SET_LABEL, value);
    }

    public int locate() throws IOException, RPCError
    {
        return call(StandInProcedures.PROC_LOCATE, new XDRvoid());
    }

    /**
     * @return the staged firmware version; all zero bytes when none is staged.
     */
    public byte[] getStagedFirmware() throws IOException, RPCError
    {
        StandInProcedures.Opaque version = new StandInProcedures.Opaque();
        m_Client.call(StandInProcedures.PROC_GET_STAGED_FIRMWARE, new XDRvoid(), version);
        return version.m_Value;
    }

    public int clearStagedFirmware() throws IOException, RPCError
    {
        return call(StandInProcedures.PROC_CLEAR_STAGED_FIRMWARE, new XDRvoid());
    }

    /**
     * Sends a firmware version (read from a firmware file) to the array.
     *
     * @param managementClassName The management class the firmware brings, or
     *                            null to keep the array's.
     * @param activate            true to make it current at once, false to stage it.
     */
    public int downloadFirmware(byte[] version, String managementClassName, boolean activate) throws IOException, RPCError
    {
        StandInProcedures.FirmwareDownload download = new StandInProcedures.FirmwareDownload();
        download.m_Version = version;
        download.m_ManagementClassName = (managementClassName == null) ? "" : managementClassName;
        download.m_Activate = activate;
        return call(StandInProcedures.PROC_DOWNLOAD_FIRMWARE, download);
    }

    public int activateFirmware() throws IOException, RPCError
    {
        return call(StandInProcedures.PROC_ACTIVATE_FIRMWARE, new XDRvoid());
    }

    /**
     * @param kind StandInProcedures.PASSWORD_ADMIN or PASSWORD_MONITOR.
     * @return true when the array accepts the password.
     */
    public boolean isPasswordValid(int kind, String password) throws IOException, RPCError
    {
        StandInProcedures.PasswordCheck check = new StandInProcedures.PasswordCheck();
        check.m_Kind = kind;
        check.m_Password = (password == null) ? "" : password;
        return call(StandInProcedures.PROC_CHECK_PASSWORD, check) == SYMbolConstants.RETCODE_OK;
    }

    /**
     * @param needsAttention true for "needs attention", false for optimal.
     */
    public int setNeedsAttention(boolean needsAttention) throws IOException, RPCError
    {
        StandInProcedures.Flag flag = new StandInProcedures.Flag();
        flag.m_Value = needsAttention;
        return call(StandInProcedures.PROC_SET_STATUS, flag);
    }

    public void close()
    {
        m_Client.close();
    }

    private int call(int procedure, XDRType args) throws IOException, RPCError
    {
        ReturnCode code = new ReturnCode();
        m_Client.call(procedure, args, code);
        return code.getValue();
    }
} // End class StandInArrayClient
