/*
 * Tests encryptors configured from "Security-N.cproperties" files, and the encryption of
 * security-sensitive configuration attributes. Each test writes property files into a temporary
 * folder that serves as the configuration directory. setConfigDir points the config-dir system
 * property at that folder and clears cipherKey before each test, and restore puts both back
 * afterwards. newServices builds a new registry for each run, so a later run rereads files an
 * earlier one rewrote. logged captures records from the LogMessages logger for the tests that
 * expect a reported error.
 */
package com.priraro.security.api.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.priraro.common.PlatformRuntimeException;
import com.priraro.common.api.SecuritySensitive;
import com.priraro.config.api.ConfigBean;
import com.priraro.config.api.ConfiguredBy;
import com.priraro.config.api.EnableableConfiguration;
import com.priraro.core.NanoServices;
import com.priraro.i18n.PlatformResources;
import com.priraro.inject.Contract;
import com.priraro.io.FileSystem;
import com.priraro.security.api.encrypt.common.AbstractEncryptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.inject.Inject;
import javax.inject.Named;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Configured encryptors and the configuration interceptor, over a temporary configuration directory.
 */
public class ConfigEncryptionTest {
  /**
   * The account contract, looked up by the name "Account-1", which matches the file
   * "Account-1.cproperties".
   */
  @Contract
  public interface Account {
    AccountConfig getConfig();
  }

  @ConfigBean
  @Named("Account")
  public interface AccountConfig extends EnableableConfiguration {
    String getUser();

    /**
     * Marks the password as sensitive; the test shows it is persisted with
     * AbstractEncryptor.PREFIX and served decrypted, while the user stays plain text.
     */
    @SecuritySensitive
    String getPassword();
  }

  /**
   * The registry passes the configured AccountConfig to the injected constructor.
   */
  @ConfiguredBy(AccountConfig.class)
  public static class ConfiguredAccount implements Account {
    private final AccountConfig config;

    @Inject
    public ConfiguredAccount(AccountConfig config) {
      this.config = config;
    }

    @Override
    public AccountConfig getConfig() {
      return config;
    }
  }

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * The values these properties had before the test, or null if they were unset.
   */
  private String oldConfigDir;
  private String oldCipherKey;

  @Before
  public void setConfigDir() {
    // System.setProperty and clearProperty return the previous value, which restore later puts
    // back.
    oldConfigDir = System.setProperty(FileSystem.CONFIG_DIR_PROPERTY, tmp.getRoot().getPath());
    oldCipherKey = System.clearProperty("cipherKey");
  }

  @After
  public void restore() {
    restore(FileSystem.CONFIG_DIR_PROPERTY, oldConfigDir);
    restore("cipherKey", oldCipherKey);
  }

  /**
   * Clears the property when it was unset before, because System.setProperty rejects a null value.
   */
  private static void restore(String name, String value) {
    if (null == value) {
      System.clearProperty(name);
    } else {
      System.setProperty(name, value);
    }
  }

  /**
   * keyValues alternate key and value: for example, "user", "bob", "password", "secret" sets two
   * properties. An odd count throws ArrayIndexOutOfBoundsException at keyValues[i + 1].
   */
  private void write(String fileName, String... keyValues) throws IOException {
    Properties props = new Properties();
    for (int i = 0; i < keyValues.length; i += 2) {
      props.setProperty(keyValues[i], keyValues[i + 1]);
    }
    try (OutputStream out = new FileOutputStream(new File(tmp.getRoot(), fileName))) {
      props.store(out, null);
    }
  }

  private Properties read(String fileName) throws IOException {
    Properties props = new Properties();
    try (InputStream in = new FileInputStream(new File(tmp.getRoot(), fileName))) {
      props.load(in);
    }
    return props;
  }

  /**
   * Each call builds a new registry, so configuration and keys are loaded again from the files on
   * disk.
   */
  private static NanoServices newServices() {
    return new NanoServices(null) {
    };
  }

  @Test
  public void encryptorOfSecurityConfigurationEncryptsAndDecrypts() throws IOException {
    // Two security configurations with different keys, so one can try to decode the other's
    // output.
    write("Security-1.cproperties", "cipherKey", "0123456789abcdef");
    write("Security-2.cproperties", "cipherKey", "fedcba9876543210");
    NanoServices services = newServices();

    // The encryptor is looked up by the configuration file's name without its extension.
    Encryptor encryptor = services.lookup(Encryptor.class, "Security-1");
    String cipherText = encryptor.encode("hello".getBytes());
    assertNotEquals("hello", cipherText);
    assertEquals("hello", encryptor.decode(cipherText));
    // each encryption takes a fresh IV, so the same text never gives the same cipher text twice
    assertNotEquals(cipherText, encryptor.encode("hello".getBytes()));

    try {
      // Decoding with the other key must not give back the plain text; throwing is accepted too.
      assertNotEquals("hello", services.lookup(Encryptor.class, "Security-2").decode(cipherText));
    } catch (PlatformRuntimeException expected) {
      // a wrong key mostly fails on the padding
    }
    // the key is persisted base64-wrapped, beside the settings, hash and comment of the first save
    Properties persisted = read("Security-1.cproperties");
    // The first load rewrites the key with the {base64} prefix.
    assertEquals("{base64}MDEyMzQ1Njc4OWFiY2RlZg==", persisted.getProperty("cipherKey"));
    // The first save also adds the hash, algo and hashAlgo entries; on failure, the message prints
    // every persisted property.
    assertTrue(persisted.toString(), persisted.keySet().containsAll(List.of("hash", "algo", "hashAlgo")));
    // Read as ISO-8859-1, the encoding Properties.store writes, so the first line can be compared
    // with "#" plus the localized config comment.
    String text = new String(Files.readAllBytes(new File(tmp.getRoot(), "Security-1.cproperties").toPath()), "ISO-8859-1");
    assertTrue(text, text.startsWith("#" + PlatformResources.get(LogMessages.class).getConfigComment()));
  }

  @Test
  public void securitySensitiveAttributeIsPersistedEncryptedAndServedDecrypted() throws IOException {
    write("Security-1.cproperties", "cipherKey", "0123456789abcdef");
    // The password is written in plain text; the first load must encrypt it in the file.
    write("Account-1.cproperties", "user", "bob", "password", "secret");

    assertEquals("secret", newServices().lookup(Account.class, "Account-1").getConfig().getPassword());
    Properties persisted = read("Account-1.cproperties");
    assertEquals("bob", persisted.getProperty("user"));
    String password = persisted.getProperty("password");
    assertTrue(password, password.startsWith(AbstractEncryptor.PREFIX));

    // a new run reads the encrypted value and serves it decrypted
    AccountConfig config = newServices().lookup(Account.class, "Account-1").getConfig();
    assertEquals("secret", config.getPassword());
    assertEquals("bob", config.getUser());
    // The second load leaves the already-encrypted value unchanged rather than encrypting it
    // again.
    assertEquals(password, read("Account-1.cproperties").getProperty("password"));
  }

  @Test
  public void missingCipherKeyIsReported() throws IOException {
    // The file has a key size but no cipherKey, so building the encryptor must fail.
    write("Security-1.cproperties", "keySize", "16");
    List<LogRecord> records = logged(() -> {
      try {
        newServices().lookup(Encryptor.class, "Security-1");
        // If no exception is thrown, this AssertionError escapes the catch below and leaves logged
        // through its finally block.
        fail("an encryptor without a cipher key");
      } catch (PlatformRuntimeException e) {
        assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof InvalidKeyException);
      }
    });
    // Exactly one record, naming the full path of the file that failed.
    assertEquals(1, records.size());
    assertTrue(records.get(0).getMessage(), records.get(0).getMessage().contains(
        "Unable to open/parse security configuration in: " + new File(tmp.getRoot(), "Security-1.cproperties")));
  }

  @Test
  public void changedCipherKeyIsReportedAsHashMismatch() throws IOException {
    // a file stored while the hash covered no input (the MD5 of nothing) is still read, and
    // gets the hash of its settings
    String hashOfNothing = "1B2M2Y8AsgTpgAmY7PhCfg==";
    write("Security-1.cproperties", "cipherKey", "0123456789abcdef", "hash", hashOfNothing);
    // Loading the file with the old hash logs nothing.
    assertEquals(List.of(), logged(() -> newServices().lookup(Encryptor.class, "Security-1")));
    // The load rewrote the file with a hash of its settings.
    String hash = read("Security-1.cproperties").getProperty("hash");
    assertNotEquals(hashOfNothing, hash);

    // Changes the key but keeps the stored hash. If no record is logged, records.get(0) throws
    // IndexOutOfBoundsException.
    write("Security-1.cproperties", "cipherKey", "fedcba9876543210", "hash", hash);
    List<LogRecord> records = logged(() -> newServices().lookup(Encryptor.class, "Security-1"));
    assertTrue(String.valueOf(records), records.get(0).getMessage().contains("Hash mismatch"));
  }

  @Test
  public void binaryCipherKeyIsUsedByteForByte() throws IOException {
    // two keys that differ only in bytes that are no text; with attribute encryption off, each
    // encryptor decodes its '{base64}' key itself
    byte[] key = new byte[16];
    Arrays.fill(key, (byte) 0xFF);
    // Both 16-byte keys are given base64-encoded behind the {base64} prefix, with "enabled" set to
    // false.
    write("Security-1.cproperties", "cipherKey", "{base64}" + Base64.getEncoder().encodeToString(key), "enabled", "false");
    Arrays.fill(key, (byte) 0xFE);
    write("Security-2.cproperties", "cipherKey", "{base64}" + Base64.getEncoder().encodeToString(key), "enabled", "false");
    NanoServices services = newServices();
    String cipherText = services.lookup(Encryptor.class, "Security-1").encode("hello".getBytes());
    try {
      assertNotEquals("hello", services.lookup(Encryptor.class, "Security-2").decode(cipherText));
    } catch (PlatformRuntimeException expected) {
      // a wrong key mostly fails on the padding
    }
  }

  /**
   * Captures every record logged by the LogMessages logger while run executes. Parent handlers are
   * turned off meanwhile, so the records reach only this list. The finally block detaches the
   * handler and turns parent handlers back on even when run throws, so later tests see the logger
   * as before.
   */
  private static List<LogRecord> logged(Runnable run) {
    final List<LogRecord> records = new ArrayList<>();
    Logger logger = Logger.getLogger(LogMessages.class.getName());
    Handler handler = new Handler() {
      @Override
      public void publish(LogRecord record) {
        records.add(record);
      }

      @Override
      public void flush() {
      }

      @Override
      public void close() {
      }
    };
    logger.addHandler(handler);
    logger.setUseParentHandlers(false);
    try {
      run.run();
    } finally {
      logger.removeHandler(handler);
      logger.setUseParentHandlers(true);
    }
    return records;
  }
}
