package zaltevo.shared;

/**
 * A management path from one node of the domain to another.
 */
public interface LinkPath
{
} // End interface LinkPath
