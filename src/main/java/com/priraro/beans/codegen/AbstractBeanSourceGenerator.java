/*
 * Base for bean source generators that holds the bean metadata and the log handler given at
 * construction, for its subclasses to use.
 */
package com.priraro.beans.codegen;

import com.priraro.codegen.AbstractSourceGenerator;
import com.priraro.codegen.LogHandler;

public abstract class AbstractBeanSourceGenerator extends AbstractSourceGenerator implements Constants {

    protected final BeanDefinition definition;

    public AbstractBeanSourceGenerator(LogHandler log, BeanDefinition definition) {
        super(log);
        this.definition = definition;
    }

}
