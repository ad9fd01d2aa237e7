/*
 * Checks that a BeanSchema goes out through the JSON marshaller and comes back intact. The schema
 * is converted from the attribute schema that describes bean schemas themselves. The marshaller
 * comes from the global runtime's MarshallerManager. The test writes the schema, reads it back,
 * then writes it again and compares the text, so any field lost or changed on the way shows up as
 * a difference. The write helper serializes into memory and decodes the bytes as UTF-8.
 */
package com.priraro.model.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.priraro.controller.api.BeanSchema;
import com.priraro.controller.api.BeanSchemaConverter;
import com.priraro.controller.api.BeanSchemaSchemaProvider;
import com.priraro.core.NanoServices;
import com.priraro.model.marshall.json.ObjectFactoryJsonMarshaller;
import com.priraro.model.spi.marshallers.Marshaller;
import com.priraro.model.spi.marshallers.MarshallerManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class BeanJsonTest {
  private static final String JSON = "application/json";

  @Test
  public void beanIsWrittenAndReadBackThroughItsFactory() throws Exception {
    BeanSchema schema = new BeanSchemaConverter().convert(new BeanSchemaSchemaProvider().getAttributeSchema());
    Marshaller<BeanSchema> marshaller = NanoServices.getGlobalInstance().lookupFirst(MarshallerManager.class)
        .getMarshaller(BeanSchema.class, JSON);
    // The marshaller found for this type and media type must be the factory-based one.
    assertTrue(marshaller instanceof ObjectFactoryJsonMarshaller);

    String json = write(marshaller, schema);
    // The schema object carries its magnet-type tag as its first member, and the nested property
    // objects carry a tag of their own.
    assertTrue(json, json.startsWith("{\"magnet-type\":\"bean-schema\""));
    assertTrue(json, json.contains("{\"magnet-type\":\"bean-property\""));

    BeanSchema read = marshaller.read(BeanSchema.class, new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), JSON);
    assertEquals(schema.getName(), read.getName());
    assertEquals(schema.getShortName(), read.getShortName());
    assertEquals(schema.getProperties().size(), read.getProperties().size());
    assertEquals(json, write(marshaller, read));
  }

  private static String write(Marshaller<BeanSchema> marshaller, BeanSchema schema) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    marshaller.write(schema, out, JSON);
    return new String(out.toByteArray(), StandardCharsets.UTF_8);
  }
}
