package zaltevo.v1084api04.shared.wizard;

/**
 * The dialog panel of the current version, under this version's name, with
 * this version's close listeners.
 */
public class DialogPanel extends zaltevo.v1086api28.shared.wizard.DialogPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * @param option The standard buttons.
     */
    public DialogPanel(ButtonOption option)
    {
        super(option);
    }

    /**
     * @param buttons   The standard buttons, as for the current version.
     * @param resizable Whether the user may resize the dialog.
     */
    protected DialogPanel(int buttons, boolean resizable)
    {
        super(buttons, resizable);
    }

    /**
     * @param listener Told when the panel closes.
     */
    public void addDialogPanelListener(final DialogPanelListener listener)
    {
        addDialogPanelListener(new zaltevo.v1086api28.shared.wizard.DialogPanelListener()
        {
            public void panelClosed(zaltevo.v1086api28.shared.wizard.DialogPanelEvent event)
            {
                listener.panelClosed(new DialogPanelEvent(event.getSource()));
            }
        });
    }
} // End class DialogPanel
