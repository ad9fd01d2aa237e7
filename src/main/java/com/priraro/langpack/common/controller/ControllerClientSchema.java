/*
 * Builds the client-side model of a controller interface. Each schema method becomes a
 * ControllerClientMethod, the list is sorted by name and then path, and the methods are also
 * grouped by name in an MVMap. When the validator reports that the target language cannot overload
 * methods, each method in a group with more than one member gets its 1-based position appended to
 * its name. The interface name is the simple class name, optionally prefixed by the mapper's
 * namespace, and imports are the union over all methods.
 */
package com.priraro.langpack.common.controller;

import com.priraro.common.MVMap;
import com.priraro.controller.schema.spi.ControllerMethod;
import com.priraro.controller.schema.spi.ControllerSchema;
import com.priraro.controller.schema.spi.ControllerSchemaFactory;
import com.priraro.langpack.common.AbstractTypeMapper;
import com.priraro.langpack.common.LangPackUtils;
import com.priraro.langpack.common.LangValidator;
import com.priraro.langpack.common.LogMessagesSingleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ControllerClientSchema {
    private ControllerSchemaFactory controllerSchemaFactory;
    private final ControllerSchema defaultControllerSchema;
    private final AbstractTypeMapper typeMapper;
    
    private String interfaceClassFQName;
    private String interfaceClassName;
    private List<ControllerClientMethod> controllerClientMethods;
    private LangValidator langValidator;
    /**
     * Orders by name, and by path between methods of the same name, so overloads keep a stable
     * order.
     */
    protected Comparator<ControllerClientMethod> comparator = new Comparator<ControllerClientMethod>() {
        @Override
        public int compare(ControllerClientMethod c1, ControllerClientMethod c2) {
            return c1.getName().equals(c2.getName()) ? c1.getPath().compareTo(c2.getPath()) :
                   c1.getName().compareTo(c2.getName());
        }      
    };
    
    public ControllerClientSchema(ControllerSchemaFactory controllerSchemaFactory, ControllerSchema controllerSchema, AbstractTypeMapper typeMapper, LangValidator langValidator) {
        this.controllerSchemaFactory = controllerSchemaFactory;
        this.defaultControllerSchema = controllerSchema;
        this.typeMapper = typeMapper;
        this.langValidator = langValidator;
        this.interfaceClassFQName = defaultControllerSchema.getInterfaceClassName();
        // With namespace mapping, the mapper's namespace is prefixed to the simple name; without
        // it, the simple name alone is used.
        this.interfaceClassName = langValidator.supportNamespaceMapping() ? typeMapper.getNamespace(interfaceClassFQName) + LangPackUtils.getSimpleClassName(interfaceClassFQName) : LangPackUtils.getSimpleClassName(interfaceClassFQName) ;
        this.controllerClientMethods = new ArrayList<ControllerClientMethod>();
        MVMap<String, ControllerClientMethod> mvMap = new MVMap<String, ControllerClientMethod>(comparator);
        for(ControllerMethod cm : defaultControllerSchema.getMethods()) {
            LogMessagesSingleton.get().logConvertingControllerMethod(interfaceClassFQName, cm.getName());
            ControllerClientMethod m = new ControllerClientMethod(cm, typeMapper, 
                    defaultControllerSchema.getSupportedTypes().size() > 0, langValidator);
            controllerClientMethods.add(m);
            mvMap.add(m.getName(), m);
            LogMessagesSingleton.get().logConvertedControllerMethod(interfaceClassFQName, m.getName(), m);
        }
        // Sorting uses the names as built, before any overload suffix is added.
        Collections.sort(controllerClientMethods, comparator);
        //Check method overload
        if (!langValidator.supportMethodOverload()) {
            for (String key : mvMap.keySet()) {
                List<ControllerClientMethod> methods = mvMap.get(key);
                if (methods.size() > 1) {// overloaded methods
                    for (int i = 0; i < methods.size(); i++) {
                        ControllerClientMethod m = methods.get(i);
                        m.setName(m.getName() + (i + 1));
                    }
                }
            }
        }
    }
    
    public String getInterfaceClassFQName() {
        return interfaceClassFQName;
    }

    public String getInterfaceClassName() {
        return interfaceClassName;
    }
    
    public List<ControllerClientMethod> getMethods() {
        return Collections.unmodifiableList(controllerClientMethods);
    }
    
    /**
     * Union of every method's imports; the set drops duplicates shared between methods.
     */
    public Set<String> getImports() {
        Set<String> imports = new HashSet<String>();
        for(ControllerClientMethod cm : controllerClientMethods)
            imports.addAll(cm.getImports());
        return imports;
    }
    
    public ControllerSchema getDefaultControllerSchema() {
        return defaultControllerSchema;
    }
    
    @Override
    public String toString() {
        return defaultControllerSchema.getInterfaceClassName() + ":" + defaultControllerSchema.getMethods();
    }
    

}
