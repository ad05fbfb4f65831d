/*
 * Stand-in for the storage array facade of an old generation's management
 * library (10.83): the class the unsupported-array coupler and script engine
 * load by name as <prefix>sam.jal.StorageArrayFacade. It talks to the array
 * stand-in (zaltevo.stubs.array) through StandInArrayClient.
 */
package zaltevo.v1083api14.sam.jal;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;

import zaltevo.stubs.array.StandInArrayClient;
import zaltevo.stubs.array.StandInProcedures;
import zaltevo.v1083api14.sam.util.DownloadablePackageWrapper;
import zaltevo.v1086api28.jrpc.RPCError;
import zaltevo.v1086api28.symbol.SAData;
import zaltevo.v1086api28.symbol.SYMbolConstants;
import zaltevo.v1086api28.symbol.UnicodeTranslator;

/**
 * One array of the old generation, reached over the first of its controller
 * addresses that answers.
 */
public class StorageArrayFacade
{
    private final StandInArrayClient m_Client;
    private String m_Password = "";

    /**
     * @param controllerAddresses The addresses of the array's controllers or host agents.
     * @param storageArrayId      The array's world wide name.
     * @exception IOException when no address answers for the array.
     */
    public StorageArrayFacade(InetAddress[] controllerAddresses, byte[] storageArrayId) throws IOException
    {
        StandInArrayClient client = null;
        Exception failure = null;
        for (int i = 0; (client == null) && (i < controllerAddresses.length); i++)
        {
            try
            {
                client = new StandInArrayClient(controllerAddresses[i], SYMbolConstants.PORT, storageArrayId, null);
            }
            catch (IOException | RPCError e)
            {
                failure = e;
            }
        }
        if (client == null)
        {
            throw new IOException("The storage array answers at none of its addresses.", failure);
        }
        m_Client = client;
    }

    /**
     * @param password The array's password for the operations that change it.
     */
    public void specifyPassword(String password)
    {
        m_Password = password;
    }

    public StorageArrayInfo getStorageArrayInfo() throws ManagementOperationFailedException
    {
        try
        {
            SAData data = m_Client.getSAData();
            return new StorageArrayInfo(UnicodeTranslator.getString(data.getStorageArrayLabel().getValue()),
                data.getFwVersion());
        }
        catch (IOException | RPCError e)
        {
            throw new ManagementOperationFailedException(JALReturnCode.COMMUNICATION_ERROR, e);
        }
    }

    /**
     * Sends a firmware package to the array, which activates it at once.
     *
     * @param stream   The package.
     * @param length   Its length in bytes.
     * @param version  The firmware version in the package.
     * @param listener Told of the progress, or null.
     * @return true when the new firmware brings another management class, so
     *         that the array is to be managed by another library from now on.
     */
    public boolean loadControllerFirmware(InputStream stream, int length, byte[] version, DownloadEventListener listener)
        throws ManagementOperationFailedException
    {
        try
        {
            if (!m_Client.isPasswordValid(StandInProcedures.PASSWORD_ADMIN, m_Password))
            {
                throw new ManagementOperationFailedException(JALReturnCode.PASSWORD_INVALID, null);
            }
            byte[] image = stream.readNBytes(length);
            if (image.length != length)
            {
                throw new ManagementOperationFailedException(JALReturnCode.DOWNLOAD_INCOMPLETE, null);
            }
            String newClassName = DownloadablePackageWrapper.readPackage(image).getProperty("managementClass", "").trim();
            String oldClassName = m_Client.getSAData().getManagementClassName();
            if (m_Client.downloadFirmware(version, newClassName, true) != SYMbolConstants.RETCODE_OK)
            {
                throw new ManagementOperationFailedException(JALReturnCode.DOWNLOAD_FAILED, null);
            }
            if (listener != null)
            {
                listener.downloadProgress(100);
            }
            return !newClassName.isEmpty() && !newClassName.equals(oldClassName);
        }
        catch (IOException | RPCError e)
        {
            throw new ManagementOperationFailedException(JALReturnCode.COMMUNICATION_ERROR, e);
        }
    }

    /**
     * Closes the connection to the array.
     */
    public void release()
    {
        m_Client.close();
    }
} // End class StorageArrayFacade
