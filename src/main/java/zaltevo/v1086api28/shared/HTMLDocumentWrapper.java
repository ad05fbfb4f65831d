package zaltevo.v1086api28.shared;

import javax.swing.JEditorPane;
import javax.swing.UIManager;

/**
 * Builds an HTML text piece by piece and shows it in a read-only editor pane,
 * which follows every addition.
 */
public class HTMLDocumentWrapper
{
    private final StringBuilder m_Body = new StringBuilder();
    private JEditorPane m_EditorPane;
    private boolean m_DefaultFontSize;

    /**
     * @param html A piece of HTML, added as it is.
     */
    public void addText(String html)
    {
        m_Body.append(html);
        update();
    }

    /**
     * @param text A line of plain text.
     */
    public void addTextLine(String text)
    {
        m_Body.append(escape(text)).append("<br>");
        update();
    }

    public void addNewLine()
    {
        m_Body.append("<br>");
        update();
    }

    /**
     * @param list A bulleted list.
     */
    public void addList(DocumentList list)
    {
        m_Body.append(list.toHTML());
        update();
    }

    /**
     * Shows the text in the font of the other labels rather than the HTML
     * default.
     */
    public void setFontSizeToDefault()
    {
        m_DefaultFontSize = true;
        if (m_EditorPane != null)
        {
            applyDefaultFont();
        }
    }

    /**
     * @return the pane that shows the text.
     */
    public JEditorPane getEditorPane()
    {
        if (m_EditorPane == null)
        {
            m_EditorPane = new JEditorPane("text/html", "");
            m_EditorPane.setEditable(false);
            if (m_DefaultFontSize)
            {
                applyDefaultFont();
            }
            update();
        }
        return m_EditorPane;
    }

    private void applyDefaultFont()
    {
        m_EditorPane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        m_EditorPane.setFont(UIManager.getFont("Label.font"));
    }

    private void update()
    {
        if (m_EditorPane != null)
        {
            m_EditorPane.setText("<html><body>" + m_Body + "</body></html>");
            m_EditorPane.setCaretPosition(0);
        }
    }

    /**
     * @return the text with the HTML special characters written as entities
     *         and line breaks as breaks.
     */
    static String escape(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\n", "<br>");
    }
} // End class HTMLDocumentWrapper
