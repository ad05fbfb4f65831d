package zaltevo.dmv.util;

import zaltevo.trace.Trace;

import java.awt.Component;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.logging.Level;

import javax.swing.JOptionPane;

/**
 * Reports unexpected exceptions: appended to a report file under the data
 * folder, or shown to the user.
 */
public final class ExceptionHandler
{
    /** The report file of the applications, under the data folder. */
    public static final String DEFAULT_FILE = "ExceptionReport.txt";

    private ExceptionHandler()
    {
    }

    /**
     * Appends a report of the exception to the file.
     *
     * @param fileName             The name of the report file under the data folder.
     * @param exception            The exception.
     * @param message              A summary of what failed.
     * @param commandLineArguments The command line of the program, or null.
     */
    public static synchronized void saveReport(String fileName, Throwable exception, String message,
        String commandLineArguments)
    {
        File file = new File(System.getProperty("zaltevo.datadir"), fileName);
        try (PrintWriter writer = new PrintWriter(new FileWriter(file, true)))
        {
            writer.println("=== " + new Date() + ": " + message);
            if (commandLineArguments != null)
            {
                writer.println("Command line: " + commandLineArguments);
            }
            exception.printStackTrace(writer);
        }
        catch (IOException e)
        {
            Trace.printStackTrace(79, Level.SEVERE, e);
        }
    }

    /**
     * Shows the message of an exception in an error dialog.
     */
    public static void showDialog(Component parent, Exception exception, String message, String title)
    {
        Trace.printStackTrace(79, Level.SEVERE, exception);
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
    }
} // End class ExceptionHandler
