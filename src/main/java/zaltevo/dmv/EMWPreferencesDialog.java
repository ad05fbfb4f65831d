/*
 * Shows two check boxes, seeded from MainScreen.isPreferenceOn for the tool bar and status bar
 * keys, in a dialog opened over a parent window. OK writes both choices to the shared
 * PreferenceStore as Boolean values under those same keys. When the parent is a MainView, OK also
 * shows or hides its bars at once. Restore Defaults only ticks the boxes, and Cancel closes
 * without writing anything.
 */
package zaltevo.dmv;

import zaltevo.shared.PreferenceStore;
import zaltevo.v1086api28.shared.ParentModalDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * The preferences of the management window: whether the tool bar and the status bar show when it
 * starts. OK keeps them in the preference store and applies them to the open window; Restore
 * Defaults turns both on again.
 */
class EMWPreferencesDialog extends ParentModalDialog
{
    private static final long serialVersionUID = 1L;

    /**
     * Kept so that OK can apply the choices to the window the dialog was opened from.
     */
    private final Window m_Parent;
    final JCheckBox m_ToolBarBox = new JCheckBox(Resource.getString("LABEL_PREFERENCE_TOOL_BAR"));
    final JCheckBox m_StatusBarBox = new JCheckBox(Resource.getString("LABEL_PREFERENCE_STATUS_BAR"));
    final JButton m_OkButton = new JButton(Resource.getString("BUTTON_OK"));

    EMWPreferencesDialog(Window parent)
    {
        super(parent);
        m_Parent = parent;
        setTitle(Resource.getString("TITLE_PREFERENCES"));
        // The boxes start from the same two keys that savePreferences writes, so the dialog
        // reflects the stored choice rather than whatever the window shows now.
        m_ToolBarBox.setSelected(MainScreen.isPreferenceOn(MainScreen.SHOW_TOOL_BAR_KEY));
        m_StatusBarBox.setSelected(MainScreen.isPreferenceOn(MainScreen.SHOW_STATUS_BAR_KEY));
        m_ToolBarBox.setMnemonic(Resource.getChar("LABEL_PREFERENCE_TOOL_BAR_MNEMONIC"));
        m_StatusBarBox.setMnemonic(Resource.getChar("LABEL_PREFERENCE_STATUS_BAR_MNEMONIC"));

        JPanel boxes = new JPanel(new GridLayout(2, 1, 0, 4));
        boxes.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
        boxes.add(m_ToolBarBox);
        boxes.add(m_StatusBarBox);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton defaultsButton = new JButton(Resource.getString("BUTTON_RESTORE_DEFAULTS"));
        JButton cancelButton = new JButton(Resource.getString("BUTTON_CANCEL"));
        buttons.add(defaultsButton);
        buttons.add(m_OkButton);
        buttons.add(cancelButton);
        // Only the boxes change here; the store and the window change only if OK follows, so
        // Cancel after Restore Defaults keeps the old values.
        defaultsButton.addActionListener(event ->
        {
            m_ToolBarBox.setSelected(true);
            m_StatusBarBox.setSelected(true);
        });
        m_OkButton.addActionListener(event -> savePreferences());
        cancelButton.addActionListener(event -> dispose());
        // Enter anywhere in the dialog triggers OK and therefore saves.
        getRootPane().setDefaultButton(m_OkButton);

        getContentPane().add(boxes, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    private void savePreferences()
    {
        // Both keys are written before the window is touched, so the stored values hold even when
        // the parent is not a MainView.
        PreferenceStore preferences = PreferenceStore.getInstance();
        preferences.put(MainScreen.SHOW_TOOL_BAR_KEY, Boolean.valueOf(m_ToolBarBox.isSelected()));
        preferences.put(MainScreen.SHOW_STATUS_BAR_KEY, Boolean.valueOf(m_StatusBarBox.isSelected()));
        // With any other parent the new values are only stored and nothing on screen changes.
        if (m_Parent instanceof MainView)
        {
            ((MainView) m_Parent).setToolBarVisible(m_ToolBarBox.isSelected());
            ((MainView) m_Parent).setStatusBarVisible(m_StatusBarBox.isSelected());
        }
        // Closes the dialog as Cancel does, but only after both values are stored.
        dispose();
    }
} // End class EMWPreferencesDialog
