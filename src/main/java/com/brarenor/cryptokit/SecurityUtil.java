package com.brarenor.cryptokit;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.KeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

public class SecurityUtil {
    private static final String SIXTEEN_ZERO_BYTES = "00000000000000000000000000000000";

    /**
     * Generates a random double-length triple-DES key (16 bytes).
     *
     * @return the first 16 bytes of a generated DESede key
     */
    public static byte[] generate128bitDESKey() throws Exception {

        KeyGenerator kg = KeyGenerator.getInstance("DESede");
        SecretKey secureKey = kg.generateKey();
        byte[] keyBytes = secureKey.getEncoded();
        return Arrays.copyOf(keyBytes, 16);

    }


    public static byte[] encryptWithPublicKey(PublicKey publicKey, byte[] plainBytes) throws Exception {

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(plainBytes);
    }

    /**
     * @param exp     public exponent as hex string
     * @param modulus modulus as hex string
     */
    public static PublicKey buildPublicKey(String exp, String modulus)
            throws Exception {

        BigInteger N = new BigInteger(modulus, 16);
        BigInteger E = new BigInteger(exp, 16);

        RSAPublicKeySpec keySpec = new RSAPublicKeySpec(N, E);

        KeyFactory keyFactory = KeyFactory.getInstance("RSA");

        return keyFactory.generatePublic(keySpec);
    }

    public static Map<String, String> splitPublicKey(PublicKey publicKey) {

        if (!(publicKey instanceof RSAPublicKey)) {
            throw new IllegalArgumentException("RSA Public Key is required");
        }

        byte[] exponent = ((RSAPublicKey) publicKey).getPublicExponent()
                .toByteArray();

        byte[] modulus = ((RSAPublicKey) publicKey).getModulus().toByteArray();
        Map<String, String> result = new HashMap<>();
        // skip the leading sign byte of the modulus
        result.put("DF02", HexCodec.hexEncode(modulus, 1, modulus.length - 1));
        result.put("DF04", HexCodec.hexEncode(exponent, 0, exponent.length));
        return result;
    }

    public static PublicKey buildPublicKey(byte[] keyBits) throws Exception {

        KeyFactory keyFactory = KeyFactory.getInstance("RSA");

        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBits);

        return keyFactory.generatePublic(x509KeySpec);
    }

    public static byte[] convertPublicKey2Bytes(PublicKey publicKey) {

        return publicKey.getEncoded();

    }

    /**
     * calc the key check value to 4 bytes
     *
     * @param keyBytes supports 24 bytes, 16 bytes and 8 bytes keys
     * @return the key check value, 4 bytes
     */
    public static byte[] calcChecksum(byte[] keyBytes)
            throws Exception {

        if (keyBytes == null || (keyBytes.length != 16 && keyBytes.length != 8 && keyBytes.length != 24)) {

            throw new IllegalArgumentException("input key must has 24 bytes or 16 bytes or 8 bytes");

        }

        if (keyBytes.length == 16) {
            // expand the double-length key to triple length (K1 K2 K1)
            byte[] tmp = new byte[24];
            System.arraycopy(keyBytes, 0, tmp, 0, 16);
            System.arraycopy(keyBytes, 0, tmp, 16, 8);
            keyBytes = tmp;
        }

        KeySpec keySpec = null;
        String algorithm = null;
        if (keyBytes.length == 8) {
            keySpec = new DESKeySpec(keyBytes);
            algorithm = "DES";
        } else {
            keySpec = new DESedeKeySpec(keyBytes);
            algorithm = "DESede";
        }
        SecretKey keyObj = SecretKeyFactory.getInstance(algorithm).generateSecret(keySpec);
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.ENCRYPT_MODE, keyObj, new SecureRandom());
        byte[] keyCheckValue =cipher.doFinal(HexCodec.hexDecode(SIXTEEN_ZERO_BYTES));

        return Arrays.copyOf(keyCheckValue, 4);


    }

    /**
     * verify the input checksum with the calced checksum.
     *
     * @param keyBytes: supports 24 bytes, 16 bytes and 8 bytes keys
     * @param checksum: 4 bytes checksum.
     */
    public static boolean verifyChecksum(byte[] keyBytes, byte[] checksum)
            throws Exception {
        if (checksum == null || checksum.length == 0) {
            throw new IllegalArgumentException("Checksum should not be empty");
        }

        byte[] calcedChecksum = calcChecksum(keyBytes);


        return Arrays.equals(checksum, calcedChecksum);

    }
    /**
     *
     * @param secretKeyBytes 24, 16 or 8 bytes key
     */
    public static byte[] decryptWithDESKey(byte[] secretKeyBytes, byte[] cipherBytes)
            throws Exception {
        if (secretKeyBytes == null || (secretKeyBytes.length != 16 && secretKeyBytes.length != 8 && secretKeyBytes.length != 24)) {

            throw new IllegalArgumentException("input key must has 24 bytes or 16 bytes or 8 bytes");

        }
        if (secretKeyBytes.length == 16) {
            // expand the double-length key to triple length (K1 K2 K1)
            byte[] tmp = new byte[24];
            System.arraycopy(secretKeyBytes, 0, tmp, 0, 16);
            System.arraycopy(secretKeyBytes, 0, tmp, 16, 8);
            secretKeyBytes = tmp;
        }


        KeySpec keySpec = null;
        String algorithm = null;
        if (secretKeyBytes.length == 8) {
            keySpec = new DESKeySpec(secretKeyBytes);
            algorithm = "DES";
        } else {
            keySpec = new DESedeKeySpec(secretKeyBytes);
            algorithm = "DESede";
        }
        SecretKey keyObj = SecretKeyFactory.getInstance(algorithm).generateSecret(keySpec);
        Cipher cipher = Cipher.getInstance(algorithm +"/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, keyObj, new SecureRandom());

        return cipher.doFinal(cipherBytes);

    }

    /**
     *
     * @param secretKeyBytes 24, 16 or 8 bytes key
     * @param data original data to be encrypted, with pkcs5 padding.
     */
    public static byte[] encryptWithDESKey(byte[] secretKeyBytes, byte[] data)
            throws Exception {
        if (secretKeyBytes == null || (secretKeyBytes.length != 16 && secretKeyBytes.length != 8 && secretKeyBytes.length != 24)) {

            throw new IllegalArgumentException("input key must has 24 bytes or 16 bytes or 8 bytes");

        }

        if (secretKeyBytes.length == 16) {
            // expand the double-length key to triple length (K1 K2 K1)
            byte[] tmp = new byte[24];
            System.arraycopy(secretKeyBytes, 0, tmp, 0, 16);
            System.arraycopy(secretKeyBytes, 0, tmp, 16, 8);
            secretKeyBytes = tmp;
        }

        KeySpec keySpec = null;
        String algorithm = null;
        if (secretKeyBytes.length == 8) {
            keySpec = new DESKeySpec(secretKeyBytes);
            algorithm = "DES";
        } else {
            keySpec = new DESedeKeySpec(secretKeyBytes);
            algorithm = "DESede";
        }
        SecretKey keyObj = SecretKeyFactory.getInstance(algorithm).generateSecret(keySpec);

        Cipher cipher = Cipher.getInstance(algorithm +"/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keyObj, new SecureRandom());
        return cipher.doFinal(data);
    }


    /**
     * Generates the message authentication code (MAC) of the data.
     * <p>
     * 1) The mab is zero-padded to a multiple of 8 bytes and all 8-byte blocks are XORed together.
     * 2) The result of step 1 is converted to a string of 16 hexadecimal characters.
     * 3) The first 8 characters are encrypted with the single DES message authentication key (MAK).
     * 4) The result of step 3 is XORed with the last 8 characters of step 2.
     * 5) The result of step 4 is encrypted with the MAK.
     * 6) The result is converted to a string of hexadecimal characters.
     * 7) The left most 8 characters of the result are returned as the MAC.
     *
     * @param _MAK 8 bytes message authentication key
     * @param mab  : the message auth bytes, each data is in the range 0 to 255
     */
    public static byte[] getMAC(byte[] _MAK, byte[] mab) throws Exception {
        if (_MAK == null || _MAK.length != 8) {
            throw new IllegalArgumentException("input MAK must has 8 bytes");
        }

        if (mab == null || mab.length == 0) {
            throw new IllegalArgumentException("input mab should not be empty");
        }
        int n = mab.length / 8;
        if (mab.length % 8 != 0) {
            n++;
            byte[] tmpMab = new byte[n * 8];
            System.arraycopy(mab, 0, tmpMab, 0, mab.length);
            mab = tmpMab;
        }
        byte[] result = Arrays.copyOf(mab, 8);
        for (int i = 1; i < n; i++) {
            for (int j = 0; j < 8; j++) {
                result[j] ^= mab[i * 8 + j];
            }
        }
        String hexString = HexCodec.hexEncode(result, 0, result.length);
        byte[] hexBytes = hexString.getBytes();
        result = encryptWithDESKey(_MAK, Arrays.copyOf(hexBytes, 8));
        for (int i = 0; i < 8; i++) {
            result[i] ^= hexBytes[8 + i];
        }
        result = encryptWithDESKey(_MAK, result);
        hexString = HexCodec.hexEncode(result, 0, result.length);
        hexBytes = hexString.getBytes();
        return Arrays.copyOf(hexBytes, 8);


    }


}
