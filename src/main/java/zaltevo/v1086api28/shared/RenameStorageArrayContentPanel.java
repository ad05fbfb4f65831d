package zaltevo.v1086api28.shared;

import zaltevo.v1086api28.shared.wizard.ContentPanel;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The body of a dialog that names or renames a storage array: one name field,
 * whose trimmed text it keeps in the data model under "Name". The name is
 * valid when it is not blank (and, when a change is required, differs from
 * the current name); it holds at most 30 characters.
 */
public class RenameStorageArrayContentPanel extends ContentPanel
{
    private static final long serialVersionUID = 1L;

    /** The most characters of an array name. */
    private static final int MAX_NAME_LENGTH = 30;

    private final Map<Object, Object> m_DataModel;
    private final String m_CurrentName;
    private final boolean m_RequireChange;
    private final JTextField m_NameField = new JTextField(new FixedLengthDocument(MAX_NAME_LENGTH), "", 25);

    /**
     * @param dataModel     The model that receives the name.
     * @param currentName   The current name, shown at first.
     * @param requireChange Whether the name is valid only when it differs
     *                      from the current one.
     */
    @SuppressWarnings("unchecked")
    public RenameStorageArrayContentPanel(Map dataModel, String currentName, boolean requireChange)
    {
        super();
        m_DataModel = dataModel;
        m_CurrentName = currentName;
        m_RequireChange = requireChange;
        setLayout(new BorderLayout(0, 6));
        JLabel label = new JLabel(SharedResource.getString("RENAME_ARRAY_LABEL"));
        label.setDisplayedMnemonic(SharedResource.getChar("RENAME_ARRAY_MNEMONIC"));
        label.setLabelFor(m_NameField);
        JPanel fieldPanel = new JPanel(new BorderLayout(0, 6));
        fieldPanel.add(m_NameField, BorderLayout.NORTH);
        fieldPanel.add(new JLabel(SharedResource.getString("RENAME_ARRAY_NOTE")), BorderLayout.SOUTH);
        add(label, BorderLayout.NORTH);
        add(fieldPanel, BorderLayout.CENTER);
        m_NameField.setText(currentName);
        m_NameField.selectAll();
        m_DataModel.put("Name", currentName.trim());
        m_NameField.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent event)
            {
                nameChanged();
            }

            public void removeUpdate(DocumentEvent event)
            {
                nameChanged();
            }

            public void changedUpdate(DocumentEvent event)
            {
                nameChanged();
            }
        });
        setFocusedComponent(m_NameField);
    }

    @Override
    public boolean isDataValid()
    {
        String name = m_NameField.getText().trim();
        return name.length() > 0 && !(m_RequireChange && name.equals(m_CurrentName));
    }

    private void nameChanged()
    {
        m_DataModel.put("Name", m_NameField.getText().trim());
        dataValidChanged();
    }
} // End class RenameStorageArrayContentPanel
