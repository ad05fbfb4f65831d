package zaltevo.dmv;

import zaltevo.shared.SharedBaseResource;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * This class provides a convenient interface to resource bundles for component
 * labels and messages. The access methods for the resource bundle are static
 * because there is only one resource bundle class for each
 * <code>ResourceBundle</code>.
 */
final class Resource extends SharedBaseResource implements ResourceConstants
{
    /** the resource bundle that contains messages and other resources */
    private static final String BUNDLE_NAME = "zaltevo/dmv/DmvStrings";

    /** the path to the images for the shipping code package */
    private static final String IMAGE_PATH = "";

    /** the full path for the images */
    private static final String FULL_IMAGE_PATH = getImagePath(Resource.class,IMAGE_PATH);

    /**
     * Class Constructor. Private since all accessor methods are static.
     */
    private Resource()
    {
    }

    /**
     * @param key the key to the value associated with the key
     * @return a <code>String</code> containing the value associated with the
     *           key
     */
    public static String getString(String key)
    {
        // Keys resolve against this package's DmvStrings bundle only.
        return getString(key,BUNDLE_NAME);
    }

    /**
     * @param key the name associated with an image to be retrieved from a
     *            resource
     * @return the <code>ImageIcon</code> created from the image
     */
    public static ImageIcon getIcon(String key)
    {
        // Icon files are looked up under FULL_IMAGE_PATH, which is computed once when this class
        // loads.
        return getIcon(Resource.class,key,BUNDLE_NAME,FULL_IMAGE_PATH);
    }

    /**
     * @param key the name associated with the URL of an image
     * @return an <code>URL</code> the can be used to load the image
     */
    public static URL getIconURL(String key)
    {
        // Unlike getIcon, URL lookup also passes the superclass, the shared strings bundle and
        // GLOBAL_IMAGE_PATH as a second source.
        return getIconURL(Resource.class,key,BUNDLE_NAME,FULL_IMAGE_PATH,
                Resource.class.getSuperclass(),"zaltevo/v1086api28/shared/SharedStrings",
                GLOBAL_IMAGE_PATH);
    }

    /**
     * @param theClass an object of a child of this class use to provide the
     *                 class loader for the caller
     * @param key      the name associated with the URL of the image
     * @return an <code>URL</code> the can be used to load the image
     */
    public static URL getIconURL(Class theClass,String key)
    {
        // The shared source stays tied to Resource's superclass whatever class the caller passes.
        return getIconURL(theClass,key,BUNDLE_NAME,FULL_IMAGE_PATH,Resource.class.getSuperclass(),
                "zaltevo/v1086api28/shared/SharedStrings",GLOBAL_IMAGE_PATH);
    }
    
    /**
     * @param theClass an object of a child of this class use to provide the
     *                 class loader for the caller
     * @param key      the name associated with an image to be retrieved from a
     *                 resource
     * @return the <code>ImageIcon</code> created from the image
     */
    public static ImageIcon getIcon(Class theClass,String key)
    {
        return getIcon(theClass,key,BUNDLE_NAME,FULL_IMAGE_PATH);
    }

    /**
     * @param key the key to the character to be retrieved from a resource
     * @return the <code>char</code> associated with the key
     */
    public static char getChar(String key)
    {
        // The base class names this lookup getCharacter.
        return getCharacter(key,BUNDLE_NAME);
    }
        
    /**
     * @param key the key to the value associated with the key
     * @param allowTracing false if string cannot be traced
     * @return a <code>String</code> containing the value associated with the
     *           key
     */
    public static String getStringAllowTrace(String key, boolean allowTracing)
    {
        return getString(key,BUNDLE_NAME,allowTracing);
    }    
}
