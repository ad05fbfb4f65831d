package zaltevo.dmv;

/**
 * The constants shared by the resources of the management window.
 */
interface ResourceConstants
{
} // End interface ResourceConstants
