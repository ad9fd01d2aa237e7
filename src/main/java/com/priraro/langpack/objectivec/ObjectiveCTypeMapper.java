/*
 * Maps model types to Objective-C type spellings wrapped in LocalTypeInfo: scalars to C types,
 * strings, UUIDs and URIs to NSString pointers, lists and non-byte arrays to NSArray pointers, and
 * entities to namespaced class pointers. Outside a lite target, the built-in entity names map to
 * fixed MM-prefixed classes held in a static map that init fills. getEnumType records each enum it
 * maps through addEnum, and attribute2Field wraps attributes as ObjectiveCField objects bound to
 * this mapper.
 */
package com.priraro.langpack.objectivec;

import com.priraro.attributes.api.AttributeType;
import com.priraro.langpack.common.AbstractField;
import com.priraro.langpack.common.AbstractTypeMapper;
import com.priraro.langpack.common.LangValidator;
import com.priraro.langpack.common.LocalTypeInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.inject.Singleton;

@Singleton
public class ObjectiveCTypeMapper extends AbstractTypeMapper {
    /**
     * Matched against a class's simple name or the raw string passed to getEntityType.
     */
    protected static Set<String> BUILT_IN_ENTITIES = new HashSet<String>(Arrays.asList("User", "UserAccount", "SecurityGroup", "Contact",
            "PhoneNumber", "Address"));
    /**
     * Static and filled only by init, so lookups before init return null; repeated init calls
     * overwrite the same keys. Example: "User" maps to type "MMUser *" with name "MMUser".
     */
    protected static Map<String, LocalTypeInfo> BUILT_IN_ENTITIES_TYPE_MAP = new HashMap<String, LocalTypeInfo>();

    @Override
    protected void init() {
        super.init();
        for (String typeName : BUILT_IN_ENTITIES) {
            BUILT_IN_ENTITIES_TYPE_MAP.put(typeName, new LocalTypeInfo("MM" + typeName + " *", "MM" + typeName));
        }
    }

    @Override
    public LocalTypeInfo getUuidType() {
        return new LocalTypeInfo("NSString *");
    }

    @Override
    public LocalTypeInfo getStringType() {
        return new LocalTypeInfo("NSString *");
    }

    @Override
    public LocalTypeInfo getIntType() {
        return new LocalTypeInfo("int");
    }

    @Override
    public LocalTypeInfo getBigIntType() {
        return new LocalTypeInfo("NSDecimalNumber *");
    }

    @Override
    public LocalTypeInfo getLongType() {
        return new LocalTypeInfo("long long");
    }

    @Override
    public LocalTypeInfo getShortType() {
        return new LocalTypeInfo("short");
    }

    @Override
    public LocalTypeInfo getFloatType() {
        return new LocalTypeInfo("float");
    }

    @Override
    public LocalTypeInfo getDoubleType() {
        return new LocalTypeInfo("double");
    }

    @Override
    public LocalTypeInfo getBooleanType() {
        return new LocalTypeInfo("BOOL");
    }

    @Override
    public LocalTypeInfo getCharType() {
        // Both char and Character map to unichar, while byte and Byte both map to char.
        return new LocalTypeInfo("unichar");
    }

    @Override
    public LocalTypeInfo getCharObjType() {
        return new LocalTypeInfo("unichar");
    }

    @Override
    public LocalTypeInfo getByteType() {
        return new LocalTypeInfo("char");
    }

    @Override
    public LocalTypeInfo getByteObjType() {
        return getByteType();
    }

    @Override
    public LocalTypeInfo getBigDecimalType() {
        return new LocalTypeInfo("NSDecimalNumber *");
    }

    @Override
    public LocalTypeInfo getDateType() {
        return new LocalTypeInfo("NSDate *");
    }

    @Override
    public LocalTypeInfo getMagnetUriType() {
        return new LocalTypeInfo("NSString *");
    }

    @Override
    public LocalTypeInfo getResourceType() {
        return new LocalTypeInfo("MMResource *", "MMResource");
    }

    @Override
    public LocalTypeInfo getResourceNodeType() {
        return new LocalTypeInfo("MMResourceNode *");
    }

    @Override
    public LocalTypeInfo getMagnetUriContainerType() {
        return new LocalTypeInfo("MagnetUriContainer *");
    }

    @Override
    public LocalTypeInfo getObjectType() {
        return new LocalTypeInfo("id");
    }

    @Override
    public LocalTypeInfo getByteArrayType() {
        return new LocalTypeInfo("NSData *");
    }

    @Override
    public LocalTypeInfo getEntityType(Class<?> entityType) {
        // In a lite target built-in names are not special and get the namespaced form below.
        if (!generatorOptions.isLiteTarget() && BUILT_IN_ENTITIES.contains(entityType.getSimpleName())) {
            return BUILT_IN_ENTITIES_TYPE_MAP.get(entityType.getSimpleName());
        }
        // The class name is the namespace derived from the fully qualified name followed by the
        // simple name, and the type adds " *".
        String newName = getNamespace(entityType.getName()) + entityType.getSimpleName();
        LocalTypeInfo result = new LocalTypeInfo(newName + " *", newName, AttributeType.Type.MAGNET_BEAN);
        return result;
    }

    @Override
    public LocalTypeInfo getEntityType(String entityType) {
        // The whole string is compared, so "User" matches a built-in but a qualified "com.x.User"
        // does not.
        if (!generatorOptions.isLiteTarget() && BUILT_IN_ENTITIES.contains(entityType)) {
            return BUILT_IN_ENTITIES_TYPE_MAP.get(entityType);
        }
        // lastIndexOf returns -1 when there is no dot, so the substring starts at 0 and keeps the
        // whole name; "com.x.Order" keeps "Order".
        String newName = getNamespace(entityType) + entityType.substring(entityType.lastIndexOf('.') + 1);
        LocalTypeInfo result = new LocalTypeInfo(newName + " *", newName, AttributeType.Type.MAGNET_BEAN);
        return result;
    }

    @Override
    public LocalTypeInfo getDataType() {
        return new LocalTypeInfo("MMData *", "MMData");
    }

    @Override
    public LocalTypeInfo getURIType() {
        return new LocalTypeInfo("NSURL *");
    }

    @Override
    public LocalTypeInfo getVoidType() {
        // Void maps to an empty type string.
        return new LocalTypeInfo("");
    }

    @Override
    public AbstractField attribute2Field(final AttributeType<?> att, final LangValidator langValidator) {
        return new ObjectiveCField<>(att, this, langValidator);
    }

    @Override
    public LocalTypeInfo getListType(String componentType) {
        // componentType is ignored: every list becomes "NSArray *" with an empty set and type
        // LIST, so the element type is not part of the result.
        return new LocalTypeInfo("NSArray *", Collections.EMPTY_SET, AttributeType.Type.LIST);
    }

    @Override
    public LocalTypeInfo getArrayType(String componentType) {
        // Only byte arrays become NSData; every other array is treated as a list.
        if ("byte".equals(componentType)) {
            return getByteArrayType();
        }
        return getListType(componentType);
    }

    @Override
    public LocalTypeInfo getEnumType(Class<?> enumType) {
        // Registering the enum here is what lets the mapper's enum set contain it; the type is the
        // bare simple name without a pointer.
        addEnum(enumType);
        return new LocalTypeInfo(enumType.getSimpleName(), enumType.getSimpleName(),
                com.priraro.attributes.api.AttributeType.Type.ENUM);
    }

    @Override
    public LocalTypeInfo getReferenceType(String componentType) {
        // References of any component type become "NSValue *".
        return new LocalTypeInfo("NSValue *");
    }

    @Override
    public LocalTypeInfo getIterableResourceType(String componentType) {
        return new LocalTypeInfo("MMIterableResource *", "MMIterableResource", AttributeType.Type.LIST);
    }

    @Override
    public LocalTypeInfo getLocalTypeInfoType() {
        return null;
    }
}
