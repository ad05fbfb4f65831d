package zaltevo.dmv.phonehome;

import zaltevo.dmv.util.DmvUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts a server only by exact match against certificates loaded from .pem files under DIRNAME,
 * and rereads that directory on every check.
 */
public class PhoneHomeTrustManager implements X509TrustManager
{
    /**
     * The leading slash does not make this absolute here: a child path joined to a parent File is
     * resolved under that parent.
     */
    private static final String DIRNAME = "/monitor/EMRSConfig";

    public void checkClientTrusted(X509Certificate[] certs, String authType)
        throws CertificateException
    {
        // Client certificates are not checked.
    }

    /**
     * Accepts the server only if one of the certificates it presents is
     * valid and equals one of our configured, valid certificates.
     */
    public void checkServerTrusted(X509Certificate[] certs, String authType)
            throws CertificateException
    {
        // get our configured certs
        X509Certificate[] acceptedCerts = getAcceptedIssuers();

        // go through all the certs presented by the server and make sure
        // they are valid and in our list of accepted certificates
        for (X509Certificate cert: certs)
        {
            // confirms that the certificate has not expired
            cert.checkValidity();
            // go through the accepted certificates: if our accepted cert equals
            // any of the certs sent by the server, and is valid, then we're good
            for (X509Certificate acceptedCert : acceptedCerts)
            {
                // Only the matching configured certificate is checked for validity, so an expired
                // one that does not match is passed over.
                if (acceptedCert.equals(cert))
                {
                    acceptedCert.checkValidity();
                    // One equal certificate is enough. Presented certificates after it are not
                    // checked, but earlier ones must have been within their validity period.
                    return;
                }
            }
        }

        // we don't trust the server
        throw new CertificateException("We don't trust this certificate!");
    }

    /**
     * Never returns null. With no directory, or no file that parses, the array is empty and
     * checkServerTrusted rejects every server.
     */
    public X509Certificate[] getAcceptedIssuers()
    {
        List<X509Certificate> certificates = new ArrayList<X509Certificate>();

        try
        {
            // find our certificates
            File certificateDir =
                new File(DmvUtilities.getInstallationFolder(), DIRNAME);
            // Null when the path is missing, is not a directory, or cannot be listed.
            File[] certificateFiles = certificateDir.listFiles();

            // if we found files
            if(certificateFiles != null)
            {
                // go through each file, create a certificate, and add it to
                // our list
                for(File file : certificateFiles)
                {
                    // The suffix match is case-sensitive, so a file ending in .PEM is ignored.
                    if(file.getPath().endsWith(".pem"))
                    {
                        X509Certificate certificate = createCertificate(file);

                        // Files that fail to parse are logged and skipped, so the others still
                        // load.
                        if(certificate != null)
                        {
                            certificates.add(certificate);
                        }
                    }
                }
            }
            else
            {
                EMRSLogger.getInstance().log(Level.SEVERE,
                    "No certificates found at " + certificateDir.getPath());
            }
        }
        catch(IOException ioe)
        {
            // Only the installation folder lookup can throw here. The list stays empty.
            EMRSLogger.getInstance().log(Level.SEVERE, "",
                    "", "", "Failed to locate certificate files", ioe);
        }

        // create our return array
        return certificates.toArray(new X509Certificate[]{});
    }

    private X509Certificate createCertificate(File certificateFile)
    {
        X509Certificate certificate = null;

        try
        {
            InputStream is = new FileInputStream(certificateFile);

            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // Accepts PEM or DER and reads only the first certificate in the file.
            certificate = (X509Certificate)cf.generateCertificate(is);
            is.close();
        }
        catch (CertificateException ce)
        {
            EMRSLogger.getInstance().log(Level.SEVERE, "", "",
                    "", "Failed to create certificate file:" +
                    certificateFile.getName(), ce);
        }
        catch (FileNotFoundException fnfe)
        {
            EMRSLogger.getInstance().log(Level.SEVERE, "", "",
                    "", "Certificate file doesn't exist:" +
                    certificateFile.getName(), fnfe);
        }
        catch (IOException ioe)
        {
            EMRSLogger.getInstance().log(Level.SEVERE, "", "",
                    "", "Failed to read certificate file:" +
                    certificateFile.getName(), ioe);
        }

        return certificate;
    }
}
