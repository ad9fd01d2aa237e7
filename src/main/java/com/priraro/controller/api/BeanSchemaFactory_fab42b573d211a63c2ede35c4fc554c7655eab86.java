package com.priraro.controller.api;

import com.priraro.model.beans.BeanFactory;
import com.priraro.model.beans.BeanImplementation;
import com.priraro.model.beans.ObjectFactory;
import com.priraro.model.beans.ObjectProxyCallback;
import com.priraro.model.beans.spi.AbstractObjectFactory;
import com.priraro.model.beans.spi.PropertyContainer;
import com.priraro.model.beans.spi.PropertyContainerObjectProperty;
import com.priraro.model.reflection.Type;

import java.util.List;

import javax.annotation.Generated;

@BeanFactory(BeanSchema.class)
@Generated(
  value = "com.priraro.beans.codegen.propertycontainer.PropertyContainerObjectFactoryGenerator",
  date = "2014-10-28T03:54Z"
)
class BeanSchemaFactory_fab42b573d211a63c2ede35c4fc554c7655eab86 extends AbstractObjectFactory {
  static final Type<BeanSchema> type = Type.from(BeanSchema.class);

  @Override
  public Type<BeanSchema> getType() {
    return type;
  }

  @Override
  public Object create() {
    return new Impl(new PropertyContainer(this));
  }

  @Override
  public boolean supportsProxies() {
    return true;
  }

  @Override
  public Object createProxy(ObjectProxyCallback callback) {
    return new Proxy(callback, this);
  }

  @Override
  public ObjectProxyCallback getProxyCallback(Object proxy) {
    if(proxy instanceof Proxy) {
      return ((Proxy)proxy).callback;
    }
    throw new IllegalArgumentException("Argument is not a proxy");
  }

  @Generated(
    value = "com.priraro.beans.codegen.propertycontainer.PropertyContainerObjectPropertyGenerator",
    date = "2014-10-28T03:54Z"
  )
  private static class Property extends PropertyContainerObjectProperty {
    public Property(String name, String description, boolean required, String getter, String setter) throws NoSuchMethodException {
      super(name, description, required, type, getter, setter);
    }

    @Override
    protected PropertyContainer getContainer(Object instance) {
      return ((Impl)instance).values;
    }

    @Override
    protected boolean hasContainer(Object instance) {
      return (instance instanceof Impl);
    }
  }

  @BeanImplementation(BeanSchema.class)
  @Generated(
    value = "com.priraro.beans.codegen.propertycontainer.PropertyContainerProxyGenerator",
    date = "2014-10-28T03:54Z"
  )
  private static class Proxy implements BeanSchema {
    final ObjectProxyCallback callback;
    private final BeanSchemaFactory_fab42b573d211a63c2ede35c4fc554c7655eab86 factory;

    public Proxy(ObjectProxyCallback callback, BeanSchemaFactory_fab42b573d211a63c2ede35c4fc554c7655eab86 factory) {
      this.callback = callback;
      this.factory = factory;
    }

    @Override
    public String getDescription() {
      return (String)callback.onPropertyInvoked(this, "description", factory.getProperty("description").getType());
    }

    @Override
    public String getName() {
      return (String)callback.onPropertyInvoked(this, "name", factory.getProperty("name").getType());
    }

    @Override
    public String getPluralName() {
      return (String)callback.onPropertyInvoked(this, "pluralName", factory.getProperty("pluralName").getType());
    }

    @Override
    public List<BeanProperty> getProperties() {
      return (List<BeanProperty>)callback.onPropertyInvoked(this, "properties", factory.getProperty("properties").getType());
    }

    @Override
    public String getShortName() {
      return (String)callback.onPropertyInvoked(this, "shortName", factory.getProperty("shortName").getType());
    }

  }

  @BeanImplementation(BeanSchema.class)
  @Generated(
    value = "com.priraro.beans.codegen.propertycontainer.PropertyContainerImplGenerator",
    date = "2014-10-28T03:54Z"
  )
  private static class Impl implements BeanSchema {
    PropertyContainer values;

    public Impl() { init(); }

    public Impl(PropertyContainer container) { init(container); }

    @Override
    public String getDescription() {
      return (String)values.get("description");
    }

    @Override
    public String getName() {
      return (String)values.get("name");
    }

    @Override
    public String getPluralName() {
      return (String)values.get("pluralName");
    }

    @Override
    public List<BeanProperty> getProperties() {
      return (List<BeanProperty>)values.get("properties");
    }

    @Override
    public String getShortName() {
      return (String)values.get("shortName");
    }

    private void init() {
      init(new PropertyContainer(ObjectFactory.get(BeanSchemaFactory_fab42b573d211a63c2ede35c4fc554c7655eab86.type)));
    }

    private void init(PropertyContainer values) {
      this.values = values;
    }

  }


  public BeanSchemaFactory_fab42b573d211a63c2ede35c4fc554c7655eab86() throws NoSuchMethodException {
    super("A bean version of the meta data that describes a bean.",
  new Property("description", null, false, "getDescription", null),
  new Property("name", null, false, "getName", null),
  new Property("pluralName", null, false, "getPluralName", null),
  new Property("properties", null, false, "getProperties", null),
  new Property("shortName", null, false, "getShortName", null));
  }
}
