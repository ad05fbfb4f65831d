package zaltevo.fwutility;

/**
 * The settings of the firmware utility. The utility keeps none beyond its
 * defaults, so this holds nothing yet.
 */
public class Configuration
{
} // End class Configuration
