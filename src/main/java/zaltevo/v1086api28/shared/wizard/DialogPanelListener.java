package zaltevo.v1086api28.shared.wizard;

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
