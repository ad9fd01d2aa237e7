package com.priraro.controller.api;

import com.priraro.model.beans.BeanFactory;
import com.priraro.model.beans.BeanImplementation;
import com.priraro.model.beans.ObjectFactory;
import com.priraro.model.beans.ObjectProxyCallback;
import com.priraro.model.beans.spi.AbstractObjectFactory;
import com.priraro.model.beans.spi.PropertyContainer;
import com.priraro.model.beans.spi.PropertyContainerObjectProperty;
import com.priraro.model.reflection.Type;

import javax.annotation.Generated;

@SuppressWarnings("unchecked")
@BeanFactory(BeanProperty.class)
@Generated(value = "com.priraro.beans.codegen.propertycontainer.PropertyContainerObjectFactoryGenerator", date = "2014-10-28T03:54Z")
class BeanPropertyFactory_2db319e444aac4018a8c4cb66556b2ce1e5eea66 extends AbstractObjectFactory {
    static final Type<BeanProperty> type = Type.from(BeanProperty.class);

    public BeanPropertyFactory_2db319e444aac4018a8c4cb66556b2ce1e5eea66() throws NoSuchMethodException {
        super("A bean version of the meta data about a bean property.", new Property("beanType", null, false, "getBeanType", null), new Property("name", null, false, "getName", null));
    }

    @Override
    public Type<BeanProperty> getType() {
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
    public ObjectProxyCallback getProxyCallback(Object obj) {
        if (!(obj instanceof Proxy)) {
            throw new IllegalArgumentException("Argument is not a proxy");
        }
        return ((Proxy) obj).callback;
    }

    @BeanImplementation(BeanProperty.class)
    @Generated(value = "com.priraro.beans.codegen.propertycontainer.PropertyContainerImplGenerator", date = "2014-10-28T03:54Z")
    private static class Impl implements BeanProperty {
        PropertyContainer values;

        public Impl() {
            init();
        }

        public Impl(PropertyContainer container) {
            init(container);
        }

        @Override
        public BeanType getBeanType() {
            return (BeanType) values.get("beanType");
        }

        @Override
        public String getName() {
            return (String) values.get("name");
        }

        private void init() {
            init(new PropertyContainer(ObjectFactory.get(BeanPropertyFactory_2db319e444aac4018a8c4cb66556b2ce1e5eea66.type)));
        }

        private void init(PropertyContainer values) {
            this.values = values;
        }
    }

    @BeanImplementation(BeanProperty.class)
    @Generated(value = "com.priraro.beans.codegen.propertycontainer.PropertyContainerProxyGenerator", date = "2014-10-28T03:54Z")
    private static class Proxy implements BeanProperty {
        final ObjectProxyCallback callback;
        private final BeanPropertyFactory_2db319e444aac4018a8c4cb66556b2ce1e5eea66 factory;

        public Proxy(ObjectProxyCallback callback, BeanPropertyFactory_2db319e444aac4018a8c4cb66556b2ce1e5eea66 factory) {
            this.callback = callback;
            this.factory = factory;
        }

        @Override
        public BeanType getBeanType() {
            return (BeanType) callback.onPropertyInvoked(this, "beanType", factory.getProperty("beanType").getType());
        }

        @Override
        public String getName() {
            return (String) callback.onPropertyInvoked(this, "name", factory.getProperty("name").getType());
        }
    }

    @Generated(value = "com.priraro.beans.codegen.propertycontainer.PropertyContainerObjectPropertyGenerator", date = "2014-10-28T03:54Z")
    private static class Property extends PropertyContainerObjectProperty {
        public Property(String name, String description, boolean required, String getterName, String setterName) throws NoSuchMethodException {
            super(name, description, required, BeanPropertyFactory_2db319e444aac4018a8c4cb66556b2ce1e5eea66.type, getterName, setterName);
        }

        @Override
        protected PropertyContainer getContainer(Object impl) {
            return ((Impl) impl).values;
        }

        @Override
        protected boolean hasContainer(Object impl) {
            return impl instanceof Impl;
        }
    }
}
