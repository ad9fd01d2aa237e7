/*
 * Compares two attribute schemas that share a name and works out how to reconcile them. The
 * constructor does the whole comparison up front. It matches each attribute of the new schema by
 * name against the existing one, then sorts it into the add set, the replace set or the common
 * count, or throws on a type that cannot be reconciled. Subclasses read that precomputed state
 * through isSameSchema and toMergeType inside resolve, and the static builder helpers turn the
 * sets into an updated AttributeSchemaBuilder. Numeric types can be widened along TYPE_RANKING,
 * and an unknown type can be replaced by any type.
 */
package com.priraro.langpack.builder.rest;

import com.priraro.attributes.api.AttributeSchema;
import com.priraro.attributes.api.AttributeSchemaBuilder;
import com.priraro.attributes.api.AttributeType;
import com.priraro.i18n.PlatformLogMessages;
import com.priraro.langpack.builder.rest.parser.unknownproperty.UnknownAttributeType;
import com.priraro.model.api.common.BasicAttributeSchema;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractAttributeSchemaResolver {

    /**
     * Holder class, so the log bundle is looked up only when LOG is first read, because the JVM
     * initializes a nested class on first use rather than together with the outer class.
     */
    public static class Lazy {
        public static final LogMessages LOG = PlatformLogMessages.get(LogMessages.class);
    }

    public static final String STRING_TYPE_NAME = String.class.getName();

    /**
     * Numeric types ordered from narrowest to widest; a type's list index is its rank, and indexOf
     * returns -1 for any type not listed, which isAttributeTypeCompatible treats as not widenable.
     */
    protected static final List<AttributeType.Type> TYPE_RANKING = Arrays.asList(AttributeType.Type.BYTE,
            AttributeType.Type.SHORT,
            AttributeType.Type.INTEGER,
            AttributeType.Type.LONG,
            AttributeType.Type.FLOAT,
            AttributeType.Type.DOUBLE,
            AttributeType.Type.BIG_DECIMAL
            /* other types can not be widened to.  */);
    /**
     * Both schemas are kept for the subclass's resolve and for log text; the constructor only
     * calls getters on them.
     */
    protected AttributeSchema existingSchema;
    protected AttributeSchema newSchema;
    /**
     * Counts the new attributes that found a same-named existing attribute without conflict,
     * whether they were identical, replaced, or ignored because the existing type is already
     * wider.
     */
    protected int commonAttributeCount;
    /**
     * New attributes with no same-named existing attribute; LinkedHashSet keeps the order in which
     * the new schema lists them, which is the order they are later added to the builder.
     */
    protected Set<AttributeType> attributesToAdd = new LinkedHashSet<>();
    /**
     * New attributes whose type widens a same-named existing one; updateAttributeSchemaBuilder
     * drops the old entry by name and adds this one.
     */
    protected Set<AttributeType> attributesToReplace = new LinkedHashSet<>();

    public abstract AttributeSchemaBuilder resolve();

    public abstract String getSchemaName();

    public AbstractAttributeSchemaResolver(
            AttributeSchema existingSchema, AttributeSchema newSchema) {
        this.existingSchema = existingSchema;
        this.newSchema = newSchema;

        String schemaName = existingSchema.getType();

        // Logged on every construction, before any attribute is compared.
        Lazy.LOG.sameNameForDifferentJsonNode(schemaName,
                existingSchema.toString(), newSchema.toString());

        // For each new attribute, the inner scan stops at the first existing attribute that is
        // identical or shares its name, so at most one existing attribute decides its fate.
        for (AttributeType newAttributeType : newSchema.getAttributes()) {
            boolean found = false;
            for (AttributeType existingAttributeType : existingSchema.getAttributes()) {
                if (isSameAttributeType(existingAttributeType, newAttributeType)) {
                    found = true;
                    break;
                }
                else if (isStringEquals(existingAttributeType.getName(), newAttributeType.getName())) {
                    // The existing type can be widened to the new one. For example, existing
                    // INTEGER (rank 2) against new DOUBLE (rank 5) gives 2 <= 5, so the new type
                    // replaces it.
                    if (isAttributeTypeCompatible(existingAttributeType, newAttributeType)) {
                        /* need to replace the attribute type */
                        attributesToReplace.add(newAttributeType);
                        found = true;
                        Lazy.LOG.replacingAttribute(existingAttributeType.getName(),
                                schemaName, existingAttributeType.toString(),
                                newAttributeType.toString());
                    }
                    else if (isAttributeTypeCompatible(newAttributeType, existingAttributeType)) {
                        found = true;
                        Lazy.LOG.ignoringAttribute(existingAttributeType.getName(),
                                schemaName, existingAttributeType.toString(),
                                newAttributeType.toString());
                    }
                    else {
                        // Neither side widens to the other, for example an unranked type against a
                        // numeric one, so the conflict is logged and construction aborts with an
                        // exception.
                        Lazy.LOG.attributeConflict(
                                existingAttributeType.getName(), 
                                schemaName,
                                attributeTypeToString(existingAttributeType),
                                attributeTypeToString(newAttributeType));
                        throw new IllegalStateException("Type merging conflict for " + schemaName + "." + existingAttributeType.getName() +
                        ":\n" + attributeTypeToString(existingAttributeType) + "\n" + attributeTypeToString(newAttributeType));
                    }
                    // A name match ends the scan whether the attribute was replaced or ignored;
                    // the throw path never reaches this point.
                    break;
                }
            }
            if (found) {
                commonAttributeCount++;
            }
            else {
                attributesToAdd.add(newAttributeType);
            }
        }
    }

    /**
     * True only when nothing needs replacing and every attribute on both sides was matched, for
     * example 3 existing, 3 new and 3 common. Ignored attributes count as matched, so a narrower
     * new type set against a wider existing one still passes.
     */
    protected boolean isSameSchema() {
        return attributesToReplace.isEmpty()
                && commonAttributeCount == existingSchema.getAttributes().size()
                && commonAttributeCount == newSchema.getAttributes().size();
    }

    /**
     * Check to see whether two Attribute Types are the same, compare the following:
     * 1. Class of AttributeType
     * 2. AttributeType name
     * 3. AttributeType classname
     * 4. AttributeType actual type
     * 5. AttributeType component name
     */
    protected boolean isSameAttributeType(AttributeType existingAttributeType, AttributeType newAttributeType) {
        // getActualType is compared by reference with ==, while the string fields go through
        // isStringEquals so that two nulls count as equal.
        return existingAttributeType.getClass().equals(newAttributeType.getClass())
                && isStringEquals(existingAttributeType.getName(), newAttributeType.getName())
                && isStringEquals(existingAttributeType.getClassName(), newAttributeType.getClassName())
                && existingAttributeType.getActualType() == newAttributeType.getActualType()
                && isStringEquals(existingAttributeType.getComponentName(), newAttributeType.getComponentName());
    }


    /**
     * Check to see if a1 can be replaced by a2:
     *
     * 1. if a1 is of type UnknownAttributeType, they are compatible
     * 2. otherwise a1 must be a ranked numeric type not ranked above a2
     */
    protected boolean isAttributeTypeCompatible(AttributeType a1,
                                                AttributeType a2) {
        // An unknown type on the a1 side can be replaced by anything, including another unknown
        // type.
        if (a1 instanceof UnknownAttributeType) {
            return true;
        }
        else {
            int a1Rank = TYPE_RANKING.indexOf(a1.getActualType());
            int a2Rank = TYPE_RANKING.indexOf(a2.getActualType());
            // An unranked a2 gives -1, so any ranked a1 fails. Equal ranks pass, so an attribute
            // with the same actual type that differs only in class or component name is replaced.
            return a1Rank != -1 && a1Rank <= a2Rank;
        }
    }

    protected boolean isStringEquals(String first,
                                     String second) {
        // Null-safe equality: two nulls are equal, and a null and a non-null are not.
        if (null == first) {
            return null == second;
        }
        else {
            return first.equals(second);
        }
    }

    protected boolean toMergeType() {
        // Two non-empty schemas with nothing in common are never merged.
        if ((0 == commonAttributeCount) && (existingSchema.getAttributes().size() > 0) &&
                (newSchema.getAttributes().size() > 0)) {
            return false;
        }
        // Otherwise the schemas merge when the common count reaches half of either size, using
        // integer division. Existing 5, new 4, common 2 gives 5/2 = 2, so they merge; existing 10,
        // new 8, common 3 fails against both 5 and 4. An empty schema on either side gives 0 and
        // always passes.
        return commonAttributeCount >= existingSchema.getAttributes().size() / 2
                || commonAttributeCount >= newSchema.getAttributes().size() / 2;
    }

    /**
     * The attributesToRemove, attributesToAdd, and attributesToReplace are mutually exclusive.  If there is an
     * attribute in attributesToRemove, it should not be in attributesToAdd or attributesToReplace
     *
     * This method will update the existingSchema builder to produce a new builder with updated parts:
     * 1. removes type/definition for attributes in attributesToRemove
     * 2. add type/definition for attributes in attributesToAdd
     * 3. replace attribute type/definition with the new type/definition
     */
    public static AttributeSchemaBuilder updateAttributeSchemaBuilder(AttributeSchemaBuilder existingSchemaBuilder,
                                                                      Set<AttributeType> attributesToAdd,
                                                                      Set<AttributeType> attributesToReplace,
                                                                      Set<AttributeType> attributesToRemove) {
        // Null sets are treated as empty, so callers can pass null for any part, as the merging
        // resolver does for removals.
        if (null == attributesToAdd) {
            attributesToAdd = Collections.EMPTY_SET;
        }

        if (null == attributesToReplace) {
            attributesToReplace = Collections.emptySet();
        }

        if (null == attributesToRemove) {
            attributesToRemove = Collections.emptySet();
        }

        AttributeSchemaBuilder builderToWorkOn = null;
        // With only additions, the caller's builder is modified in place and returned. Otherwise
        // it is built into a schema and copied into a fresh builder without the replaced and
        // removed names, so the old entries are gone before the new ones go in.
        if (attributesToReplace.isEmpty() && attributesToRemove.isEmpty()) {
            builderToWorkOn = existingSchemaBuilder;
        }
        else {
            builderToWorkOn = createBuilderFromAttributeSchema(existingSchemaBuilder.build(), attributesToReplace, attributesToRemove);
        }

        // add attributes that needed to be added
        for (AttributeType attributeType : attributesToAdd) {
            // Additions go in first, then replacements, each keyed by attribute name.
            builderToWorkOn.addAttributeType(attributeType.getName(), attributeType);
        }

        // replace attributes that has type conflict
        for (AttributeType attributeType : attributesToReplace) {
            // A non-empty replace set always forces the copy path above, which omitted these
            // names, so the wider type takes the place of the old entry rather than sitting beside
            // it.
            builderToWorkOn.addAttributeType(attributeType.getName(), attributeType);
        }

        return builderToWorkOn;
    }

    /**
     * Plain copy of the schema's type, entity class, description and all of its attributes.
     */
    public static AttributeSchemaBuilder createBuilderFromAttributeSchema(AttributeSchema attributeSchema) {
        return createBuilderFromAttributeSchema(attributeSchema, Collections.emptySet(), Collections.emptySet());
    }

    /**
     * Create an attributeSchemaBuilder from the given schema, leaving out the attributes
     * named in attributesToReplace and attributesToRemove.
     */
    public static AttributeSchemaBuilder createBuilderFromAttributeSchema(AttributeSchema attributeSchema,
                                                                          Set<AttributeType> attributesToReplace,
                                                                          Set<AttributeType> attributesToRemove) {
        if (null == attributesToReplace) {
            attributesToReplace = Collections.emptySet();
        }

        if (null == attributesToRemove) {
            attributesToRemove = Collections.emptySet();
        }

        AttributeSchemaBuilder builder = BasicAttributeSchema.builder().type(
                attributeSchema.getType()).entityClass(attributeSchema.getEntityClass()).description(attributeSchema.getDescription());
        // Removal is by name only, so an entry in either set drops the same-named attribute
        // whatever its type.
        Set<String> attributeNamesToIgnore = new HashSet<>();

        for (AttributeType attributeType : attributesToReplace) {
            attributeNamesToIgnore.add(attributeType.getName());
        }

        for (AttributeType attributeType : attributesToRemove) {
            attributeNamesToIgnore.add(attributeType.getName());
        }


        // Kept attributes are added in the order the source schema returns them.
        for (AttributeType attributeType : attributeSchema.getAttributes()) {
            if (!attributeNamesToIgnore.contains(attributeType.getName())) {
                builder.addAttributeType(attributeType.getName(), attributeType);
            }
        }

        return builder;
    }

    private static String attributeTypeToString(AttributeType attributeType) {
        // Short form used in the conflict log and exception: the actual type, a space, then the
        // component name; a null component name prints as null through string concatenation.
        return attributeType.getActualType() + " " + attributeType.getComponentName();
    }
}
