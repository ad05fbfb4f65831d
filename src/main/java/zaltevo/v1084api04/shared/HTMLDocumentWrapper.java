package zaltevo.v1084api04.shared;

/**
 * The HTML text builder of the current version, under this version's name.
 */
public class HTMLDocumentWrapper extends zaltevo.v1086api28.shared.HTMLDocumentWrapper
{
} // End class HTMLDocumentWrapper
