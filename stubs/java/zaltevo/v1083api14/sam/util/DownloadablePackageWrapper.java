/*
 * Stand-in for an old generation's management library (10.83): a firmware
 * package read from a file (<prefix>sam.util.DownloadablePackageWrapper). The
 * stand-in package is a properties text:
 *   package=firmware
 *   version=07.86.30.00
 *   managementClass=zaltevo.v1086api28.Manager   (the class the array names once it runs the firmware)
 */
package zaltevo.v1083api14.sam.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import zaltevo.stubs.array.StorageArraySimulator;

/**
 * A firmware package and the version it holds.
 */
public class DownloadablePackageWrapper
{
    private final byte[] m_Image;
    private final Properties m_Package;
    private final byte[] m_Version;

    /**
     * @exception IOException when the file cannot be read or names no version.
     */
    public DownloadablePackageWrapper(File file) throws IOException
    {
        m_Image = Files.readAllBytes(file.toPath());
        m_Package = readPackage(m_Image);
        try
        {
            m_Version = StorageArraySimulator.parseVersion(m_Package.getProperty("version", "").trim());
        }
        catch (NumberFormatException e)
        {
            throw new IOException("no firmware version in " + file, e);
        }
    }

    /**
     * @return the entries of a package image.
     */
    public static Properties readPackage(byte[] image) throws IOException
    {
        Properties entries = new Properties();
        entries.load(new ByteArrayInputStream(image));
        return entries;
    }

    /**
     * @return whether the package holds controller firmware.
     */
    public boolean isFirmware()
    {
        return "firmware".equals(m_Package.getProperty("package", "").trim());
    }

    public InputStream getDownloadableStream()
    {
        return new ByteArrayInputStream(m_Image);
    }

    public int getDownloadableStreamLength()
    {
        return m_Image.length;
    }

    public byte[] getFirmwareVersionAsBytes()
    {
        return m_Version;
    }
} // End class DownloadablePackageWrapper
