/*
 * Writes Java source text for a builder of one bean, appending each part to the StringBuilder
 * passed to the overridden hooks. The source declares the values map and the factory as
 * initialized fields, so no explicit constructor is written. Setter methods record a value or
 * value reference under the property object and return the builder, reset clears the map, and
 * build creates a bean and applies each entry. Type names go through getTypeDeclaration, and
 * method names get the same reserved-word renaming as in BuilderCodeGenerator, so both outputs
 * declare the same methods.
 */
package com.priraro.beans.codegen;

import com.priraro.codegen.LogHandler;
import com.priraro.model.beans.ObjectFactory;
import com.priraro.model.beans.ObjectProperty;
import com.priraro.model.beans.ValueReference;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Generated;

public class BuilderSourceGenerator extends AbstractBeanSourceGenerator
{
  private final String builderSimpleName;
  /**
   * Type name used both as the parameter type of reference setters and in the cast inside build.
   */
  private final String valueReferenceDeclaration = getTypeDeclaration(ValueReference.class);

  private final String beanDeclaration;
  private final String objectPropertyDeclaration;
  private final String objectFactoryDeclaration;

  public BuilderSourceGenerator(LogHandler log, BeanDefinition definition)
  {
    super(log, definition);
    this.beanDeclaration = getTypeDeclaration(definition.getBeanClass());
    this.objectPropertyDeclaration = getTypeDeclaration(ObjectProperty.class);
    this.objectFactoryDeclaration = getTypeDeclaration(ObjectFactory.class);
    // The simple name is the part after the last slash: a/b/PersonBuilder gives PersonBuilder.
    // With no slash, lastIndexOf returns -1 and the whole name is kept.
    int index = definition.getBuilderClass().lastIndexOf('/');
    this.builderSimpleName = definition.getBuilderClass().substring(index+1);
  }

  @Override
  protected void defineMethods(StringBuilder cw)
  {
    // reset and build come first; the property methods follow in HashMap order, which is
    // unspecified.
    defineMethod_reset(cw);
    defineMethod_build(cw);
    // we need to keep track which properties ended up with _ prefix
    Set<String> prefixedProperties = new HashSet<>();

    // create map of properties to be generated, with prefixed method names for
    // reserved Java properties
    Map<String,BeanPropertyDefinition> properties = new HashMap<>();
    for (BeanPropertyDefinition property: definition.getProperties()) {
      if (!property.isExcludedBuilderProperty()) {
        properties.put(property.getName(), property);
      }
    }
    for (BeanPropertyDefinition property: definition.getProperties()) {
      if (!property.isExcludedBuilderProperty()) {
        String methodName = property.getName();
        if (RESERVED_WORDS.contains(property.getName())) {
          properties.remove(property.getName());
          // need to check that there is no already generated property method,
          // either from Java reserved property or based on bean property rules
          methodName = "_"+methodName;
          // Keeps prefixing underscores while the lower-cased candidate is a property name or
          // another reserved property has already claimed it.
          while (properties.containsKey(methodName.toLowerCase()) ||
            !prefixedProperties.add(methodName)) {
            methodName = "_"+methodName;
          }
          log.warn(definition.getFriendlyName()+": property "+property.getName()
            +" is a Java reserved word, so the builder method will instead be "
            +methodName+". Consider using another bean property name");
          properties.put(methodName, property);
        }
      }
    }

    for (Map.Entry<String, BeanPropertyDefinition> entry : properties.entrySet()) {
      defineMethod_setPropertyValue(cw, entry.getKey(), entry.getValue());
      if (entry.getValue().isReferenceProperty()) {
        defineMethod_setPropertyValueReference(cw, entry.getKey(), entry.getValue());
      }
    }
  }

  protected void defineMethod_setPropertyValue(StringBuilder cw, String methodName, BeanPropertyDefinition property)
  {
    // The parameter uses the property's Java type as written, primitives included; the put in the
    // generated body autoboxes it.
    String propertyClass = getJavaSignature(property.getType());
    appendLine(cw);
    appendLine(cw,   "  /**");
    appendLine(cw,   "   * Sets the value of the "+property.getName()+" property");
    appendLine(cw,   "   * @param value The value of the property");
    appendLine(cw,   "   * @return The builder instance");
    appendLine(cw,   "   */");
    appendLine(cw,   "  public "+builderSimpleName+" "+methodName+"("+propertyClass+" value) {");
    // The key is looked up by the property's own name, not the possibly underscored method name,
    // so a renamed method still sets the right property.
    appendLine(cw,   "    values.put(factory.getProperty(\""+property.getName()+"\"), value);");
    appendLine(cw,   "    return this;");
    appendLine(cw,   "  }");
  }

  protected void defineMethod_setPropertyValueReference(StringBuilder cw, String methodName, BeanPropertyDefinition property)
  {
    // The boxed form is needed because the type appears as a type argument, where primitives are
    // not allowed.
    String propertyClass = getBoxedJavaSignature(property.getType());
    appendLine(cw);
    appendLine(cw, "   /** ");
    appendLine(cw, "   * Sets the value reference of the "+property.getName()+" property");
    appendLine(cw, "   * @param value The value reference of the property");
    appendLine(cw, "   * @return The builder instance");
    appendLine(cw, "   */");
    appendLine(cw,   "  public "+builderSimpleName+" "+methodName+"("+valueReferenceDeclaration+"<"+propertyClass+"> value) {");
    appendLine(cw,   "    values.put(factory.getProperty(\""+property.getName()+"\"), value);");
    appendLine(cw,   "    return this;");
    appendLine(cw,   "  }");
  }

  protected void defineMethod_reset(StringBuilder cw)
  {
    appendLine(cw);
    appendLine(cw, "  /**");
    appendLine(cw, "   * Resets the set values in this builder");
    appendLine(cw, "   */");
    appendLine(cw, "  public void reset() {");
    appendLine(cw, "    values.clear();");
    appendLine(cw, "  }");
  }

  protected void defineMethod_build(StringBuilder cw)
  {
    appendLine(cw);
    appendLine(cw, "  /**");
    appendLine(cw, "  * Builds the target object given the values of the properties specified");
    appendLine(cw, "  * @return The target object");
    appendLine(cw, "  */");
    appendLine(cw, "  public "+beanDeclaration+" build() {");
    appendLine(cw, "    "+beanDeclaration+" instance = factory.create();");
    // The generated loop dispatches on each stored value's runtime type: values from a reference
    // setter go to setReference, everything else to set.
    appendLine(cw, "    for("+getTypeDeclaration(Map.Entry.class)+"<"+objectPropertyDeclaration+", Object> entry : values.entrySet()) {");
    appendLine(cw, "      if(entry.getValue() instanceof "+valueReferenceDeclaration+") {");
    appendLine(cw, "        entry.getKey().setReference(instance, ("+valueReferenceDeclaration+")entry.getValue());");
    appendLine(cw, "      } else {");
    appendLine(cw, "        entry.getKey().set(instance, entry.getValue());");
    appendLine(cw, "      }");
    appendLine(cw, "    }");
    appendLine(cw, "    return instance;");
    appendLine(cw, "  }");
  }

  @Override
  protected void declarePackage(StringBuilder cw)
  {
    // Internal name a/b/PersonBuilder yields package a.b; an index of -1 means the default
    // package, which gets no declaration.
    int index = definition.getBuilderClass().lastIndexOf('/');
    //classes in the default package get no package declaration
    if(index != -1) {
      appendLine(cw, "package "+definition.getBuilderClass().substring(0, index).replace("/", ".")+";");
      appendLine(cw);
    }
  }

  @Override
  protected void beginClassDeclaration(StringBuilder cw)
  {
    appendLine(cw, "/**");
    appendLine(cw, " * A builder for "+definition.getSimpleName());
    appendLine(cw, " */");
    // The annotation records this generator's class name and the current time.
    appendLine(cw, "@"+getTypeDeclaration(Generated.class)+"(value = \""+getClass().getName()+"\", date = \""+getCurrentTime()+"\")");
    // public is appended without a line break so it sits in front of the class keyword on the same
    // line.
    if(definition.isBuilderPublic())
      cw.append("public ");
    appendLine(cw, "class "+builderSimpleName+" {");
  }

  @Override
  protected void declareFields(StringBuilder cw)
  {
    appendLine(cw);
    // Inline initializers do the constructor's work: a fresh HashMap per builder and the factory
    // looked up for the bean class.
    appendLine(cw, "  private final "+getTypeDeclaration(Map.class)+"<"+objectPropertyDeclaration+", Object> values = new "
      +getTypeDeclaration(HashMap.class)+"<"+objectPropertyDeclaration+", Object>();");
    appendLine(cw, "  private final "+objectFactoryDeclaration+"<"+beanDeclaration+"> factory = "+objectFactoryDeclaration
      +".get("+beanDeclaration+".class);");
  }

  @Override
  public String getGeneratedClassName()
  {
    return definition.getBuilderClass();
  }
}
