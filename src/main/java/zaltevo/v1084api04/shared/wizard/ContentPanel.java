package zaltevo.v1084api04.shared.wizard;

/**
 * The dialog body of the current version, under this version's name; the
 * caller lays it out.
 */
public class ContentPanel extends zaltevo.v1086api28.shared.wizard.ContentPanel
{
    private static final long serialVersionUID = 1L;

    public ContentPanel()
    {
        super();
    }
} // End class ContentPanel
