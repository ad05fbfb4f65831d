package zaltevo.v1086api28.shared;

import zaltevo.trace.Trace;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * A message box with a picture above its text, used for the About box. Its
 * hidden trace hook, Ctrl+Shift+T while the box has the focus, turns on the
 * tracing of every component.
 */
public class MessageBoxWithTraceHook extends MessageBox
{
    private static final long serialVersionUID = 1L;

    /**
     * @param parent        The parent window, or null.
     * @param title         The title.
     * @param message       The text.
     * @param icon          The icon beside the text.
     * @param picture       The picture above the text, or null.
     * @param buttons       The button set, as for MessageBox.
     * @param defaultButton The button that has the focus, as for MessageBox.
     */
    public MessageBoxWithTraceHook(Window parent, String title, String message, Icon icon, Icon picture,
        int buttons, int defaultButton)
    {
        super(parent, title, new Object[] {new JLabel(picture), message}, JOptionPane.PLAIN_MESSAGE, icon,
            buttons, defaultButton);
        getRootPane().registerKeyboardAction(event -> enableTracing(),
            KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK),
            JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    private static void enableTracing()
    {
        Trace.getTrace().enableComponents(new int[0], null);
        Trace.println(8, Level.INFO, "Tracing turned on for every component from the About box.");
    }
} // End class MessageBoxWithTraceHook
