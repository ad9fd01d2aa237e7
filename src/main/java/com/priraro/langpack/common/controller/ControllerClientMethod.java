/*
 * Wraps one schema controller method as the model a client generator reads. It resolves the return
 * type through the type mapper, choosing the generic form when the base class detects one, and it
 * builds a ControllerClientParam for each parameter in order. Parameter names that the validator
 * left empty are filled from the parameter's class, and later duplicates then get numeric
 * suffixes. Getters turn the wrapped method's path, HTTP method, media types and request template
 * into strings for templates. The name can be replaced after construction, which the owning schema
 * does for overloads.
 */
package com.priraro.langpack.common.controller;

import com.priraro.common.PicoUtils;
import com.priraro.controller.schema.spi.ControllerMethod;
import com.priraro.controller.schema.spi.ControllerParam;
import com.priraro.langpack.common.AbstractTypeMapper;
import com.priraro.langpack.common.LangPackUtils;
import com.priraro.langpack.common.LangValidator;
import com.priraro.langpack.common.LocalTypeInfo;
import com.priraro.model.api.ResourceNode;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class ControllerClientMethod extends AbstractControllerMeta {
    
    /**
     * The wrapped schema method, which the path, template, media type and original type getters
     * read through.
     */
    private final ControllerMethod defaultControllerMethod;
    private List<ControllerClientParam> parameters;
    private LocalTypeInfo returnLocalType;
    private boolean isContextual;
    private String name;
    /**
     * Null until hashCode first runs; after that it holds the cached value.
     */
    private Integer hashCode;
    
    public ControllerClientMethod(ControllerMethod controllerMethod, AbstractTypeMapper typeMapper, 
                                  boolean isContextual, LangValidator langValidator) {
        super(typeMapper, langValidator);
        this.defaultControllerMethod = controllerMethod;
        this.isContextual = isContextual;
        // Must run before the return type lookup, because it sets isGenericType and the container
        // and component fields that the branch below depends on.
        checkGenericType(controllerMethod.getReturnType(), controllerMethod.getGenericReturnType());
        if(!isGenericType) {
            returnLocalType = typeMapper.getLocalType(controllerMethod.getReturnType(), false);
        } else {
            returnLocalType = typeMapper.getLocalType(controllerMethod.getGenericReturnType(), false);
        }
        
        this.parameters = new ArrayList<ControllerClientParam>();
        int i = 0;
        for(ControllerParam cp : defaultControllerMethod.getParameters()) {
            // Each parameter receives its position, which its constructor passes to the
            // validator's fixName, and a back reference to this method.
            parameters.add(new ControllerClientParam(cp, typeMapper, langValidator, this, i++));
        }
        // Name fixing runs only after every parameter exists, because it compares each parameter
        // with all the others.
        if(parameters.size() > 0) {
            fixParameterNames();
        }
        // The schema may later change this name with setName to separate overloads.
        this.name = defaultControllerMethod.getOriginalName();
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Drops one leading slash, so "/users/{id}" becomes "users/{id}"; a path without a leading
     * slash is returned as is.
     */
    public String getPath() {
        return defaultControllerMethod.getPath().startsWith("/") ? 
                defaultControllerMethod.getPath().substring(1) : defaultControllerMethod.getPath(); 
    }
    
    public String getHttpRequestTemplate() {
        return defaultControllerMethod.getHttpRequestTemplate();
    }
    
    public String getBaseUrl() {
        
        if(PicoUtils.isStringNotEmpty(defaultControllerMethod.getHttpRequestTemplate())) {
            try {
                URL url = new URL(defaultControllerMethod.getHttpRequestTemplate().trim());
                StringBuilder sb = new StringBuilder();
                sb.append(url.getProtocol()).append("://").append(url.getHost());
                if (url.getPort() != -1) {
                    sb.append(":").append(url.getPort());
                }
                return sb.toString();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
    
    public String getMethod() {
        return defaultControllerMethod.getMethod().name();
    }
    
    public List<ControllerClientParam> getParameters() {
        return Collections.unmodifiableList(parameters);
    }

    /**
     * Feeds the base class: for an enum container, the component meta type is this return type
     * name.
     */
    @Override
    public String getType() {
        return getReturnType();
    }   
    
    public String getReturnType() {
        return returnLocalType.getName();
    }
    
    public String getSimpleReturnType() {
        return returnLocalType.getSimpleTypeName();
    }

    /**
     * A return type with no meta type is reported as "void".
     */
    public String getReturnMetaType() {
        return null != returnLocalType.getMetaType() ? returnLocalType.getMetaType().getMarshalledName() : "void";
    }

    public String getRawTypeName() {
        return LangPackUtils.getRawTypeName(getReturnType());
    }

    public String getOriginalReturnType() {
        return defaultControllerMethod.getReturnType();
    }
    
    /**
     * Stub body by return type name: "void" gives an empty string, "boolean" gives "return false",
     * the numeric primitives give "return 0", "char" gives "return '\0'", and any other type gives
     * "return null".
     */
    public String getSampleReturn() {
        String result = "return null";
        // Compared against the mapped local name from getReturnType, not against the schema's
        // original type string.
        if(getReturnType().equals("void")) {
            result = "";
        } else if(getReturnType().equals("boolean")) {
            result = "return false";
        } else if(Arrays.asList("byte", "short", "int", "long", "float", "double").contains(getReturnType())) {
            result = "return 0";
        } else if(getReturnType().equals("char")) {
            result = "return '\\0'";
        }
        return result;
    }
    
    public Set<String> getProduces() {
        return defaultControllerMethod.getProduces();
    }
    
    public Set<String> getConsumes() {
        return defaultControllerMethod.getConsumes();
    }
    
    /**
     * Simple types return false at once; otherwise the class is loaded by name and checked against
     * ResourceNode, giving false when it cannot be loaded.
     */
    @Deprecated
    public boolean isReturnTypeEntity() {
        //Check if it is Entity
        if(LangPackUtils.isSimpleType(defaultControllerMethod.getReturnClass().getName())) {
            return false;
        }
        boolean result = false;
        try {
            Class c = Class.forName(defaultControllerMethod.getReturnClass().getName());
            return ResourceNode.class.isAssignableFrom(c);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    public boolean isGenericType() {
        return isGenericType;
    }
    
    /**
     * True when the path, with its leading slash removed, differs from the schema method's name,
     * for example path "items/list" on method "list".
     */
    public boolean isSpecialPath() {
        String path = getPath();
        String method = defaultControllerMethod.getName();
        boolean same = PicoUtils.eq(path, method);
        return !same;
    }    
    
    public String getDescription() {
        return PicoUtils.isStringNotEmpty(defaultControllerMethod.getDescription()) ?
                defaultControllerMethod.getDescription() : "";
    }

    /**
     * Merges the import statements of the return type and of each parameter that has a local type;
     * the set drops duplicates.
     */
    public Set<String> getImports() {
        Set<String> imports = new HashSet<String>();
        imports.addAll(returnLocalType.getImportStatements());
        for(ControllerClientParam cp: parameters) 
            if (null != cp.getLocalType())
                imports.addAll(cp.getLocalType().getImportStatements());
        return imports;
    }
    
    private void convertReturyType() {
        Class<?> returnType = LangPackUtils.classForName(defaultControllerMethod.getReturnClass()
                .getName());
        String genericTypeStr = defaultControllerMethod.getGenericReturnType().toString();

        if (defaultControllerMethod.getReturnClass().getName().length() != genericTypeStr.length()) {
            String genericType = genericTypeStr.substring(
                    defaultControllerMethod.getReturnClass().getName().length(),
                    genericTypeStr.length() - 1);
            if (List.class.isAssignableFrom(returnType)) {
                returnLocalType = typeMapper.getListType(genericType);
            }
        }
    }
    
    /**
     * The first pass names each unnamed parameter from its class. Another unnamed parameter whose
     * type name is a suffix of this one's counts as same-typed, and then a number is appended to
     * the guessed name. Once named, a parameter is skipped as a match for later ones.
     */
    private void fixParameterNames() {
        for(int i = 0; i < parameters.size(); i++) {
            ControllerClientParam cp = parameters.get(i);
            if (!cp.isParamNameSet()) {
                List<Integer> sameTypeParamIndex = new ArrayList<Integer>();
                for (int j = 0; j < parameters.size(); j++) {
                    if (i != j
                            && !parameters.get(j).isParamNameSet()
                            && cp.getType().endsWith(parameters.get(j).getType())) {
                        sameTypeParamIndex.add(j);
                    }
                }
                if(sameTypeParamIndex.size() == 0) {//No name conflict
                    cp.setName(guessParamName(cp));
                } else {
                    String gussedName = guessParamName(cp);
                    int paramNo = 0;
                    for(Integer index : sameTypeParamIndex) {
                        cp.setName(gussedName + (paramNo++));
                    }
                }
            }
        }
        //Check duplicated name
        for(int i = 0; i < parameters.size() - 1; i++) {
            ControllerClientParam cp = parameters.get(i);
            // The suffix counter restarts for each earlier name, so three parameters named "id"
            // become "id", "id1" and "id2".
            int sameNameIndex = 1;
            for(int j = i + 1; j < parameters.size(); j++) {
                ControllerClientParam cp2 = parameters.get(j);
                if(cp2.getName().equals(cp.getName())) {
                    cp2.setName(cp2.getName() + (sameNameIndex++));
                }
            }
        }
    }
    
    /**
     * Primitive classes get a "Value" suffix, so int gives "intValue", while String gives
     * "string".
     */
    private String guessParamName(ControllerClientParam cp) {
        Class<?> clazz= LangPackUtils.type2Class(cp.getDefaultControllerParameter().getType());
        if(clazz.isPrimitive()) {
            return LangPackUtils.lowerFirstCase(clazz.getSimpleName()) + "Value";
        } else {
            return LangPackUtils.lowerFirstCase(clazz.getSimpleName());
        }
    }
    
    private boolean isDuplicatedName(String name) {
        for(ControllerClientParam cp : parameters) {
            if(name.equals(cp.getName()))
                return true;
        }
        return false;
    }
    
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
    
    /**
     * Computed once and cached, so the result reflects the name and parameter names at the first
     * call.
     */
    @Override
    public int hashCode() {
        if(null == hashCode) {
            HashCodeBuilder builder = new HashCodeBuilder(17,37);
            builder.append(name).append(this.getPath()).append(getOriginalReturnType());
            for(ControllerClientParam p : parameters) {
                builder.append(p.getName()).append(p.getStyle()).append(p.getType());
            }
            hashCode = builder.hashCode();
            
        }
        return hashCode;
    }
    
    /**
     * The name is read at call time, so an overload suffix added by the schema is part of the id;
     * the path goes through filterOutNonLetterAndNumber with '_'.
     */
    public String getId() {
        StringBuilder sb = new StringBuilder();
        sb.append(getMethod()).append("_").append(getName()).append("_").append(LangPackUtils.filterOutNonLetterAndNumber(getPath(), Character.valueOf('_')));
        return sb.toString();
    }
}
