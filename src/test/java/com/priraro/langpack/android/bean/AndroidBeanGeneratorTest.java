/*
 * Runs AndroidBeanGenerator into a temporary directory over the attribute schema of BeanSchema,
 * given through an anonymous provider with no relationship schema. It then checks that the class
 * files were written: the generated factory with its $Impl, $Proxy and $Property nested classes,
 * the builder and the bean interface. The interface's methods are read back with ASM.
 */
package com.priraro.langpack.android.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.priraro.attributes.api.AttributeSchema;
import com.priraro.controller.api.BeanSchemaSchemaProvider;
import com.priraro.model.api.ResourceSchemaProvider;
import com.priraro.model.api.relations.RelationshipSchema;
import com.priraro.model.beans.ObjectFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class AndroidBeanGeneratorTest {

  @Test
  public void writesTheBeanClassesOfASchema() throws Exception {
    final AttributeSchema schema = new BeanSchemaSchemaProvider().getAttributeSchema();
    File dir = Files.createTempDirectory("android-beans").toFile();
    new AndroidBeanGenerator(dir, new ResourceSchemaProvider() {
      public RelationshipSchema getRelationshipSchema() {
        return null;
      }

      public AttributeSchema getAttributeSchema() {
        return schema;
      }
    }).generateClasses();

    // ObjectFactory gives the factory name in dotted form, so dots become slashes to match the
    // file layout under dir.
    String factory = ObjectFactory.getGeneratedFactoryName("com/priraro/controller/api/BeanSchema").replace('.', '/');
    for (String name : new String[] {factory, factory + "$Impl", factory + "$Proxy", factory + "$Property",
        "com/priraro/controller/api/BeanSchemaBuilder"}) {
      assertTrue(name, new File(dir, name + ".class").isFile());
    }
    // the bean interface itself, with its getters
    final List<String> methods = new ArrayList<String>();
    // Visiting with flags 0 and returning null from visitMethod records each method's name and
    // descriptor without visiting any bodies. The list is in the order the class file declares the
    // methods, so the assertion also fixes the getter order.
    new ClassReader(Files.readAllBytes(new File(dir, "com/priraro/controller/api/BeanSchema.class").toPath()))
        .accept(new ClassVisitor(Opcodes.ASM9) {
          @Override
          public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
            methods.add(name + desc);
            return null;
          }
        }, 0);
    assertEquals(Arrays.asList("getDescription()Ljava/lang/String;", "getName()Ljava/lang/String;",
        "getPluralName()Ljava/lang/String;", "getProperties()Ljava/util/List;", "getShortName()Ljava/lang/String;"), methods);
  }
}
