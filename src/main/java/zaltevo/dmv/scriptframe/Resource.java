package zaltevo.dmv.scriptframe;

import zaltevo.shared.SharedBaseResource;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Access to the String and image resources of this package.
 *
 */
final class Resource extends SharedBaseResource
{
    /**
     * Every lookup in this class reads strings from this one bundle, including the overloads that
     * take another owning class.
     */
    private static final String  BUNDLE_NAME = "zaltevo/dmv/scriptframe/ScriptStrings"; //$NON-NLS-1$
    private static final String  IMAGE_PATH = "";
    /**
     * Resolved once when the class loads and shared by every icon and URL lookup below.
     */
    private static final String FULL_IMAGE_PATH = getImagePath(Resource.class, IMAGE_PATH);

    /** Private, nothing should instantiate this class */
    private Resource() {}

    /** 
     * Gets the 'String' based on the specified key.
     * @param key The strings key.
     * @return A string which is mapped to the specified 'key'.
     */
    public static String getString(String key)
    {
        return getString(key, BUNDLE_NAME);
    }
    
    /** 
     * Gets the <code>ImageIcon</code> associated with <code>key</code>.  
     * @param key The key which maps to the <code>ImageIcon</code>.
     * @return The <code>ImageIcon</code>.
     */    
    public static ImageIcon getIcon(String key)
    {                    
        return getIcon(Resource.class, key, BUNDLE_NAME, FULL_IMAGE_PATH);
    }
    
    /** 
     * Gets the <code>URL</code> associated with <code>key</code>.  
     * @param key The key which maps to the <code>URL</code>.
     * @return The <code>URL</code>.
     */    
    public static URL getIconURL(String key)
    {                    
        // Unlike getIcon, URL lookups also pass the superclass, the shared strings bundle and
        // GLOBAL_IMAGE_PATH; keep both getIconURL overloads in step.
        return getIconURL(Resource.class, key, BUNDLE_NAME, FULL_IMAGE_PATH,
            Resource.class.getSuperclass(), "zaltevo/v1086api28/shared/SharedStrings", GLOBAL_IMAGE_PATH);
    }
    
    /** 
     * Gets the <code>URL</code> associated with <code>key</code>.  
     * @param theClass The <code>Class</code> which owns the image
     * associated with key.
     * This should be the owner of both the string &amp; image resource.
     * @param key The key which maps to the image in the specified 
     * <code>Class</code>.
     * @return The <code>URL</code>.
     */  
    public static URL getIconURL(Class theClass, String key)
    {                    
        // Only the owning class changes here; the key is still read through this package's bundle
        // and image path.
        return getIconURL(theClass, key, BUNDLE_NAME, FULL_IMAGE_PATH,
            Resource.class.getSuperclass(), "zaltevo/v1086api28/shared/SharedStrings",
                GLOBAL_IMAGE_PATH);
    }
    
    /** 
     * Gets the <code>ImageIcon</code> associated with <code>key</code>.  
     * @param theClass The <code>Class</code> which owns the image
     * associated with key.
     * This should be the owner of both the string &amp; image resource.
     * @param key The key which maps to the image in the specified 
     * <code>Class</code>.
     * @return The <code>ImageIcon</code>.
     */    
    public static ImageIcon getIcon(Class theClass, String key)
    {
        // Same as getIcon(key) except for the owning class; bundle and image path stay this
        // package's.
        return getIcon(theClass, key, BUNDLE_NAME, FULL_IMAGE_PATH);
    }
    
    /** 
     * Gets the 'char' based on the specified key.
     * @param key The char's key.
     * @return The single character which is mapped to the specified 'key'.
     */
    public static char getChar(String key)
    {
        // Delegates to getCharacter, not getString, but reads from the same bundle.
        return getCharacter(key, BUNDLE_NAME);
    }
    
    /** 
     * Gets the 'String' based on the specified key.
     * @param key The strings key.
     * @param allowTracing If <code>true</code> tracing will be allowed; 
     * otherwise; there will be no traces at all.
     * @return A string which is mapped to the specified 'key'.
     */
    public static String getStringAllowTrace(String key, boolean allowTracing)
    {
        return getString(key, BUNDLE_NAME, allowTracing);
    }
}
