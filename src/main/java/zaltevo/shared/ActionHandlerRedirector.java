package zaltevo.shared;

import zaltevo.trace.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.logging.Level;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

/**
 * Hands each menu action of a window to its handler: the handler's public
 * method named by the item's action command is called, with the item's
 * selection for a check box item.
 */
public class ActionHandlerRedirector implements ActionListener
{
    private final HashMap<JMenuItem, Object> m_Handlers = new HashMap<JMenuItem, Object>();

    /**
     * Sends the actions of the item to the handler.
     */
    public void registerMenuItem(JMenuItem menuItem, Object handler)
    {
        if (!m_Handlers.containsKey(menuItem))
        {
            menuItem.addActionListener(this);
        }
        m_Handlers.put(menuItem, handler);
    }

    /**
     * Stops sending the actions of the item; an item never registered is ignored.
     */
    public void unregisterMenuItem(JMenuItem menuItem)
    {
        if (m_Handlers.remove(menuItem) != null)
        {
            menuItem.removeActionListener(this);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        Object handler = m_Handlers.get(event.getSource());
        if (handler != null)
        {
            invokeAction(handler, event.getActionCommand(), (AbstractButton) event.getSource());
        }
    }

    /**
     * Calls the handler's public method named by the command: with the
     * selection of a check box item, else without arguments.
     */
    static void invokeAction(Object handler, String command, AbstractButton source)
    {
        try
        {
            if (source instanceof JCheckBoxMenuItem)
            {
                Method method = handler.getClass().getMethod(command, boolean.class);
                method.invoke(handler, Boolean.valueOf(source.isSelected()));
            }
            else
            {
                handler.getClass().getMethod(command).invoke(handler);
            }
        }
        catch (InvocationTargetException e)
        {
            Trace.printStackTrace(79, Level.SEVERE, e.getCause());
        }
        catch (ReflectiveOperationException e)
        {
            Trace.println(79, Level.SEVERE, "No action {0} on {1}.", command, handler.getClass().getName());
        }
    }
} // End class ActionHandlerRedirector
