package zaltevo.v1084api04.shared.wizard;

/**
 * A dialog panel that shows a message beside the icon of its type.
 */
public class MessagePanel extends DialogPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * @param title       The title.
     * @param message     The text.
     * @param messageType 0 error, 1 information, 2 warning, 3 question, 4
     *                    invalid entry.
     * @param option      The buttons.
     */
    public MessagePanel(String title, String message, int messageType, ButtonOption option)
    {
        super(option);
        setTitle(title);
        addMessage(message, messageType);
    }

    /**
     * @param title       The title.
     * @param message     The text.
     * @param messageType As above.
     * @param buttons     The standard buttons, as for the current version's
     *                    DialogPanel.
     * @param resizable   Whether the user may resize the dialog.
     */
    public MessagePanel(String title, String message, int messageType, int buttons, boolean resizable)
    {
        super(buttons, resizable);
        setTitle(title);
        addMessage(message, messageType);
    }
} // End class MessagePanel
