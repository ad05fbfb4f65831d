package zaltevo.v1084api04.shared.task;

import zaltevo.v1086api28.shared.task.TaskDecorator;

import java.awt.Window;

/**
 * The task starter of the current version, under this version's name.
 */
public class TaskAction extends zaltevo.v1086api28.shared.task.TaskAction
{
    TaskAction(AbstractTask<?> task, Window parent, TaskDecorator decorator)
    {
        super(task, parent, decorator);
    }
} // End class TaskAction
