/*
 * Supplies one lazily created SecureRandom as the injected Random or SecureRandom. Both get
 * overloads and getProvider go through the synchronized no-argument get, so callers of this
 * provider share one instance, created on the first call.
 */
package com.priraro.random;

import com.priraro.common.SimpleReference;
import com.priraro.common.api.Reference;
import com.priraro.common.api.SupportedTargets;
import com.priraro.inject.ContextualDependency;
import com.priraro.inject.ContextualProvider;
import com.priraro.inject.ExternalContracts;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import javax.inject.Singleton;

@Singleton
@ExternalContracts({Random.class,SecureRandom.class})
@SupportedTargets({Random.class,SecureRandom.class})
public class SecureRandomProvider implements ContextualProvider
{

  private SecureRandom secureRandom;

  // Synchronized so concurrent first calls create only one instance; later calls return the cached
  // field.
  @Override
  public synchronized Random get()
  {
    if(null == secureRandom){
      try{
        secureRandom = SecureRandom.getInstance("SHA1PRNG");
      }catch(NoSuchAlgorithmException e){
        // Falls back to the platform's default SecureRandom when no SHA1PRNG algorithm is
        // available.
        secureRandom = new SecureRandom();
      }
    }
    return secureRandom;
  }

  @Override
  public Random get(ContextualDependency ipCtx)
  {
    return get();
  }

  @Override
  public Reference<Random> getProvider(ContextualDependency ipCtx)
  {
    // Wraps the shared instance rather than a new generator.
    return new SimpleReference<Random>(get());
  }
}
