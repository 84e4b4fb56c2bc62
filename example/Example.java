/*
 * Runs one key-exchange round through SecurityUtil. It makes an RSA public key, splits it into the
 * hex parts DF02 and DF04 and rebuilds it, then encrypts a new 16-byte session key under the
 * rebuilt key and prints that key's check value. Finally it encrypts and MACs an ASCII message.
 */
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.Map;

import com.brarenor.cryptokit.HexCodec;
import com.brarenor.cryptokit.SecurityUtil;

public class Example {
    public static void main(String[] args) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        PublicKey hostKey = generator.generateKeyPair().getPublic();

        Map<String, String> parts = SecurityUtil.splitPublicKey(hostKey);
        System.out.println("DF02: " + parts.get("DF02"));
        System.out.println("DF04: " + parts.get("DF04"));
        // The exponent part comes first and the modulus second; swapping them builds a different
        // key and the line below prints false.
        PublicKey rebuilt = SecurityUtil.buildPublicKey(parts.get("DF04"), parts.get("DF02"));
        System.out.println("rebuilt key equals host key: " + rebuilt.equals(hostKey));

        byte[] sessionKey = SecurityUtil.generate128bitDESKey();
        System.out.println("session key under host key: " + hex(SecurityUtil.encryptWithPublicKey(rebuilt, sessionKey)));
        System.out.println("session key check value: " + hex(SecurityUtil.calcChecksum(sessionKey)));

        byte[] message = "0200 3000 000000001000 123456".getBytes(StandardCharsets.US_ASCII);
        System.out.println("message under session key: " + hex(SecurityUtil.encryptWithDESKey(sessionKey, message)));
        byte[] mak = HexCodec.hexDecode("1122334455667788");
        // getMAC's result is read as ASCII characters, so it is printed as a string rather than as
        // hex.
        System.out.println("MAC: " + new String(SecurityUtil.getMAC(mak, message), StandardCharsets.US_ASCII));
    }

    private static String hex(byte[] bytes) {
        return HexCodec.hexEncode(bytes, 0, bytes.length);
    }
}
