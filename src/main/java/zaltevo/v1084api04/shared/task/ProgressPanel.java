package zaltevo.v1084api04.shared.task;

import zaltevo.v1086api28.shared.SharedResource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.KeyStroke;

/**
 * A message above a running progress bar, with a Cancel button when the task
 * can be cancelled. Escape, bound in this panel's window input map, cancels
 * too; a caller can bind it to something else.
 */
public class ProgressPanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    /**
     * @param message      The message.
     * @param cancelAction What Cancel and Escape do, or null for neither.
     */
    ProgressPanel(String message, Runnable cancelAction)
    {
        super(new BorderLayout(0, 8));
        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        add(new JLabel(message), BorderLayout.NORTH);
        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        add(progressBar, BorderLayout.CENTER);
        if (cancelAction != null)
        {
            AbstractAction cancel = new AbstractAction(SharedResource.getString("CANCEL_LABEL"))
            {
                private static final long serialVersionUID = 1L;

                public void actionPerformed(ActionEvent event)
                {
                    cancelAction.run();
                }
            };
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
            buttons.add(new JButton(cancel));
            add(buttons, BorderLayout.SOUTH);
            getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
            getActionMap().put("cancel", cancel);
        }
    }
} // End class ProgressPanel
