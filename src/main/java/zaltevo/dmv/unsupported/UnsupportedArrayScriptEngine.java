/*
 * Runs a script that downloads controller firmware to a storage array, reaching the
 * array-management classes only through reflection, by class names built from a prefix. execute
 * calls checkSyntax, which splits the script into statements with getCommands and split, skips an
 * optional leading ON statement, takes a password from an optional USE PASSWORD statement, and
 * accepts only a single firmware-download statement with fixed downgrade and activate options. Any
 * other statement makes it throw. When not only checking syntax, execute passes the password to
 * the facade and runs downloadControllerFirmware, which checks the file's compatibility, wraps the
 * file and calls the facade's loader. Errors pass through handleError, which prints them and ends
 * by throwing; a load that needs a new management class throws a restart exception holding the
 * password and m_Line, for use with reinitialize.
 */
package zaltevo.dmv.unsupported;

import zaltevo.shared.ScriptEngineControl;
import zaltevo.trace.Trace;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.StringTokenizer;

/**
 * The Reader given to the constructor, initialize or reinitialize is cast to BufferedReader, so
 * passing any other Reader fails with a ClassCastException at that call.
 */
public class UnsupportedArrayScriptEngine implements ScriptEngineControl
{

   /**
    * Read one character at a time by getCommands; comment skipping and reinitialize also call
    * readLine on it, which is why it is held as a BufferedReader.
    */
   BufferedReader m_Reader;
   Writer m_Writer;
   /**
    * Auto-flushing PrintWriter over m_Writer; handleError prints each error message here before
    * throwing, so the message is written even if the caller drops the exception.
    */
   PrintWriter m_Out;
   /**
    * Current 1-based script line: getCommands adds one per newline and one per comment line it
    * skips. It goes into error messages and into the restart exception, and reinitialize resets
    * it.
    */
   private int m_Line;
   boolean m_StopOnError;
   /**
    * Starts as the empty string. It is replaced by the third token of a USE PASSWORD statement or
    * by usePassword, and is sent to the facade before each download.
    */
   private String m_Password;
   /**
    * Set only when checkSyntax accepts the download statement; execute downloads only when it is
    * non-null.
    */
   private String m_DownloadFileName;
   /**
    * Put in front of every relative sam.* class name below before Class.forName is called.
    */
   private String m_ClassNamePrefix;
   private Class m_StorageArrayFacadeClass;
   private Object m_StorageArrayFacade;
   private Class m_DownloadablePackageWrapperClass;
   private Object m_DownloadablePackageWrapper;
   private Class m_CompatibilityCheckerClass;
   private Object m_CompatibilityChecker;


   int FIRMWARE_FILE;

   /**
    * These class names are relative: every use except m_TargetExceptionClassName first adds
    * m_ClassNamePrefix.
    */
   private static final String m_ReflectionStorageArrayFacadeClassName;
   private static final String m_ReflectionStorageArrayInfoClassName;

   private static final String m_ReflectionCompatibilityCheckerClassName;

   private static final String m_ReflectionCompatibilityCheckerClassName1;

   private static final String m_ReflectionDownloadablePackageWrapperClassName;

   private static final String m_ReflectionDownloadablePackageWrapperClassName1;

   private static final String m_ReflectionManagementOperationFailedExceptionClassName;

   private static final String m_ReflectionSamResourceClassName;

   private static final String m_ReflectionJALReturnCodeClassName;

   private static final String m_TargetExceptionClassName;

   private static final String m_ReflectionMethodSpecifyPassword;

   private static final String m_ReflectionMethodGetPassword;

   private static final String m_ReflectionMethodGetErrorString;

   private static final String m_ReflectionMethodGetJALReturnCode;

   private static final String m_ReflectionMethodGetStorageArrayInfo;

   private static final String m_ReflectionMethodGetUserAssignedLabel;

   private static final String m_ReflectionMethodGetFwVersionString;

   /**
    * The facade class must resolve, or the ClassNotFoundException escapes. The checker and wrapper
    * classes each try a first package and then a second, and the constructor fails only if both
    * names are missing.
    */
   public UnsupportedArrayScriptEngine(Object facade, Reader reader,
            Writer writer, String classNamePrefix)
            throws Exception {
      m_Reader = null;
      m_Writer = null;
      m_Out = null;
      m_Line = 1;
      m_StopOnError = false;
      m_Password = "";
      m_DownloadFileName = null;
      m_ClassNamePrefix = null;
      m_StorageArrayFacadeClass = null;
      m_StorageArrayFacade = null;
      m_DownloadablePackageWrapperClass = null;
      m_DownloadablePackageWrapper = null;
      m_CompatibilityCheckerClass = null;
      m_CompatibilityChecker = null;
      FIRMWARE_FILE = 55;
      m_ClassNamePrefix = classNamePrefix;
      m_StorageArrayFacade = facade;
      m_StorageArrayFacadeClass = Class
               .forName(m_ClassNamePrefix + m_ReflectionStorageArrayFacadeClassName);
      try
      {
         // If the first name is missing, the second name is tried; a failure there propagates out
         // of the constructor.
         m_CompatibilityCheckerClass = Class.forName(m_ClassNamePrefix
                  + m_ReflectionCompatibilityCheckerClassName);
      } catch (ClassNotFoundException cnfe)
      {
         m_CompatibilityCheckerClass = Class.forName(m_ClassNamePrefix
                  + m_ReflectionCompatibilityCheckerClassName1);
      }
      try
      {
         m_DownloadablePackageWrapperClass = Class
                  .forName(m_ClassNamePrefix
                           + m_ReflectionDownloadablePackageWrapperClassName);
      } catch (ClassNotFoundException cnfe)
      {
         m_DownloadablePackageWrapperClass = Class
                  .forName(m_ClassNamePrefix
                           + m_ReflectionDownloadablePackageWrapperClassName1);
      }
      m_Reader = (BufferedReader) reader;
      // Also creates m_Out, which handleError needs, so errors cannot be printed before this line
      // runs.
      setWriter(writer);
   }

   /**
    * Returns 0 when the download ends normally or when only the syntax is checked. A failed
    * download reaches the caller as an UnsupportedArrayScriptException from handleError, and a
    * load that needs a new management class throws the restart exception.
    */
   public int execute(boolean syntaxCheckOnly)
            throws UnsupportedArrayScriptException {
      int returnCode = 0;
      // Either returns with m_DownloadFileName set or throws, so a script that is not the
      // supported download never reaches the download.
      checkSyntax();
      if (!syntaxCheckOnly && m_DownloadFileName != null)
      {
         // m_Password only ever holds non-null strings in this class, so the facade always gets a
         // password, empty unless the script or usePassword set one.
         if (m_Password != null)
         {
            usePassword(m_Password);
         }
         returnCode = downloadControllerFirmware(m_DownloadFileName);
      }
      return returnCode;
   }

   /**
    * Does nothing, so a download that has started runs to its end.
    */
   public void cancel()
   {}

   public void initialize(Reader reader)
   {
      m_Reader = (BufferedReader) reader;
   }

   public void reinitialize(Reader reader, int line, int column)
   {
      m_Reader = (BufferedReader) reader;
      m_Line = line;
      try
      {
         for (int i = 0; i < m_Line; i++)
         {
            m_Reader.readLine();
         }
      } catch (IOException e)
      {
         // Read failures are only traced, so the engine goes on from wherever the reader stopped.
         Trace.println(79,
                  "Reinitialization error in Script Engine.");
         Trace.printStackTrace(79, e);
      }
   }

   public void setWriter(Writer writer)
   {
      m_Writer = writer;
      m_Out = new PrintWriter(writer, true);
   }

   /**
    * The argument is ignored; m_StopOnError keeps whatever value it already has.
    */
   public void setStopOnError(boolean stopOnError)
   {}

   public boolean isStopOnErrorSet()
   {
      return m_StopOnError;
   }

   /**
    * Calls the facade's specifyPassword with one String argument. getDeclaredMethod finds it only
    * if the facade class declares it itself with exactly that parameter type. A null password
    * throws a NullPointerException at getClass before anything is stored.
    */
   public void usePassword(String password)
   {
      Class parameterTypes[] = new Class[1];
      Object parameters[] = new Object[1];
      Method method = null;
      parameterTypes[0] = password.getClass();
      parameters[0] = password;
      try
      {
         method = m_StorageArrayFacadeClass.getDeclaredMethod(
                  m_ReflectionMethodSpecifyPassword, parameterTypes);
         method.invoke(m_StorageArrayFacade, parameters);
      } catch (Exception e)
      {
         Trace.println(79, Resource
                  .getString("REFLECTION_ERROR"));
         Trace.printStackTrace(79, e);
      }
      // Stored even when the reflective call failed, so getPassword and the restart exception
      // still carry it.
      m_Password = password;
   }

   public String getPassword()
   {
      return m_Password;
   }

   /**
    * Reads statements from the reader's current position. A leading statement of more than two
    * tokens whose first token matches the ON resource string is skipped. A following statement
    * that starts with USE PASSWORD sets m_Password. The next statement is then matched against the
    * one supported download form.
    */
   private void checkSyntax() throws UnsupportedArrayScriptException {
      String commands[] = null;
      Method method = null;
      Class storageArrayInfoClass = null;
      Object storageArrayInfo = null;
      Object messageParameters[] = new Object[3];
      try
      {
         commands = getCommands();
         // A statement of two tokens or fewer skips both optional checks and goes straight to
         // matching the download form.
         if (commands != null && commands.length > 2)
         {
            if (commands[0].compareToIgnoreCase(Resource
                     .getString("ON")) == 0)
            {
               commands = getCommands();
            }
            if (commands != null && commands.length > 2)
            {
               if (commands[0].compareToIgnoreCase(Resource
                        .getString("USE")) == 0
                        && commands[1].compareToIgnoreCase(Resource
                                 .getString("PASSWORD")) == 0)
               {
                  m_Password = commands[2];
                  commands = getCommands();
               }
            }
         }
      } catch (Exception e)
      {
         // Any failure while reading, such as an IOException, becomes an error of type 0 with the
         // SCRIPT_READ_ERROR text.
         throw new UnsupportedArrayScriptException(
                 0,
                  Resource.getString("SCRIPT_READ_ERROR"));
      }
      // The accepted form has exactly 12 tokens: DOWNLOAD STORAGE_ARRAY FIRMWARE FILE = name
      // DOWNGRADE = FALSE ACTIVATENOW = TRUE. Keywords are compared case-insensitively with their
      // resource strings, and "=" must match exactly. Token 5 is not checked and is the file name.
      // split never yields null tokens, so each null check here is always false.
      if (commands != null
               && commands.length == 12
               && (commands[0] == null || commands[0].compareToIgnoreCase(Resource
                        .getString("DOWNLOAD")) == 0)
               && (commands[1] == null || commands[1].compareToIgnoreCase(Resource
                        .getString("STORAGE_ARRAY")) == 0)
               && (commands[2] == null || commands[2]
                        .compareToIgnoreCase(Resource.getString("FIRMWARE")) == 0)
               && (commands[3] == null || commands[3].compareToIgnoreCase(Resource
                        .getString("FILE")) == 0)
               && (commands[4] == null || commands[4]
                        .compareTo("=") == 0)
               && (commands[6] == null || commands[6]
                        .compareToIgnoreCase(Resource
                                 .getString("DOWNGRADE")) == 0)
               && (commands[7] == null || commands[7]
                        .compareTo("=") == 0)
               && (commands[8] == null || commands[8].compareToIgnoreCase(Resource
                        .getString("FALSE")) == 0)
               && (commands[9] == null || commands[9]
                        .compareToIgnoreCase(Resource
                                 .getString("ACTIVATENOW")) == 0)
               && (commands[10] == null || commands[10]
                        .compareTo("=") == 0)
               && (commands[11] == null || commands[11]
                        .compareToIgnoreCase(Resource
                                 .getString("TRUE")) == 0))
      {
         // Storing the name and returning is the only way this method ends without an exception.
         m_DownloadFileName = new String(commands[5]);
         return;
      }
      // A 12-token statement that fails the match only because it asks for downgrade TRUE or
      // activate-now FALSE gets a specific message. The downgrade check runs first, so a statement
      // that asks for both reports only the downgrade error.
      if (commands.length == 12)
      {
         if (commands[6].compareToIgnoreCase(Resource
                  .getString("DOWNGRADE")) == 0
                  && commands[7].compareTo("=") == 0
                  && commands[8].compareToIgnoreCase(Resource
                           .getString("TRUE")) == 0)
         {
            throw new UnsupportedArrayScriptException(
            		0,
                     Resource.getString("SCRIPT_INVALID_OPTION_DOWNGRADE_ERROR"));
         }
         if (commands[9].compareToIgnoreCase(Resource
                  .getString("ACTIVATENOW")) == 0
                  && commands[10].compareTo("=") == 0
                  && commands[11].compareToIgnoreCase(Resource
                           .getString("FALSE")) == 0)
         {
            throw new UnsupportedArrayScriptException(
            		0,
                     Resource.getString("SCRIPT_INVALID_OPTION_ACTIVATENOW_ERROR"));
         }
      }
      // Gets the array's user label and firmware version through getStorageArrayInfo so the
      // rejection message can name them. These calls run only for statements that were rejected.
      try
      {
         method = m_StorageArrayFacadeClass.getDeclaredMethod(
                  m_ReflectionMethodGetStorageArrayInfo, (Class []) null);
         storageArrayInfo = method.invoke(m_StorageArrayFacade,
                  (Object []) null);
         storageArrayInfoClass = Class.forName(m_ClassNamePrefix
                  + m_ReflectionStorageArrayInfoClassName);
         method = storageArrayInfoClass.getDeclaredMethod(
        		 m_ReflectionMethodGetUserAssignedLabel, (Class []) null);
         messageParameters[0] = (String) method.invoke(storageArrayInfo,
                  (Object []) null);
         method = storageArrayInfoClass.getDeclaredMethod(
                  m_ReflectionMethodGetFwVersionString, (Class []) null);
         messageParameters[1] = method.invoke(storageArrayInfo,
                  (Object []) null);
      } catch (Exception e)
      {
         // When any reflective step fails, both values fall back to the unknown-name and
         // unknown-level resource strings, and the message is still built.
         messageParameters[0] = Resource
                  .getString("UNKNOWN_ARRAY_NAME");
         messageParameters[1] = Resource
                  .getString("UNKNOWN_FIRMWARE_LEVEL");
         Trace.println(79, Resource
                  .getString("REFLECTION_ERROR"));
         Trace.printStackTrace(79, e);
      }
      messageParameters[2] = Resource
               .getString("SUPPORTED_ARRAY_MINIMUM_FIRMWARE_LEVEL");
      // The message gets {0} the array label, {1} its firmware version and {2} the minimum
      // supported firmware level.
      throw new UnsupportedArrayScriptException(
              0,
               MessageFormat.format(Resource
                        .getString("SCRIPT_INVALID_METHOD_ERROR"),
                        messageParameters));
   }

   /**
    * Reads characters up to an unquoted ';' or end of input and builds a buffer in which ';'
    * separates tokens, so split can cut it apart. For example, file="C:\fw x" becomes file;=;C:\fw
    * x; which gives the three tokens file, =, C:\fw x.
    */
   private String[] getCommands() throws Exception {
      boolean isChar = false;
      boolean isStringLiteral = false;
      boolean startComment = false;
      boolean isComment = false;
      String commentString = null;
      StringBuffer commandBuffer = new StringBuffer();
      for (int index = m_Reader.read(); index != -1; index = m_Reader
               .read())
      {
         char ch = (char) index;
         // Inside quotes, every character up to the closing quote is copied as is, so spaces and
         // '=' stay part of the token.
         if (isStringLiteral)
         {
            switch (ch)
            {
            case 34: // '"'
               isStringLiteral = false;
               // The closing quote ends the token. An empty pair of quotes adds only a separator,
               // so split returns no token for it and the token count goes down by one.
               commandBuffer.append(';');
               break;

            default:
               commandBuffer.append(ch);
               break;
            }
         } else
         {
            switch (ch)
            {
            default:
               commandBuffer.append(ch);
               isChar = true;
               break;

            // Whitespace ends the current token. The isChar check keeps runs of whitespace from
            // adding extra separators.
            case 32: // ' '
            case 9: // '\t'
            case 8: // '\b'
            case 13: // '\r'
               if (isChar)
               {
                  commandBuffer.append(';');
               }
               isChar = false;
               break;

            // A newline ends a token like whitespace does and also advances m_Line.
            case 10: // '\n'
               if (isChar)
               {
                  commandBuffer.append(';');
               }
               m_Line++;
               isChar = false;
               break;

            // After this character is handled, the code at the end of the loop reads and drops the
            // rest of the line.
            case 35: // '#'
               isComment = true;
               break;

            // A '/' is never copied into a token outside quotes. The first one sets startComment,
            // and a later '/' while it is still set starts a line comment.
            case 47: // '/'
               if (startComment)
               {
                  isComment = true;
                  startComment = false;
               } else
               {
                  startComment = true;
               }
               isChar = false;
               break;

            // An unquoted ';' ends the statement. The reader stays just after it, so the next call
            // starts on the next statement.
            case 59: // ';'
               return split(commandBuffer);

            // '=' becomes a token of its own whether or not spaces surround it, so key=value and
            // key = value both give three tokens.
            case 61: // '='
               if (isChar)
               {
                  commandBuffer.append(';');
               }
               commandBuffer.append(ch);
               commandBuffer.append(';');
               isChar = false;
               break;

            // Ends any token already being built so that the quoted text starts a token of its
            // own.
            case 34: // '"'
               isStringLiteral = true;
            
               if (isChar)
               {
                  commandBuffer.append(';');
               }
               isChar = false;
               break;
            }
         }
         if (isComment)
         {
            // If the comment runs to end of input, the statement gathered so far is returned.
            if ((commentString = m_Reader.readLine()) == null)
            {
               return split(commandBuffer);
            }
            commentString = null;
            isComment = false;
            m_Line++;
         }
      }
      // End of input without a ';' returns what was gathered; an empty buffer gives a zero-length
      // array.
      return split(commandBuffer);
   }

   /**
    * StringTokenizer treats adjacent separators as one, so empty tokens never appear and the array
    * holds no nulls.
    */
   private String[] split(StringBuffer buffer)
   {
      StringTokenizer st = new StringTokenizer(new String(buffer), ";");
      String result[] = new String[st.countTokens()];
      for (int index = 0; st.hasMoreTokens(); index++)
      {
         result[index] = st.nextToken();
      }
      return result;
   }

   /**
    * Returns 0 after a load that needs no restart. handleError ends by throwing, so each failure
    * leaves through its exception and not through the return 1 after it.
    */
   private int downloadControllerFirmware(String fileName)
            throws UnsupportedArrayScriptException {
      File file = new File(fileName);
      int fileType = -1;
      boolean newManagementClassRequired = false;
      Object twoArguments[] = new Object[2];
      String errorString = null;
      Trace.printf(15, "Download firmware command called with file %s.",
               fileName);
      // A missing path or a directory gives the SE_DOWNLOAD_ERROR_OPENING_FILE message with the
      // file name and current line, as error type 4.
      if (file.exists() && file.isFile())
      {
         try
         {
            // A new checker is built from the facade on each download. The FIRMWARE constant is
            // read from it by name and passed back to checkCompatibility as the file type.
            initializeCompatibilityChecker();
            fileType = getCompatibilityCheckerValueForName("FIRMWARE");
            // Only a checkCompatibility result of 0 counts as compatible; any other result is
            // reported as SE_FW_BOARD_ERROR, error type 4.
            if (!isCompatible(file, fileType))
            {
               twoArguments[0] = fileName;
               twoArguments[1] = new Integer(m_Line);
               errorString = MessageFormat.format(Resource
                        .getString("SE_FW_BOARD_ERROR"),
                        twoArguments);
               Trace.printf(15, "Incompatible file: %s.", fileName);
               handleError(4, errorString, null);
               return 1;
            }
            Trace.println(15,
                     "Compatibility passed, attempting download.");
            initializeDownloadablePackageWrapper(file);
            Trace.println(15, "Downloading firmware.");
            newManagementClassRequired = loadControllerFirmware();
         } catch (UnsupportedArrayScriptException e)
         {
            throw e;
         } catch (Exception e)
         {
            twoArguments[0] = fileName;
            twoArguments[1] = new Integer(m_Line);
            errorString = MessageFormat.format(Resource
                     .getString("SE_DOWNLOAD_ERROR_DOWNLOADING"),
                     twoArguments);
            handleError(2, errorString, e);
            return 1;
         }
         // A true result from the facade means a new management class must be loaded. The type-1
         // exception carries the password and m_Line so the caller can rebuild the engine and
         // resume with reinitialize.
         if (newManagementClassRequired)
         {
            Trace
                     .println(
                              15,
                              "New management class required, throwing restart script exception.");
            UnsupportedArrayScriptException restartException = new UnsupportedArrayScriptException(
            		1);
            restartException.setPassword(getPassword());
            restartException.setLine(m_Line);
            throw restartException;
         } else
         {
            return 0;
         }
      } else
      {
         twoArguments[0] = fileName;
         twoArguments[1] = new Integer(m_Line);
         errorString = MessageFormat.format(Resource
                  .getString("SE_DOWNLOAD_ERROR_OPENING_FILE"),
                  twoArguments);
         handleError(4, errorString, null);
         return 1;
      }
   }

   /**
    * Prints errorString, then tries to add a management-layer error text taken from the cause. It
    * always ends by throwing an exception of the given type with errorString and m_Line. Any
    * failure while getting the extra text is only traced.
    */
   private void handleError(int exceptionType, String errorString,
            Throwable e) throws UnsupportedArrayScriptException {
      UnsupportedArrayScriptException scriptException = null;
      String managementOperationFailedExceptionString = null;
      String samResourceClassName = null;
      String jalReturnCodeClassName = null;
      Class managementOperationFailedExceptionClass = null;
      Class samResourceClass = null;
      Class jalReturnCodeClass = null;
      Method method = null;
      Object parameters[] = new Object[1];
      Object emptyArray[] = new Object[0];
      Class parameterTypes[] = new Class[1];
      m_Out.println(errorString);
      if (e != null)
      {
         try
         {
            // Exceptions thrown inside a reflectively invoked method arrive wrapped in
            // InvocationTargetException, so the wrapper is removed before the type test.
            if (Class.forName(m_TargetExceptionClassName).isInstance(e))
            {
               e = ((InvocationTargetException) e)
                        .getTargetException();
            }
            String managementOperationFailedExceptionClassName = m_ClassNamePrefix
                     + m_ReflectionManagementOperationFailedExceptionClassName;
            managementOperationFailedExceptionClass = Class
                     .forName(managementOperationFailedExceptionClassName);
            // Only the management operation failure type has a return code. For any other cause
            // nothing more is printed, and the error code string stays null.
            if (managementOperationFailedExceptionClass.isInstance(e))
            {
               samResourceClassName = m_ClassNamePrefix
                        + m_ReflectionSamResourceClassName;
               jalReturnCodeClassName = m_ClassNamePrefix
                        + m_ReflectionJALReturnCodeClassName;
               samResourceClass = Class
                        .forName(samResourceClassName);
               jalReturnCodeClass = Class
                        .forName(jalReturnCodeClassName);
               method = managementOperationFailedExceptionClass
                        .getDeclaredMethod(
                        		m_ReflectionMethodGetJALReturnCode, (Class[]) null);
               // getErrorString is looked up with JALReturnCode's superclass as its exact
               // parameter type, so it must be declared with that type.
               parameterTypes[0] = jalReturnCodeClass.getSuperclass();
               parameters[0] = method.invoke(e, emptyArray);
               method = samResourceClass.getDeclaredMethod(
                        m_ReflectionMethodGetErrorString, parameterTypes);
               // The Class object is passed as the receiver, which reflection ignores when
               // getErrorString is static.
               managementOperationFailedExceptionString = (String) method
                        .invoke(samResourceClass, parameters);
               m_Out.println(managementOperationFailedExceptionString);
            }
         } catch (Exception e1)
         {
            Trace.println(79,
                     "Reinitialization error in Script Engine.");
            Trace.printStackTrace(79, e1);
         }
      }
      scriptException = new UnsupportedArrayScriptException(
              exceptionType, errorString);
      scriptException.setLine(m_Line);
      // The error code string is set whenever a cause was given, even if it is null because the
      // cause was not a management failure.
      if (e != null)
      {
         scriptException
                  .setErrorCodeString(managementOperationFailedExceptionString);
      }
      throw scriptException;
   }

   /**
    * Needs a constructor declared with exactly the facade class as its parameter type. It replaces
    * any checker made by an earlier download.
    */
   private void initializeCompatibilityChecker() throws Exception {
      Class parameterTypes[] = new Class[1];
      Object parameters[] = new Object[1];
      Constructor constructor = null;
      parameterTypes[0] = m_StorageArrayFacadeClass;
      parameters[0] = m_StorageArrayFacade;
      constructor = m_CompatibilityCheckerClass.getDeclaredConstructor(parameterTypes);
      m_CompatibilityChecker = constructor.newInstance(parameters);
   }

   /**
    * Integer.TYPE asks for a primitive int parameter; reflection unboxes the Integer argument. A
    * result that is not an Integer fails the cast and ends as a download error.
    */
   private boolean isCompatible(File file, int fileType) throws Exception {
      Class parameterTypes[] = new Class[2];
      Object parameters[] = new Object[2];
      Method method = null;
      boolean isCompatible = false;
      int isComp = -1;
      parameterTypes[0] = file.getClass();
      parameterTypes[1] = Integer.TYPE;
      parameters[0] = file;
      parameters[1] = new Integer(fileType);
      method = m_CompatibilityCheckerClass.getDeclaredMethod(
      		"checkCompatibility", parameterTypes);
      isComp = ((Integer) method.invoke(m_CompatibilityChecker, parameters))
               .intValue();
      if (isComp == 0)
      {
         isCompatible = true;
      }
      return isCompatible;
   }

   /**
    * Finds only fields the checker class declares itself. getInt reads an int field whether it is
    * static or belongs to the instance.
    */
   private int getCompatibilityCheckerValueForName(String name)
            throws Exception {
      Field field = null;
      int result = -1;
      field = m_CompatibilityCheckerClass.getDeclaredField(name);
      result = field.getInt(m_CompatibilityChecker);
      return result;
   }

   /**
    * Builds a new wrapper around the firmware file for each download, through a constructor that
    * takes exactly a File.
    */
   private void initializeDownloadablePackageWrapper(File file)
            throws Exception {
      Class parameterTypes[] = new Class[1];
      Object parameters[] = new Object[1];
      Constructor constructor = null;
      parameterTypes[0] = file.getClass();
      parameters[0] = file;
      constructor = m_DownloadablePackageWrapperClass.getDeclaredConstructor(parameterTypes);
      m_DownloadablePackageWrapper = constructor.newInstance(parameters);
   }

   /**
    * Calls the facade's loadControllerFirmware with the stream, its length and the firmware
    * version bytes from the wrapper. The return type of each getter is used as the matching
    * parameter type, so those types never appear here by name.
    */
   private boolean loadControllerFirmware() throws Exception {
      Class parameterTypes[] = new Class[4];
      Object parameters[] = new Object[4];
      Method method = null;
      method = m_DownloadablePackageWrapperClass.getDeclaredMethod(
      		"getDownloadableStream", (Class[]) null);
      parameterTypes[0] = method.getReturnType();
      parameters[0] = method.invoke(m_DownloadablePackageWrapper,
               (Object []) null);
      method = m_DownloadablePackageWrapperClass.getDeclaredMethod(
      		"getDownloadableStreamLength", (Class[]) null);
      parameterTypes[1] = method.getReturnType();
      parameters[1] = method.invoke(m_DownloadablePackageWrapper,
               (Object []) null);
      method = m_DownloadablePackageWrapperClass.getDeclaredMethod(
      		"getFirmwareVersionAsBytes", (Class[]) null);
      parameterTypes[2] = method.getReturnType();
      parameters[2] = method.invoke(m_DownloadablePackageWrapper,
               (Object []) null);
      // The fourth parameter is an event listener type; null is passed, so no listener gets
      // download events.
      parameterTypes[3] = Class.forName(m_ClassNamePrefix
      		+ "sam.jal.DownloadEventListener");
      parameters[3] = null;
      method = m_StorageArrayFacadeClass.getDeclaredMethod(
      		"loadControllerFirmware", parameterTypes);
      // The Boolean returned means a new management class is needed; a null result would throw
      // here and be reported as a download error.
      return ((Boolean) method.invoke(m_StorageArrayFacade, parameters))
               .booleanValue();
   }

   /**
    * Fills the static final names; all the sam.* names are relative to m_ClassNamePrefix.
    */
   static
   {
      m_ReflectionStorageArrayFacadeClassName = "sam.jal.StorageArrayFacade";

      m_ReflectionStorageArrayInfoClassName = "sam.jal.StorageArrayInfo";

      m_ReflectionCompatibilityCheckerClassName = "sam.util.CompatibilityChecker";

      m_ReflectionCompatibilityCheckerClassName1 = "sam.controllerdownload.CompatibilityChecker";

      m_ReflectionDownloadablePackageWrapperClassName = "sam.util.DownloadablePackageWrapper";

      m_ReflectionDownloadablePackageWrapperClassName1 = "sam.controllerdownload.DownloadablePackageWrapper";

      m_ReflectionManagementOperationFailedExceptionClassName = "sam.jal.ManagementOperationFailedException";

      m_ReflectionSamResourceClassName = "sam.SamResource";

      m_ReflectionJALReturnCodeClassName = "sam.jal.JALReturnCode";

      m_TargetExceptionClassName = "java.lang.reflect.InvocationTargetException";

      m_ReflectionMethodSpecifyPassword = "specifyPassword";

      m_ReflectionMethodGetPassword = "getPassword";

      m_ReflectionMethodGetErrorString = "getErrorString";

      m_ReflectionMethodGetJALReturnCode = "getJALReturnCode";

      m_ReflectionMethodGetStorageArrayInfo = "getStorageArrayInfo";

      m_ReflectionMethodGetUserAssignedLabel = "getUserAssignedLabel";

      m_ReflectionMethodGetFwVersionString = "getFwVersionString";
   }
}
