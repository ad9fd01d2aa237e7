/*
 * Keeps a static two-way lookup between Java types and XML Schema built-in type names, filled once
 * by the static initializer and read through mapJavaToXmlSchema and mapXmlSchemaToJava. The two
 * directions are separate maps and are not inverses: several Java types share one schema name, but
 * each schema name resolves back to one chosen Java type. Lookups match the Type exactly, so a
 * subclass of a mapped class finds nothing unless it is registered itself, and an unknown key
 * gives null.
 */
package com.priraro.model.api.common;

import com.priraro.api.MagnetUri;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.XMLConstants;
import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;

public class XmlSchemaTypeMapper {
    private XmlSchemaTypeMapper(){}

    public static String SCHEMA_NS = XMLConstants.W3C_XML_SCHEMA_NS_URI;
    public static String SCHEMA_PREFIX = "xs";
    /**
     * Maps each schema name to one Java type; the last put for a name wins.
     */
    private static Map<QName,Type> schemaToJava = new ConcurrentHashMap<QName,Type>();
    private static Map<Type,QName> javaToSchema = new ConcurrentHashMap<Type,QName>();
    
    /**
     * Declared before the static block because static initializers run in textual order. If it
     * were moved below the block, the Object registration would get a null key and fail.
     */
    public static QName ANY_QNAME = new QName(SCHEMA_NS, "anyType", SCHEMA_PREFIX);

    private static void addJavaToSchema(Type javaType, QName schema) {
        javaToSchema.put(javaType, schema);
    }

    private static void addSchemaToJava(QName schema, Type javaType) {
        schemaToJava.put(schema, javaType);
    }

    /**
     * Used only for pairs that should round-trip. The other registrations use the one-way helpers,
     * so extra Java types can point at a shared name without taking it over.
     */
    private static void addBidirectional(Type javaType, QName schema) {
        addJavaToSchema(javaType, schema);
        addSchemaToJava(schema, javaType);
    }

    static {
        QName stringQName = new QName(SCHEMA_NS, "string", SCHEMA_PREFIX);
        addSchemaToJava(stringQName, String.class);
        addJavaToSchema(String.class, stringQName);
        // One-way: a UUID maps to xs:string, but xs:string maps back to String.
        addJavaToSchema(UUID.class, stringQName);
        QName integerQName = new QName(SCHEMA_NS, "integer", SCHEMA_PREFIX);
        addSchemaToJava(integerQName, Integer.class);
        addJavaToSchema(Integer.class, integerQName);
        addJavaToSchema(BigInteger.class, integerQName);
        QName intQName = new QName(SCHEMA_NS, "int", SCHEMA_PREFIX);
        addBidirectional(Integer.TYPE, intQName);
        QName longQName = new QName(SCHEMA_NS, "long", SCHEMA_PREFIX);
        // Primitives round-trip with their schema names while wrappers map one way only, so
        // Long.class gives xs:long but xs:long gives back long (Long.TYPE), not Long.
        addBidirectional(Long.TYPE, longQName);
        addJavaToSchema(Long.class, longQName);
        QName shortQName = new QName(SCHEMA_NS, "short", SCHEMA_PREFIX);
        addBidirectional(Short.TYPE, shortQName);
        addJavaToSchema(Short.class, shortQName);
        QName floatQName = new QName(SCHEMA_NS, "float", SCHEMA_PREFIX);
        addBidirectional(Float.TYPE, floatQName);
        addJavaToSchema(Float.class, floatQName);
        QName doubleQName = new QName(SCHEMA_NS, "double", SCHEMA_PREFIX);
        addBidirectional(Double.TYPE, doubleQName);
        addJavaToSchema(Double.class, doubleQName);
        QName booleanQName = new QName(SCHEMA_NS, "boolean", SCHEMA_PREFIX);
        addBidirectional(Boolean.TYPE, booleanQName);
        addJavaToSchema(Boolean.class, booleanQName);
        QName byteQName = new QName(SCHEMA_NS, "byte", SCHEMA_PREFIX);
        addBidirectional(Byte.TYPE, byteQName);
        addJavaToSchema(Byte.class, byteQName);
        QName decimalQName = new QName(SCHEMA_NS, "decimal", SCHEMA_PREFIX);
        addBidirectional(BigDecimal.class, decimalQName);
        QName dateTimeTypeQName = new QName(SCHEMA_NS, "dateTime", SCHEMA_PREFIX);
        addSchemaToJava(dateTimeTypeQName, Calendar.class);
        addJavaToSchema(Calendar.class, dateTimeTypeQName);
        // Listed explicitly because lookup is by exact type; without this entry a
        // GregorianCalendar would get null even though Calendar is mapped.
        addJavaToSchema(GregorianCalendar.class, dateTimeTypeQName);
        addJavaToSchema(XMLGregorianCalendar.class, dateTimeTypeQName);
        QName dateTypeQName = new QName(SCHEMA_NS, "date", SCHEMA_PREFIX);
        addSchemaToJava(dateTypeQName, Date.class);
        addJavaToSchema(Date.class, dateTypeQName);
        QName uriQName = new QName(SCHEMA_NS, "anyURI", SCHEMA_PREFIX);
        addSchemaToJava(uriQName, MagnetUri.class);
        addJavaToSchema(MagnetUri.class, uriQName);
        QName qnameQName = new QName(SCHEMA_NS, "QName", SCHEMA_PREFIX);
        addBidirectional(QName.class, qnameQName);
        QName durationQName = new QName(SCHEMA_NS, "duration", SCHEMA_PREFIX);
        addBidirectional(Duration.class, durationQName);
        addBidirectional(Object.class, ANY_QNAME);
        QName base64BinaryQName = new QName(SCHEMA_NS, "base64Binary", SCHEMA_PREFIX);
        addBidirectional(byte[].class, base64BinaryQName);
    }


    public static QName mapJavaToXmlSchema(Type type) {
        return javaToSchema.get(type);
    }

    /**
     * QName equality ignores the prefix, so a name in the schema namespace with any prefix, or
     * none, finds the same entry.
     */
    public static Type mapXmlSchemaToJava(QName type) {
        return schemaToJava.get(type);
    }
}
