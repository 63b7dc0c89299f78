/*
 * Encrypts a string with an RSA public key supplied as XML whose Modulus and Exponent elements
 * hold Base64, and returns the ciphertext as Base64. encryptDataFromSt pulls both numbers out with
 * getNode, builds the key, then encrypts the UTF-8 bytes in one block.
 */
package com.pelvoto.zhuangjibibei.rsa;

import android.util.Base64;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

public class RsaHelper {

    /**
     * 用XML格式(RSAKeyValue)的公钥加密，返回Base64
     */
    public static String encryptDataFromSt(String data, String xmlKey) throws Exception {
        // Signum 1 reads the decoded bytes as an unsigned big-endian number, so a first byte of
        // 0x80 or more cannot make the modulus negative.
        BigInteger modulus = new BigInteger(1, Base64.decode(getNode(xmlKey, "Modulus"), Base64.DEFAULT));
        BigInteger exponent = new BigInteger(1, Base64.decode(getNode(xmlKey, "Exponent"), Base64.DEFAULT));
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, exponent));
        // PKCS#1 v1.5 padding uses 11 bytes of the block, so the UTF-8 data may be at most the
        // modulus size minus 11, e.g. 117 bytes for a 1024-bit key; longer input makes doFinal
        // throw.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * Returns the trimmed text of the first element with that name, matched non-greedily and
     * across line breaks; a missing element gives an empty string.
     */
    private static String getNode(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim() : "";
    }
}
