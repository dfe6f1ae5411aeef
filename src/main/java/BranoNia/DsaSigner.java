/*
 * Creates and checks DSA signatures over a hash using BigInteger arithmetic. The domain values
 * (prime, subgroupOrder, generator) and the key pair are fields shared by every method; they come
 * either from setParameters or from generateParameters, which getParameters runs when generator is
 * still null. sign and verifyHash refuse to work until generator is set, and sign also needs
 * privateKey. signData, signRange and verify first hash their input with the digest field.
 * Signatures are laid out either as r followed by s or as a DER-style sequence, chosen by
 * signatureFormat.
 */
package BranoNia;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

public class DsaSigner extends SignatureAlgorithm
{
	private static BigInteger TWO = BigInteger.valueOf( 2 );
	/**
	 * 2^160, used to wrap seed arithmetic in generateParameters to 160 bits, e.g. a seed of 2^160
	 * - 1 plus one becomes 0.
	 */
	private static BigInteger Q_LIMIT = TWO.pow( 160 );
	/**
	 * Counts prime candidates tried for the current subgroupOrder; generateParameters resets it
	 * for each new seed and gives up on the seed after 4096 tries.
	 */
	private int searchCount = 0;
	private HashFunction digest = new BranoNia.Sha1Hash();

	private BigInteger prime = null;
	private BigInteger subgroupOrder = null;
	private BigInteger generator = null;
	private BigInteger publicKey = null;
	private BigInteger privateKey = null;
	private BigInteger seed = null;
	private boolean fipsMode = false;
    /**
     * sign switches on this value, and any value other than 0 or 1 makes sign throw.
     */
    private int signatureFormat = 0; //0 IEEE Binary; 1 PKCS7 DER encoded.

    public DsaSigner()
    {
        this( false );
    }

    public DsaSigner( boolean fipsMode )
    {
        this.fipsMode = fipsMode;

		// Accepted modulus sizes run from 512 to 4096 bits in steps of 64; the default size used
		// for generation is 1024.
		keySizeRanges = new KeySizeRange[1];
		keySizeRanges[0] = new KeySizeRange( 512, 4096, 64 );
        
        keySize = 1024;
    }

    public byte[] sign(byte[] rgbHash) throws SignatureException
    {
		if (rgbHash == null)
		{
			throw new NullArgumentException("rgbHash");
		}
	
		if ( generator == null )
		{
			throw new SignatureException("DSA parameters not set.");
		}
		
		if ( privateKey == null )
		{
			throw new SignatureException("Cannot sign without a private key.");
		}
	
		{
			byte[] byte_k = null;
			byte[] byte_r = null;
			byte[] byte_s = null;
		
			// Width in bytes that r and s must each have, e.g. a 160-bit subgroupOrder gives 20; k
			// is also drawn from this many random bytes.
			int byteLength = subgroupOrder.bitLength() / 8;
			do
			{
				// Keep the random k between 1 and subgroupOrder - 1, drawing again when it falls outside,
				// so that every k in that range is equally likely.
				BigInteger k;
				do
				{
					byte_k = ByteUtil.randomBytes( byteLength );
					k = new BigInteger( 1, byte_k );
				}
				while ( k.signum() == 0 || k.compareTo( subgroupOrder ) >= 0 );
		
				// The hash is read as an unsigned big-endian number, so a leading byte of 0x80 or
				// higher is never treated as negative.
				BigInteger h = new BigInteger( 1, rgbHash );
		
				// r is calculated using the generator^k mod prime mod subgroupOrder
				BigInteger r = generator.modPow( k, prime ).mod( subgroupOrder );
		
				// s is calculated using the inverse of k mod subgroupOrder * hash + privateKey * r mod subgroup order
				BigInteger s = k.modInverse( subgroupOrder ).multiply( h.add( privateKey.multiply( r ) ) ).mod( subgroupOrder );
		
				byte_r = ByteUtil.toBytes( r );
				byte_s = ByteUtil.toBytes( s );
				
			}
			while( ( byte_r.length != byteLength || byte_s.length != byteLength ) );
			
			byte[] rgbSig = null;
                switch( signatureFormat )
                {
                    case 0:  // IEEE Binary
                    {
                        // Binary layout: r then s with no headers, e.g. 20 + 20 = 40 bytes.
                        rgbSig = new byte[byte_r.length + byte_s.length];
                        System.arraycopy( byte_r, 0, rgbSig, 0, byte_r.length );
                        System.arraycopy( byte_s, 0, rgbSig, byte_r.length, byte_s.length );
                        break;
                    }
                    case 1:  // PKCS7 DER encoded.
                    {
                        // DER layout: a 0x30 sequence header whose length byte counts the two 0x02
                        // integer headers (4 bytes) plus r and s; with 20-byte values the array is
                        // 46 bytes and its second byte is 44.
                        rgbSig = new byte[byte_r.length + byte_s.length + 6];
                        int i = 0;
                        rgbSig[i++] = (byte)0x30;
                        rgbSig[i++] = (byte)( ( byte_r.length + byte_s.length + 4 ) & 0xFF );
                        rgbSig[i++] = (byte)0x02;
                        rgbSig[i++] = (byte)( byte_r.length & 0xFF );
                        System.arraycopy( byte_r, 0, rgbSig, i, byte_r.length );
                        i += byte_r.length;
                        rgbSig[i++] = (byte)0x02;
                        rgbSig[i++] = (byte)( byte_s.length & 0xFF );
                        System.arraycopy( byte_s, 0, rgbSig, i, byte_s.length );
                        break;
                    }
                    default:
                    {
                        throw new SignatureException( "Unknown signature format" );
                    }
                }

			return rgbSig;
		}
    }

	/**
	 * Builds new domain values and keys. It derives a 160-bit odd subgroupOrder from a random
	 * 20-byte seed (hash of seed XOR hash of seed+1, top and bottom bits forced), retrying until
	 * it is a probable prime. It then searches for a prime of keySize bits that is 1 mod 2 *
	 * subgroupOrder, derives the generator, and draws the key pair.
	 */
	private void generateParameters() throws SignatureException
	{
		Random rand = new SecureRandom();
		byte[] seed_bytes = new byte[20];
		boolean found = false;
		while( !found )
		{
			while( true )
			{
				rand.nextBytes( seed_bytes );
				seed = new BigInteger( 1, seed_bytes );
				byte[] bytes_seed_p_1 = ByteUtil.toBytes( seed.add( BigInteger.ONE ).mod( Q_LIMIT ) );
		
				byte[] U = digest.hash( seed_bytes );					
				byte[] V = digest.hash( bytes_seed_p_1 );					
				byte[] W = new byte[20];		
		
				for(int i = 0; i < W.length; i++ )
				{
					W[i] = (byte)( U[i] ^ V[i] );
				}
		
				// Sets the top bit of the first byte so subgroupOrder is exactly 160 bits; the
				// next line makes it odd.
				W[0] |= 0xFFFFFF80;
				W[19] |= 1;
		
				subgroupOrder = new BigInteger( 1, W ); 
				
				if( subgroupOrder.isProbablePrime( 20 ) )
				{
					break;
				}
			}
		
			// Splits keySize - 1 into whole 160-bit hash blocks and leftover bits, e.g. 1024 gives
			// _n = 6 and _b = 63, so seven hashes are joined and the last keeps only 63 bits.
			int _n = ( keySize - 1 ) / 160;
			int _b = ( keySize - 1 ) % 160; 

			int offset = 2;
			BigInteger W = null;
			searchCount = 0;					
			while( searchCount < 4096 )
			{
				for( int i = 0; i <= _n; i++ )
				{
					byte[] offsetBytes = ByteUtil.toBytes(seed.add( BigInteger.valueOf( offset ) ).add( BigInteger.valueOf( (long)i ) ).mod( Q_LIMIT ));
					BigInteger V = new BigInteger( 1, digest.hash( offsetBytes ) );
					
					if ( i == 0 )
					{
						W = V;
					}
					else
					{
						if ( i == _n )
						{
							W = W.add ( V.mod( TWO.pow( _b ) ).multiply( TWO.pow( i * 160 ) ) );
						}
						else
						{
							W = W.add ( V.multiply( TWO.pow( i * 160 ) ) );
						}
					}
				}
		
				// Adding 2^(keySize-1) forces the top bit; subtracting C = (X mod 2q) - 1 makes
				// prime congruent to 1 mod 2q, so (prime - 1) is divisible by subgroupOrder.
				BigInteger X = W.add( TWO.pow( keySize - 1 ) ); 
				BigInteger C//( subgroupOrder * 2 )
					= X.mod( TWO.multiply( subgroupOrder ) ).subtract( BigInteger.ONE );
				prime = X.subtract( C );
				
		//		p = 2qC + 1
				if( ( prime.compareTo( TWO.pow( keySize - 1 ) ) >= 0 ) && prime.isProbablePrime( 10 ) )
				{
					found = true;
					break;
				}
		
				// Each candidate uses _n + 1 fresh seed offsets, so the next candidate's hashes
				// never reuse inputs from the last.
				offset = offset + _n + 1; 
				searchCount++;
			} 
		}
		
		//g = h^((p-1)/q) mod p
		{
			// Tries h = 2, 3, ... and keeps the first h^((p-1)/q) mod p above 1, which gives a
			// generator of the order-q subgroup.
			BigInteger h2 = TWO;
			BigInteger exp = prime.subtract( BigInteger.ONE ).divide( subgroupOrder );
			while( h2.compareTo( prime.subtract( BigInteger.ONE ) ) < 0 )
			{
				generator = h2.modPow( exp, prime );
				if ( generator.compareTo( BigInteger.ONE ) > 0 )
				{
					break;
				}
				
				h2 = h2.add( BigInteger.ONE );
			}
		}
	
		//Generate our private key.		
		privateKey = new BigInteger( 160, rand );
		// Redraws until 0 < privateKey < subgroupOrder; since subgroupOrder has its top bit set, a
		// 160-bit draw passes about half the time.
		while ( privateKey.compareTo( BigInteger.ZERO ) <= 0 
		  || privateKey.compareTo( subgroupOrder ) >= 0 )
		{
			privateKey = new BigInteger( 160, rand );
		}
		//And our public key.
		publicKey = generator.modPow( privateKey, prime );
	}

	//Get the algorithm parameters, generating them first if none are set.
	public DsaParameters getParameters( boolean includePrivate ) throws SignatureException
	{
		// A first call with no values set generates fresh domain values and a fresh key pair,
		// which replace nothing else already set.
		if (generator == null)
		{
			//Generate new parameters and keys.
			generateParameters();
		}
		
		DsaParameters parameters = new DsaParameters();
		parameters.prime = ByteUtil.toBytes(prime);
		parameters.subgroupOrder = ByteUtil.toBytes(subgroupOrder);
		parameters.generator = ByteUtil.toBytes(generator);

		// publicKey can be null here when setParameters was given only a private key.
		if (publicKey != null)
		{
			parameters.publicKey = ByteUtil.toBytes(publicKey);
		}
		
        if (includePrivate)
        {
        	parameters.privateKey = ByteUtil.toBytes(privateKey);
        }
        
		return parameters;
	}
	
	public void setParameters(DsaParameters parameters) throws SignatureException
	{
		BigInteger p = null;
		BigInteger q = null;

		// Requires prime, subgroupOrder and generator bytes, plus at least one of the two keys.
		if (parameters.prime == null || (p = new BigInteger(1, parameters.prime)).intValue() == 0
			|| parameters.subgroupOrder == null || (q = new BigInteger(1, parameters.subgroupOrder)).intValue() == 0
			|| parameters.generator == null
			|| (parameters.publicKey == null && parameters.privateKey == null))
		{
			throw new SignatureException("Specified DSA parameters are invalid.");
		}

		if( fipsMode && !ByteUtil.isKeySizeValid( keySizeRanges, p.bitLength() ) )
		{
			ByteUtil.validateKeySizeRanges( keySizeRanges );
		}
		
		// keySize follows the bit length of the supplied prime, e.g. a 1024-bit prime sets keySize
		// to 1024.
		keySize = p.bitLength();
		
		prime = p;
		subgroupOrder = q;
		generator = new BigInteger(1, parameters.generator);
		
		if (parameters.publicKey != null)
		{
			publicKey = new BigInteger(1, parameters.publicKey);
		}

		// A key left null in parameters keeps whatever value the field already held.
		if (parameters.privateKey != null)
		{
			privateKey = new BigInteger(1, parameters.privateKey);
		}
	}

	public byte[] signData(byte[] rgbData) throws SignatureException
	{
		return signRange(rgbData, 0, rgbData.length);
	}
	
	public byte[] signRange(byte[] rgbData, int offset, int count) throws SignatureException
	{
		// Hashes the given range with the digest field before signing, so the hash signed is
		// always that digest's output.
		return sign(digest.hash(rgbData, offset, count));
	}

	public byte[] signWithAlgorithm(byte[] rgbHash, String algid) throws SignatureException
	{
		if (rgbHash == null)
		{
			throw new NullArgumentException("rgbHash");
		}

		// algid only has to match one of the listed names or dotted identifiers; the hash is
		// signed as given and is never rehashed.
		if (algid == null 
			|| (!algid.equals("1.3.14.3.2.26") 
			    && !algid.equals("SHA1")
			    
			    && !algid.equals("2.16.840.1.101.3.4.2.1") 
			    && !algid.equals("SHA256")
			    
			    && !algid.equals("2.16.840.1.101.3.4.2.2") 
			    && !algid.equals("SHA384")
			    
			    && !algid.equals("2.16.840.1.101.3.4.2.3") 
			    && !algid.equals("SHA512")
			    
			    && !algid.equals("2.16.840.1.101.3.4.2.4") 
			    && !algid.equals("SHA224")
			    
			    && !algid.equals("RIPEMD160")) )
		{
			throw new SignatureException("DSA signatures require SHA1, SHA256, SHA384, SHA512, SHA224, or RIPEMD160.");
		}

		return sign(rgbHash);
	}
	
	public boolean verify(byte[] rgbData, byte[] rgbSig) throws SignatureException
	{
		// Hashes the whole data array with the digest field, matching what signData signs.
		return verifyHash(digest.hash(rgbData), rgbSig);
	}

	public boolean verifyHash(byte[] rgbHash, byte[] rgbSig) throws SignatureException
	{
		if (rgbHash == null)
		{
			throw new NullArgumentException("rgbHash");
		}
		if (rgbSig == null)
		{
			throw new NullArgumentException("rgbSignature");
		}
		if (generator == null)
		{
			throw new SignatureException("DSA parameters not set.");
		}

		{
			byte[] r_bytes = null;
			byte[] s_bytes = null;
	
			// check to see if the signature is der encoded
			if ( isDerEncoded( rgbSig ) )
			{
				// Index 3 holds r's length after the 0x30 tag, the sequence length and r's 0x02
				// tag; after copying r, j skips r's bytes and s's 0x02 tag to reach s's length
				// byte.
				int j = 3;
				r_bytes = new byte[rgbSig[j++] & 0xFF];
				System.arraycopy( rgbSig, j, r_bytes, 0, r_bytes.length );
				j += r_bytes.length + 1;
				s_bytes = new byte[rgbSig[j++] & 0xFF];
				System.arraycopy( rgbSig, j, s_bytes, 0, s_bytes.length );
			}
			else
			{
				// r and s each fill one half, as sign writes them
				int half = rgbSig.length / 2;
				r_bytes = new byte[half];
				System.arraycopy( rgbSig, 0, r_bytes, 0, half );
				s_bytes = new byte[rgbSig.length - half];
				System.arraycopy( rgbSig, half, s_bytes, 0, rgbSig.length - half );
			}
	
			BigInteger r = new BigInteger( 1, r_bytes );
			BigInteger s = new BigInteger( 1, s_bytes );
			// Values outside 1 to subgroupOrder - 1 are rejected before modInverse, which has no
			// inverse to return for s = 0.
			if ( r.signum() <= 0 || r.compareTo( subgroupOrder ) >= 0
				|| s.signum() <= 0 || s.compareTo( subgroupOrder ) >= 0 )
			{
				return false;
			}
			BigInteger hh = new BigInteger( 1, rgbHash );
			BigInteger w = s.modInverse(subgroupOrder);
			BigInteger u1 = hh.multiply( w ).mod( subgroupOrder );
			BigInteger u2 = r.multiply( w ).mod( subgroupOrder );
			
			// v = ((g^u1 * y^u2) mod p) mod q; the signature holds only when v equals r.
			BigInteger v = generator.modPow(u1, prime).multiply( publicKey.modPow(u2, prime) ).mod( prime ).mod( subgroupOrder );
			return ( v.equals( r ) );
		}
	}
	
	/**
	 * Checks only the header bytes of the DER layout: the 0x30 tag, a sequence length that fits,
	 * r's 0x02 tag and length, then s's 0x02 tag and an s length that stays inside the array.
	 */
	private static boolean isDerEncoded( byte[] signature )
	{
		if( ( signature == null ) || ( signature.length < 6 ) )
		{
			return false;
		}
		
		//signature must be a sequence
		int i = 0;
		if ( signature[i++] != 0x30 )
		{
			return false;
		}
		//the length of the sequence must not exceed the number of bytes available
		if ( i + ( signature[i++] & 0xFF ) > signature.length )
		{
			return false;
		}
		
		//set of signature numbers, r should be included in the set
		if ( signature[i++] != 0x02 )
		{
			return false;
		}
		//skip the length
		i += ( signature[i] & 0xFF ) + 1;
		if ( i >= signature.length ) // return if there aren't any more bytes
		{
			return false;
		}
		
		//set of signature numbers, s should be included in the set after r
		if ( signature[i++] != 0x02 )
		{
			return false;
		}
		//skip the length
		i += ( signature[i] & 0xFF );
		if ( i >= signature.length ) // return if there aren't any more bytes
		{
			return false;
		}

		//if we've made it this far just assume the best...
		return true;
	}
}
