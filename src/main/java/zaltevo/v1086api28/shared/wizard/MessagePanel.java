package zaltevo.v1086api28.shared.wizard;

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
} // End class MessagePanel
