/*
 * Checks the signing, cipher and DER helpers against the JDK's own DSA provider and against fixed
 * expected bytes. The DSA tests copy a JDK key pair into DsaParameters and check that signatures
 * pass both ways: DER from the JDK, and the fixed-width r‖s form from DsaSigner. Each test builds
 * its own objects, so no state is shared and the tests can run in any order.
 */
package BranoNia;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class CryptoTest {

	/**
	 * Turns the hex strings of expected vectors into byte arrays.
	 */
	private static byte[] hex(String s) {
		return HexFormat.of().parseHex(s);
	}

	/**
	 * DsaParameters holds its numbers as byte arrays, so each JDK key component passes through
	 * ByteUtil.toBytes here.
	 */
	private static byte[] unsigned(BigInteger n) {
		return ByteUtil.toBytes(n);
	}

	@Test
	void dsaAgreesWithTheJdk() throws Exception {
		// A 1024-bit JDK key pair gives DsaSigner the same p, q, g, y and x that the JDK uses, so
		// signatures can be checked across both implementations.
		KeyPairGenerator gen = KeyPairGenerator.getInstance("DSA");
		gen.initialize(1024);
		KeyPair pair = gen.generateKeyPair();
		DSAParams p = ((DSAPublicKey) pair.getPublic()).getParams();
		DsaParameters params = new DsaParameters();
		params.prime = unsigned(p.getP());
		params.subgroupOrder = unsigned(p.getQ());
		params.generator = unsigned(p.getG());
		params.publicKey = unsigned(((DSAPublicKey) pair.getPublic()).getY());
		params.privateKey = unsigned(((DSAPrivateKey) pair.getPrivate()).getX());
		byte[] data = "feed data".getBytes(StandardCharsets.UTF_8);

		// a DER signature of the JDK verifies here
		Signature jdk = Signature.getInstance("SHA1withDSA");
		jdk.initSign(pair.getPrivate());
		jdk.update(data);
		// SHA1withDSA emits the ASN.1 DER SEQUENCE of r and s, so this checks that signer.verify
		// accepts the DER form.
		byte[] der = jdk.sign();
		DsaSigner signer = new DsaSigner();
		signer.setParameters(params);
		assertTrue(signer.verify(data, der));
		// One changed character in the data must make the same signature fail.
		assertFalse(signer.verify("feed dat4".getBytes(StandardCharsets.UTF_8), der));

		// an IEEE signature made here verifies in the JDK
		byte[] sig = signer.signData(data);
		// 40 bytes means r and s of 20 bytes each, the width of the 160-bit q that the JDK picks
		// for 1024-bit keys.
		assertEquals(40, sig.length);
		// The P1363 format is the fixed-width r‖s concatenation, the same layout that signData
		// returns.
		Signature check = Signature.getInstance("SHA1withDSAinP1363Format");
		check.initVerify(pair.getPublic());
		check.update(data);
		assertTrue(check.verify(sig));
		// The same verify call accepts both the DER signature above and this 40-byte raw form.
		assertTrue(signer.verify(data, sig));
		assertEquals(signer.signRange(data, 0, data.length).length, 40);

		// the nonce k = (h + x r) / s mod q takes the subgroup order's full width, not only its low bytes
		BigInteger q = p.getQ();
		BigInteger x = ((DSAPrivateKey) pair.getPrivate()).getX();
		// h is the SHA-1 digest read as a positive integer. At 160 bits it is as wide as q, so no
		// truncation is needed.
		BigInteger h = new BigInteger(1, java.security.MessageDigest.getInstance("SHA-1").digest(data));
		int widest = 0;
		for (int i = 0; i < 8; i++) {
			byte[] rs = signer.signData(data);
			BigInteger r = new BigInteger(1, java.util.Arrays.copyOfRange(rs, 0, 20));
			BigInteger s = new BigInteger(1, java.util.Arrays.copyOfRange(rs, 20, 40));
			// Solving s = k⁻¹(h + x·r) mod q for k gives k = (h + x·r)·s⁻¹ mod q, which recovers
			// each signature's nonce.
			widest = Math.max(widest, h.add(x.multiply(r)).multiply(s.modInverse(q)).mod(q).bitLength());
		}
		// A k taken from only the low 19 bytes would have at most 152 bits. A uniform k below a
		// 160-bit q falls that low about once in 256 tries, so eight signatures all at or below
		// 152 bits point to a narrowed nonce.
		assertTrue(widest > 152, "k has at most " + widest + " bits");
	}

	@Test
	void dsaGeneratesParametersAndRefusesBadInput() throws Exception {
		DsaSigner signer = new DsaSigner();
		// Passing true makes the signer generate fresh parameters, and the next line checks that
		// the prime has 1024 bits.
		DsaParameters generated = signer.getParameters(true);
		assertEquals(1024, new BigInteger(1, generated.prime).bitLength());
		byte[] data = {1, 2, 3};
		DsaSigner other = new DsaSigner();
		// Clearing the private key gives other a verify-only copy of the same group and public
		// key.
		generated.privateKey = null;
		other.setParameters(generated);
		assertTrue(other.verify(data, signer.signData(data)));
		SignatureException e = assertThrows(SignatureException.class, () -> other.signData(data));
		assertEquals("Cannot sign without a private key.", e.getMessage());

		// With neither key present, setParameters rejects the whole parameter set.
		generated.publicKey = null;
		e = assertThrows(SignatureException.class, () -> other.setParameters(generated));
		assertEquals("Specified DSA parameters are invalid.", e.getMessage());
		// MD5 is not an accepted digest name for signWithAlgorithm.
		assertThrows(SignatureException.class, () -> signer.signWithAlgorithm(new byte[20], "MD5"));
		// a raw signature splits into halves, whatever the hash length
		byte[] sha256 = java.security.MessageDigest.getInstance("SHA-256").digest(data);
		byte[] sig = signer.signWithAlgorithm(sha256, "SHA256");
		assertEquals(40, sig.length);
		assertTrue(signer.verifyHash(sha256, sig));
		// A signer that was never given parameters throws on verify instead of returning false.
		assertThrows(SignatureException.class, () -> new DsaSigner().verify(data, new byte[40]));
	}

	@Test
	void rc4MatchesThePublishedVectorAndInverts() {
		Rc4Cipher rc4 = new Rc4Cipher();
		// The RC4 state advances with every byte, so setKey is called again before decrypting to
		// restart the keystream from the beginning.
		rc4.setKey("Key".getBytes(StandardCharsets.US_ASCII));
		byte[] data = "Plaintext".getBytes(StandardCharsets.US_ASCII);
		rc4.encrypt(data);
		assertArrayEquals(hex("bbf316e8d940af0ad3"), data);
		rc4.setKey("Key".getBytes(StandardCharsets.US_ASCII));
		// The keystream is XORed into the data, so applying the same keystream a second time
		// restores the plaintext.
		rc4.apply(data);
		assertEquals("Plaintext", new String(data, StandardCharsets.US_ASCII));
	}

	@Test
	void teaMatchesThePublishedVectorAndInverts() {
		int[] key = new int[4];
		TeaCipher.bytesToKey(new byte[16], key);
		byte[] block = new byte[8];
		// The same round count, 32, must be passed to both encipher and decipher for the block to
		// come back unchanged.
		TeaCipher.encipher(block, key, 32);
		assertArrayEquals(hex("41ea3a0a94baa940"), block);
		TeaCipher.decipher(block, key, 32);
		assertArrayEquals(new byte[8], block);
	}

	/**
	 * BlockDecoder transforms the array in place with a 16-byte block size, so the helper returns
	 * the same array it passed in.
	 */
	private static byte[] transform(String key, String block, int type) throws Exception {
		byte[] data = hex(block);
		new BlockDecoder(hex(key), data, 16, type).transformBlock();
		return data;
	}

	@Test
	void blockDecoderDecryptsAndRunsTheForwardCipherForFeedbackModes() throws Exception {
		String key128 = "000102030405060708090a0b0c0d0e0f";
		String key256 = key128 + "101112131415161718191a1b1c1d1e1f";
		String plain = "00112233445566778899aabbccddeeff";
		// FIPS-197 appendix C
		assertArrayEquals(hex(plain), transform(key128, "69c4e0d86a7b0430d8cdb78070b4c55a", 2));
		assertArrayEquals(hex(plain), transform(key256, "8ea2b7ca516745bfeafc49904b496089", 1));
		assertArrayEquals(hex("69c4e0d86a7b0430d8cdb78070b4c55a"), transform(key128, plain, 3));
		assertArrayEquals(hex("8ea2b7ca516745bfeafc49904b496089"), transform(key256, plain, 4));
	}

	@Test
	void derSequencesReadBackAndStopAtATruncatedPart() throws Exception {
		AsnSequenceEncoder seq = new AsnSequenceEncoder();
		seq.header.tag = 0x02;
		seq.header.value = new byte[] {5};
		seq.body.tag = 0x04;
		seq.body.value = new byte[200];
		Asn1Writer writer = new Asn1Writer();
		// The content is header 02 01 05 (3 bytes) plus body 04 81 C8 and 200 bytes (203), 206
		// bytes in all. That is above 127, so the outer length takes the long form 81 CE.
		seq.writeTo(writer);
		byte[] bytes = writer.toByteArray();
		assertEquals(0x30, bytes[0] & 0xFF);
		AsnSequenceEncoder read = new AsnSequenceEncoder();
		// the content starts after the tag and the long-form length 0x81 0xCE
		assertEquals(bytes.length, read.decodeFields(bytes, 3));
		assertArrayEquals(new byte[] {5}, read.header.value);
		assertEquals(200, read.body.value.length);
		byte[] cut = java.util.Arrays.copyOf(bytes, bytes.length - 1);
		// With the body one byte short, decoding stops after the header element and returns 3 + 3
		// = 6.
		assertEquals(6, new AsnSequenceEncoder().decodeFields(cut, 3));

		ChainedRecord chained = new ChainedRecord();
		chained.headPart.value = new byte[] {1};
		chained.middlePart.value = new byte[] {2, 2};
		chained.tailPart.value = new byte[] {3, 3, 3};
		writer = new Asn1Writer();
		chained.writeTo(writer);
		bytes = writer.toByteArray();
		ChainedRecord readChained = new ChainedRecord();
		// The outer length is short form here, so the content starts at offset 2.
		assertEquals(bytes.length, readChained.decodeFields(bytes, 2));
		assertArrayEquals(new byte[] {3, 3, 3}, readChained.tailPart.value);
		ChainedRecord partial = new ChainedRecord();
		// Eight bytes hold the head part (ending at 2 + 3 = 5) but not all four bytes of the
		// middle part, so 5 comes back and middle is marked incomplete.
		assertEquals(5, partial.decodeFields(java.util.Arrays.copyOf(bytes, 8), 2));
		assertFalse(partial.middlePart.complete);

		TripleRecord triple = new TripleRecord();
		triple.first.value = new byte[] {9};
		triple.third.tag = 0x0C;
		triple.third.value = "x".getBytes(StandardCharsets.US_ASCII);
		RecordBuffer buffer = new RecordBuffer();
		// The second field keeps its default value; only first and third are set, and the read
		// checks that they round-trip, including the 0x0C tag.
		triple.write(buffer);
		TripleRecord readTriple = new TripleRecord();
		readTriple.read(buffer);
		assertArrayEquals(new byte[] {9}, readTriple.first.value);
		assertEquals(0x0C, readTriple.third.tag);
		assertArrayEquals("x".getBytes(StandardCharsets.US_ASCII), readTriple.third.value);
		RecordBuffer wrongType = new RecordBuffer();
		// A header tagged 0x31, a DER SET and not a SEQUENCE, makes TripleRecord.read throw.
		wrongType.writeHeader(0x31, new byte[0], 0, 0);
		assertThrows(RecordException.class, () -> new TripleRecord().read(wrongType));
	}
}
