package zaltevo.v1084api04.shared.wizard;

/**
 * A message panel whose body can hold several texts, one below the other, and
 * buttons of the caller's own.
 */
public class MessagePanelWithMixedContents extends DialogPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * @param title       The title.
     * @param message     The first text; empty for none.
     * @param messageType 0 error, 1 information, 2 warning, 3 question, 4
     *                    invalid entry.
     * @param option      The standard buttons.
     */
    public MessagePanelWithMixedContents(String title, String message, int messageType, ButtonOption option)
    {
        super(option);
        setTitle(title);
        addMessage(message, messageType);
    }

    /**
     * @param message A text added below the others.
     */
    public void addMessage(String message)
    {
        addMessage(message, 0);
    }
} // End class MessagePanelWithMixedContents
