package zaltevo.logger.unix;

import zaltevo.shared.SharedBaseResource;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Contains all of the strings which are used by all zaltevo.logger.unix
 * classes along with icons for the GUI components.
 *
 */
final class Resource extends SharedBaseResource
{
    // Constants used for getting resources.
    private static final String BUNDLE_NAME =
        "zaltevo/logger/unix/LoggerStrings";
    private static final String IMAGE_PATH = "";
    /**
     * Resolved once when the class loads and shared by every icon lookup below.
     */
    private static final String FULL_IMAGE_PATH = getImagePath(Resource.class, IMAGE_PATH);

    // Prevents this class from being instantiated.
    private Resource()
    {

    }

    /**
     * Get the string corresponding to key.
     *
     * @param key The name identifying the string.
     */
    public static String getString(String key)
    {
        // Keys are looked up in this package's LoggerStrings bundle.
        return getString(key, BUNDLE_NAME);
    }

    /**
     * Get the icon corresponding to key.
     *
     * @param key The name identifying the icon.
     */
    public static ImageIcon getIcon(String key)
    {
        return getIcon(Resource.class, key, BUNDLE_NAME, FULL_IMAGE_PATH);
    }

    /**
     * Get the URL for the icon corresponding to key.
     *
     * @param key The name identifying the icon.
     */
    public static URL getIconURL(String key)
    {
        // Unlike getIcon, URL lookups also pass the superclass, the shared strings bundle and
        // GLOBAL_IMAGE_PATH after this package's own bundle and path.
        return getIconURL(Resource.class, key, BUNDLE_NAME, FULL_IMAGE_PATH,
            Resource.class.getSuperclass(), "zaltevo/v1086api28/shared/SharedStrings", GLOBAL_IMAGE_PATH);
    }

    /**
     * Get the URL for the icon corresponding to key in the specified class file directory.
     *
     * @param theClass The class indicating what directory this icon should be under.
     * @param key      The name identifying the icon.
     */
    public static URL getIconURL(Class theClass, String key)
    {
        // Same as getIconURL(String), but theClass replaces Resource.class as the first argument;
        // the remaining arguments are unchanged.
        return getIconURL(theClass, key, BUNDLE_NAME, FULL_IMAGE_PATH,
            Resource.class.getSuperclass(), "zaltevo/v1086api28/shared/SharedStrings", GLOBAL_IMAGE_PATH);
    }

    /**
     * Get the icon corresponding to key in the classfile directory.
     *
     * @param theClass The class indicating where the icon is located.
     * @param key      The name identifying the icon
     */
    public static ImageIcon getIcon(Class theClass, String key)
    {
        // Only the class changes; the bundle and image path are still this package's.
        return getIcon(theClass, key, BUNDLE_NAME, FULL_IMAGE_PATH);
    }

    /**
     * Get the string character corresponding to key.
     *
     * @param key The name identifying the string.
     */
    public static char getChar(String key)
    {
        return getCharacter(key, BUNDLE_NAME);
    }

    /**
     * Get the string corresponding to key, optionally allowing tracing.
     *
     * @param   key          The name identifying the string.
     * @param   allowTracing Whether tracing is allowed while looking up the string.
     * @return  The string for the key.
     */
    public static String getStringAllowTrace(String key, boolean allowTracing)
    {
        // allowTracing is passed through unchanged to the lookup.
        return getString(key, BUNDLE_NAME, allowTracing);
    }
} // End final class Resource
