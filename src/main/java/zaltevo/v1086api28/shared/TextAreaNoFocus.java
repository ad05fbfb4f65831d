package zaltevo.v1086api28.shared;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A read-only text area that wraps at word boundaries and takes no focus:
 * a label of several lines.
 */
public class TextAreaNoFocus extends JTextArea
{
    private static final long serialVersionUID = 1L;

    public TextAreaNoFocus()
    {
        this(null, 0, 0);
    }

    /**
     * @param text The text shown.
     */
    public TextAreaNoFocus(String text)
    {
        this(text, 0, 0);
    }

    /**
     * @param text    The text shown.
     * @param rows    The number of rows, which sets the preferred height.
     * @param columns The number of columns, which sets the width it wraps at.
     */
    public TextAreaNoFocus(String text, int rows, int columns)
    {
        super(text, rows, columns);
        setEditable(false);
        setFocusable(false);
        setLineWrap(true);
        setWrapStyleWord(true);
        setFont(UIManager.getFont("Label.font"));
        setBackground(UIManager.getColor("Label.background"));
    }
} // End class TextAreaNoFocus
