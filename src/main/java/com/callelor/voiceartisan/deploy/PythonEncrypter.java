package com.callelor.voiceartisan.deploy;

import com.callelor.voiceartisan.Messages;
import com.callelor.voiceartisan.VoiceArtisanPlugin;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.eclipse.core.runtime.CoreException;

/**
 * Encrypts the zipped Python files of a voice application archive
 * (python.bin).
 * <p>
 * The cipher the device runtime expects is not known; this one is AES-256 in
 * CBC mode with PKCS#5 padding, keyed by the SHA-256 digest of the key bytes
 * the caller passes (the application descriptor). The output is the random
 * 16-byte initialisation vector followed by the cipher text.
 */
public class PythonEncrypter {

    private static final String CIPHER = "AES/CBC/PKCS5Padding"; //$NON-NLS-1$

    private static final int IV_SIZE = 16;

    /**
     * Encrypt data with the given key.
     * @param data the bytes to encrypt
     * @param key the bytes the encryption key is derived from
     * @return the initialisation vector followed by the encrypted data
     * @throws CoreException if the data cannot be encrypted
     */
    public byte[] encrypt(byte[] data, byte[] key) throws CoreException {
        try {
            byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(key); //$NON-NLS-1$
            byte[] iv = new byte[IV_SIZE];
            new SecureRandom().nextBytes(iv);

            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), //$NON-NLS-1$
                new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data);

            byte[] result = new byte[IV_SIZE + encrypted.length];
            System.arraycopy(iv, 0, result, 0, IV_SIZE);
            System.arraycopy(encrypted, 0, result, IV_SIZE, encrypted.length);
            return result;
        } catch (GeneralSecurityException e) {
            throw VoiceArtisanPlugin.createCoreException(e,
                Messages.PythonEncrypter_encryptionError);
        }
    }
}
