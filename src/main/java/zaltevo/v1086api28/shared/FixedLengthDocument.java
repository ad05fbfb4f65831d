package zaltevo.v1086api28.shared;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text document that holds at most a fixed number of characters; an
 * insertion is cut to what still fits, with a beep.
 */
public class FixedLengthDocument extends PlainDocument
{
    private static final long serialVersionUID = 1L;

    private final int m_MaxLength;

    /**
     * @param maxLength The most characters the document holds.
     */
    public FixedLengthDocument(int maxLength)
    {
        m_MaxLength = maxLength;
    }

    @Override
    public void insertString(int offset, String text, AttributeSet attributes)
        throws BadLocationException
    {
        if (text == null)
        {
            return;
        }
        int room = m_MaxLength - getLength();
        if (text.length() > room)
        {
            Toolkit.getDefaultToolkit().beep();
            text = text.substring(0, Math.max(room, 0));
        }
        if (text.length() > 0)
        {
            super.insertString(offset, text, attributes);
        }
    }
} // End class FixedLengthDocument
