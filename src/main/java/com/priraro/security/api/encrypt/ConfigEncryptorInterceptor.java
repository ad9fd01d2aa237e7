package com.priraro.security.api.encrypt;

import com.priraro.attributes.api.AttributeSchema;
import com.priraro.attributes.api.AttributeType;
import com.priraro.base64.Base64;
import com.priraro.common.PlatformRuntimeException;
import com.priraro.common.SimpleReferenceWriteable;
import com.priraro.common.Utils;
import com.priraro.config.api.Configuration;
import com.priraro.config.common.NamedHandler;
import com.priraro.config.spi.ConfigurationInterceptor;
import com.priraro.config.spi.ConfiguredProviders;
import com.priraro.config.spi.PropertyOverrides;
import com.priraro.config.spi.ProviderConfiguration;
import com.priraro.i18n.PlatformLogMessages;
import com.priraro.i18n.PlatformResources;
import com.priraro.inject.Optional;
import com.priraro.inject.ServiceRank;
import com.priraro.io.FileInfo;
import com.priraro.io.FileSystem;
import com.priraro.io.PhysicalFileType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Configuration interceptor for configurations holding security sensitive attributes.
 *
 * Encoded or '{base64}' values of the runtime configuration are decoded; security sensitive
 * values of the persisted configuration are encoded, while the cipherKey and nonce of the
 * Security configuration are persisted in their '{base64}' form.
 *
 * The encryptor is built from Security-1.cproperties, from its configuration.ini overrides,
 * or falls back to the system encryptor (sysEncryptor) if present.
 */
@Singleton
@ServiceRank(3)
@SuppressWarnings({"unchecked"})
public class ConfigEncryptorInterceptor
implements ConfigurationInterceptor
{
  // This holder class means the logger and constants are only initialized when first used.
  static class LAZY{
    static LogMessages LOG = LogMessages.class.cast(PlatformLogMessages.get(LogMessages.class));
    static final String BASE64 = "{base64}";
    static final String FILENAME = "Security-1.cproperties";
  }


  @Inject
  private FileSystem fs;
  @Inject @Optional
  private Encryptor sysEncryptor; //may or may not be present
  @Inject
  private Base64 base64;
  @Inject
  private ConfiguredProviders cfgProviders;
  @Inject @Optional
  private PropertyOverrides iniOverrides;


  // Set once init() has run, even when no encryptor could be built. A missing or bad Security file
  // is therefore read only once.
  private volatile boolean initialized;
  // Stays null when there is no Security configuration, it is disabled, or it failed without a
  // sysEncryptor. In that case configurations pass through unchanged.
  private Encryptor encryptor;

  /**
   * Subclasses may override to customize.
   */
  protected Encryptor getEncryptor(){
    return encryptor;
  }


  @Override
  public void intercept(
      final SimpleReferenceWriteable<ProviderConfiguration<?>> runtimePcRef,
      final SimpleReferenceWriteable<ProviderConfiguration<?>> persistPcRef,
      final SimpleReferenceWriteable<Boolean> persistCfgRef,
      final Chain chain)
  {
    // The schema may be null. Decoding is then skipped, but the chain still proceeds and
    // shouldShortcircuitChain receives null.
    final AttributeSchema schema = runtimePcRef.get().getConfiguration().getAttributeSchema();
    if(null != schema && hasSecuritySensitive(schema)){
      if(!initialized){
        init();
      }
      if(null != getEncryptor()){
        maybeIntercept(runtimePcRef, persistPcRef, persistCfgRef);
      }
    }

    if(null != chain && !shouldShortcircuitChain(schema)){
      chain.proceed(runtimePcRef, persistPcRef, persistCfgRef, chain);
    }
  }

  /**
   * Subclasses may override to stop the rest of the chain.
   * @return true to shortcircuit, false to not
   */
  protected boolean shouldShortcircuitChain(AttributeSchema schema){
    return false;
  }

  /**
   * Decodes the runtime configuration and encodes the persisted configuration.
   */
  protected void maybeIntercept(
      SimpleReferenceWriteable<ProviderConfiguration<?>> runtimePcRef,
      SimpleReferenceWriteable<ProviderConfiguration<?>> persistPcRef,
      SimpleReferenceWriteable<Boolean> persistCfgRef)
  {
    assert null != getEncryptor(); //only here if not null
    Map<String, AttributeType<?>> schemaMap = null;

    ProviderConfiguration<?> pc = runtimePcRef.get();
    // These are the attributes as loaded, before decoding. The persisted pass compares its output
    // with them to decide whether the configuration must be rewritten.
    final Map<String, Object> origRuntimeAttributes = null != pc ? pc.getConfiguration().getAttributes() : null;

    //runtime attribs are decoded
    if(null!=pc){
      boolean changed = false;
      final Properties newProps = new Properties();

      final Configuration cfg = pc.getConfiguration();
      final AttributeSchema schema = cfg.getAttributeSchema();
      if(null == schemaMap){
        schemaMap = normalize(schema);
      }


      for(String key : cfg.getAttributes().keySet()){
        String val = cfg.getValueAsString(key);
        // Keys not in the schema have no type, so decode copies their value unchanged.
        AttributeType<?> type = attributeTypeOf(schemaMap, key); //type will be null for some
        boolean keyChanged = decode(newProps, schema, key, type, val);
        changed |= keyChanged;
      }

      //reconstruct Provider Configuration

      if(changed){
        // The replacement keeps only the first config type. The file path is copied over so later
        // stores go to the same file.
        final String fileName = pc.getFileNamePath();
        pc = cfgProviders.createProviderConfiguration(
            cfg.getName(), cfg.getInstanceId(), newProps, (Class) pc.getConfigTypes().iterator().next());
        if(null != fileName){
          pc.setFileNamePath(fileName);
        }

        runtimePcRef.set(pc);
      }
    }

    pc = persistPcRef.get();

    //persisted attribs are encoded, or '{base64}' for the Security cipherKey and nonce
    if(null != pc && !pc.isDefaultConfig()){
      boolean changed = false;
      Properties newProps = new Properties();

      Configuration cfg = pc.getConfiguration();
      final AttributeSchema schema = cfg.getAttributeSchema();
      // Recomputed from the persisted schema rather than reusing the runtime map.
      schemaMap = normalize(schema);

      for(Map.Entry<String,Object> e : cfg.getAttributes().entrySet()){
        String key = e.getKey();

        AcceptType acceptType = accept(cfg, key, schema);
        if(AcceptType.SKIP == acceptType){
          Object val = e.getValue();
          // Skipped values are copied as objects, not as their string form.
          boolean keyChanged = put(newProps, key, val, origRuntimeAttributes);
          changed |= keyChanged;
          continue;
        }

        String val = cfg.getValueAsString(key);
        // Keys whose string value is null are left out of the new properties.
        if(null != val){

          AttributeType<?> type = attributeTypeOf(schemaMap, key); //type will be null for some
          if(AcceptType.ENCODE == acceptType){
            boolean keyChanged = encode(newProps, schema, key, type, val, origRuntimeAttributes);
            changed |= keyChanged;
          }else{ //BASE64
            boolean keyChanged = base64Encode(newProps, key, val, origRuntimeAttributes);
            changed |= keyChanged;
          }
        }
      }
      try{
        ProviderConfiguration<?> runtimePc = runtimePcRef.get();
        // For the Security configuration, a hash computed from the decoded runtime bean is also
        // persisted. buildEncryptor compares against that stored hash.
        if(null != runtimePc && "Security".equals(runtimePc.getConfiguration().getName())){
          String xhash = calcHash((SecurityConfigBean) runtimePc.getConfigBean());
          boolean keyChanged = put(newProps, "hash", xhash, origRuntimeAttributes);
          changed |= keyChanged;
        }
      }catch(Exception e){
        throw new PlatformRuntimeException(e);
      }

      if(changed){
        String fileName = pc.getFileNamePath();
        pc = cfgProviders.createProviderConfiguration(cfg.getName(), cfg.getInstanceId(), newProps, (Class) pc.getConfigTypes().iterator().next());
        if(null != fileName){
          pc.setFileNamePath(fileName);
        }

        persistPcRef.set(pc);
        persistCfgRef.set(true); //have to flush the changed cfgs from prior steps
      }
    }


  }

  /**
   * Override as needed
   */
  protected AcceptType accept(
      Configuration cfg,
      String key, AttributeSchema schema)
  {
    String beanName = cfg.getName();
    // For the Security configuration, cipherKey and nonce are only wrapped in '{base64}', whatever
    // their schema type says.
    if(Utils.eq("Security", beanName)){
      String name = cfg.getName();
      if(!Utils.eq(name, "Security")){
        return AcceptType.ENCODE;
      }

      if(Utils.eq(key, "cipherKey") || Utils.eq(key, "nonce")){
        return AcceptType.BASE64;
      }
    }

    // Attributes missing from the schema, or not marked sensitive, are copied as they are.
    AttributeType<?> attrType = schema.getTypeForAttributeName(key);
    if(null == attrType || !attrType.isSecuritySensitive() ){
      return AcceptType.SKIP;
    }
    return AcceptType.ENCODE;
  }

  /**
   * Attributes may have multiple names, so every possible name is mapped to its type as well as the schema keys.
   */
  protected Map<String, AttributeType<?>> normalize(AttributeSchema schema){
    final Map<String, AttributeType<?>> schemaMap = new HashMap<String, AttributeType<?>>();

    //collect schemas current names if any
    for(Map.Entry<String, AttributeType<?>> e : schema.getSchemaMap().entrySet()){
      schemaMap.put(e.getKey(), e.getValue());

      // Every alternative name maps to the same type, so lookups work under any of them. A later
      // schema entry overwrites an earlier one that shares a name.
      Set<String> options = NamedHandler.extractPossibleNames(e.getKey());
      for(String key : options){
        schemaMap.put(key, e.getValue());
      }
    }
    return schemaMap;
  }

  /**
   * Override as needed
   */
  protected AttributeType<?> attributeTypeOf(Map<String, AttributeType<?>> schemaMap, String key){
    AttributeType<?> type = schemaMap.get(key);
    return type;
  }

  protected boolean hasSecuritySensitive(AttributeSchema schema){
    Collection<AttributeType<?>> attrs = schema.getAttributes();
    if(null != attrs){
      for(AttributeType<?> at : attrs){
        if(at.isSecuritySensitive()){
          return true;
        }
      }
    }
    return false;
  }

  protected boolean isSecuritySensitive(AttributeSchema schema,
                                        String key,
                                        AttributeType<?> atType){
    return null != atType && atType.isSecuritySensitive();
  }


  protected boolean put(Properties newProps,
                        String key, Object val,
                        Map<String, Object> origRuntimeAttributes){
    newProps.put(key, val);
    // Reports a change unless the value equals the original runtime attribute. With no originals,
    // every key counts as changed.
    if(null != origRuntimeAttributes && Utils.eq(val, origRuntimeAttributes.get(key))){
      return false; //no change
    }
    return true;
  }

  protected boolean encode(Properties newProps,
                        AttributeSchema schema,
                        String key, AttributeType<?> atType, String val,
                        Map<String, Object> origRuntimeAttributes){
    // Already prefixed values are kept, so a value is never encrypted twice. Values that are kept
    // report no change.
    if(isSecuritySensitive(schema, key, atType) && !getEncryptor().isEncodeWithPrefix(val) ){
      String newValue = getEncryptor().encodeWithPrefix(val);
      newProps.put(key, newValue);
      if(null != origRuntimeAttributes && Utils.eq(newValue, origRuntimeAttributes.get(key))){
        return false; //no change
      }
      return true;
    }

    newProps.put(key, val);
    return false;
  }

  protected boolean base64Encode(Properties newProps,
                        String key, String val, Map<String, Object> origRuntimeAttributes){
    // Values already carrying the prefix are kept, so wrapping happens once. For example, 'abc' is
    // stored as '{base64}' followed by the Base64 text of 'abc'.
    if(null != base64 && !val.startsWith(LAZY.BASE64)){
      val = LAZY.BASE64+base64.encodeToString( val );
    }

    newProps.put(key, val);

    if(null != origRuntimeAttributes && Utils.eq(val, origRuntimeAttributes.get(key))){
      return false; //no change
    }
    return true;
  }

  /**
   * Decodes every '{base64}' prefixed value of the passed props in place.
   * @return true if any value was decoded, false otherwise.
   */
  @SuppressWarnings("unused")
  protected boolean base64Decode(Properties props){
    boolean changed = false;

    Properties temp = new Properties();
    temp.putAll(props); //prevent conmod
    for(Map.Entry<Object,Object> e : temp.entrySet()){
      String val = e.getValue().toString();
      if(val.startsWith(LAZY.BASE64)){
        assert null != base64;
        val = base64.decodeToString(val.substring(LAZY.BASE64.length())); //drop the prefix
        props.setProperty(e.getKey().toString(), val);
        changed = true;
      }
    }
    return changed;
  }

  /**
   * If encoded version is present & we have a configured cryption, we expect to use it.
   * If {base64} version is present & we have a configured base64, we expect to use it.
   * @return true if something added, false otherwise.
   */
  protected boolean decode(Properties newProps, AttributeSchema schema, String key, AttributeType<?> atType, String val){
    if(null != val && isSecuritySensitive(schema, key, atType)){

      // The encryptor's prefix is checked before '{base64}'. A decryption failure aborts the
      // intercept as a runtime exception.
      if(getEncryptor().isEncodeWithPrefix(val)){
        try{
          String newValue = getEncryptor().decodeWithPrefix(val);
          newProps.put(key, newValue);
          return true;
        }catch(IOException e){
          throw new PlatformRuntimeException(e);
        }
      }

      // Without a Base64 service, a '{base64}' value passes through still wrapped.
      if(null != base64 && val.startsWith(LAZY.BASE64)){
        String newValue = val.substring(LAZY.BASE64.length());
        newValue = base64.decodeToString(newValue);
        newProps.put(key, newValue);
        return true;
      }
    }

    newProps.put(key, val);
    return false;
  }


  protected synchronized void init(){
    // Checked again under the lock, because intercept reads the flag without it.
    if(!initialized){
      FileInfo file = fs.getConfigDirectory().getFile(LAZY.FILENAME);
      try{
        if(!file.exists()){

          if(null == sysEncryptor){
            LAZY.LOG.unableToEncrypt_noSecurityConfig(file);
          }else{
            encryptor = sysEncryptor;
          }

          //no file, but we could still search for param-overrides
          if(null != iniOverrides){
            Properties props = new Properties();
            // Without the file, 'Security-1' overrides from configuration.ini can supply the whole
            // Security configuration. When enabled, they replace the sysEncryptor.
            props = iniOverrides.override("Security-1", props);

            if(null != props && !props.isEmpty()){
              if(isEnabled(props)){
                FileInfo li = fs.getConfigDirectory().getFile("configuration.ini");
                LAZY.LOG.planningToUseEncryptor(li);
                encryptor = buildEncryptor(li, props, null);
              }else{
                LAZY.LOG.unableToEncrypt_disabledSecurityConfig(file);
              }
            }

          }

        }else{
          Properties props = new Properties();
          InputStream fis = file.openStream();
          try{
            props.load(fis);
          }finally{
            fis.close();
          }

          if(null != iniOverrides){
            Properties outProps = iniOverrides.override("Security-1", props); //allows for overrides of cipherKey, etc from .ini based source.

            //if overridden, configuration.ini is the file to store to and log
            if(null != outProps && !outProps.equals(props)){
              FileInfo li = fs.getConfigDirectory().getFile("configuration.ini");
              file = li;
              props = outProps;
            }
          }

          //enabled unless explicitly disabled
          if(isEnabled(props)){
            LAZY.LOG.planningToUseEncryptor(file);
            encryptor = buildEncryptor(file, props, null);
          }else{
            LAZY.LOG.unableToEncrypt_disabledSecurityConfig(file);
          }
        }
      }catch(Exception e){
        // Any failure lands here, including a hash mismatch thrown by buildEncryptor. The
        // sysEncryptor is then used if present; otherwise nothing is encrypted.
        LAZY.LOG.unableOpenSecurityConfig(file, e);

        if(null != sysEncryptor){
          LAZY.LOG.planningToUseEncryptor(sysEncryptor);
          encryptor = sysEncryptor;
        }
      }
      // Set even after a failure, so initialization is not retried.
      initialized=true;
    }
  }

  protected boolean isEnabled(final Properties props){
    // 'isEnabled' wins over 'enabled'. Any value other than a case-insensitive 'true' disables
    // encryption, and a missing value enables it.
    String val = props.getProperty("isEnabled");
    if(null == val){
      val = props.getProperty("enabled");
    }

    if(null != val){
      return Boolean.valueOf(val);
    }

    //default is TRUE
    return true;
  }

  protected Encryptor buildEncryptor(FileInfo file, InputStream is, SimpleReferenceWriteable<String> hashRef) throws Exception{
    Properties props = new Properties();
    props.load(is);
    is.close();

    return buildEncryptor(file, props, hashRef);
  }

  /**
   * @param file used both for locating the path to store to and for logging errors.
   */
  protected Encryptor buildEncryptor(
      FileInfo file,
      final Properties props,
      final SimpleReferenceWriteable<String> hashRef)
      throws Exception
  {
    final LogMessages log = LAZY.LOG;

    // A copy is taken before base64Decode rewrites props in place. The first-time store then
    // writes the '{base64}' forms, not the decoded values.
    final Properties oldProps = new Properties();
    oldProps.putAll(props);

    base64Decode(props);


    ProviderConfiguration<SecurityConfigBean> pc =
        cfgProviders.createProviderConfiguration("Security", "1", props, SecurityConfigBean.class);
    SecurityConfigBean cfg = pc.getConfigBean();

    DefaultEncryptor encryptor = (DefaultEncryptor)DefaultEncryptor.create(base64, cfg);
    assert null != encryptor;

    final String prevHash = props.getProperty("hash");
    final Long nonce = cfg.getNonce();
    final String algo = cfg.getAlgo();
    final String hashAlgo = cfg.getHashAlgo();

    final String hash = calcHash(cfg);

    // A stored hash that differs from the recomputed one stops building the encryptor. Files
    // stored while the hash covered no input hold the digest of nothing, and are still read.
    if(null != prevHash && !Utils.eq(hash, prevHash)
        && !Utils.eq(base64.encodeToString(MessageDigest.getInstance(hashAlgo).digest()), prevHash)){
      log.mismatchingHashes(file);

      throw new PlatformRuntimeException(" encryptor could not be initialized - bad credentials or hash!");
    }

    if(null != hashRef){
      hashRef.set(hash);
    }

    // Settings are written only when no hash was stored yet. Later runs leave the file untouched.
    if(null == prevHash){ //very first time, store the settings and hash

      // Restores the undecoded values before adding the derived settings.
      props.putAll(oldProps);
      props.put("algo", algo);
      props.put("hashAlgo", hashAlgo);
      if(null != nonce){
        props.put("nonce", nonce.toString());
      }
      props.put("hash", hash);

      String comment = PlatformResources.get(LogMessages.class).getConfigComment();
      assert null != comment;
      log.log(file+" : "+comment);

      File target = file.getPhysicalFile(PhysicalFileType.SYSTEM_OVERRIDE);
      target.getParentFile().mkdirs();

      String fileName = file.getName();
      // configuration.ini is written through the override store under 'Security-1' rather than as
      // a properties file.
      if(fileName.equals("configuration.ini")){
        final Configuration configuration = pc.getConfiguration();
        final String baseName = configuration.getName();
        final String instanceId = configuration.getInstanceId();
        iniOverrides.store(baseName+"-"+instanceId, props);
      }else{
        FileOutputStream fos = new FileOutputStream(target);
        try{
          props.store(fos, comment);
        }finally{
          fos.close();
        }
      }
    }

    return encryptor;
  }

  protected String calcHash(SecurityConfigBean cfg) throws Exception{
    final String cipherKey = cfg.getCipherKey();
    final Long nonce = cfg.getNonce();
    final String algo = cfg.getAlgo();
    final String hashAlgo = cfg.getHashAlgo();

    // Fails if hashAlgo names no available digest, or if cipherKey, algo or hashAlgo is null. The
    // result is compared as text with the stored 'hash'.
    MessageDigest md = MessageDigest.getInstance(hashAlgo);

    md.update( cipherKey.getBytes("UTF-8") );
    if(null != nonce){
      md.update( nonce.toString().getBytes("UTF-8") );
    }
    md.update( algo.getBytes("UTF-8") );
    md.update( hashAlgo.getBytes("UTF-8") );
    byte[] digest = md.digest();

    String hash = base64.encodeToString(digest);
    return hash;
  }


  // ENCODE encrypts with the encryptor prefix, BASE64 only adds the '{base64}' wrapping, and SKIP
  // copies the value unchanged.
  private enum AcceptType{
    ENCODE,
    BASE64,
    SKIP;
  }
}
