package zaltevo.v1086api28.shared.wizard;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JTextArea;

/**
 * Layout helpers.
 */
public final class LayoutUtilities
{
    private LayoutUtilities()
    {
    }

    /**
     * Gives every line-wrapping text area in the container, at any depth, that
     * has a column count the preferred height of its text wrapped at that
     * width. Without this a wrapping text area asks for the height of one
     * unwrapped line, or of one word per line, until it has been laid out.
     */
    public static void adjustAllPreferredSizesForLineWrap(Container container)
    {
        for (Component component : container.getComponents())
        {
            if (component instanceof JTextArea)
            {
                JTextArea textArea = (JTextArea) component;
                if (textArea.getLineWrap() && textArea.getColumns() > 0)
                {
                    textArea.setPreferredSize(null);
                    int width = textArea.getColumns() * textArea.getFontMetrics(textArea.getFont()).charWidth('m')
                        + textArea.getInsets().left + textArea.getInsets().right;
                    textArea.setSize(width, Short.MAX_VALUE);
                    textArea.setPreferredSize(new Dimension(width, textArea.getPreferredSize().height));
                }
            }
            else if (component instanceof Container)
            {
                adjustAllPreferredSizesForLineWrap((Container) component);
            }
        }
    }
} // End class LayoutUtilities
