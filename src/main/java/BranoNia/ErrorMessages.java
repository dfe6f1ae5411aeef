/*
 * Maps integer error codes to fixed message text and builds plain Exceptions from that text.
 * newException and newExceptionWithMessage both get their text through getMessage, so a code with
 * no case there yields an empty message or just the caller's text.
 */
package BranoNia;

/**
 * A collection of error messages used by the engines.
 */
class ErrorMessages {
   /**
    * ERR_UNKNOWN, ERR_NO_CONNECTION, ERR_READER_CLOSED, ERR_NO_READ, ERR_PAST_LAST_RECORD, codes
    * 311 to 314, ERR_ONE_PRIMARY_KEY and ERR_GENERIC have no case in getMessage, so they all map
    * to the empty string.
    */
   static final int ERR_UNKNOWN = 100;
   static final int ERR_TIMEOUT = 101;
   static final int ERR_CONNECTION_OPEN = 200;
   static final int ERR_CONNECTION_CLOSED = 201;
   static final int ERR_NO_CONNECTION = 202;
   static final int ERR_READER_CLOSED = 203;
   static final int ERR_NO_READ = 210;
   static final int ERR_PAST_LAST_RECORD = 220;
   static final int ERR_NO_CONNECTION_OBJECT = 240;
   static final int ERR_DATA_READER_CLOSED = 300;
   static final int ERR_READ_NOT_CALLED = 301;
   static final int ERR_READ_PAST_END = 302;
   static final int ERR_PRIMARY_KEY_REQUIRED = 311;
   static final int ERR_AUTOINC_PRIMARY_KEY = 312;
   static final int ERR_ONE_AUTOINC = 313;
   static final int ERR_AUTOINC_INTEGER = 314;
   static final int ERR_ONE_PRIMARY_KEY = 400;
   static final int ERR_UNRESOLVED_FUNCTION = 401;
   static final int ERR_JOIN_UNSUPPORTED = 402;
   static final int ERR_ORDERBY_REQUIRED = 403;
   static final int ERR_RENAME_UNSUPPORTED = 404;
   static final int ERR_PRIMARY_KEY_NOT_SPECIFIED = 405;
   static final int ERR_AUTOINC_NOT_PRIMARY_KEY = 406;
   static final int ERR_MULTIPLE_AUTOINC = 407;
   static final int ERR_AUTOINC_NOT_INTEGER = 408;
   static final int ERR_AUTOINC_MULTIPLE_PRIMARY_KEYS = 409;
   static final int ERR_OFFLINE = 450;
   static final int ERR_GENERIC = 500;
   /**
    * Creates a new exception that contains the appropriate error message.
    */
   static Exception newException(int error) {
      // For a code with no case in getMessage, the resulting exception carries an empty message.
      return new Exception(getMessage(error));
   }
   /**
    * Creates a new exception that holds the error message specified.  The
    * error code is used to determine what message will wrap the new message.
    */
   static Exception newExceptionWithMessage(int error, String msg) {
      // An unmapped code yields just msg. A mapped code joins the text with a bare colon and no
      // space: for example, ERR_OFFLINE with "x" gives "The specified command cannot be executed
      // when offline.:x".
      String message = getMessage(error);
      return new Exception(message.equals("") ? msg : message + ":" + msg);
   }
   /**
    * Gets the message text associated with the error code specified.
    */
   static String getMessage(int error) {
      // Only the codes listed as cases have text. Any other value, including codes declared above,
      // falls through to the empty-string return.
      switch (error) {
         case ERR_TIMEOUT: return "The command could not be executed within the specified timeout.";
         case ERR_UNRESOLVED_FUNCTION: return "Unable to resolve the function name.";
         case ERR_OFFLINE: return "The specified command cannot be executed when offline.";
         case ERR_JOIN_UNSUPPORTED: return "Cannot execute the command. SQL join is not supported.";
         case ERR_ORDERBY_REQUIRED: return "SQL Server requires OrderBy clause to be set when Limit is used.";
         case ERR_RENAME_UNSUPPORTED: return "The cache database selected does not support for renaming a table.";
         case ERR_PRIMARY_KEY_NOT_SPECIFIED: return "The primary key must be specified to make changes.";
         case ERR_AUTOINC_NOT_PRIMARY_KEY: return "The auto-increment field must be a primary key.";
         case ERR_MULTIPLE_AUTOINC: return "The table can only have one auto-increment field.";
         case ERR_AUTOINC_NOT_INTEGER: return "The auto-increment field must be an integer.";
         case ERR_AUTOINC_MULTIPLE_PRIMARY_KEYS: return "The table can only have one primary key when there is a auto-increment field.";         
         case ERR_CONNECTION_OPEN: return "The connection is already open.";
         case ERR_CONNECTION_CLOSED: return "Cannot execute a command on a closed connection.";
         case ERR_NO_CONNECTION_OBJECT: return "You must specify a connection object before executing the command.";
         case ERR_DATA_READER_CLOSED: return "Cannot read a closed data reader.";
         case ERR_READ_NOT_CALLED: return "Cannot access values on result set without calling Read() at least once.";
         case ERR_READ_PAST_END: return "Cannot read past the last record in the result set.";
      }
      return "";
   }
   /**
    * Returns the given exception unchanged.
    */
   static Exception unwrap(Exception ex) {
      return ex;
   }
}
