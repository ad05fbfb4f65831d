package zaltevo.v1084api04.shared.wizard;

import java.util.EventObject;

/**
 * Tells that a DialogPanel has closed; the source is the panel.
 */
public class DialogPanelEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    /**
     * @param source The panel that closed.
     */
    public DialogPanelEvent(Object source)
    {
        super(source);
    }
} // End class DialogPanelEvent
