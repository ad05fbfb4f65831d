/*
 * Draws each row of a JTree of device nodes as a panel holding two labels. The west label shows an
 * icon chosen from the node's type and status. The center label shows the node name and a second
 * decorator icon for alerts, staged firmware, a sounding alarm or ASUP state. The constructor
 * loads every icon once, builds combined DoubleIcons from pairs of them and derives a fixed row
 * height; getTreeCellRendererComponent then reconfigures the same panel and labels for each row
 * and returns the panel itself, so every visual property must be set again on each call. A static
 * helper builds tooltip text for an SADeviceNode, compressing uncompressed IPv6 addresses by
 * replacing the longest run of zero groups with "::" through checkForZeroGroups and
 * rebuildIPv6Address.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.AlertSetting;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.internal.SANicAndLocationInfo;
import zaltevo.dmv.util.DmvUtilities;
import zaltevo.v1086api28.shared.DoubleIcons;

import java.awt.BorderLayout;
import java.awt.Component;
import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.tree.TreeCellRenderer;

/**
 * The renderer is itself the component handed back for every row; its only children are the two
 * labels added in the constructor.
 */
class DeviceTreeCellRenderer extends JPanel implements TreeCellRenderer
{
  //Static fields.
  private static final int ROW_SEPARATOR_SPACE = 4;
  private static final int NODE_DECORATOR_INDEX = 0;
  /**
   * Equals NODE_DESCRIPTION_INDEX, so the alert decorator icon is set on the same label that
   * carries the name text, not on a separate label.
   */
  private static final int ALERT_DECORATOR_INDEX = 1;
  private static final int NODE_DESCRIPTION_INDEX = 1;
  private static final int LAYOUT_HGAP = 2;
  private static final int LAYOUT_VGAP = 2;

  //Node icons.
  private Icon m_SysImage;
  private Icon m_OptimalImage;
  private Icon m_RootImage;
  private Icon m_UnidentifiedDevImage;
  private Icon m_UnresponsiveImage;
  private Icon m_NeedsAttnImage;
  private Icon m_FixingImage;
  private Icon m_InitializingImage;
  private Icon m_UnsupportedArrayImage;
  private Icon m_FWUnsupportedArrayImage;
  private Icon m_SWUnsupportedArrayImage;
  private Icon m_AlertSetImage;
  private Icon m_AlertOnUnsupportedArrayImage;
  private Icon m_FirmwareReadyImage;
  /**
   * These combined icons, and the two unsupported combinations below, are built in the constructor
   * from pairs of single icons so that one label can show two indicators.
   */
  private Icon m_AlertSetFirmwareReadyImage;
  private Icon m_AlertSetAlarmImage;
  private Icon m_AlertSetFirmwareReadyAlarmImage;
  private Icon m_FirmwareReadyAlarmImage;
  private Icon m_ArrayDirectAttachedOrganizerImage;
  private Icon m_ArrayHostAttachedOrganizerImage;
  private Icon m_ArrayAggregatedOrganizerImage;
  private Icon m_AlarmSoundingImage;
  private Icon m_ClientUnsupportedImage;
  private Icon m_CFWUnsupportedImage;
  private Icon m_ASUPActivatedImage;
  private Icon m_ASUPDeActivatedImage;

  //Node border painting.
  private Border m_FocusBorder;
  private Border m_NoFocusBorder;

  //States.
  private int m_MaxRowHeight;
  /**
   * Index 0 holds the node-type decorator and index 1 holds the description plus the alert
   * decorator.
   */
  private JLabel[] m_NodeLabels;
  /**
   * When true, selected rows are painted with the unselected colors; the focus border is
   * unaffected.
   */
  private boolean m_SelectionHidden;

  //Constructors.
  DeviceTreeCellRenderer()
  {
    super();
    //Initialize.
    m_FocusBorder = BorderFactory.createLineBorder(
      UIManager.getColor("Tree.selectionBorderColor"));
    // The line border built from a Color is one pixel thick, so this one-pixel empty border keeps
    // unfocused rows the same size and the text does not shift when focus moves.
    m_NoFocusBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);
    // The loop below must fill both slots before they are added to the layout, or add would
    // receive null.
    m_NodeLabels = new JLabel[2];

    // initialize the labels.
    for (int i = 0; i < m_NodeLabels.length; i++)
    {
      m_NodeLabels[i] = new JLabel();
    }
    setAlignmentY(0.5f);
    setLayout(new BorderLayout(LAYOUT_HGAP, LAYOUT_VGAP));
    add(BorderLayout.WEST, m_NodeLabels[NODE_DECORATOR_INDEX]);
    add(BorderLayout.CENTER, m_NodeLabels[NODE_DESCRIPTION_INDEX]);

    // Icons are loaded once here; the render method only reads these fields, except its default
    // branch, which looks an icon up by name on each call.
    m_SysImage = Resource.getIcon("ICON_SERVER");
    m_OptimalImage = Resource.getIcon("ICON_STORAGE_ARRAY_OPTIMAL");
    m_RootImage = Resource.getIcon("ICON_DMV_CLIENT");
    m_UnidentifiedDevImage =
      Resource.getIcon("ICON_UNIDENTIFIED_DEVICE");
    m_UnresponsiveImage =
      Resource.getIcon("ICON_STORAGE_ARRAY_NO_RESPONSE");
    m_NeedsAttnImage =
      Resource.getIcon("ICON_STORAGE_ARRAY_NEEDS_ATTENTION");
    m_FixingImage = Resource.getIcon("ICON_STORAGE_ARRAY_FIXING");
    m_InitializingImage = Resource.getIcon("ICON_INITIALIZATION");

    m_UnsupportedArrayImage =
      Resource.getIcon("ICON_UNSUPPORTED_ARRAY");
    m_FWUnsupportedArrayImage =
      Resource.getIcon("ICON_FIRMWARE_UNSUPPORTED_ARRAY");
    m_SWUnsupportedArrayImage =
      Resource.getIcon("ICON_SOFTWARE_UNSUPPORTED_ARRAY");
    m_AlertSetImage = Resource.getIcon("ICON_ALERT_SET");
    m_AlertOnUnsupportedArrayImage =
      Resource.getIcon("ICON_ALERT_SET_ON_UNSUPPORTED_ARRAY");
    m_FirmwareReadyImage =
      Resource.getIcon("ICON_STORAGE_ARRAY_FIRMWARE_READY");
    m_AlarmSoundingImage = Resource.getIcon("ICON_ALARM");

    m_AlertSetFirmwareReadyImage =
      new DoubleIcons(m_AlertSetImage, m_FirmwareReadyImage, 1);
    m_AlertSetAlarmImage =
      new DoubleIcons(m_AlertSetImage, m_AlarmSoundingImage, 1);
    // Nests one DoubleIcons inside another, so it must come after m_AlertSetFirmwareReadyImage is
    // built.
    m_AlertSetFirmwareReadyAlarmImage =
      new DoubleIcons(m_AlertSetFirmwareReadyImage, m_AlarmSoundingImage, 1);
    m_FirmwareReadyAlarmImage =
      new DoubleIcons(m_FirmwareReadyImage, m_AlarmSoundingImage, 1);
    m_ClientUnsupportedImage =
      new DoubleIcons(m_UnsupportedArrayImage, m_SWUnsupportedArrayImage, 1);
    m_CFWUnsupportedImage =
      new DoubleIcons(m_UnsupportedArrayImage,
                      m_FWUnsupportedArrayImage,
                      1);


    m_ArrayDirectAttachedOrganizerImage =
      Resource.getIcon("ICON_DIRECT_MANAGED_STORAGE_ARRAY_ORGANIZER");
    m_ArrayHostAttachedOrganizerImage =
      Resource.getIcon("ICON_HOST_MANAGED_STORAGE_ARRAY_ORGANIZER");
    m_ArrayAggregatedOrganizerImage =
      Resource.getIcon("ICON_AGGREGATED_STORAGE_ARRAY_ORGANIZER");

    m_ASUPActivatedImage = Resource.getIcon("ASUP_ACTIVATED_ICON");
    m_ASUPDeActivatedImage = Resource.getIcon("ASUP_DEACTIVATED_ICON");


    //Compute max row height.
    m_MaxRowHeight = Math.max(m_SysImage.getIconHeight(), m_OptimalImage.getIconHeight());
    m_MaxRowHeight = Math.max(m_MaxRowHeight, m_RootImage.getIconHeight());
    m_MaxRowHeight = Math.max(m_MaxRowHeight, m_UnidentifiedDevImage.getIconHeight());
    m_MaxRowHeight = Math.max(m_MaxRowHeight, m_UnresponsiveImage.getIconHeight());
    m_MaxRowHeight = Math.max(m_MaxRowHeight, m_NeedsAttnImage.getIconHeight());
    m_MaxRowHeight = Math.max(m_MaxRowHeight, m_FixingImage.getIconHeight());
    m_MaxRowHeight = Math.max(m_MaxRowHeight, m_InitializingImage.getIconHeight());
    m_MaxRowHeight = Math.max(m_MaxRowHeight, m_AlertSetImage.getIconHeight());
    m_MaxRowHeight = Math.max(m_MaxRowHeight, m_FirmwareReadyImage.getIconHeight());
    m_MaxRowHeight = Math.max(m_MaxRowHeight, m_ArrayDirectAttachedOrganizerImage.getIconHeight());
    m_MaxRowHeight = Math.max(m_MaxRowHeight, m_ArrayHostAttachedOrganizerImage.getIconHeight());
    // The running maximum covers only the twelve single icons listed above, not the combined or
    // unsupported icons; ROW_SEPARATOR_SPACE then adds 4, so a tallest icon of 16 pixels gives a
    // row height of 20.
    m_MaxRowHeight += ROW_SEPARATOR_SPACE;

    //Miscellaneous setup.
    setBackground(UIManager.getColor("window"));

    m_SelectionHidden = false;
  }

  //Public methods.
  public int getMaxRowHeight()
  {
    // Computed once in the constructor; it does not vary from row to row.
    return m_MaxRowHeight;
  }

  /**
   * The flag is read only inside getTreeCellRendererComponent, so it affects only rows rendered
   * after this call.
   */
  public void hideSelection(boolean hide)
  {
    m_SelectionHidden = hide;
  }

  //Public methods of TreeCellRenderer.
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf,
    int row, boolean hasFocus)
  {
    // The firmware and alarm flags are set only for SADeviceNode domain nodes, so other node kinds
    // never get firmware-ready or alarm decorators.
    boolean displayFWReadyIcon = false;
    boolean alertOnUnsupportedArray = false;
    AlertSetting[] theAlertSettings = null;
    boolean displayAlarmIcon = false;

    // The tree must hold DeviceNode values; any other value type makes this cast throw
    // ClassCastException.
    DeviceNode node = (DeviceNode)value;
    DomainNode domainNode = node.getDomainNode();

    //Setup component for this node.
  if (hasFocus)
    {
      // The border depends on focus alone, not on selection or the hidden-selection flag.
      setBorder(m_FocusBorder);
    }
    else
    {
      setBorder(m_NoFocusBorder);
    }

    if (selected && !m_SelectionHidden)
    {
      //This node is selected and we are not deliberately hiding the selection.
      setBackground(UIManager.getColor("textHighlight"));
      // Both labels are recolored on every call because all rows share them; skipping this would
      // carry the previous row's text color over.
      for (int i = 0; i < m_NodeLabels.length; i++)
      {
        m_NodeLabels[i].setForeground(UIManager.getColor("textHighlightText"));
      }
    }
    else
    {
      //This node is not selected, or we are deliberately hiding the selection.
      setBackground(UIManager.getColor("window"));
      for (int i = 0; i < m_NodeLabels.length; i++)
      {
        m_NodeLabels[i].setForeground(UIManager.getColor("textText"));
      }
    }

    // Node type codes choose the decorator icon: 1 and 9 share the server icon, 3 and 8 share the
    // unidentified icon, and 5 and 10 share the direct organizer icon.
    switch(domainNode.getNodeType())
    {
      case 1:
      case 9:
        m_NodeLabels[NODE_DECORATOR_INDEX].setIcon(m_SysImage);
        break;

      case 0:
        m_NodeLabels[NODE_DECORATOR_INDEX].setIcon(m_RootImage);
        break;

      case 2:
      case 7:
        // For types 2 and 7, status 7 takes priority over the parent link check; only otherwise
        // does a parent link status of 4 force the unresponsive icon, and every remaining case is
        // resolved by getIcon.
        if (domainNode.getStatus() == 7)
        {
          //TODO - We may want a different icon to make this unique.
          m_NodeLabels[NODE_DECORATOR_INDEX].setIcon(m_ClientUnsupportedImage);
        }
        else if (node.getParentLinkStatus() == 4)
        {
          m_NodeLabels[NODE_DECORATOR_INDEX].setIcon(m_UnresponsiveImage);
        }
        else
        {
          m_NodeLabels[NODE_DECORATOR_INDEX].setIcon(getIcon(domainNode.getStatus()));
        }
        break;

      case 3:
        m_NodeLabels[NODE_DECORATOR_INDEX].setIcon(m_UnidentifiedDevImage);
        break;

      case 4:
        m_NodeLabels[NODE_DECORATOR_INDEX].setIcon(m_ArrayAggregatedOrganizerImage);
        break;

      case 5:
        m_NodeLabels[NODE_DECORATOR_INDEX].setIcon(m_ArrayDirectAttachedOrganizerImage);
        break;

      case 6:
        m_NodeLabels[NODE_DECORATOR_INDEX].setIcon(m_ArrayHostAttachedOrganizerImage);
        break;

      case 8:
        m_NodeLabels[NODE_DECORATOR_INDEX].setIcon(m_UnidentifiedDevImage);
        break;

      case 10:
        m_NodeLabels[NODE_DECORATOR_INDEX].setIcon(m_ArrayDirectAttachedOrganizerImage);
        break;

      default:
        // Unknown types use the icon named by getOptimalIconName when that name is not null, and
        // fall back to the unidentified icon when it is.
        if (domainNode.getOptimalIconName() != null)
        {
          m_NodeLabels[NODE_DECORATOR_INDEX].setIcon(Resource.getIcon(
            domainNode.getOptimalIconName()));
        }
        else

        {
          m_NodeLabels[NODE_DECORATOR_INDEX].setIcon(m_UnidentifiedDevImage);
        }
      break;
      }

      //Get the node's name.
      //If the name is a zero length string, provide a formatted string.
      String nodeDisplayName = node.getDisplayName();
      // An empty display name is replaced with the NODE_UNNAMED_NAME resource string, so the row
      // never shows blank text.
      if (nodeDisplayName.equals(""))
      {
        nodeDisplayName = Resource.getString("NODE_UNNAMED_NAME");
      }
      //We will do text formatting to separate the alarm alert from the Name.
      m_NodeLabels[NODE_DESCRIPTION_INDEX].setText(nodeDisplayName+" ");

      // Firmware ready is suppressed at status 4, and the alarm is suppressed at statuses 3, 4, 5
      // and 7, which getIcon maps to the optimal, unresponsive and two unsupported icons.
      if (domainNode instanceof SADeviceNode)
      {
        SADeviceNode deviceNode = (SADeviceNode)domainNode;
        displayFWReadyIcon = (deviceNode.isFirmwareStagedForDevice() && (deviceNode.getStatus() != 4));
        displayAlarmIcon = deviceNode.isAlarmSounding()
                                  && (deviceNode.getStatus() != 4)
                                  && (deviceNode.getStatus() != 3)
                                  && (deviceNode.getStatus() != 5)
                                  && (deviceNode.getStatus() != 7);
      }

      // A non-null, non-empty alert array selects among the alert-set icons; null or empty falls
      // through to the firmware and alarm icons alone.
      theAlertSettings = domainNode.getAlertSettings();

      if ((theAlertSettings != null) && (theAlertSettings.length != 0))
      {
        // The unsupported-array alert is chosen when this node or any node returned by
        // getFromNodes is unsupported; the loop stops at the first match, and an empty array
        // leaves the flag false.
        if (domainNode.isUnsupportedArray())
        {
            alertOnUnsupportedArray = true;
        }
        else
        {
            DomainNode childNodes[] = domainNode.getFromNodes();
            for (int i = 0; (i < childNodes.length) && !alertOnUnsupportedArray; i++)
            {
                if (childNodes[i].isUnsupportedArray())
                {
                  alertOnUnsupportedArray = true;
                }
            }
        }

        // Precedence inside the alert branch runs from unsupported array, to firmware ready with
        // or without alarm, to alarm, to the plain alert icon; for example, alerts present,
        // firmware staged and an alarm sounding with nothing unsupported gives
        // m_AlertSetFirmwareReadyAlarmImage.
        if (alertOnUnsupportedArray)
        {
          m_NodeLabels[ALERT_DECORATOR_INDEX].setIcon(
            m_AlertOnUnsupportedArrayImage);
        }
        else if (displayFWReadyIcon)
          if (displayAlarmIcon)
            m_NodeLabels[ALERT_DECORATOR_INDEX].setIcon(
              m_AlertSetFirmwareReadyAlarmImage);
          else
            m_NodeLabels[ALERT_DECORATOR_INDEX].setIcon(
              m_AlertSetFirmwareReadyImage);
        else if (displayAlarmIcon)
          m_NodeLabels[ALERT_DECORATOR_INDEX].setIcon(m_AlertSetAlarmImage);
        else
          m_NodeLabels[ALERT_DECORATOR_INDEX].setIcon(m_AlertSetImage);
      }
      else if (displayFWReadyIcon)
      {
        if (displayAlarmIcon)
          m_NodeLabels[ALERT_DECORATOR_INDEX].setIcon(
            m_FirmwareReadyAlarmImage);
        else
          m_NodeLabels[ALERT_DECORATOR_INDEX].setIcon(m_FirmwareReadyImage);
      }
      else if (displayAlarmIcon)
      {
        m_NodeLabels[ALERT_DECORATOR_INDEX].setIcon(m_AlarmSoundingImage);
      }
      else
      {
        // Clearing is required because the label is reused; without it, the previous row's
        // decorator would appear on a row that has none.
        m_NodeLabels[ALERT_DECORATOR_INDEX].setIcon(null);
      }
      // The ASUP state icon replaces the alert decorator on these nodes.
      if(domainNode.getNodeType() == 10)
      if(DmvUtilities.isASUPFeatureApplicable()){
          // When ASUP does not apply, the decorator chosen above stays; when it applies, the
          // EMW-level enabled check picks the activated or deactivated icon.
          if(DmvUtilities.isASUPEnabledAtEMWLevel())
              m_NodeLabels[ALERT_DECORATOR_INDEX].setIcon(m_ASUPActivatedImage);
          else
              m_NodeLabels[ALERT_DECORATOR_INDEX].setIcon(m_ASUPDeActivatedImage);
      }

    // The panel's accessible name and description are copied from the description label, whose
    // text was just set to this row's name.
    getAccessibleContext().setAccessibleName(m_NodeLabels[NODE_DESCRIPTION_INDEX].getAccessibleContext().getAccessibleName());
    getAccessibleContext().setAccessibleDescription(m_NodeLabels[NODE_DESCRIPTION_INDEX].getAccessibleContext().getAccessibleDescription());
    // The same panel is returned for every row, which is why each property above is reset on every
    // call.
    return this;
  }

  /**
   * Maps a domain status code to a decorator icon; codes 5 and 7 return the combined unsupported
   * icons.
   */
  private Icon getIcon(int status)
  {
    switch (status)
    {
      case 3:
              return m_OptimalImage;
      case 2:
              return m_NeedsAttnImage;
      case 1:
              return m_FixingImage;
      case 0:
              return m_InitializingImage;
      case 5:
              return m_CFWUnsupportedImage;
      case 4:
              return m_UnresponsiveImage;
      case 7:
              return m_ClientUnsupportedImage;
    }

    // if status was undefined then we want to be optimistic -
    // if the host can see the storge array (and it must since it is
    // showing up on the screen somewhere) then it should be optimal.
    return m_OptimalImage;
  }

  //General public static methods of this class.
  static String buildDirectAttachedArrayToolTipString(SADeviceNode aDeviceNode)
  {
    StringBuffer toolTipString = new StringBuffer();
    // Reused for every address: slot 0 holds the host name and slot 1 the address, passed as
    // MessageFormat arguments 0 and 1.
    Object[] inetAddressComponents = new Object[2];
    SANicAndLocationInfo[] arrayInfo =
      (SANicAndLocationInfo[])aDeviceNode.getNodeInfo();
    // A null info array makes the whole method return null rather than an empty string.
    if (arrayInfo == null)
      return null;

    //We use each array node to get all information for this storage array.
    for (int i = 0; i < arrayInfo.length; i++)
    {
      // need to use a special function to generate the correct ip form
      // when the hostAddress returned is an IPV6 address
      String hostAddress = arrayInfo[i].getNicIp().getHostAddress();
      // Only uncompressed IPv6 text is rewritten: a colon marks IPv6 and an existing "::" means it
      // is already compressed, while text without a colon passes through unchanged.
      if (hostAddress.indexOf(':') != -1 && hostAddress.indexOf("::") == -1)
	      hostAddress = checkForZeroGroups(hostAddress);
      inetAddressComponents[0] = arrayInfo[i].getHostName();
      inetAddressComponents[1] = hostAddress;
      toolTipString.append(MessageFormat.format(
        Resource.getString("INET_ADDRESS_FORMAT"),
        inetAddressComponents));

      // The separator goes only between entries, so a single entry gets none and an empty array
      // leaves the address part empty.
      if (i != arrayInfo.length-1)
      {
        toolTipString.append(Resource.getString("INET_ADDRESS_LIST_SEPARATOR"));
      }
    }

    //Add the state we are in (partially managed, etc.).
    if (aDeviceNode.hasIncompletePath() )
    {
      toolTipString.append(Resource.getString("TOOL_TIP_PARTIALLY_MANAGED"));
    }

    // Uses the same firmware-ready condition as the renderer, with status 4 excluded, so the
    // tooltip matches the row icon.
    if (aDeviceNode.isFirmwareStagedForDevice() &&
        (aDeviceNode.getStatus() != 4))
      toolTipString.append(Resource.getString("TOOL_TIP_FIRMWARE_READY"));

    return toolTipString.toString();
  }

  //IPv6 Address string format verification function.
  private static String checkForZeroGroups(String ipv6Address)
    {

      // The buffer is a working copy used only to detect when no colon remains; group text is cut
      // from ipv6Address itself using nextIndex.
      StringBuffer remainingHostAddressBuffer = new StringBuffer();
      String groupText = "";
      int indexOfSeparator = 0;
      int currentIndex = 0;
      int nextIndex = 0;
      int maxZeroIndexLocation = 0;
      int startingZeroIndexLocation = 0;
      int zeroGroupCounter = 0;
      int zeroPatternMaxCount = 0;
      // A group counts as zero when it holds only '0' characters, so "0", "00" and "0000" all
      // qualify.
      Pattern zeroPattern = Pattern.compile("0+");
      // Marks the start of a new run, so startingZeroIndexLocation records the character offset of
      // the run's first group in ipv6Address.
      boolean isThisFirstMatch = true;
      boolean isLastGrouping = false;

    remainingHostAddressBuffer.insert(0, ipv6Address);

      while (remainingHostAddressBuffer.length() != 0)
          {
              if (isLastGrouping)
              {
                  remainingHostAddressBuffer.setLength(0);
              }
              else
              {
                  indexOfSeparator =
                      ipv6Address.indexOf(":", nextIndex);

                  if (indexOfSeparator != -1)
                      groupText = ipv6Address.substring(nextIndex,indexOfSeparator);
                  else
                      groupText = ipv6Address.substring(nextIndex,ipv6Address.length());
              }

              // The character offset of the group now being examined, which becomes the run start
              // if this group opens a zero run.
              currentIndex = nextIndex;

              Matcher ipv6AddressGroup = zeroPattern.matcher(groupText);

              if (ipv6AddressGroup.matches())
              {
                  if (isThisFirstMatch)
                  {
                      startingZeroIndexLocation=currentIndex;
                      isThisFirstMatch = false;
                  }
                  zeroGroupCounter++;
              }
              else
              {
                  // A run is recorded only when a nonzero group ends it and it is longer than the
                  // best so far, so on a tie the earlier run is kept. Every run ends here, so the
                  // next one is counted from zero.
                  if (zeroGroupCounter > zeroPatternMaxCount)
                  {
                      maxZeroIndexLocation=startingZeroIndexLocation;
                      zeroPatternMaxCount=zeroGroupCounter;
                  }
                  zeroGroupCounter = 0;
                  isThisFirstMatch = true;
              }
              // When no colon was found, indexOfSeparator is -1 and nextIndex becomes 0; the next
              // pass reads no group from ipv6Address, since it only clears the buffer.
              nextIndex = indexOfSeparator + 1;

              // With no colon left, the group just handled was the last one. The extra pass that
              // follows only clears the buffer; its empty group text never matches "0+", so it
              // ends a trailing run as a nonzero group does.
              if (remainingHostAddressBuffer.indexOf(":") == -1)
              {
                  groupText = "";
                  isLastGrouping = true;
              }
              else
              remainingHostAddressBuffer.delete(0,groupText.length()+1);
          }

      // Traced for 1:0:0:2, the run of two zero groups starting at offset 2 is recorded, and
      // rebuildIPv6Address gives 1::2; a lone zero group also counts, so 1:0:2 becomes 1::2.
      if (zeroPatternMaxCount==0)
      return ipv6Address;

      else
      return rebuildIPv6Address(ipv6Address,zeroPatternMaxCount,
              maxZeroIndexLocation);
    }

  /**
   * Replaces zeroGroups groups starting at character offset index with "::". The prefix is the
   * text before the colon that precedes index, and the suffix is what remains after removing
   * zeroGroups colon-terminated groups; for 1:0:0:2 with 2 groups at offset 2, the prefix is 1 and
   * the suffix is 2.
   */
  private static String rebuildIPv6Address
    (String ipv6Address,int zeroGroups, int index)
    {
        StringBuffer ipv6AddressBuffer = new StringBuffer(ipv6Address);

      StringBuffer groupSubStringBuffer = new StringBuffer();
      StringBuffer deleteGroupBuffer = new StringBuffer();

      String groupString;

      // At index 0 no colon precedes the run, so the prefix is empty and the result starts with
      // "::", as 0:0:1 becomes ::1.
      if (index > 0)
          groupString = ipv6AddressBuffer.substring(0,index-1);
      else
          groupString = ipv6AddressBuffer.substring(0,index);
      groupSubStringBuffer.insert(0,groupString);
      groupSubStringBuffer.append(":");

      groupString = ipv6AddressBuffer.substring(index);
      deleteGroupBuffer.insert(0,groupString);

      while (zeroGroups != 0)
      {
          // A trailing run has no final colon, so its last group is cleared whole; 1:0:0 with the
          // run at offset 2 leaves an empty suffix and gives 1::.
          if (deleteGroupBuffer.indexOf(":") != -1)
          {
          int indexForDelete = deleteGroupBuffer.indexOf(":");
          deleteGroupBuffer.delete(0,indexForDelete + 1);
          }
          else
          {
          String possibleLastGroup = deleteGroupBuffer.substring(0);
          int lengthOfRemainingGroupBuffer = possibleLastGroup.length();
          deleteGroupBuffer.delete(0,lengthOfRemainingGroupBuffer);
          }
          zeroGroups--;
      }

      // The prefix already ends with one colon, so this second colon completes the "::".
      groupSubStringBuffer.append(":");
      groupSubStringBuffer.append(deleteGroupBuffer);
      return groupSubStringBuffer.toString();
    }

}
