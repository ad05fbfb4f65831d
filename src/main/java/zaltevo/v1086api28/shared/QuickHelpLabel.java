package zaltevo.v1086api28.shared;

import java.awt.Font;

import javax.swing.JLabel;

/**
 * A short help text placed beside the control it explains, in a smaller font.
 */
public class QuickHelpLabel extends JLabel
{
    private static final long serialVersionUID = 1L;

    /**
     * @param text The help text.
     */
    public QuickHelpLabel(String text)
    {
        super(text);
        Font font = getFont();
        setFont(font.deriveFont(Font.PLAIN, font.getSize2D() - 1));
    }
} // End class QuickHelpLabel
