package zaltevo.v1086api28.shared;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Two icons painted side by side, centred on each other vertically. Either
 * may itself be a DoubleIcons; a null icon takes no room.
 */
public class DoubleIcons implements Icon
{
    private final Icon m_First;
    private final Icon m_Second;
    private final int m_Gap;

    /**
     * @param first  The icon on the left.
     * @param second The icon on the right.
     * @param gap    The pixels between the two.
     */
    public DoubleIcons(Icon first, Icon second, int gap)
    {
        m_First = first;
        m_Second = second;
        m_Gap = gap;
    }

    public void paintIcon(Component component, Graphics graphics, int x, int y)
    {
        int height = getIconHeight();
        if (m_First != null)
        {
            m_First.paintIcon(component, graphics, x, y + (height - m_First.getIconHeight()) / 2);
        }
        if (m_Second != null)
        {
            m_Second.paintIcon(component, graphics, x + width(m_First) + m_Gap,
                y + (height - m_Second.getIconHeight()) / 2);
        }
    }

    public int getIconWidth()
    {
        return width(m_First) + m_Gap + width(m_Second);
    }

    public int getIconHeight()
    {
        return Math.max(m_First == null ? 0 : m_First.getIconHeight(),
            m_Second == null ? 0 : m_Second.getIconHeight());
    }

    private static int width(Icon icon)
    {
        return icon == null ? 0 : icon.getIconWidth();
    }
} // End class DoubleIcons
