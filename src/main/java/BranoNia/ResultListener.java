package BranoNia;

/**
 * Receives progress, status, signature and error reports of an operation.
 */
public interface ResultListener
{
	/**
	 * Reports the file and line an operation is currently executing.
	 * 
	 * @param file name of the file that contains the operation.
	 * @param line number within the file that contains the operation.
	 * @param text of the current line.
	 */
	void onLine( String file, int line, String text );

	/**
	 * Reports status information about an operation.
	 * 
	 * @param code status code.
	 * @param text text associated with the status.
	 */
	void onStatus( int code, String text );

	/**
	 * Reports a warning condition.
	 * 
	 * @param code status code.
	 * @param text text associated with the warning.
	 */
	void onWarning( int code, String text );

	/**
	 * Reports a signature.
	 * 
	 * @param rawData raw signature data.
	 * @param oid of the key algorithm used for the signature.
	 * @param certificate signer certificate.
	 * @param keyId key id of the signer.
	 * @param valid flags indicating whether each associated check passed.
	 */
	void onSignature( byte[] rawData, String oid, String certificate, String keyId, boolean[] valid );

	/**
	 * Reports an error condition.
	 * 
	 * @param text with the error message
	 */
	void onError( String text );
}
