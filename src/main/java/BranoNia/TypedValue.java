package BranoNia;

import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;

/**
 * This class is used to hold parameter values.   It also is
 * responsible for converting the data to its native type(It must be an object)
 * with all parameter elements valued.
 */
class TypedValue {

  /*
  *  Private Locals
  */
    /**
     * Jdbc type.  Must be an element of the java.sql.Types class types.
     */
    private int type;
    /**
     * Java object as a result of the conversion.
     */
    private Object value;
    /**
     * Name of the Field that relates to the value.
     */
    private String name;


  /**
   * Constructor
   * @param type - jdbc type
   * @param value - object to convert to the jdbc type.
   */
  public TypedValue(int type, Object value) {
    // The type is kept as given even when convert leaves the value in its original form.
    this.type = type;
    this.value = convert(type, value );
  }

  /**
   * Constructor
   * @param name - Name of the column that value should be setting.
   * @param type - jdbc type
   * @param value - object to convert to the jdbc type.
   */
  public TypedValue(String name, int type, Object value) {
    this.type = type;
    this.value = convert(type, value );
    this.name = name;
  }

  /**
   * Convert the object to a java type.
   * @param type - jdbc type
   * @param obj - object to convert to the jdbc type.
   * @return Object - converted to non object representation (java)
   */
  private Object convert(int type, Object obj) {
    // A null value stays null for every type, so getValue can be null whatever the type is.
    if (obj==null) {
      return null;
    }
    // a failed conversion falls through to the next case
    switch (type) {
      case Types.DOUBLE:
        if (obj.getClass() == double.class)
          return obj;
        try {
          return Double.valueOf( obj.toString() );
        }
        catch (Exception e) {
        }
      // Reached directly or when DOUBLE parsing fails. With setParseBigDecimal the parsed number
      // is a BigDecimal.
      case Types.DECIMAL:
        if (obj.getClass() == Number.class)
          return obj;
        try {
          DecimalFormat df = new DecimalFormat();
          df.setParseBigDecimal(true);
          return df.parse(obj.toString());
        }
        catch (Exception e) {
        }
      case Types.TIME:
        if (obj.getClass() == Time.class)
          return obj;
        try {
          return new Time(Time.parse(obj.toString()));
        }
        catch (Exception e) {
        }
      // Parse failure here returns obj unchanged, so fall-through never reaches VARCHAR or later
      // cases from above.
      case Types.DATE:
      case Types.TIMESTAMP:
        if (obj.getClass() == Timestamp.class)
          return obj;
        try {
          DateTime dt = DateParser.parse(obj.toString());
          return new Timestamp( dt.toDate().getTime() );
        }
        catch (Exception e) {
          return obj;
        }
      // Always returns, so the cases above never fall past this point.
      case Types.VARCHAR:
        if (obj.getClass() == String.class)
          return obj;
        return obj.toString();
      // Booleans become 1 or 0. Text outside the int range, such as a large BIGINT, throws here
      // and falls into the BOOLEAN case.
      case Types.TINYINT:
      case Types.BIGINT:
      case Types.INTEGER:
      case Types.SMALLINT:
        try {
          if (obj.getClass() == Boolean.class || obj.getClass() == boolean.class) {
              Boolean boolObj = (Boolean) obj;
              if (boolObj.booleanValue())
                  return Integer.valueOf(1);
                else
                  return Integer.valueOf(0);
          }
          return Integer.valueOf(obj.toString());
        }
        catch (Exception e) {
        }
      // Also reached when integer parsing fails. For example, "true" given as INTEGER fails
      // Integer.valueOf and ends here as 1.
      case Types.BOOLEAN:
        if (obj.getClass() == String.class)
        {
            if (Strings.isEqual("true", obj.toString()))
                return Integer.valueOf(1);
            else if (Strings.isEqual("false", obj.toString()))
                return Integer.valueOf(0);
        }
        if (obj.getClass() == Boolean.class) {
            Boolean boolObj = (Boolean) obj;
            if (boolObj.booleanValue())
                return Integer.valueOf(1);
            else
                return Integer.valueOf(0);
        }
        // Anything unmatched here is returned unchanged.
        break;
    }
    return obj;
  }


  /**
   * Accessor
   * @return int - matches and element of the java.sql.Types
   */
  public int getType() {
    return type;
  }

  /**
   * Accessor
   * @return Object - converted value from the original type
   */
  public Object getValue() {
    return value;
  }

  /**
   * Accessor
   * @return String - name of the resource
   */
  public String getName() { return name; }

  /**
   * Accessor
   * @param name - if the name of a resource
   */
  public void setName(String name) { this.name = name; }

  /**
   * Does this request instance have a name for the value object.
   * @return boolean - true if so
   */
  public boolean hasName() {
    // An empty name counts the same as no name.
    if (name != null && name.length() > 0)
      return true;
    return false;
  }

}
