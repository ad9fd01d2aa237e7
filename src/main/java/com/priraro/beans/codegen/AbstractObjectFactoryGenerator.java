/*
 * Declares the public methods of a generated factory class for one bean. defineMethods opens each
 * method on the ClassWriter in a fixed order, giving it an erased descriptor and, where the bean
 * type should show, a generic signature. Each ClassWriter overload then passes its MethodVisitor
 * to a same-named MethodVisitor overload that writes the body. The body overloads throw
 * UnsupportedOperationException by default, so a subclass must override all eleven or generation
 * stops at the first one it left out. The class name, bean descriptor and factory descriptor are
 * set once in the constructor and shared by every method.
 */
package com.priraro.beans.codegen;

import com.priraro.codegen.LogHandler;
import com.priraro.codegen.TypeUtils;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;

/**
 * Abstract generation of a factory class for the specified bean.
 */
public abstract class AbstractObjectFactoryGenerator extends AbstractBeanCodeGenerator implements Constants {

    /**
     * JVM internal name of the generated factory, e.g. "com/priraro/MyBeanBuilder".
     */
    protected final String factoryClass;
    /**
     * Descriptor form of factoryClass, set in the same constructor, so the two always name the
     * same class.
     */
    protected final String factoryDescriptor;
    /**
     * Bean type as a descriptor; the code below uses it only to build generic signatures, never an
     * erased descriptor.
     */
    protected final String beanDescriptor;

    /**
     * Construct abstract bean builder generator.
     * @param log LogHandler for this code generator.
     * @param definition Bean meta-data used to generate builder method.
     * @param factoryClass Name of builder class (JVM format e.g. com/priraro/myBeanBuilder).
     */
    public AbstractObjectFactoryGenerator(LogHandler log, BeanDefinition definition, String factoryClass) {
        // definition must not be null: the next lines call getBeanClass() on it, so a null fails
        // construction with a NullPointerException.
        super(log, definition);
        this.factoryClass = factoryClass;
        // Example: bean "com/priraro/MyBean" gives "Lcom/priraro/MyBean;", used only inside generic
        // signatures below.
        this.beanDescriptor = "L" + definition.getBeanClass() + ";";
        // Example: "com/priraro/MyBeanBuilder" gives "Lcom/priraro/MyBeanBuilder;".
        this.factoryDescriptor = "L" + factoryClass + ";";
    }
    
    /**
     * Each call below adds one method to cw, in this order; any body overload not overridden
     * throws here and no later method is added.
     */
    @Override
    protected void defineMethods(ClassWriter cw) {
        defineMethod_getDescription( cw );
        defineMethod_getProxyCallback( cw );
        defineMethod_supportsProxies( cw );
        defineMethod_getValue( cw );
        defineMethod_setValue( cw );
        defineMethod_getType( cw );
        defineMethod_create( cw );
        defineMethod_createProxy( cw );
        defineMethod_getProperties( cw );
        defineMethod_hasProperty( cw );
        defineMethod_getProperty( cw );
    }

    /**
     * The class name goes back exactly as given to the constructor, in JVM slash form, with no
     * check or conversion.
     */
    @Override
    public String getGeneratedClassName( ) {
        return factoryClass;
    }

    /**
     * Erased and generic forms are the same here, so no signature is passed.
     */
    protected void defineMethod_getDescription(ClassWriter cw) {
        String methodDescriptor = "()Ljava/lang/String;";
        String methodSignature = null;
        MethodVisitor mv = cw.visitMethod(ACC_PUBLIC, "getDescription", methodDescriptor, methodSignature, null);
        defineMethod_getDescription(mv);
    }

    protected void defineMethod_getProxyCallback(ClassWriter cw) {
        // The descriptor takes Object so the method erases cleanly; only the signature names the
        // bean type, e.g. "(Lcom/priraro/MyBean;)" followed by the callback descriptor.
        String methodDescriptor = "(Ljava/lang/Object;)" + OBJECT_PROXY_CALLBACK_DESCRIPTOR;
        String methodSignature = "(" + beanDescriptor + ")" + OBJECT_PROXY_CALLBACK_DESCRIPTOR;
        MethodVisitor mv = cw.visitMethod(ACC_PUBLIC, "getProxyCallback", methodDescriptor, methodSignature, null);
        defineMethod_getProxyCallback(mv);
    }

    /**
     * The visitor is handed over without visitCode or visitEnd, so the body overload must emit and
     * finish the whole method.
     */
    protected void defineMethod_supportsProxies(ClassWriter cw) {
        String methodDescriptor = "()Z";
        String methodSignature = null;
        MethodVisitor mv = cw.visitMethod(ACC_PUBLIC, "supportsProxies", methodDescriptor, methodSignature, null);
        defineMethod_supportsProxies(mv);
    }

    protected void defineMethod_getValue(ClassWriter cw) {
        // Example for bean "com/priraro/MyBean": the descriptor stays
        // "(Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/Object;" while the signature reads
        // "(Lcom/priraro/MyBean;Ljava/lang/String;)Ljava/lang/Object;".
        String methodDescriptor = "(Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/Object;";
        String methodSignature = "(" + beanDescriptor + "Ljava/lang/String;)Ljava/lang/Object;" ;
        MethodVisitor mv = cw.visitMethod(ACC_PUBLIC, "getValue", methodDescriptor, methodSignature, null);
        defineMethod_getValue(mv);
    }

    protected void defineMethod_setValue(ClassWriter cw) {
        // Same split as getValue: the erased descriptor takes Object for the bean and the
        // signature swaps in beanDescriptor.
        String methodDescriptor = "(Ljava/lang/Object;Ljava/lang/String;Ljava/lang/Object;)V";
        String methodSignature = "(" + beanDescriptor + "Ljava/lang/String;Ljava/lang/Object;)V" ;
        MethodVisitor mv = cw.visitMethod(ACC_PUBLIC, "setValue", methodDescriptor, methodSignature, null);
        defineMethod_setValue(mv);
    }

    protected void defineMethod_getType(ClassWriter cw) {
        String methodDescriptor = "()" + TYPE_DESCRIPTOR;  
        // TypeUtils builds the generic signature from TYPE_DESCRIPTOR and the bean descriptor, so
        // the erased return type stays TYPE_DESCRIPTOR.
        String methodSignature = "()" + TypeUtils.createSignature(TYPE_DESCRIPTOR, beanDescriptor);
        MethodVisitor mv = cw.visitMethod(ACC_PUBLIC, "getType", methodDescriptor, methodSignature, null);
        defineMethod_getType(mv);
    }

    protected void defineMethod_create(ClassWriter cw) {
        String methodDescriptor = "()Ljava/lang/Object;";  
        // The descriptor returns Object and only the signature returns the bean type, e.g.
        // "()Lcom/priraro/MyBean;".
        String methodSignature = "()" + beanDescriptor;
        MethodVisitor mv = cw.visitMethod(ACC_PUBLIC, "create", methodDescriptor, methodSignature, null);
        defineMethod_create(mv);
    }

    protected void defineMethod_createProxy(ClassWriter cw) {
        // The callback type appears unchanged in both forms; only the return type differs between
        // descriptor and signature.
        String methodDescriptor = "(" + OBJECT_PROXY_CALLBACK_DESCRIPTOR + ")Ljava/lang/Object;";  
        String methodSignature = "(" + OBJECT_PROXY_CALLBACK_DESCRIPTOR + ")" + beanDescriptor;  
        MethodVisitor mv = cw.visitMethod(ACC_PUBLIC, "createProxy", methodDescriptor, methodSignature, null);
        defineMethod_createProxy(mv);
    }

    protected void defineMethod_getProperties(ClassWriter cw) {
        String methodDescriptor = "()Ljava/util/Collection;";  
        // Written by hand as a generic signature with OBJECT_PROPERTY_DESCRIPTOR as the element
        // type, while the descriptor keeps the raw Collection.
        String methodSignature = "()Ljava/util/Collection<" + OBJECT_PROPERTY_DESCRIPTOR + ">;";
        MethodVisitor mv = cw.visitMethod(ACC_PUBLIC, "getProperties", methodDescriptor, methodSignature, null);
        defineMethod_getProperties(mv);
    }

    protected void defineMethod_hasProperty(ClassWriter cw) {
        // No generic type is involved, so the signature stays null.
        String methodDescriptor = "(Ljava/lang/String;)Z";
        String methodSignature = null;
        MethodVisitor mv = cw.visitMethod(ACC_PUBLIC, "hasProperty", methodDescriptor, methodSignature, null);
        defineMethod_hasProperty(mv);
    }

    protected void defineMethod_getProperty(ClassWriter cw) {
        // The returned property type is not generic, so the signature is null and the descriptor
        // alone describes the method.
        String methodDescriptor = "(Ljava/lang/String;)" + OBJECT_PROPERTY_DESCRIPTOR;
        String methodSignature = null;
        MethodVisitor mv = cw.visitMethod(ACC_PUBLIC, "getProperty", methodDescriptor, methodSignature, null);
        defineMethod_getProperty(mv);
    }

    /**
     * Default body writer throws UnsupportedOperationException; subclasses must override it, and
     * likewise each overload that follows.
     */
    protected void defineMethod_getDescription(MethodVisitor mv) {
        throw new UnsupportedOperationException("\"defineMethod_getDescription\" is considered abstract and needs to be overriden");
    }

    protected void defineMethod_getProxyCallback(MethodVisitor mv) {
        throw new UnsupportedOperationException("\"defineMethod_getProxyCallback\" is considered abstract and needs to be overriden");
    }

    protected void defineMethod_supportsProxies(MethodVisitor mv) {
        throw new UnsupportedOperationException("\"defineMethod_supportsProxies\" is considered abstract and needs to be overriden");
    }

    protected void defineMethod_getValue(MethodVisitor mv) {
        throw new UnsupportedOperationException("\"defineMethod_getValue\" is considered abstract and needs to be overriden");
    }

    protected void defineMethod_setValue(MethodVisitor mv) {
        throw new UnsupportedOperationException("\"defineMethod_setValue\" is considered abstract and needs to be overriden");
    }

    protected void defineMethod_getType(MethodVisitor mv) {
        throw new UnsupportedOperationException("\"defineMethod_getType\" is considered abstract and needs to be overriden");
    }

    protected void defineMethod_create(MethodVisitor mv) {
        throw new UnsupportedOperationException("\"defineMethod_create\" is considered abstract and needs to be overriden");
    }

    protected void defineMethod_createProxy(MethodVisitor mv) {
        throw new UnsupportedOperationException("\"defineMethod_createProxy\" is considered abstract and needs to be overriden");
    }

    protected void defineMethod_getProperties(MethodVisitor mv) {
        throw new UnsupportedOperationException("\"defineMethod_getProperties\" is considered abstract and needs to be overriden");
    }

    protected void defineMethod_hasProperty(MethodVisitor mv) {
        throw new UnsupportedOperationException("\"defineMethod_hasProperty\" is considered abstract and needs to be overriden");
    }

    /**
     * Last method defineMethods adds, so leaving this one out fails only after the other ten
     * methods were already visited on the ClassWriter.
     */
    protected void defineMethod_getProperty(MethodVisitor mv) {
        throw new UnsupportedOperationException("\"defineMethod_getProperty\" is considered abstract and needs to be overriden");
    }
}
