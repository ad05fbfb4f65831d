/*
 * Builds the key managers that present a client certificate on TLS connections, or returns null
 * when any step fails, after logging it. The key manager algorithm comes from the security
 * property, with SunX509 as the fallback. The certificate is a PKCS12 store whose file name
 * depends on the storageManager system property.
 */
package zaltevo.dmv.phonehome;

import zaltevo.dmv.util.DmvUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.Security;
import java.util.logging.Level;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

public class PhoneHomeKeyManager 
{
    private static final String DIRNAME  = "/monitor/EMRSConfig/";
    private static final String GENERIC_CLIENT_CERTIFICATE = "home_client_cert.p12";
    private static final String OEM_CLIENT_CERTIFICATE = "oem_client_cert.p12"; 
    private static final String KEY_STORE_PASSWORD = "changeit";
    
    public static KeyManager[] getKeyManagers()
    {
    	KeyManager[] keyManagers = null;
    	try 
    	{
    		String algo = Security.getProperty("ssl.KeyManagerFactory.algorithm");
            
            if (algo == null) 
            	algo = "SunX509";           
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(algo);
            
            KeyStore ks = KeyStore.getInstance("PKCS12");
                        
            InputStream keyStoreStream = new FileInputStream(getClientCertificate());
            ks.load(keyStoreStream, KEY_STORE_PASSWORD.toCharArray());
            keyStoreStream.close();
            
            // The keys must open with the same password as the store, or init throws and the
            // method returns null.
            kmf.init(ks, KEY_STORE_PASSWORD.toCharArray());
            keyManagers = kmf.getKeyManagers();
            
    	} catch (Exception e)
    	{
    		EMRSLogger.getInstance().log(Level.SEVERE, "", "", "", "Failed to locate certificate files", e);
    	}
    	return keyManagers;
    }
    
    private static File getClientCertificate() throws IOException
    {
    	String clientCertificate;
    	if (isGenericClient())
    		clientCertificate = GENERIC_CLIENT_CERTIFICATE;
    	else
    		clientCertificate = OEM_CLIENT_CERTIFICATE;
    	// DIRNAME's leading slash does not make the path absolute here; File joins it under the
    	// installation folder.
    	return new File(DmvUtilities.getInstallationFolder(), DIRNAME + clientCertificate);
    }
    
    
    private static boolean isGenericClient()
    {    	
    	String GENERIC_CLIENT = "0";
    	boolean isGenericClient = false;
    	String storageManager = System.getProperty("storageManager");
    	
    	// A missing property counts as generic, the same as "0"; any other value, for example "1",
    	// selects the OEM certificate.
    	if ((storageManager == null) || (storageManager.equals(GENERIC_CLIENT)))
    	{
    		isGenericClient = true;    		
    	}	
    	return isGenericClient;
    }
   

}
