/*
 * Builds an RSA public key from a fixed modulus and the public exponent 65537, and exposes its
 * encoded bytes as a constant. getX509 runs once, during class initialization, to fill
 * CALLELOR_PUBLIC_KEY. Any failure while building the key leaves the constant null, so code that
 * reads it must be ready for null.
 */
package com.callelor.voiceartisan.licensing;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

/**
 * Callelor Public Key Holder Class.
 *
 */
public final class CallelorPublicKey {

    /**
     * Null if key construction threw an exception.
     */
    public static final byte[] CALLELOR_PUBLIC_KEY = getX509();

    public static byte[] getX509() {

        try {
            BigInteger modulus = new BigInteger("120960829382343381067656851365101938104061149904220645342581465983758462790181437401441923935214367831319229503669537092963078537532006469409638325728924730364412985933415077387937224218248756494833468017015802380951855044505734548774128349751269601846322219076810364610492123162853688538290492907795124790353");
            BigInteger exp = new BigInteger("65537");

            RSAPublicKeySpec publicKeySpec =
                new RSAPublicKeySpec(modulus, exp);
            KeyFactory keyFactoryPU = KeyFactory.getInstance("RSA");
            PublicKey publicKeyPU =
                keyFactoryPU.generatePublic(publicKeySpec);
            // For an RSA public key, getEncoded gives the X.509 SubjectPublicKeyInfo form in DER.
            return publicKeyPU.getEncoded();
        } catch (Exception e) {
            // The key could not be built
            return null;
        }

    }

    /**
     * Private default constructor. This class should not be instantiated.
     */
    private CallelorPublicKey() {
    }

}
