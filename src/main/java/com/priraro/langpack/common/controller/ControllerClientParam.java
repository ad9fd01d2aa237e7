/*
 * Wraps one schema controller parameter for client generation. Its local type is resolved like the
 * method's return type: the generic form is used when the base class detects one, and the
 * parameter's optional flag is passed to the mapper. At construction the validator repairs the
 * original name, given the parameter's index, and the owning ControllerClientMethod may rename it
 * again.
 */
package com.priraro.langpack.common.controller;

import com.priraro.controller.schema.spi.ControllerParam;
import com.priraro.langpack.common.AbstractTypeMapper;
import com.priraro.langpack.common.LangValidator;
import com.priraro.langpack.common.LocalTypeInfo;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class ControllerClientParam extends AbstractControllerMeta {
    
    private final ControllerParam defaultControllerParameter;
    private LocalTypeInfo localType;
    private String paramName;
    protected String originalName;
    /**
     * Set to true by setName on any mismatch and never reset, so renaming back to the original
     * keeps it true.
     */
    protected boolean isNameChanged;
    protected ControllerClientMethod method;

    public ControllerClientParam(ControllerParam defaultControllerParameter, 
                                 AbstractTypeMapper typeMapper,
                                 LangValidator langValidator, ControllerClientMethod method, int paramIndex) {
        super(typeMapper, langValidator);
        this.defaultControllerParameter = defaultControllerParameter;
        this.method = method;
        // Runs first, so isGenericType is known before the local type lookup.
        checkGenericType(defaultControllerParameter.getType(), defaultControllerParameter.getGenericType());
        if(!isGenericType) {
            localType = typeMapper.getLocalType(defaultControllerParameter.getType(), defaultControllerParameter.isOptional());
        } else {
            localType = typeMapper.getLocalType(defaultControllerParameter.getGenericType(), defaultControllerParameter.isOptional());
        }
        originalName = defaultControllerParameter.getName();
        // Going through setName sets isNameChanged when the validator altered the name.
        setName(langValidator.fixName(originalName, Integer.valueOf(paramIndex)));
    }
    
    public String getName() {
        return paramName;
    }
    
    /**
     * The name must not be null, since equals is called on it.
     */
    public void setName(String name) {
        this.paramName = name;
        if(!this.paramName.equals(originalName))
            isNameChanged = true;
    }
    
    public String getOriginalName() {
        return originalName;
    }
    
    public boolean isNameChanged() {
        return isNameChanged;
    }
    
    public String getStyle() {
        return defaultControllerParameter.getStyle().name();
    }
    
    public String getNativeStyle() {
        return langValidator.translateParameterStyle(defaultControllerParameter.getStyle());
    }

    @Override
    public String getType() {
        return localType.getName();
    }
    
    public LocalTypeInfo getLocalType() {
        return localType;
    }
    
    public boolean isOptional() {
        // TEMPLATE-style parameters are reported as required, whatever the schema's optional flag
        // says.
        return defaultControllerParameter.getStyle() == ControllerParam.STYLE.TEMPLATE ? false : defaultControllerParameter.isOptional();
    }
    
    public ControllerParam getDefaultControllerParameter() {
        return defaultControllerParameter;
    }
    
    /**
     * Null and empty names count as unset; ControllerClientMethod fills those with guessed names.
     */
    public boolean isParamNameSet() {
        return (null != paramName) && (paramName.length() > 0);
    }
    
    public String getValueForTest() {
        return langValidator.getDefaultValueForType(defaultControllerParameter.getType());
    }
    
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
