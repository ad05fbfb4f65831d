package zaltevo.fwutility;

import zaltevo.shared.SharedBaseResource;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Access to the strings and icons of the firmware utility.
 */
final class Resource extends SharedBaseResource
{
    /** The bundle of this package; its icon keys name files beside the classes. */
    private static final String BUNDLE_NAME = "zaltevo/fwutility/FWUtilityStrings";
    private static final String IMAGE_PATH = "";
    private static final String FULL_IMAGE_PATH = getImagePath(Resource.class, IMAGE_PATH);

    /** The shared bundle, tried for an icon this package lacks. */
    private static final String SHARED_BUNDLE_NAME = "zaltevo/v1086api28/shared/SharedStrings";

    /** Private, nothing should instantiate this class */
    private Resource()
    {
    }

    /**
     * @param key The string's key.
     * @return the string mapped to the key.
     */
    public static String getString(String key)
    {
        return getString(key, BUNDLE_NAME);
    }

    /**
     * @param theClass The class that owns the image.
     * @param key      The key that names the image.
     * @return the icon, or null when there is none.
     */
    public static ImageIcon getIcon(Class theClass, String key)
    {
        return getIcon(theClass, key, BUNDLE_NAME, FULL_IMAGE_PATH);
    }

    /**
     * @param theClass The class that owns the image.
     * @param key      The key that names the image.
     * @return the URL of the image, or null when there is none.
     */
    public static URL getIconURL(Class theClass, String key)
    {
        return getIconURL(theClass, key, BUNDLE_NAME, FULL_IMAGE_PATH,
            Resource.class.getSuperclass(), SHARED_BUNDLE_NAME, GLOBAL_IMAGE_PATH);
    }
} // End class Resource
