/*
 * Holds controller schemas and entity attribute schemas for language pack generation, either in
 * local collections or, after useRealSchemaManagers, by forwarding lookups to injected schema
 * managers. Every getter checks the flag first, and merge and mergeFrom throw while it is set. A
 * copy also receives the schema built from the source's builder, and reset empties only the local
 * collections.
 */
package com.priraro.langpack.common;

import com.priraro.attributes.api.AttributeSchema;
import com.priraro.attributes.api.AttributeSchemaBuilder;
import com.priraro.common.PicoUtils;
import com.priraro.common.api.Reference;
import com.priraro.common.api.Resetable;
import com.priraro.controller.schema.spi.ControllerSchema;
import com.priraro.controller.schema.spi.ControllerSchemaFactory;
import com.priraro.controller.schema.spi.common.ControllerSchemaImpl;
import com.priraro.inject.NamedAlias;
import com.priraro.inject.Optional;
import com.priraro.model.api.SimpleSchemaManager;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

/** Base class for LangPackContainer implementations.
 * This must be reset between usages.
 */
public class BasicLangPackContainer implements LangPackContainer, Cloneable, Resetable
{
  /**
   * False by default, so a new or copied container uses the local collections.
   */
  protected boolean useRealSchemaManagers;

  /** For JavaServer. */
  @Inject @Optional
  protected Reference<ControllerSchemaFactory> serverControllerSchemaFactory;
  /** For client controllers. */
  @Inject @Optional @NamedAlias("client")
  protected Reference<ControllerSchemaFactory> clientControllerSchemaFactory;
  /** The actual schema factory to use, chosen from the server and client factories.
   */
  protected Reference<ControllerSchemaFactory> realControllerSchemaFactory;
  /**
   * Must be injected before useRealSchemaManagers or a real-mode getAttributeSchema, since both
   * call get() on it without a null check.
   */
  @Inject
  protected Reference<SimpleSchemaManager> realEntitiesSchemaManager;

  /**
   * Insertion ordered and deduplicated by ControllerSchema equality; getControllerSchema returns
   * the first match in this order.
   */
  protected Set<ControllerSchema> controllerSchemas = new LinkedHashSet<ControllerSchema>();
  /** Entities by entity name.
   */
  protected Map<String, AttributeSchema> entitiesByName = new LinkedHashMap<String, AttributeSchema>();

  /** A builder whose schema is added to the controller schemas when this container is copied.
   */
  protected transient ControllerSchemaImpl.Builder controllerSchemaBuilder;

  public BasicLangPackContainer()
  {
  }

  /**
   * controllerSchemas and entitiesByName are both copied from the source, so adding the builder's
   * schema or calling reset() affects only this container.
   */
  public BasicLangPackContainer(BasicLangPackContainer another)
  {
    if (null != another)
    {
      this.controllerSchemas.addAll(another.controllerSchemas);
      this.entitiesByName.putAll(another.entitiesByName);
      // The builder is built at copy time, so later changes to it do not reach the copy; the flag
      // and injected references are not copied, so the copy starts in local mode.
      if (null != another.controllerSchemaBuilder)
        this.controllerSchemas.add(another.controllerSchemaBuilder.build());
    }
  }

  @Override
  public BasicLangPackContainer clone()
  {
    return new BasicLangPackContainer(this);
  }

  public void useRealSchemaManagers()
  { useRealSchemaManagers = true;
    // The asserts run only with assertions enabled; when they do, they also make the factory
    // choice now rather than on the first lookup.
    assert null != getRealControllerSchemaFactory();
    assert null != realEntitiesSchemaManager.get();
  }

  public void useLangPackToolSchemaManagers()
  { useRealSchemaManagers = false;
  }

  public void assertNotRealSchemaManagers()
  {
    if (useRealSchemaManagers) throw new IllegalStateException("real schema managers are in use");
  }

  /** Adds the schema built by the given builder under the given name.
   * Throws if a schema by the same name is already present.
   */
  public AttributeSchema merge(String resourceName, AttributeSchemaBuilder attributeSchemaBuilder)
  { assertNotRealSchemaManagers();
    AttributeSchema existingAttributeSchema = entitiesByName.get(resourceName);
    if (null == existingAttributeSchema)
    { AttributeSchema attributeSchema = attributeSchemaBuilder.build();
      entitiesByName.put(resourceName, attributeSchema);
      return attributeSchema;
    }

    // attributeSchemaBuilder is built a second time only to describe the rejected schema.
    throw new IllegalArgumentException("Bean name conflict.\n" +
        " Existing one : " + existingAttributeSchema.toString() + "\n" +
        " New one : " + attributeSchemaBuilder.build().toString());
  }

  /** Merge in the LangPackContainer.
   */
  public void mergeFrom(LangPackContainer container)
  { assertNotRealSchemaManagers();
    // Unlike merge, entries with the same name are overwritten silently by the other container's
    // schemas.
    controllerSchemas.addAll(container.getAllControllerSchemas());
    entitiesByName.putAll(container.getAllAttributeSchemasByName());
  }

  @Override
  public Set<ControllerSchema> getAllControllerSchemas()
  { if (useRealSchemaManagers)
      return getRealControllerSchemaFactory().getAllControllerSchemas();
    // An unmodifiable live view, so later merges show through it.
    return Collections.unmodifiableSet(controllerSchemas);
  }

  @Override
  public ControllerSchema getControllerSchema(String name)
  { if (useRealSchemaManagers)
      return getRealControllerSchemaFactory().getControllerSchema(name);
    // Linear scan matching on the interface class name.
    for (ControllerSchema cs : controllerSchemas) {
      if (PicoUtils.eq(name, cs.getInterfaceClassName()))
        return cs;
    }
    return null;
  }

  @Override
  public Collection<AttributeSchema> getAllAttributeSchemas()
  { if (useRealSchemaManagers)
      throw new UnsupportedOperationException();
    // Returns the map's own values view rather than an unmodifiable one.
    return entitiesByName.values();
  }

  @Override
  public Map<String, AttributeSchema> getAllAttributeSchemasByName()
  { if (useRealSchemaManagers)
      throw new UnsupportedOperationException();
    return Collections.unmodifiableMap(entitiesByName);
  }

  @Override
  public AttributeSchema getAttributeSchema(String name)
  { if (useRealSchemaManagers)
      return realEntitiesSchemaManager.get().getAttributeSchema(name);
    return entitiesByName.get(name);
  }

  @Override
  public void reset()
  {
    // The flag, the builder and the cached factory are left as they are.
    controllerSchemas.clear();
    entitiesByName.clear();
  }

  private ControllerSchemaFactory getRealControllerSchemaFactory()
  {
    // The choice is made once and reused while the cached reference yields a factory.
    if (null==realControllerSchemaFactory || null==realControllerSchemaFactory.get())
    {
      // With no server factory, the client one is used if present, otherwise the server reference,
      // which the asserts below then reject.
      if (null==serverControllerSchemaFactory || null==serverControllerSchemaFactory.get())
      {
        if ( (null!=clientControllerSchemaFactory && null != clientControllerSchemaFactory.get() ))
        {
          realControllerSchemaFactory = clientControllerSchemaFactory;
        } else
        { realControllerSchemaFactory = serverControllerSchemaFactory;
        }
      } else if ( (null!=serverControllerSchemaFactory && null!=serverControllerSchemaFactory.get())
          && (null==clientControllerSchemaFactory || null==clientControllerSchemaFactory.get())
          )
      {
        // Server present and client absent: the server factory is used.
        realControllerSchemaFactory = serverControllerSchemaFactory;
      } else
      {
        // both factories are available: prefer the client one if it has any schemas
        if (clientControllerSchemaFactory.get().getAllControllerSchemas().size()>0)
        {
          realControllerSchemaFactory = clientControllerSchemaFactory;
        } else
        { realControllerSchemaFactory = serverControllerSchemaFactory;
        }
      }
      assert null != realControllerSchemaFactory;
      assert null != realControllerSchemaFactory .get();
    }
    return realControllerSchemaFactory.get();
  }
}
