package zaltevo.dmv.phonehome;

import zaltevo.trace.Trace;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.logging.Level;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Seals the proxy password kept in the runtime file, so that it is not stored as typed: AES with a
 * key of this class and a new initialization vector each time, written as Base64 text that is safe
 * in XML. decrypt(encrypt(x)) gives x back.
 */
public class MagicSealer
{
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String KEY_TEXT = "zaltevo.dmv.phonehome.MagicSealer";
    private static final int IV_LENGTH = 16;

    private MagicSealer()
    {
    }

    /**
     * @param plainText The text to seal.
     * @return the sealed text, or null when the JDK lacks AES.
     */
    public static String encrypt(String plainText)
    {
        try
        {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            byte[] text = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
            System.arraycopy(sealed, 0, text, IV_LENGTH, sealed.length);
            return Base64.getEncoder().encodeToString(text);
        }
        catch (GeneralSecurityException e)
        {
            Trace.printStackTrace(111, Level.SEVERE, e);
            return null;
        }
    }

    /**
     * @param sealedText Text made by encrypt.
     * @return the text that was sealed, or null when the text was not made by encrypt.
     */
    public static String decrypt(String sealedText)
    {
        try
        {
            byte[] text = Base64.getDecoder().decode(sealedText);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(text, 0, IV_LENGTH));
            return new String(cipher.doFinal(text, IV_LENGTH, text.length - IV_LENGTH), StandardCharsets.UTF_8);
        }
        catch (GeneralSecurityException | IllegalArgumentException e)
        {
            Trace.println(111, Level.SEVERE, "The sealed password cannot be read: {0}", e.toString());
            return null;
        }
    }

    private static SecretKeySpec getKey() throws GeneralSecurityException
    {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_TEXT.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }
} // End class MagicSealer
