/*
 * Encrypts and decrypts byte arrays, strings and streams with a symmetric cipher whose algorithm,
 * mode, padding, key and hash algorithm come from SecurityConfigBean. Array and string calls
 * borrow a Cipher from one of two pools and run the encoder or decoder callback. Those callbacks
 * frame the ciphertext behind a header holding a digest, a 16-byte IV and a ten-digit length, and
 * the string forms add a base64 layer on top. Stream calls build their own Cipher, write or read
 * the same header layout, and wrap the stream in a CipherOutputStream or CipherInputStream. The
 * key spec, transformation string and header sizes are fixed in the constructor and shared by
 * every path.
 */
package com.priraro.security.api.encrypt;

import com.priraro.base64.Base64;
import com.priraro.common.PlatformRuntimeException;
import com.priraro.common.api.Reference;
import com.priraro.config.api.ConfiguredBy;
import com.priraro.config.common.ProviderHelper;
import com.priraro.core.NanoServices;
import com.priraro.core.api.PostConstruct;
import com.priraro.i18n.PlatformLogMessages;
import com.priraro.pooling.Pooled;
import com.priraro.security.api.encrypt.common.AbstractEncryptor;
import com.priraro.spi.PlatformProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Inject;

/**
 *
 * @see SecurityConfigBean
 *
 */
@ConfiguredBy(SecurityConfigBean.class)
public class DefaultEncryptor extends AbstractEncryptor implements PostConstruct, PlatformProvider {
    /**
     * Decoded key bytes cut or padded to the configured key size; every encrypt and decrypt init
     * uses this one spec.
     */
    private final SecretKeySpec keySpec;

    /**
     * Encryption Ciphers; the encoder callback re-initialises each borrowed Cipher with a fresh
     * IV, so nothing carries over between calls.
     */
    private final Pooled<Cipher,byte[]> encoderPool; 

    /**
     * Decryption Ciphers; the decoder callback initialises each one with the IV read from that
     * input's header.
     */
    private final Pooled<Cipher,byte[]> decoderPool;
    
    private final SecurityConfigBean cfg;

    /**
     * Either the instance passed to the constructor or the first Base64 found globally; used by
     * the string methods and for a {base64} prefixed key.
     */
    private Base64 base64;
    
    /**
     * Every injected encryptor, each checked in postConstruct for a name.
     */
    @Inject
    private List<Reference<Encryptor>> allEncryptors;

    // header: digest + iv (16 bytes) + cipher length string (10 bytes)
    private final int digestSize;
    /**
     * digestSize + 16 + 10; with the default MD5 digest of 16 bytes this is 42.
     */
    private final int headerSize;
    
    private static final int IV_LEN = 16;
    private static final int LEN_STR_SIZE = 10;
    /**
     * Built once as "%010d", so a length of 32 is written as the ten characters 0000000032.
     */
    private static final StringBuffer FORMAT_STR = new StringBuffer();
    static {
        FORMAT_STR.append("%0").append(LEN_STR_SIZE).append("d");
    }

    
    /**
     * Fixed-size prefix of every encrypted value: digest, IV, then the ciphertext length as ten
     * ASCII digits, written in that order and read back in the same order by parseHeader.
     */
    private class EncHeader {
        private byte[] mIv;
        private byte[] mDigest;
        private int mCipherLen = 0;
        /**
         * Empty header with buffers sized for parseHeader to fill.
         */
        EncHeader() {
            mDigest = new byte[digestSize];
            mIv = new byte[16];
        }
        /**
         * The digest is taken over the ciphertext, not the plaintext, so decoding can compare it
         * before decrypting.
         */
        EncHeader(byte[] iv, byte[] cipherBuf) {
            mIv = iv;
            mCipherLen = cipherBuf.length;
            MessageDigest digestProvider = null;
            try {
                digestProvider = MessageDigest.getInstance(cfg.getHashAlgo());
            } catch (NoSuchAlgorithmException e) {
                // should not get here
                throw new PlatformRuntimeException(e);
            }  
            mDigest = digestProvider.digest(cipherBuf);
            digestProvider.reset();
        }
        // stream header: length and digest are not known up front
        EncHeader(byte[] iv) {
            // A length of -1 formats as -000000001, still ten characters; decodeStream reads only
            // the IV from such a header.
            mIv = iv;
            mCipherLen = -1;
            mDigest = new byte[digestSize];
        }
        
        /**
         * Both -1 and any non-negative int format to exactly ten characters, so the header written
         * is always headerSize bytes.
         */
        private void write(OutputStream os) throws IOException {
            String len_str = String.format(Locale.US, FORMAT_STR.toString(), mCipherLen);
            byte[] len_buf = len_str.getBytes("UTF-8");
            os.write(mDigest);
            os.write(mIv);
            os.write(len_buf);
        }
    }
    
    /*
     * Returns a byte array containing a header: digest bytes - plus iv+cdata
     */
    private final Pooled.CallableWith<Cipher,byte[],byte[]> encoder = new Pooled.CallableWith<Cipher, byte[], byte[]>() {
        @Override
        public byte[] with(Cipher cipher, byte[] arg) throws Exception {
            // A new random IV per call makes equal plaintexts encrypt to different bytes; the IV
            // goes into the header because decryption needs it.
            initEncryptParams(cipher, buildIvParameter());
            byte[] cipherTxt = cipher.doFinal(arg);
            
            //build the header
            EncHeader header = new EncHeader(cipher.getIV(), cipherTxt);
            
            // use the init buffer
            ByteArrayOutputStream bos = new ByteArrayOutputStream( headerSize + cipherTxt.length );
            // With MD5 and a 20-byte input under AES/CBC/PKCS5Padding, the ciphertext is 32 bytes
            // and the result is 42 + 32 = 74 bytes.
            try {
                header.write(bos);
                bos.write(cipherTxt);
                
                return bos.toByteArray();
            } finally {
                bos.close();
            }
        }
    };

    private final Pooled.CallableWith<Cipher,byte[],byte[]> decoder = new Pooled.CallableWith<Cipher,byte[],byte[]>() {
        @Override
        public byte[] with(Cipher cipher, byte[] arg) throws Exception {
            // arg contains a digest and iv and ciphertext
            ByteArrayInputStream bis = new ByteArrayInputStream(arg);
            try {
                //read the header
                byte[] header_buf = new byte[headerSize];
                byte[] cipherText = null;
                // A single read of the in-memory stream returns fewer bytes only when the input is
                // shorter than the header.
                if ( headerSize != bis.read(header_buf, 0, headerSize)) {
                    throw new IOException("data corrupted; invalid header" );
                }

                EncHeader header = parseHeader(header_buf);
                // extract the cipherText
                cipherText = new byte[header.mCipherLen];
                // Bytes past the declared length are ignored; fewer bytes than declared end
                // decoding with an IOException.
                if (header.mCipherLen != bis.read(cipherText))
                    throw new IOException("data corrupted; size mismatch");

                // validate the digest
                MessageDigest digestProvider = MessageDigest.getInstance(cfg.getHashAlgo());
                // Data must be decoded under the same hashAlgo it was encoded with, since both
                // headerSize and this digest depend on it.
                byte[] calc_digest = digestProvider.digest(cipherText);
                digestProvider.reset();
                
                // compare with saved digest
                if (!Arrays.equals(calc_digest, header.mDigest))
                    throw new IOException("data corrupted; invalid data");
                
                //we have extracted the data from the input buffer - do the crypto now...
                initDecryptParams(cipher, header.mIv);
        
                byte[] cipherTxt = cipher.doFinal(cipherText);
                
                return cipherTxt;
            } finally {
                bis.close();
            }
        }
    
    };
    
    /**
     * 
     * 
     * @param cfg the security bean attributes
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException 
     * @throws InvalidKeyException 
     * @throws InvalidKeySpecException 
     * @throws UnsupportedEncodingException 
     */
    @Inject
    public DefaultEncryptor(SecurityConfigBean cfg) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidKeySpecException, UnsupportedEncodingException {
        // Passing null makes the two-argument constructor fall back to the globally registered
        // Base64.
        this(null, cfg);
    }
    
    /**
     * @param base64 - base64 encoder/decoder to use instead of the default
     * @param cfg the security bean attributes
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException 
     * @throws InvalidKeyException 
     * @throws InvalidKeySpecException 
     * @throws UnsupportedEncodingException 
     */
    @Inject
    public DefaultEncryptor(Base64 base64, SecurityConfigBean cfg) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidKeySpecException, UnsupportedEncodingException {
        this.cfg = cfg;
        
        // this.base64 is still null at this point, so the test reduces to whether a Base64 was
        // passed in.
        if (base64==null && this.base64==null) {
            // use the default base64
            this.base64 = NanoServices.getGlobalInstance().lookupFirst(Base64.class);
        } else {
            this.base64 = base64;
        }
        
        String scipherKey = cfg.getCipherKey();
        // A missing key fails construction; create wraps the exception in
        // PlatformRuntimeException.
        if (null == scipherKey) {
            throw new InvalidKeyException();
        }
        
        
        // transform is an instance field initialised before this body runs, so appending works
        // here; with the defaults it becomes AES/CBC/PKCS5Padding.
        transform.append(cfg.getAlgo()).append("/").append(cfg.getMode()).append("/").append(cfg.getPadding());
        
        MessageDigest digestProvider = MessageDigest.getInstance(cfg.getHashAlgo());
        digestSize = digestProvider.getDigestLength();
        // Header sizes follow the hash algorithm's digest length, so they are fixed for this
        // instance's lifetime.
        headerSize = digestSize+IV_LEN+LEN_STR_SIZE;
        
        // now trim the length
        byte[] bKey = base64decode(scipherKey);
        

        // Arrays.copyOf keeps the first keySize bytes of a longer key and pads a shorter one with
        // zero bytes; a 24-byte key with keySize 16 keeps bytes 0 to 15.
        byte[] cipherKey = Arrays.copyOf(bKey, cfg.getKeySize());
        keySpec = new SecretKeySpec(cipherKey,cfg.getAlgo());

        // Both pools are sized by poolSize, 5 by default.
        encoderPool = new Pooled<Cipher,byte[]>(cfg.getPoolSize()) {
            @Override
            public Cipher fetch() throws Exception {
                // initialized per call to encode, with a fresh IV each time
                return Cipher.getInstance(getCipherTranformation());
            }
        };
        
        decoderPool = new Pooled<Cipher,byte[]>(cfg.getPoolSize()) {
            @Override
            public Cipher fetch() throws Exception {
                Cipher encoder = Cipher.getInstance(getCipherTranformation());
                // note that we don't initialize the decoder here, we'll do that per call to decode
                return encoder;
            }
        };

    }
    
    /**
     * A value starting with {base64} is decoded after the prefix; any other value is used as its
     * bytes in the platform default charset.
     */
    protected byte[] base64decode(String val) {
        if (val.startsWith("{base64}") ) {
            assert null != base64;
            return base64.decode(val.substring("{base64}".length()));
        }
        return val.getBytes();
    }

    /**
     * @param base64 - base64 encoder/decoder to use instead of the default
     * @param cfg - bean of config attributes
     * @return a new DefaultEncryptor instance
     */
    public static Encryptor create(Base64 base64, SecurityConfigBean cfg) {
        // Turns the constructor's checked exceptions into an unchecked PlatformRuntimeException.
        try {
            return new DefaultEncryptor(base64, cfg);
        } catch (Exception e) {
            throw new PlatformRuntimeException( e );
        }
    }

    @Override
    public String getName() {
        return cfg.getName();
    }

    public long getNonce() {
        return cfg.getNonce();
    }

    @Override
    public void postConstruct() {
        // Startup fails when any resolved encryptor has no name according to ProviderHelper;
        // references that resolve to null are skipped.
        ProviderHelper helper = ProviderHelper.getInstance();
        for (Reference<Encryptor> encRef : allEncryptors) {
            Encryptor encryptor = encRef.get();
            if (null != encryptor  && null == helper.bestNameOf(encryptor) ) {
                throw new IllegalStateException("name is required on all encryptors: "+encryptor);
            }
        }
    }

    @Override
    public String encode(byte[] txt) {
        // Null input gives null output, as in the other three array and string methods.
        if (null == txt)
            return null;

        assert null != base64;
        try {
            // The pool runs the encoder callback with one of its Ciphers; an ExecutionException is
            // rethrown unchecked.
            byte[] bResult = encoderPool.call(encoder,txt);
            String result = base64.encodeToString(bResult);
            
            return result;
        } catch (ExecutionException e) {
            throw new PlatformRuntimeException( e );
        }
    }

    @Override
    public byte[] encodeToByteArray(byte[] txt) {
        if (null == txt)
            return null;

        try {
            byte[] bResult = encoderPool.call(encoder,txt);
            return bResult;
        } catch (ExecutionException e) {
            throw new PlatformRuntimeException( e );
        }
    }

    @Override
    public String decode(CharSequence cipherTxt) {
        if (null == cipherTxt)
            return null;

        // arg contains a digest and iv and ciphertext
        byte[] txt = base64.decode(cipherTxt.toString());
        try {
            byte[] res = decoderPool.call(decoder,txt);
            String result = new String( res, StandardCharsets.UTF_8 );
            return result;
        } catch (ExecutionException e) {
            throw new PlatformRuntimeException( e );
        }
    }

    @Override
    public byte[] decodeToByteArray(byte[] cipherTxt) {
        if (null == cipherTxt)
            return null;

        // arg contains a digest and iv and ciphertext
        try {
            // Expects the raw header-plus-ciphertext bytes from encodeToByteArray, not base64
            // text.
            byte[] bResult = decoderPool.call(decoder,cipherTxt);
            return bResult;
        } catch (ExecutionException e) {
            throw new PlatformRuntimeException( e );
        }
    }

    @Override
    protected void logAttributeNotEncrypted(String attrDesc) {
        // Logs warning code 1 from LogMessages; a null description logs nothing.
        if (null != attrDesc)
            PlatformLogMessages.get(LogMessages.class).attributeNotEncrypted(attrDesc);
    }
    
    /**
     * Builds its own Cipher instead of using the pools; of the header it uses only the IV, since
     * encodeStream writes no real digest or length.
     */
    @Override
    public synchronized InputStream decodeStream(InputStream is) throws IOException {
        try {
            // read the init buffer
            byte[] header_buf = new byte[headerSize];
            try {
                // readFully waits until the whole header has arrived, and a stream that ends first
                // is reported as a corrupt header.
                new DataInputStream(is).readFully(header_buf, 0, headerSize);
            } catch (EOFException e) {
                throw new IOException("data corrupted; invalid header" );
            }
        
            EncHeader header = parseHeader(header_buf);

            Cipher decoder = Cipher.getInstance(getCipherTranformation());
            initDecryptParams(decoder, header.mIv);

            return new CipherInputStream(is, decoder);
        } catch (Exception e) {
            throw new IOException( e );
        } 
    }
    
    @Override
    public synchronized InputStream decodeWithPrefixStream(InputStream is) throws IOException {
        // The prefix from getPrefix must match the leading bytes exactly before the rest is passed
        // to decodeStream.
        String prefix = getPrefix();
        byte[] buf = new byte[prefix.length()];
        try {
            int read = is.read(buf, 0, buf.length);
            assert read == buf.length;
            String bufStr = new String(buf);
            if (!bufStr.equals(prefix)) {
                throw new IllegalArgumentException("unexpected prefix: " + bufStr);
            }
            return decodeStream(is);
        } catch (Exception e) {
            throw new IOException( e );
        } 
    }

    @Override
    public synchronized OutputStream encodeStream(OutputStream os) throws IOException {
        try {
            // Each stream gets its own Cipher and fresh IV, and the header is written to os before
            // any ciphertext.
            Cipher encoder = Cipher.getInstance(getCipherTranformation());
    
            IvParameterSpec iv = buildIvParameter();
            initEncryptParams(encoder, iv );
            EncHeader header = new EncHeader(iv.getIV());
            // save the encrypt header
            header.write(os);
            // Closing the returned stream completes the cipher and writes the final padded block.
            return new CipherOutputStream(os, encoder);
        } catch (Exception e) {
            throw new IOException( e );
        } 
    }

    @Override
    public synchronized OutputStream encodeWithPrefixStream(OutputStream os) throws IOException {
        os.write(getPrefix().getBytes("UTF-8"));
        return encodeStream(os);
    }

    /**
     * Filled once in the constructor as algo/mode/padding and passed to every Cipher.getInstance
     * call.
     */
    private final StringBuffer transform = new StringBuffer();
    private String getCipherTranformation() {
        return transform.toString();
    }
    

    /**
     * Reverses EncHeader.write by splitting a headerSize buffer into digest, IV and length, so
     * 0000000032 becomes 32; a short read or an unparsable length ends in
     * PlatformRuntimeException.
     */
    private EncHeader parseHeader(byte[] header_buf) {
        if ( header_buf.length != headerSize) {
            throw new PlatformRuntimeException( new SecurityException("encrypted data header is corrupt" ));
        }
        try {
            EncHeader result = new EncHeader();
            ByteArrayInputStream bis = new ByteArrayInputStream( header_buf );
            if ( digestSize != bis.read(result.mDigest) )
                throw new PlatformRuntimeException( new SecurityException("encrypted data header is corrupt" ));
            if ( IV_LEN != bis.read(result.mIv) )
                throw new PlatformRuntimeException( new SecurityException("encrypted data header is corrupt" ));

            byte[] len_buf = new byte[LEN_STR_SIZE];
            if (LEN_STR_SIZE != bis.read(len_buf))
                throw new PlatformRuntimeException( new SecurityException("encrypted data header is corrupt" ));
            
            String len_str = new String(len_buf,"UTF-8");
            result.mCipherLen = Integer.parseInt(len_str);
            
            return result;
        } catch (Exception e) {
            throw new PlatformRuntimeException( e );
        } 
    }
        
    
    
    /**
     * Create a new random IvParam specification
     * 
     * NOTE:  IV must be +- 16 bytes because of the AES 128 bit block size
     * 
     * @return new random IV parameter specification
     */
    private IvParameterSpec buildIvParameter() {
        // IV_LEN is 16 bytes, the block size of the default AES cipher.
        byte[] iv = new byte[IV_LEN]; //NEVER NEVER NEVER USE AN EMPTY IV!!!!!
        
        
        // update the iv with a random string
        SecureRandom random;
        try {
            // Falls back to the default SecureRandom when SHA1PRNG is not available.
            random = SecureRandom.getInstance("SHA1PRNG");
        } catch (NoSuchAlgorithmException e) {
            // fall back to 'regular' random
            random = new SecureRandom();
        }
        random.nextBytes(iv);
        IvParameterSpec ivParam = new IvParameterSpec(iv);

        return ivParam;
    }


    
    /**
     * Both init helpers use the shared keySpec and rethrow any init failure unchecked; decryption
     * takes the IV bytes read from the header.
     */
    private void initEncryptParams(Cipher cipher, IvParameterSpec ivParam) {
        try {
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParam );
        } catch (Exception e) {
            throw new PlatformRuntimeException( e );
        }
    }
    
    private void initDecryptParams(Cipher cipher, byte[] iv) {
        // build a new iv spec using the iv from the data
        IvParameterSpec ivParam = new IvParameterSpec(iv);
        try {
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParam);
        } catch (Exception e) {
            throw new PlatformRuntimeException( e );
        }
    }
}
