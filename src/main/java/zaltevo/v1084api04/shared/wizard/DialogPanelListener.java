package zaltevo.v1084api04.shared.wizard;

import java.util.EventListener;

/**
 * Told when a DialogPanel closes.
 */
public interface DialogPanelListener extends EventListener
{
    /**
     * The panel closed; its getResponse() tells how.
     */
    void panelClosed(DialogPanelEvent event);
} // End interface DialogPanelListener
