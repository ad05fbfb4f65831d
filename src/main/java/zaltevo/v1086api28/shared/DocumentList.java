package zaltevo.v1086api28.shared;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A bulleted list for an HTMLDocumentWrapper. The bullet is an image when one
 * is set, with the item text indented by the left margin.
 */
public class DocumentList
{
    private final List<String> m_Items = new ArrayList<String>();
    private URL m_BulletIcon;
    private Integer m_LeftMargin;

    /**
     * @param item The plain text of one item.
     */
    public void add(String item)
    {
        m_Items.add(item);
    }

    /**
     * @return the item texts, in the order they were added.
     */
    public Object[] getItems()
    {
        return m_Items.toArray(new String[0]);
    }

    /**
     * @param iconURL The image used as the bullet of every item.
     */
    public void setBulletIcon(URL iconURL)
    {
        m_BulletIcon = iconURL;
    }

    /**
     * @param leftMargin The width in pixels of the bullet column.
     */
    public void setLeftMargin(Integer leftMargin)
    {
        m_LeftMargin = leftMargin;
    }

    /**
     * @return the list as HTML.
     */
    String toHTML()
    {
        StringBuilder html = new StringBuilder();
        if (m_BulletIcon == null)
        {
            html.append("<ul>");
            for (String item : m_Items)
            {
                html.append("<li>").append(HTMLDocumentWrapper.escape(item)).append("</li>");
            }
            return html.append("</ul>").toString();
        }
        html.append("<table cellspacing=\"2\" cellpadding=\"0\">");
        for (String item : m_Items)
        {
            html.append("<tr><td valign=\"top\"");
            if (m_LeftMargin != null)
            {
                html.append(" width=\"").append(m_LeftMargin).append('"');
            }
            html.append("><img src=\"").append(m_BulletIcon).append("\"></td><td>")
                .append(HTMLDocumentWrapper.escape(item)).append("</td></tr>");
        }
        return html.append("</table>").toString();
    }
} // End class DocumentList
