package com.priraro.controller.api;

import com.priraro.attributes.api.AttributeType;
import com.priraro.model.beans.BeanFactory;
import com.priraro.model.beans.BeanImplementation;
import com.priraro.model.beans.ObjectFactory;
import com.priraro.model.beans.ObjectProxyCallback;
import com.priraro.model.beans.spi.AbstractObjectFactory;
import com.priraro.model.beans.spi.PropertyContainer;
import com.priraro.model.beans.spi.PropertyContainerObjectProperty;
import com.priraro.model.reflection.Type;

import javax.annotation.Generated;

@BeanFactory(BeanType.class)
@Generated(
  value = "com.priraro.beans.codegen.propertycontainer.PropertyContainerObjectFactoryGenerator",
  date = "2014-10-28T03:54Z"
)
class BeanTypeFactory_f617d8f7bd80403e5a55ac2ab0a5232e672384a0 extends AbstractObjectFactory {
  static final Type<BeanType> type = Type.from(BeanType.class);

  @Override
  public Type<BeanType> getType() {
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

  @BeanImplementation(BeanType.class)
  @Generated(
    value = "com.priraro.beans.codegen.propertycontainer.PropertyContainerProxyGenerator",
    date = "2014-10-28T03:54Z"
  )
  private static class Proxy implements BeanType {
    final ObjectProxyCallback callback;
    private final BeanTypeFactory_f617d8f7bd80403e5a55ac2ab0a5232e672384a0 factory;

    public Proxy(ObjectProxyCallback callback, BeanTypeFactory_f617d8f7bd80403e5a55ac2ab0a5232e672384a0 factory) {
      this.callback = callback;
      this.factory = factory;
    }

    @Override
    public String getBeanSchemaName() {
      return (String)callback.onPropertyInvoked(this, "beanSchemaName", factory.getProperty("beanSchemaName").getType());
    }

    @Override
    public BeanType getComponentType() {
      return (BeanType)callback.onPropertyInvoked(this, "componentType", factory.getProperty("componentType").getType());
    }

    @Override
    public AttributeType.Type getType() {
      return (AttributeType.Type)callback.onPropertyInvoked(this, "type", factory.getProperty("type").getType());
    }

  }

  @BeanImplementation(BeanType.class)
  @Generated(
    value = "com.priraro.beans.codegen.propertycontainer.PropertyContainerImplGenerator",
    date = "2014-10-28T03:54Z"
  )
  private static class Impl implements BeanType {
    PropertyContainer values;

    public Impl() { init(); }

    public Impl(PropertyContainer container) { init(container); }

    @Override
    public String getBeanSchemaName() {
      return (String)values.get("beanSchemaName");
    }

    @Override
    public BeanType getComponentType() {
      return (BeanType)values.get("componentType");
    }

    @Override
    public AttributeType.Type getType() {
      return (AttributeType.Type)values.get("type");
    }

    private void init() {
      init(new PropertyContainer(ObjectFactory.get(BeanTypeFactory_f617d8f7bd80403e5a55ac2ab0a5232e672384a0.type)));
    }

    private void init(PropertyContainer values) {
      this.values = values;
    }

  }


  public BeanTypeFactory_f617d8f7bd80403e5a55ac2ab0a5232e672384a0() throws NoSuchMethodException {
    super("Defines the type of a property.  The type may be either a simple type or _bean in which case the bean schema name is set or _list in which case the collection type is defined.",
  new Property("beanSchemaName", "This is only set if the type is _bean type", false, "getBeanSchemaName", null),
  new Property("componentType", "This is only set when type returned by getType is of a collection type", false, "getComponentType", null),
  new Property("type", null, false, "getType", null));
  }
}
