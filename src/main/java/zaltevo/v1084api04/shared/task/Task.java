package zaltevo.v1084api04.shared.task;

/**
 * The task of the current version, under this version's name; its State is
 * the current version's.
 */
public interface Task extends zaltevo.v1086api28.shared.task.Task
{
} // End interface Task
