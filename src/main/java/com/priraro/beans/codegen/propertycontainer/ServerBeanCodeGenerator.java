package com.priraro.beans.codegen.propertycontainer;

import com.priraro.attributes.api.AttributeSchemaProvider;
import com.priraro.beans.codegen.BeanDefinition;
import com.priraro.beans.codegen.BuilderCodeGenerator;
import com.priraro.beans.codegen.BuilderSourceGenerator;
import com.priraro.beans.codegen.SchemaProviderGenerator;
import com.priraro.codegen.AggregateClassGenerator;
import com.priraro.codegen.LogHandler;
import com.priraro.codegen.OutputHandler;
import com.priraro.core.apt.ServicesToProcess;
import com.priraro.model.beans.ObjectFactory;

/**
 * Generates the code for a container-based bean.  This
 * class adds all of the generators to the AggregateClassGenerator.
 */
public class ServerBeanCodeGenerator extends AggregateClassGenerator {

  /**
   * The name of the implementation class when adding 'Impl' suffix.
   */
  public static final String IMPL_SUFFIX = "Impl";

  /**
   * The name of the proxy class when adding 'Proxy' suffix.
   */
  public static final String PROXY_SUFFIX = "Proxy";

  /**
   * The name of the property class when adding 'Property' suffix.
   */
  public static final String PROPERTY_SUFFIX = "Property";

  /**
   * Creates the aggregate code generator.
   *
   * @param log           the log handler to use.
   * @param outputHandler the output handler to use.
   * @param definition    the definition to use.
   */
  public ServerBeanCodeGenerator(final LogHandler log, final OutputHandler outputHandler, BeanDefinition definition) {
    super(log, outputHandler);
    // The factory name is converted to internal slash form; each nested class is that name plus
    // "$" and a suffix, for example "p/F$Impl", the prefix that the generators' substring calls
    // depend on.
    final String factoryClass = ObjectFactory.getGeneratedFactoryName(definition.getBeanClass()).replace(".", "/");
    final String implClass = factoryClass + "$" + IMPL_SUFFIX;
    final String proxyClass = factoryClass + "$" + PROXY_SUFFIX;
    final String propertyClass = factoryClass + "$" + PROPERTY_SUFFIX;

    // All generators receive the same class names, so the references between the generated classes
    // line up.
    addGenerator(new PropertyContainerImplGenerator(log, definition, factoryClass, implClass));
    addGenerator(new PropertyContainerProxyGenerator(log, definition, factoryClass, proxyClass));
    addGenerator(new PropertyContainerObjectPropertyGenerator(log, factoryClass, implClass, propertyClass));
    addGenerator(new PropertyContainerObjectFactoryGenerator(log, definition, factoryClass, implClass, proxyClass, propertyClass));

    // Any other builder generation value adds no builder generator.
    switch (definition.getBuilderGeneration()) {
      case SOURCE:
        addGenerator(new BuilderSourceGenerator(log, definition));
        break;
      case CLASS:
        addGenerator(new BuilderCodeGenerator(log, definition));
        break;
    }

    if (definition.isRemote()) {
      // The bean class name is in slash form here; the contract registration takes the dotted form
      // of the same name.
      final String schemaProviderClass = definition.getBeanClass() + "SchemaProvider";
      ServicesToProcess.getServicesInstance().
              addTypeForContract(AttributeSchemaProvider.class.getCanonicalName(), schemaProviderClass.replace("/", "."));
      addGenerator(new SchemaProviderGenerator(log, definition, schemaProviderClass));
    }
  }
}
