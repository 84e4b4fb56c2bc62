/*
 * Tests SecurityUtil's DES, check-value, MAC and RSA helpers by round trip and by fixed expected
 * outputs, using HexCodec to build keys and compare results. One 1024-bit RSA pair is made before
 * any test runs and is shared by the key-splitting, rebuilding and encryption tests. Bad inputs
 * are expected to raise IllegalArgumentException.
 */
package com.brarenor.cryptokit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Cipher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SecurityUtilTest {
    private static final byte[] DES_KEY = HexCodec.hexDecode("0123456789ABCDEF");
    /**
     * Its two 8-byte halves differ, so it is a real double-length key rather than a repeated
     * single one.
     */
    private static final byte[] DOUBLE_KEY = HexCodec.hexDecode("0123456789ABCDEFFEDCBA9876543210");

    private static KeyPair rsaPair;

    /**
     * Runs once before all tests; every RSA test reads the same rsaPair, so none may replace it.
     */
    @BeforeAll
    static void generateRsaPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        rsaPair = generator.generateKeyPair();
    }

    @Test
    void generatedKeyIsSixteenRandomBytesThatWork() throws Exception {
        byte[] key = SecurityUtil.generate128bitDESKey();
        assertEquals(16, key.length);
        // Two calls giving equal keys would mean the generator is not random, so this catches a
        // fixed or reused key.
        assertFalse(Arrays.equals(key, SecurityUtil.generate128bitDESKey()));
        byte[] plain = "12345678".getBytes(StandardCharsets.US_ASCII);
        byte[] decrypted = SecurityUtil.decryptWithDESKey(key, SecurityUtil.encryptWithDESKey(key, plain));
        // Decryption keeps the padding, so the result is longer than the 8 plaintext bytes and
        // only its prefix is compared.
        assertArrayEquals(plain, Arrays.copyOf(decrypted, 8));
    }

    @Test
    void checkValueOfSingleDoubleAndTripleLengthKeys() throws Exception {
        assertEquals("D5D44FF7", hex(SecurityUtil.calcChecksum(DES_KEY)));
        assertEquals("08D7B4FB", hex(SecurityUtil.calcChecksum(DOUBLE_KEY)));
        // The third 8-byte part repeats the first, so this 24-byte key acts as the double key and
        // must give the same check value.
        byte[] tripleKey = HexCodec.hexDecode("0123456789ABCDEFFEDCBA98765432100123456789ABCDEF");
        assertEquals("08D7B4FB", hex(SecurityUtil.calcChecksum(tripleKey)));
        // 12 bytes is not 8, 16 or 24, so it is rejected, as is null.
        assertThrows(IllegalArgumentException.class, () -> SecurityUtil.calcChecksum(new byte[12]));
        assertThrows(IllegalArgumentException.class, () -> SecurityUtil.calcChecksum(null));
    }

    @Test
    void verifyChecksumComparesWithTheCheckValue() throws Exception {
        assertTrue(SecurityUtil.verifyChecksum(DOUBLE_KEY, HexCodec.hexDecode("08D7B4FB")));
        assertFalse(SecurityUtil.verifyChecksum(DOUBLE_KEY, HexCodec.hexDecode("D5D44FF7")));
        // An empty expected value is rejected rather than treated as a match.
        assertThrows(IllegalArgumentException.class, () -> SecurityUtil.verifyChecksum(DOUBLE_KEY, new byte[0]));
    }

    @Test
    void encryptThenDecryptGivesPlaintextWithItsPadding() throws Exception {
        byte[] plain = "PIN BLOCK".getBytes(StandardCharsets.US_ASCII);
        // 9 plaintext bytes pad to 16, so 7 padding bytes each holding 7; decryption returns them
        // unstripped, for both key lengths.
        byte[] padded = Arrays.copyOf(plain, 16);
        Arrays.fill(padded, plain.length, 16, (byte) 7);
        for (byte[] key : new byte[][] {DES_KEY, DOUBLE_KEY}) {
            byte[] cipherBytes = SecurityUtil.encryptWithDESKey(key, plain);
            assertArrayEquals(padded, SecurityUtil.decryptWithDESKey(key, cipherBytes));
        }
        // A 7-byte key fits no DES length, and both directions reject it.
        assertThrows(IllegalArgumentException.class, () -> SecurityUtil.encryptWithDESKey(new byte[7], plain));
        assertThrows(IllegalArgumentException.class, () -> SecurityUtil.decryptWithDESKey(new byte[7], padded));
    }

    @Test
    void macOfTerminalMessage() throws Exception {
        byte[] mak = HexCodec.hexDecode("1122334455667788");
        byte[] mab = "0200 3000 000000001000 123456".getBytes(StandardCharsets.US_ASCII);
        // The fixed expected value pins the MAC for this 8-byte key and message; a 16-byte key or
        // an empty message is rejected.
        assertEquals("31281630", new String(SecurityUtil.getMAC(mak, mab), StandardCharsets.US_ASCII));
        assertThrows(IllegalArgumentException.class, () -> SecurityUtil.getMAC(new byte[16], mab));
        assertThrows(IllegalArgumentException.class, () -> SecurityUtil.getMAC(mak, new byte[0]));
    }

    @Test
    void splitPublicKeyGivesModulusAndExponentInHex() throws Exception {
        RSAPublicKey publicKey = (RSAPublicKey) rsaPair.getPublic();
        Map<String, String> parts = SecurityUtil.splitPublicKey(publicKey);
        // %0256X writes the 128-byte modulus as exactly 256 upper-case hex digits, the form DF02
        // must match.
        assertEquals(String.format("%0256X", publicKey.getModulus()), parts.get("DF02"));
        assertEquals("010001", parts.get("DF04"));
        // A key that is not RSA cannot be split and is rejected.
        PublicKey ecKey = KeyPairGenerator.getInstance("EC").generateKeyPair().getPublic();
        assertThrows(IllegalArgumentException.class, () -> SecurityUtil.splitPublicKey(ecKey));
    }

    @Test
    void publicKeyRebuiltFromItsSplitParts() throws Exception {
        Map<String, String> parts = SecurityUtil.splitPublicKey(rsaPair.getPublic());
        // The exponent goes first, the modulus second, and the rebuilt key must equal the
        // original.
        assertEquals(rsaPair.getPublic(), SecurityUtil.buildPublicKey(parts.get("DF04"), parts.get("DF02")));
    }

    @Test
    void publicKeyRebuiltFromItsEncodedBytes() throws Exception {
        byte[] encoded = SecurityUtil.convertPublicKey2Bytes(rsaPair.getPublic());
        assertEquals(rsaPair.getPublic(), SecurityUtil.buildPublicKey(encoded));
    }

    @Test
    void privateKeyDecryptsWhatThePublicKeyEncrypted() throws Exception {
        byte[] sessionKey = SecurityUtil.generate128bitDESKey();
        byte[] cipherBytes = SecurityUtil.encryptWithPublicKey(rsaPair.getPublic(), sessionKey);
        // Decrypting with a plain JCE cipher shows that encryptWithPublicKey's output fits RSA
        // with PKCS#1 padding.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, rsaPair.getPrivate());
        assertArrayEquals(sessionKey, cipher.doFinal(cipherBytes));
    }

    private static String hex(byte[] bytes) {
        return HexCodec.hexEncode(bytes, 0, bytes.length);
    }
}
