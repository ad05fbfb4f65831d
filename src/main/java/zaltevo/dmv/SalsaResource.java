package zaltevo.dmv;

import zaltevo.shared.SharedBaseResource;

import javax.swing.ImageIcon;

/**
 * The second resource bundle of the management window: the texts of the device tree and table,
 * the array popup, the remove and about boxes. The access methods are static, like those of
 * Resource; icons are looked up beside the classes of this package.
 */
final class SalsaResource extends SharedBaseResource
{
    /** the resource bundle that contains messages and other resources */
    private static final String BUNDLE_NAME = "zaltevo/dmv/SalsaStrings";

    /** the full path for the images */
    private static final String FULL_IMAGE_PATH = getImagePath(SalsaResource.class, "");

    /**
     * Class Constructor. Private since all accessor methods are static.
     */
    private SalsaResource()
    {
    }

    /**
     * @param key the key to the value associated with the key
     * @return the text of the key
     */
    public static String getString(String key)
    {
        return getString(key, BUNDLE_NAME);
    }

    /**
     * @param key the key to the character to be retrieved from a resource
     * @return the <code>char</code> associated with the key
     */
    public static char getChar(String key)
    {
        return getCharacter(key, BUNDLE_NAME);
    }

    /**
     * @param theClass the class whose class loader finds the image
     * @param key      the name associated with an image in the bundle
     * @return the <code>ImageIcon</code> created from the image
     */
    public static ImageIcon getIcon(Class theClass, String key)
    {
        return getIcon(theClass, key, BUNDLE_NAME, FULL_IMAGE_PATH);
    }
} // End class SalsaResource
