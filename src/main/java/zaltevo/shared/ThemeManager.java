/*
 * Loads a properties resource of visual settings, converts each known key to a Color, Font,
 * ImageIcon, Integer or String, and installs the results into the Swing UIManager defaults. A
 * single instance is built when the class initializes. It keeps two override maps: a dialog map
 * holding the look and feel's own values, captured first, and an embedded map holding the themed
 * values. useTheme copies one of these maps into the defaults, so components created afterward
 * pick up that theme. The constructor's order matters, because createDialogTheme must record the
 * original values before installTheme and useTheme overwrite them. Static helpers build a dialog
 * header panel from the installed graphics and turn those graphics on or off.
 */
package zaltevo.shared;

import zaltevo.trace.Trace;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;

/**
 * The key strings below serve both as property names in the resource file and as keys in the
 * UIManager defaults, so other code reads themed values with UIManager.getColor, getFont, getIcon
 * or get under the same constant.
 */
public class ThemeManager 
{
	// Theme property key set
    
    // Theme color properties
    // background/foreground/link text colors    
    public static final String AMW_STORAGE_ARRAY_NAME_FONT       = "amw.storageArrayName.font";
    public static final String AMW_STORAGE_ARRAY_NAME_COLOR       = "amw.storageArrayName.color";
    public static final String AMW_NEEDS_ATTENTION_COLOR          = "amw.needsAttention.color";
    public static final String AMW_OPTIMAL_COLOR                  = "amw.optimal.color";    
    public static final String CONTENT_BACKGROUND_COLOR           = "content.bkgColor";
    public static final String DEFAULT_LINK_COLOR                 = "default.linkColor";
    
    // Dialog theme identifier
    public static final int DIALOG_THEME                          = 0;
    
    /**
     *  Dialog Theme property key
     */
    // Dialog button e.g. left, center or right
    public static final String DIALOG_BUTTON_ALIGNMENT            = "dialog.button.alignment";    

    // Embedded theme identifier
    public static final int EMBEDDED_THEME                        = 1;
    
    /**
     * Embedded theme property keys
     */
    // Embedded title font
    public static final String EMBEDDED_TITLE_FONT 		 = "embeddedTitle.font";
    // framework left offset (indentation from the left edge)    
    public static final String FRAMEWORK_LEFT_OFFSET              = "framework.leftOffset";

	// header background and text colors    
    public static final String HEADER_COLOR                       = "header.color";
    // Title heading color...Header Panel
    public static final String HEADER_TEXT_COLOR                  = "header.textColor";                    
    // Dialog Header Graphic
    public static final String HEADER_DIALOG_GRAPHIC				= "header.dialog.graphic";
    public static final String HEADER_DIALOG_GRAPHIC_LEFT           = "header.dialog.graphic.left";
    public static final String HEADER_DIALOG_GRAPHIC_RIGHT          = "header.dialog.graphic.right";
    // Main Header Graphic
    public static final String HEADER_GRAPHIC_LEFT				    = "header.graphic.left";
    public static final String HEADER_GRAPHIC_RIGHT				    = "header.graphic.right";

	// selector background, alignment, text and color    
    public static final String SELECTOR_ATTENTION_ICON             	= "selector.attentionIcon";
    public static final String SELECTOR_NONOPTIMAL_ICON          = "selector.nonOptimalIcon";
    public static final String SELECTOR_BACKGROUND_COLOR            = "selector.bkgColor";
    public static final String SELECTOR_SEPARATOR_COLOR         	= "selector.separatorColor";
    public static final String SELECTOR_LINK_COLOR                 	= "selector.linkColor";
    public static final String BREADCRUMB_INACTIVE_LINK_COLOR       = "breadcrumb.inactiveLinkColor";
    public static final String SELECTOR_OPTIMAL_ICON               	= "selector.optimalIcon";
    public static final String SELECTOR_TEXT_COLOR            = "selector.textColor";
    
    // tabpane background, text, color and icons
    public static final String TABPANE_BACKGROUND_COLOR          	= "tabpane.bkgColor";
    public static final String TABPANE_BORDER_START_COLOR         	= "tabpane.borderStartColor";
    public static final String TABPANE_BORDER_END_COLOR           	= "tabpane.borderEndColor";
    public static final String TABPANE_BORDER_HEIGHT              	= "tabpane.borderHeight";
    public static final String TABPANE_FONT 			            = "tabpane.font"; 
    
    public static final String TABPANE_SELECTED_COLOR           	= "tabpane.selectedColor";
    public static final String TABPANE_UNSELECTED_COLOR         	= "tabpane.unselectedColor";
    public static final String TABPANE_SELECTED_ICON_LEFT          	= "tabpane.selectedIcon.left";
    public static final String TABPANE_SELECTED_ICON_CENTER        	= "tabpane.selectedIcon.center";
    public static final String TABPANE_SELECTED_ICON_RIGHT         	= "tabpane.selectedIcon.right";
    public static final String TABPANE_UNSELECTED_ICON_LEFT        	= "tabpane.unselectedIcon.left";
    public static final String TABPANE_UNSELECTED_ICON_CENTER      	= "tabpane.unselectedIcon.center";
    public static final String TABPANE_UNSELECTED_ICON_RIGHT       	= "tabpane.unselectedIcon.right";
    public static final String TABPANE_TEXT_COLOR				 	= "tabpane.text.color";
    public static final String TABPANE_SELECTED_TEXT_COLOR			= "tabpane.text.selected.color";

    // Summary portlets
    public static final String SUMMARY_CONFIGURED_CAPACITY_COLOR    = "summary.piechart.unconfiguredColor";
    public static final String SUMMARY_AVAILABLE_CAPACITY_COLOR     = "summary.piechart.availableColor";
    public static final String SUMMARY_FREE_CAPACITY_COLOR          = "summary.piechart.freeColor";
    public static final String SUMMARY_PORTLET_START_COLOR          = "summary.portletStartColor";
    public static final String SUMMARY_PORTLET_END_COLOR            = "summary.portletEndColor";
    public static final String SUMMARY_PORTLET_TITLE_COLOR          = "summary.portletTitleColor";
    public static final String SUMMARY_PORTLET_DIVIDER_COLOR        = "summary.portletDividerColor";
    public static final String SUMMARY_PORTLET_OUTLINE_COLOR        = "summary.portletOutlineColor";

    // Buttons
    private static final String BUTTON_BACKGROUND                = "Button.background";
    
    // Button border color
    public static final String BUTTON_MOUSEOVER_BORDER_COLOR     = "button.mouseoverBorder";
    public static final String BUTTON_SELECTED_BORDER_COLOR     = "button.selectedBorder";
    
    // Dotted border color
    public static final String DOTTED_BORDER_COLOR             = "dotted.border.color";
    
    // Double border color
    public static final String DOUBLE_BORDER_COLOR             = "double.border.color";    

    // Performance monitor fonts and colors
    public static final String PERFORMANCE_MONITOR_CHART_FONT = "performanceMonitor.chart.font";
    public static final String PERFORMANCE_MONITOR_LABEL_FONT = "performanceMonitor.label.font";
    public static final String PERFORMANCE_MONITOR_TICK_LABEL_FONT = "performanceMonitor.ticklabel.font";

    public static final String PERFORMANCE_MONITOR_CHART_COLOR = "performanceMonitor.chart.color";
    public static final String PERFORMANCE_MONITOR_BORDER_COLOR = "performanceMonitor.border.color";
    public static final String BACKGROUND_PERFORMANCE_MONITOR_PANEL_RIGHT_COLOR = "perfPanel.gradientEndColor";
    

    /**
     * installTheme decodes every key here with Color.decode, which accepts a decimal, octal or hex
     * integer; for example #336699 gives red 0x33, green 0x66 and blue 0x99. A key absent from the
     * file is skipped, while a malformed value throws NumberFormatException, which the IOException
     * handler in installTheme does not catch.
     */
    private static final String [] COLOR_PROPERTIES = { 
                                                        DEFAULT_LINK_COLOR,
                                                        HEADER_COLOR, 
                                                        HEADER_TEXT_COLOR,
                                                        SELECTOR_BACKGROUND_COLOR,
                                                        SELECTOR_LINK_COLOR,
                                                        SELECTOR_TEXT_COLOR,                                                       
                                                        TABPANE_BACKGROUND_COLOR, 
                                                        TABPANE_BORDER_START_COLOR,	 
                                                        TABPANE_BORDER_END_COLOR,
														TABPANE_SELECTED_COLOR, 
														TABPANE_UNSELECTED_COLOR, 
														CONTENT_BACKGROUND_COLOR,
														SUMMARY_CONFIGURED_CAPACITY_COLOR,
														SUMMARY_AVAILABLE_CAPACITY_COLOR,
														SUMMARY_PORTLET_START_COLOR,
														SUMMARY_PORTLET_END_COLOR,
														SUMMARY_PORTLET_END_COLOR,
														SUMMARY_PORTLET_TITLE_COLOR,
														SUMMARY_PORTLET_OUTLINE_COLOR,
														SUMMARY_PORTLET_DIVIDER_COLOR,
                                                        BREADCRUMB_INACTIVE_LINK_COLOR,
                                                        SELECTOR_SEPARATOR_COLOR,
                                                        TABPANE_TEXT_COLOR,
                                                        TABPANE_SELECTED_TEXT_COLOR,
                                                        AMW_STORAGE_ARRAY_NAME_COLOR,
                                                        AMW_NEEDS_ATTENTION_COLOR,
                                                        AMW_OPTIMAL_COLOR,
                                                        BUTTON_MOUSEOVER_BORDER_COLOR,
                                                        BUTTON_SELECTED_BORDER_COLOR,
                                                        DOTTED_BORDER_COLOR,
                                                        DOUBLE_BORDER_COLOR,
                                                        SUMMARY_FREE_CAPACITY_COLOR,
                                                        PERFORMANCE_MONITOR_CHART_COLOR,
                                                        PERFORMANCE_MONITOR_BORDER_COLOR,
                                                        BACKGROUND_PERFORMANCE_MONITOR_PANEL_RIGHT_COLOR
														};

    // fonts
    private static final String [] FONT_PROPERTIES = { EMBEDDED_TITLE_FONT, 
        											   TABPANE_FONT, 
        											   AMW_STORAGE_ARRAY_NAME_FONT,
        											   PERFORMANCE_MONITOR_CHART_FONT,
        											   PERFORMANCE_MONITOR_LABEL_FONT,
        											   PERFORMANCE_MONITOR_TICK_LABEL_FONT
        											 };
    
    /**
     * The name has no leading slash, so getResourceAsStream resolves it relative to this class's
     * package.
     */
    private static final String FRAMEWORK_THEME_PATH = "FrameworkTheme.properties";
    
    // Icons
    private static final String [] ICON_PROPERTIES = { HEADER_GRAPHIC_LEFT,
													   HEADER_GRAPHIC_RIGHT,
													   HEADER_DIALOG_GRAPHIC,
													   HEADER_DIALOG_GRAPHIC_LEFT,
													   HEADER_DIALOG_GRAPHIC_RIGHT,
													   SELECTOR_OPTIMAL_ICON,
													   SELECTOR_NONOPTIMAL_ICON,
													   SELECTOR_ATTENTION_ICON,
													   TABPANE_UNSELECTED_ICON_LEFT,
													   TABPANE_UNSELECTED_ICON_CENTER,
													   TABPANE_UNSELECTED_ICON_RIGHT,
													   TABPANE_SELECTED_ICON_LEFT,
													   TABPANE_SELECTED_ICON_CENTER,
													   TABPANE_SELECTED_ICON_RIGHT
		  											  };
    
    // Integers
    private static final String [] INTEGER_PROPERTIES = { FRAMEWORK_LEFT_OFFSET,
        												  TABPANE_BORDER_HEIGHT
        												};
    
    /**
     * Swing default key for the progress bar border; the two theme maps give it different values,
     * so the border changes along with the theme.
     */
    private static final String PROGRESSBAR_BORDER_KEY = "ProgressBar.border";
    
    // Strings
    private static final String [] STRING_PROPERTIES = { DIALOG_BUTTON_ALIGNMENT };
    
    /**
     * Swapped between themes only under the Windows look and feel, and only when XP styling is not
     * active.
     */
    private static final String TABLE_SCROLL_PANE_BORDER = "Table.scrollPaneBorder";
    
    private static final String TEXTFIELD_BORDER_KEY = "TextField.border";
    
    /**
     * Swing's window background color key, used as the dialog content background.
     */
    private static final String WINDOW_KEY = "window";
    
    /**
     * Desktop property read through Toolkit; when the platform does not supply it, the value is
     * null, which isXPThemeActive treats as false.
     */
    private static final String WIN_XPSTYLE_THEMEACTIVE = "win.xpstyle.themeActive";
    
    /**
     * Static copies of the dialog header icons from the last installTheme run, kept so that
     * setHeaderGraphicsOnDialogsEnabled can restore them after clearing the UIManager entries.
     */
    private static Object m_DialogGraphicLeft;
    private static Object m_DialogGraphicRight;

    /**
     * Starts as DIALOG_THEME so that the constructor's useTheme(EMBEDDED_THEME) sees a change and
     * actually applies the embedded map.
     */
    private int               m_CurrentTheme      = DIALOG_THEME;
    /**
     * Applied for the embedded theme: the themed content background, a progress bar border taken
     * from the text field border, and the button or table border entries that depend on the
     * platform.
     */
    private Map               m_EmbeddedTheme     = new HashMap();
    /**
     * Applied for dialogs: the look-and-feel values captured before theming, so switching back to
     * dialogs restores them.
     */
    private Map               m_DialogTheme	   = new HashMap();

    /**
     * Created eagerly during class initialization, for example on the first call to a static
     * method. The look and feel should already be set by then, because createDialogTheme and
     * installTheme read its current defaults.
     */
    private static ThemeManager m_SingletonThemeManager = new ThemeManager();
    
    private ThemeManager()
    {
        // Capture the look-and-feel values before installTheme and useTheme overwrite some of the
        // same keys.
        createDialogTheme();
        installTheme();
        // Afterward, the embedded map is in the defaults and m_CurrentTheme is EMBEDDED_THEME.
        useTheme( EMBEDDED_THEME );
    }    

    /** 
     * 	This will return the singleton object
     */
    public static ThemeManager getThemeManager()
    { 
    	return m_SingletonThemeManager;
    }    

    public static JPanel getDialogThemePanel()
    { 
		// default align to left
    	return getDialogThemePanel(true);
	}
    
    /**
     * Builds a new panel on each call, with its background taken from HEADER_COLOR and the two
     * dialog header icons, when present in UIManager, placed at the left and right edges.
     */
    public static JPanel getDialogThemePanel( boolean isGraphicOnLeft )
    { 
		JPanel headerPanel = null;

		// get header panel and graphics
		Icon headerIconLeft  = UIManager.getIcon( ThemeManager.HEADER_DIALOG_GRAPHIC_LEFT );
		Icon headerIconRight = UIManager.getIcon( ThemeManager.HEADER_DIALOG_GRAPHIC_RIGHT );
		
		headerPanel = new JPanel();
        headerPanel.setBackground( UIManager.getColor( ThemeManager.HEADER_COLOR ) );

        // create header images
        JLabel headerGraphicLeft  = new JLabel();
        headerGraphicLeft.setIconTextGap( 0 );
        JLabel headerGraphicRight  = new JLabel();
        headerGraphicRight.setIconTextGap( 0 );
	   
        // An icon missing from the defaults, for instance after
        // setHeaderGraphicsOnDialogsEnabled(false), leaves that label empty.
        if (headerIconLeft != null){
        	headerGraphicLeft.setIcon(headerIconLeft);
        	// The minimum size equals the icon size, so GroupLayout will not squeeze the graphic
        	// below it when the dialog narrows.
        	headerGraphicLeft.setMinimumSize( new Dimension(headerIconLeft.getIconWidth(),headerIconLeft.getIconHeight() ) );
        }
        
        if (headerIconRight != null){
        	headerGraphicRight.setIcon(headerIconRight);
        	headerGraphicRight.setMinimumSize( new Dimension(headerIconRight.getIconWidth(),headerIconRight.getIconHeight() ) );
        }
        
        GroupLayout groupLayout = new GroupLayout(headerPanel);
        // The gap between the two labels can grow from 0 to Short.MAX_VALUE, so as the panel
        // widens the left graphic stays at the leading edge and the right graphic is pushed to the
        // trailing edge.
        groupLayout.setHorizontalGroup(
        	groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        		.addGroup(groupLayout.createSequentialGroup()
        			.addComponent(headerGraphicLeft)
        			.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 0, Short.MAX_VALUE)
        			.addComponent(headerGraphicRight))
        );
        // Both labels share one parallel group aligned to the top, so the panel's height follows
        // the taller icon.
        groupLayout.setVerticalGroup(
        	groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        		.addComponent(headerGraphicLeft)
        		.addComponent(headerGraphicRight)
        );
        headerPanel.setLayout(groupLayout);
        return headerPanel;
	}
    
    /**
     * Affects only panels built afterward, because getDialogThemePanel reads the icons when it
     * builds a panel. Enabling puts back the icons kept by the last installTheme; disabling puts
     * null, which clears the entries.
     */
    public static void setHeaderGraphicsOnDialogsEnabled( boolean isEnabled)
    {
		UIManager.put( ThemeManager.HEADER_DIALOG_GRAPHIC_LEFT, isEnabled ? m_DialogGraphicLeft : null );
    	UIManager.put( ThemeManager.HEADER_DIALOG_GRAPHIC_RIGHT, isEnabled ? m_DialogGraphicRight : null );
    }
    
    /**
     * Copies the chosen map over the current UIManager defaults. Only the keys in that map change,
     * and components already created keep their look until they are updated. A repeated call with
     * the current theme does nothing, and an unrecognized number is traced but still recorded as
     * current.
     */
    public void useTheme( int theme )
    {    	
    	if( m_CurrentTheme != theme )
    	{
    		if( theme == EMBEDDED_THEME )
    		{
    			UIManager.getDefaults().putAll( m_EmbeddedTheme );
    		}
    		else if( theme == DIALOG_THEME )
    		{
    			UIManager.getDefaults().putAll( m_DialogTheme );
    		}
    		else
    		{ 
    			Trace.println( 79, "ThemeManager - theme " + theme + " is not valid." );
            }
    		
            m_CurrentTheme = theme;
   		}
    }
    
    /*
     * This method will return true if Windows desktop is active on windows XP
     */
    public static boolean isXPThemeActive(){
		// get if windows XP
	    Boolean xpThemeActive = (Boolean)Toolkit.getDefaultToolkit().getDesktopProperty( WIN_XPSTYLE_THEMEACTIVE );
		// A missing property gives false instead of a NullPointerException from unboxing.
		return xpThemeActive != null && xpThemeActive.booleanValue();
    }
    
    public int getCurrentTheme()
    {
        return m_CurrentTheme;
    }
    
    /**
     * Builds a fresh map from the resource on each call. The typed values go straight into the
     * defaults, while the content background, progress bar border and platform entries go into the
     * two theme maps, which take effect only through useTheme.
     */
    public void installTheme()
    {
        Properties themeProperties = new Properties();

        Map themeMap = new HashMap();
		Object contentBackgroundColor = null;
	
		// load the theme properties and convert each value to its type
		try {
			// try-with-resources closes the stream even when load throws.
			try ( InputStream themeStream = ThemeManager.class.getResourceAsStream(FRAMEWORK_THEME_PATH) )
			{
				themeProperties.load( themeStream );
			}

	        for( int i =0; i < COLOR_PROPERTIES.length; i++ )
	        {
	            String value = (String)themeProperties.get( COLOR_PROPERTIES[ i ] );
	            if ( value != null )
	            {
	                themeMap.put( COLOR_PROPERTIES[ i ], Color.decode( value ) );
	            }
	        } 

	        // Font.decode parses a name-style-size string, so Dialog-BOLD-12 yields a bold
	        // 12-point Dialog font.
	        for( int i =0; i < FONT_PROPERTIES.length; i++ )
	        {
				String value = (String)themeProperties.get( FONT_PROPERTIES[ i ] );
	            if ( value != null )
	            {
					themeMap.put( FONT_PROPERTIES[ i ], Font.decode( value ) );
	            }
	        }

	        for( int i =0; i < ICON_PROPERTIES.length; i++ )
	        {
	            String value = (String)themeProperties.get( ICON_PROPERTIES[ i ] );
	
	            if ( value != null )
	            {
                    // The value is a resource path resolved relative to this class; a path that
                    // does not resolve is skipped, leaving that icon key unset.
                    if ( getClass().getResource(value) != null )
                    {
                        themeMap.put( ICON_PROPERTIES[ i ], new ImageIcon( this.getClass().getResource(value) ) );
                    }
	            }
	        }

        
	        for( int i =0; i < INTEGER_PROPERTIES.length; i++ )
	        {
				String value = (String)themeProperties.get( INTEGER_PROPERTIES[ i ] );
	            if ( value != null )
	            {
					// Integer.decode accepts decimal, hex and octal: 0x10 and 16 both give 16, and
					// a leading zero means octal, so 010 gives 8.
					themeMap.put( INTEGER_PROPERTIES[ i ], Integer.decode( value ) );
	            }
	        }        

	        for( int i =0; i < STRING_PROPERTIES.length; i++ )
	        {
				// Unlike the typed loops, this puts a missing value as null, and UIDefaults treats
				// a null put during the final putAll as removing the key.
				themeMap.put( STRING_PROPERTIES[ i ], themeProperties.get( STRING_PROPERTIES[ i ] ) );
	        }

			// Keep the dialog header graphics so they can be re-enabled later
        	m_DialogGraphicLeft = themeMap.get( HEADER_DIALOG_GRAPHIC_LEFT );
        	m_DialogGraphicRight = themeMap.get( HEADER_DIALOG_GRAPHIC_RIGHT );

	        /*
	         *   The content background color is only installed through the
	         *   embedded theme.
	         */
	        contentBackgroundColor = themeMap.remove( CONTENT_BACKGROUND_COLOR );
	        // A missing content color is stored here as null; when useTheme applies the embedded
	        // map, that null removes the key from the defaults.
	        m_EmbeddedTheme.put( CONTENT_BACKGROUND_COLOR, contentBackgroundColor );
	        	 
	        /*
	         *  In the embedded theme the progress bar border matches
	         *  the text field border. 
	         */ 
	        m_EmbeddedTheme.put( PROGRESSBAR_BORDER_KEY, UIManager.get( TEXTFIELD_BORDER_KEY ) );
	         
	        // Does the user have XP Style Desktop ?
	        if ( isXPThemeActive() )
	        {
	        	// Yes, set the Button background color same as content background color
	        	m_EmbeddedTheme.put( BUTTON_BACKGROUND, contentBackgroundColor );
	        }
			else if( "Windows".equals(UIManager.getLookAndFeel().getID()))
	        {
				/*
		         * Store the look and feel's table border with the dialog theme and the
		         * text field border with the embedded theme, so the table border is
		         * switched along with the themes.
				 */
		        m_DialogTheme.put( TABLE_SCROLL_PANE_BORDER, UIManager.get(TABLE_SCROLL_PANE_BORDER) );
		        // The borders are captured now, before any theme swaps them. The table border
		        // alternates between the look and feel's own border for dialogs and the text field
		        // border for embedded use.
		        m_EmbeddedTheme.put( TABLE_SCROLL_PANE_BORDER, UIManager.get(TEXTFIELD_BORDER_KEY) );
	        }                     
	        // The content background was removed above, so it arrives only through useTheme. If
	        // the file fails to load, control jumps to the handler before this point and nothing
	        // is installed.
	        UIManager.getDefaults().putAll( themeMap );
    	} 
        catch (IOException iox) 
    	{
			// A load failure is only traced; the constructor continues, so useTheme still applies
			// whatever the embedded map already holds.
			Trace.println( 79, "Error loading Framework Theme." );
			Trace.printStackTrace( 79, iox );
		}
    }

    /** 
     * 
     * This method is called to create the dialog theme.  With dialogs,
     * the content background matches the current
     * operating system window background color
     */
    private void createDialogTheme()
    {
        // Runs before installTheme, so this is the look and feel's own window color.
        m_DialogTheme.put( CONTENT_BACKGROUND_COLOR, UIManager.getColor( WINDOW_KEY ) );
        
        // Keep the look and feel's progress bar border for dialogs
        m_DialogTheme.put( PROGRESSBAR_BORDER_KEY, UIManager.getBorder(PROGRESSBAR_BORDER_KEY) );
        
        // Does the user have XP Style Desktop ?
        if ( isXPThemeActive() )
        {
        	// Saved only under XP styling, matching the embedded button override in installTheme,
        	// so switching to dialogs restores the original button color.
        	m_DialogTheme.put( BUTTON_BACKGROUND, UIManager.getColor(BUTTON_BACKGROUND) );
        }
    }    
}
