package BranoNia;

/**
 * Receives signature and error reports.
 */
public interface SignatureListener
{
	/**
	 * Reports a signature.
	 * 
	 * @param rawData raw signature data.
	 * @param oid of the key algorithm used for the signature.
	 * @param certificate signer certificate.
	 * @param keyId key id of the signer.
	 * @param valid flags indicating whether each associated check passed.
	 */
	void reportSignature( byte[] rawData, String oid, String certificate, String keyId, boolean[] valid );

	/**
	 * Reports an error condition.
	 * 
	 * @param errorText with the error message
	 */
	void reportError( String errorText );
}
