package zaltevo.v1086api28.shared;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that shows folders and the files with one extension.
 */
public class ExtensionFileFilter extends FileFilter
{
    private final String m_Suffix;
    private final String m_Description;

    /**
     * @param extension   The extension, with or without its leading dot.
     * @param description The text the chooser shows for the filter.
     */
    public ExtensionFileFilter(String extension, String description)
    {
        m_Suffix = (extension.startsWith(".") ? extension : "." + extension).toLowerCase();
        m_Description = description;
    }

    @Override
    public boolean accept(File file)
    {
        return file.isDirectory() || file.getName().toLowerCase().endsWith(m_Suffix);
    }

    @Override
    public String getDescription()
    {
        return m_Description;
    }
} // End class ExtensionFileFilter
