/*
 * Describes the Security configuration read by DefaultEncryptor: key, key size, pool size, name,
 * cipher algorithm, mode, padding and hash algorithm. Each getter is backed by a config attribute
 * with a description and, for most of them, a default. The defaults combine to an
 * AES/CBC/PKCS5Padding cipher with a 16-byte key, MD5 header digests and pools of five Ciphers.
 */
package com.priraro.security.api.encrypt;

import com.priraro.common.api.Description;
import com.priraro.common.api.SecuritySensitive;
import com.priraro.config.api.ConfigBean;
import com.priraro.config.api.EnableableConfiguration;
import com.priraro.inject.DefaultValue;
import com.priraro.inject.Optional;

import javax.inject.Named;

@ConfigBean
@Named("Security")
public interface SecurityConfigBean extends EnableableConfiguration {

    // Constants
    public static final String NAME = "Security";
    /**
     * Defaults are given as text, even for int attributes such as keySize and poolSize.
     */
    public static final String DEFAULT_POOL_SIZE = "5";
    public static final String DEFAULT_ALGO = "AES";
    public static final String DEFAULT_MODE = "CBC";
    public static final String DEFAULT_PADDING = "PKCS5Padding";
    public static final String DEFAULT_HASH_ALGO = "MD5";
    public static final String DEFAULT_RANDOM_ALGO =  "SHA1PRNG";
    public static final String DEFAULT_KEY_SIZE = "16";
    /**
     * An int, unlike the text defaults, and equal to the IV length DefaultEncryptor writes into
     * every header.
     */
    public static final int DEFAULT_IV_LEN = 16;
    
    // named attributes:
    public static final String CIPHER_KEY = "cipherKey";
    public static final String NONCE = "nonce";
    public static final String ALGO = "algo";
    public static final String HASH_ALGO = "hashAlgo";
    public static final String HASH = "hash";
    
    
    // attributes:

    @Description(value = "The base64 encoded of byte array of symmetric key cipher used for securing sensitive attributes.")
    @DefaultValue(systemProperty = CIPHER_KEY)
    @SecuritySensitive
    String getCipherKey();
    
    @Description(value = "The optional nonce to be used in conjunction with the cipher key.")
    @Optional
    @SecuritySensitive
    Long getNonce();
    
    /**
     * The decoded key bytes are cut or zero-padded to this length before the key spec is built.
     */
    @Description(value = "The number of bytes for the keycipher .")
    @DefaultValue(DEFAULT_KEY_SIZE)
    int getKeySize();
    
    /**
     * Sets the size of both the encryption and the decryption Cipher pools.
     */
    @Description(value = "The size of the pool for encoders and decoders.")
    @DefaultValue(DEFAULT_POOL_SIZE)
    int getPoolSize();
    
    @Description(value = "The name for this encryptor.")
    String getName();
 
    /**
     * Joined with mode and padding as algo/mode/padding to name the cipher transformation.
     */
    @Description(value = "The cipher algorithm to apply to this encryptor.")
    @DefaultValue(DEFAULT_ALGO)
    String getAlgo();
   
    @Description(value = "The cipher mode to apply to this encryptor.")
    @DefaultValue(DEFAULT_MODE)
    String getMode();
 
    @Description(value = "The cipher padding to apply to this encryptor.")
    @DefaultValue(DEFAULT_PADDING)
    String getPadding();
    
    
    /**
     * Its digest length sets the header size, so data must be decoded under the same value it was
     * encoded with.
     */
    @Description(value = "The hash algorithm to apply to this encryptor.")
    @DefaultValue(DEFAULT_HASH_ALGO)
    String getHashAlgo();
   

    @Description(value =  "The computed hash value for this config.")
    @Optional
    String getHash();
    
    
    @Description(value = "The random generator algorithm to apply to this encryptor.")
    @DefaultValue(DEFAULT_RANDOM_ALGO)
    String getRandomAlgo();



}
