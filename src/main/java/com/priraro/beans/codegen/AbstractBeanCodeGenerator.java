package com.priraro.beans.codegen;

import com.priraro.codegen.AbstractCodeGenerator;
import com.priraro.codegen.LogHandler;

/**
 * Abstract class for generating a class for the specified bean.
 */
public abstract class AbstractBeanCodeGenerator extends AbstractCodeGenerator implements Constants {

    /**
     * Bean meta-data shared by every subclass; set once in the constructor and never reassigned.
     */
    protected final BeanDefinition definition;

    public AbstractBeanCodeGenerator(LogHandler log, BeanDefinition definition) {
        super(log);
        this.definition = definition;
    }

}
