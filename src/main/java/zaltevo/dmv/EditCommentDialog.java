/*
 * Lets the user change one device's comment in a dialog opened over a parent window. The field
 * starts with the node's current comment, all selected, and accepts no more than
 * MAX_COMMENT_LENGTH characters through its fixed-length document. OK trims the text, sets it on
 * the node, then calls flush on the node provider. The dialog closes only if the flush returns; if
 * it throws, the error is logged and shown while the dialog stays open.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.trace.Trace;
import zaltevo.v1086api28.shared.FixedLengthDocument;
import zaltevo.v1086api28.shared.MessageBox;
import zaltevo.v1086api28.shared.ParentModalDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.text.MessageFormat;
import java.util.logging.Level;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits the comment of a device; OK keeps it on the node and writes the domain to the data store.
 */
class EditCommentDialog extends ParentModalDialog
{
    private static final long serialVersionUID = 1L;

    /** The help topic of the dialog. */
    static final String HELP_ID = "edit_comment";

    /** The longest comment. */
    private static final int MAX_COMMENT_LENGTH = 60;

    private final DomainNode m_Node;
    private final NodeProvider m_NodeProvider;
    /**
     * The document caps the text at MAX_COMMENT_LENGTH; 30 is only the column count the field asks
     * for, not a limit.
     */
    final JTextField m_CommentField = new JTextField(new FixedLengthDocument(MAX_COMMENT_LENGTH), "", 30);
    final JButton m_OkButton = new JButton(Resource.getString("BUTTON_OK"));

    EditCommentDialog(HelpBroker helpBroker, Window parent, DomainNode node, NodeProvider nodeProvider)
    {
        super(parent);
        m_Node = node;
        m_NodeProvider = nodeProvider;
        setTitle(Resource.getString("TITLE_EDIT_COMMENT"));
        // selectAll after setText lets the first keystroke replace the old comment.
        m_CommentField.setText(node.getComment());
        m_CommentField.selectAll();

        JPanel content = new JPanel(new BorderLayout(0, 6));
        content.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
        // The node's name fills the first argument of the LABEL_COMMENT message pattern.
        JLabel label = new JLabel(MessageFormat.format(Resource.getString("LABEL_COMMENT"), node.getName()));
        label.setLabelFor(m_CommentField);
        content.add(label, BorderLayout.NORTH);
        content.add(m_CommentField, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(m_OkButton);
        JButton cancelButton = new JButton(Resource.getString("BUTTON_CANCEL"));
        buttons.add(cancelButton);
        // Without a help broker the Help button is left out; OK and Cancel work the same either
        // way.
        if (helpBroker != null)
        {
            JButton helpButton = new JButton(Resource.getString("BUTTON_HELP"));
            helpBroker.enableHelpOnButton(helpButton, HELP_ID, null);
            buttons.add(helpButton);
        }
        m_OkButton.addActionListener(event -> saveComment());
        cancelButton.addActionListener(event -> dispose());
        getRootPane().setDefaultButton(m_OkButton);

        getContentPane().add(content, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Focus starts in the field, so the user can type at once and then press Enter for OK.
        setInitialFocusTo(m_CommentField);
        pack();
    }

    private void saveComment()
    {
        // Leading and trailing spaces are dropped, so an all-space entry becomes an empty comment.
        // The node is changed before the flush and keeps the new text even if the flush throws.
        m_Node.setComment(m_CommentField.getText().trim());
        try
        {
            // dispose comes after flush, so the dialog closes only when the flush returns without
            // throwing.
            m_NodeProvider.flush();
            dispose();
        }
        catch (Exception e)
        {
            // The stack trace is logged, then a message box shows the exception's message under
            // the dialog's title; the dialog stays open so OK can be tried again.
            Trace.printStackTrace(8, Level.SEVERE, e);
            new MessageBox(this, getTitle(), e.getMessage(), 18, 4, 10).setVisible(true);
        }
    }
} // End class EditCommentDialog
