/*
 * Implements the CEILING scalar function: getInfo gives its metadata markup, and evaluate parses
 * the first parameter as a double, rounds it up with Math.ceil and returns the result as text.
 */
package BranoNia;

/**
 * A function wrapper for the CEILING calculation.
 */
public class CeilingFunction extends ScalarFunction 
  implements FunctionInfo
{
  /**
   * Returns a fixed metadata string that documents the one input and the integer output.
   */
  public String getInfo()
  {
    return "<rsb:info title=\'CEILING ( numeric_expression )\' desc=\'Returns the smallest integer greater than or equal to the specified numeric expression.\'>"+
           "<ns prefix=SqlMath        name=http://www.rssbus.com/formatters/string />"+
           "<input name=\'numeric_expression\' desc=\'The expression of an indeterminate numeric data type except for the bit data type.\' required=\'true\' />"+
           "<output desc=\'The smallest integer greater than or equal to the specified numeric expression.\' xs:type=\'int\'/>"+
           "</rsb:info>";
  }
  
    @Override
    public String evaluate(String params[]) 
      throws OperationException
    {
      // Only the first parameter is read, so any extra parameters are ignored.
      if (params.length < 1)
        throw ErrorFactory.create("CEILING", "At least one parameter is required.");

      // A one-element array that parseDouble fills with the parsed number when it returns true.
      double out[] = new double[1];
      if (!NumericUtils.parseDouble(params[0], out))
        NumericUtils.rejectArgument("CEILING", params[0]);
      
      // Math.ceil rounds toward positive infinity, so "2.1" gives 3.0 and "-2.5" gives -2.0 before
      // formatDouble turns the value into text.
      return NumericUtils.formatDouble(Math.ceil(out[0])) + "";
    }  
}
