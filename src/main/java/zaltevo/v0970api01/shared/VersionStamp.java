/*
 * Static getters expose a fixed version label and build-time text, identical to those in the sam
 * package.
 */
package zaltevo.v0970api01.shared;

public class VersionStamp
{
   private static String m_BuildTime = "Thu Jun 09 01:51:51 CDT 2011";
   /**
    * No setter exists, so these values never change.
    */
   private static String m_Version   = "02.70.G5.26";

   public static String getVersion() {
      return m_Version;
   }

   public static String getBuildTime() {
      return m_BuildTime;
   }

};
