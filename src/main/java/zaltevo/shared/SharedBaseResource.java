package zaltevo.shared;

import zaltevo.trace.Trace;

import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.ImageIcon;

/**
 * The base of every package's Resource class: strings, characters and icons
 * from a package's resource bundle. A bundle names an icon by its file name,
 * which is looked up under the package's image path.
 */
public class SharedBaseResource
{
    /** The image path of the icons that all packages share. */
    public static final String GLOBAL_IMAGE_PATH = "/zaltevo/shared/images/";

    protected SharedBaseResource()
    {
    }

    /**
     * @return the absolute resource path of a folder under the class's package.
     */
    public static String getImagePath(Class classValue, String imagePath)
    {
        String path = "/" + classValue.getPackage().getName().replace('.', '/') + "/";
        if (imagePath != null && imagePath.length() > 0)
        {
            path += imagePath.endsWith("/") ? imagePath : imagePath + "/";
        }
        return path;
    }

    public static String getString(String key, String bundleName)
    {
        return getString(key, bundleName, true);
    }

    /**
     * @return the bundle's text for the key, or the key itself when the bundle
     *         lacks it.
     */
    public static String getString(String key, String bundleName, boolean allowTracing)
    {
        try
        {
            return ResourceBundle.getBundle(bundleName).getString(key);
        }
        catch (MissingResourceException e)
        {
            if (allowTracing)
            {
                Trace.println(79, Level.WARNING, "No resource {0} in {1}.", key, bundleName);
            }
            return key;
        }
    }

    /**
     * @return the first character of the key's text, as a mnemonic.
     */
    public static char getCharacter(String key, String bundleName)
    {
        String value = getString(key, bundleName);
        return value.length() > 0 ? value.charAt(0) : ' ';
    }

    /**
     * @return the icon the bundle names for the key, or null when there is none.
     */
    public static ImageIcon getIcon(Class classValue, String key, String bundleName, String fullImagePath)
    {
        URL url = findIcon(classValue, key, bundleName, fullImagePath);
        return url == null ? null : new ImageIcon(url);
    }

    /**
     * @return the URL of the icon the bundle names for the key; when the first
     *         bundle or path has none, the shared bundle and path are tried.
     */
    public static URL getIconURL(Class theClass, String key, String bundleName, String imagePath,
        Class sharedClass, String sharedBundleName, String sharedImagePath)
    {
        URL url = findIcon(theClass, key, bundleName, imagePath);
        if (url == null)
        {
            url = findIcon(sharedClass, key, sharedBundleName, sharedImagePath);
        }
        return url;
    }

    private static URL findIcon(Class classValue, String key, String bundleName, String imagePath)
    {
        String fileName;
        try
        {
            fileName = ResourceBundle.getBundle(bundleName).getString(key);
        }
        catch (MissingResourceException e)
        {
            return null;
        }
        return classValue.getResource(imagePath + fileName);
    }
} // End class SharedBaseResource
