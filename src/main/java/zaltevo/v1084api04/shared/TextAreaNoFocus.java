package zaltevo.v1084api04.shared;

import java.awt.Color;

/**
 * The read-only, wrapping, focus-less text area of the current version, with
 * its background given when it is made.
 */
public class TextAreaNoFocus extends zaltevo.v1086api28.shared.TextAreaNoFocus
{
    private static final long serialVersionUID = 1L;

    /**
     * @param background The background, usually that of the surrounding panel.
     * @param text       The text shown.
     */
    public TextAreaNoFocus(Color background, String text)
    {
        super(text);
        setBackground(background);
    }
} // End class TextAreaNoFocus
