package com.priraro.model.impl.attributes;

import com.priraro.api.MagnetUri;
import com.priraro.attributes.api.AttributeExpression;
import com.priraro.attributes.api.AttributeMatch;
import com.priraro.attributes.api.AttributeMatchBuilderInterface;
import com.priraro.attributes.api.AttributeOrdering;
import com.priraro.attributes.api.AttributeSchema;
import com.priraro.attributes.api.AttributeType;
import com.priraro.attributes.api.ComparisonOperator;
import com.priraro.attributes.api.OrderingOperator;
import com.priraro.model.api.Resource;
import com.priraro.model.api.common.EntityFactory;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The base class for all attribute match builders. Extended by more specific builders.
 *
 */
public class AttributeMatchBuilderBase<U extends AttributeMatch, T extends AttributeMatchBuilderInterface<U,T>>
    implements
    AttributeMatchBuilderInterface<U, T> {

  /**
   * Only the schema constructor sets this. When it is null, name checks are skipped, but value
   * conversion may still use a schema looked up by entity class.
   */
  protected AttributeSchema attributeSchema;
  protected final String entityClass;
  protected MagnetUri filter;
  /**
   * Implementation for AttributeMatch
   * which specifies a list of attribute
   * expressions and requested ordering
   * for attributes.
   * @see com.priraro.model.api.ResourceQuery
   *
   */
  protected class AttributeMatchImpl implements AttributeMatch {
    // Computed once when the match is built
    boolean allAttributes = attributes.isEmpty() ||
        (attributes.size() == 1 && "*".equals(attributes.get(0)));
    /**
     * Constructor
     */
    protected AttributeMatchImpl() {
    }
    /**
     * Get the EntityClass for this request
     *
     * @return The name of an Entity class(Fully Qualified)
     */
    @Override
    public String getEntityClass() {
      return AttributeMatchBuilderBase.this.entityClass;
    }
    /**
     * Get the numeric start postion where
     * the result set should start
     *
     * @return
     */
    @Override
    public int getStartPos() {
      return AttributeMatchBuilderBase.this.startPos;
    }
    /**
     * Maximum number of results allowed
     *
     * @return
     */
    @Override
    public int getMaxResults() {
      return AttributeMatchBuilderBase.this.maxResults;
    }
    /**
     * Number of records per page
     *
     * @return
     */
    @Override
    public int getPageSize() {
      return AttributeMatchBuilderBase.this.pageSize;
    }
    /**
     * The page No of the result (zero based).
     *
     * @return
     */

    @Override
    public int getPageNo() {
      return AttributeMatchBuilderBase.this.pageNo;
    }

    @Override
    public MagnetUri getFilter() {
        return AttributeMatchBuilderBase.this.filter;
    }

    /**
     * Return the list of attribute names to include
     *
     * @return immutable list of attribute names(can be empty, none means all)
     */
    @Override
    public List<String> getAttributes() {
      // These are views over the builder's lists. They cannot be edited through the match, but
      // later builder calls change what they return.
      return Collections.unmodifiableList(attributes);
    }

    /**
     * Return the list of expressions to match attributes for
     * records
     *
     * @return immutable list of expressions(can be empty)
     */
    @Override
    public List<AttributeExpression> getExpressions() {
      return Collections.unmodifiableList(params);
    }
    /**
     * Return the list of ordering expressions
     *
     * @return
     */
    @Override
    public List<AttributeOrdering> getOrderings() {
      return Collections.unmodifiableList(orderings);
    }
    /**
     *  Return true if the attribute is included in the match.
     */
    @Override
    public boolean isIncluded(String attributeName) {
    	// allAttributes was fixed when this match was built. A list that was empty then still
    	// counts as all after names are added later.
    	return allAttributes || attributes.contains(attributeName);
    }
    /**
     *  Return true if all attributes are included.
     */
    @Override
    public boolean isAll() {
    	return allAttributes;
    }
  }

  /**
   * Specify the starting position where retrieval should begin
   * @param value
   *
   * @return
   */
  @Override
  public T startPos(int value) {
    this.startPos = value;
    // This cast is unchecked and relies on T being the concrete subclass type.
    return (T) this;
  }
  /**
   * Provide the maximum number of results
   * that you are interested in.
   *
   * @param value
   *
   * @return
   */
  @Override
  public T maxResults(int value) {
    this.maxResults = value;
    return  (T) this;
  }
  /**
   * Number of records per page.
   *
   * @param value
   *
   * @return
   */
  @Override
  public T pageSize(int value) {
    this.pageSize = value;
    return  (T) this;
  }
  /**
   * The page no is the numeric page
   * you are looking for for the result
   * (zero based).
   *
   * @param value
   *
   * @return
   */
  @Override
  public T pageNo(int value) {
    this.pageNo = value;
    return  (T) this;
  }


  @Override
  public T filter(MagnetUri filter) {
    this.filter = filter;
    return  (T) this;
  }

  /**
   * A null schema falls back to the Resource class name and turns off every name check.
   */
  protected AttributeMatchBuilderBase(AttributeSchema schema) {
	  // The this(...) call must come first, so the schema is assigned only after the lists exist.
	  this(schema != null ? schema.getEntityClass() : Resource.class.getName());
	  attributeSchema = schema;
  }

  public<V extends Resource> AttributeMatchBuilderBase(Class<V> entityClass) {
      this(entityClass.getName());
  }

  public AttributeMatchBuilderBase(String entityClass) {
      this.entityClass = entityClass;
      params = new ArrayList<AttributeExpression>();
      orderings = new ArrayList<>();
      attributes = new ArrayList<>();
  }
  /**
   * Field initializers run before any constructor body, so the clone constructor also gets these
   * defaults instead of the source's paging.
   */
  protected int startPos = 0;
  protected int maxResults = -1;
  protected int pageSize = 10;
  protected int pageNo = 0;
  /**
   * Our expressions.
   */
  protected final List<AttributeExpression> params;
  protected final List<AttributeOrdering> orderings;
  protected final List<String> attributes;

  /**
   * Paging values and attributeSchema are not taken from toClone. The lists are new, but the
   * expressions, orderings and filter inside them are shared.
   */
  protected AttributeMatchBuilderBase(AttributeMatch toClone){
    this.entityClass = toClone.getEntityClass();
    this.attributes = new ArrayList<String>(toClone.getAttributes());
    this.params = new ArrayList<AttributeExpression>(toClone.getExpressions());
    this.orderings = new ArrayList<AttributeOrdering>(toClone.getOrderings());
    this.filter=toClone.getFilter();
  }

  /**
   * Internal method to check if AttributeSchema exists for entityclass and
   * if so returns it so it can used to validate the attribute names and types with AttributeSchema
   * @param entityClass
   * @return
   */
  private AttributeSchema getAttributeSchema(String entityClass) {
      // A schema given to the constructor wins; otherwise the schema is looked up by class name.
      // Any exception from the lookup yields null, which turns off conversion.
      if (attributeSchema != null) {
          return attributeSchema;
      }
      try {
      	return EntityFactory.getAttributeSchema(entityClass);
      } catch (Exception ignore) {}
      return null;
  }
  /**
   * Implements method that adds attributes to be included in the result.
   * @param attributes
   * @return {@link AttributeMatchBuilder} for chaining
   */
  @Override
  public T addAttributes(String... attributes) {
    for (String attribute : attributes) {
      addAttributeInternal(attribute);
    }
    return (T)this;
  }

   /**
    * Adds an attribute to the query after verifying it; throws IllegalArgumentException if it
    * does not exist in the entity schema.
    * @param attribute
    */
  private void addAttributeInternal(String attribute) {
	verifyAttribute(attribute);
    this.attributes.add(attribute);	  
  }
  
  /**
   * Ensures the match any pattern is only used by itself and that the attribute is defined in the schema.
   * @param attribute
   */
  private void verifyAttribute(String attribute) {
      // "*" is accepted only as the first and only entry, so a second "*" is rejected too.
      if ("*".equals(attribute)) {
          if (attributes.isEmpty()) {
              return;
          }
          throw new IllegalStateException("The Match Any Pattern can only be used by itself");
      }

      // Once "*" is present, no named attribute may follow. Duplicate named attributes are not
      // rejected.
      if (attributes.size() == 1 &&
    		  "*".equals(attributes.get(0))) {
          throw new IllegalStateException("The Match Any Pattern can only be used by itself");
      }

      if (attributeSchema != null ) {
        AttributeType<?> attributeType =
        attributeSchema.getTypeForAttributeName(attribute);
        if (attributeType == null) {
          throw new IllegalArgumentException("The attribute " + attribute + " is not defined for " + entityClass);
        }
      }
  }
  /**
   * Checks to see if the field is part of the schema and throws exception if not.
   * @param field
   */
  private void checkAttribute(String field) {
    if (attributeSchema != null ) {
      AttributeType<?> attributeType =
      attributeSchema.getTypeForAttributeName(field);
      if (attributeType == null) {
        throw new IllegalArgumentException("The attribute " + field + " is not defined for " + entityClass);
      }
    }
  }

  /**
   * Checks that the field is part of the schema. For relational operators the value is converted
   * to the schema type; for set operators the value is turned into a list with each element converted.
   * @param field
   * @param op
   * @param expression
   * @return
   */
  private Object checkAttributeAndType(String field, ComparisonOperator op, Object expression) {
    // The name check uses only the constructor-given schema. The schema used for conversion below
    // may instead come from the lookup.
    if (attributeSchema != null ) {
      AttributeType<?> attributeType =
      attributeSchema.getTypeForAttributeName(field);
      if (attributeType == null) {
        throw new IllegalArgumentException("The attribute " + field + " is not defined for " + entityClass);
      }
    }

    // Relational operators convert a single value. Operators in neither set keep the value
    // unchanged.
    if (ComparisonOperator.RELATIONAL_COMPARISON_OPERATORS.contains(op)) {
      AttributeSchema attributeSchema = getAttributeSchema(entityClass);
      if (attributeSchema != null) {
        AttributeType<?> attributeType = attributeSchema.getTypeForAttributeName(field);
        if (attributeType != null) {
          expression = convertAttribute(field, attributeType, expression);
        }
      }
    } else if (ComparisonOperator.SET_COMPARISON_OPERATORS.contains(op)) {
      // Set operators always end with a List: an Object array is used as is, a collection is
      // copied, and a single value is wrapped, e.g. 5 becomes [5]. The value must be non-null,
      // since getClass() is called on it.
      Object[] array = null;
      if (expression.getClass().isArray()) {
        try {
          // A primitive array fails this cast with ClassCastException and is copied in the catch.
          array = (Object[])(Object[])expression;
        } catch (Exception ex) {
          // primitive arrays are copied element by element
          int length = Array.getLength(expression);
          array = new Object[length];
          for (int i = 0; i < length; i++) {
            array[i] = Array.get(expression, i);
          }
        }
      } else if (expression instanceof Collection) {
        Collection<?> collection = (Collection<?>)expression;
        array = collection.toArray(new Object[collection.size()]);
      } else {
        array = new Object[] {expression};
      }

      AttributeSchema attributeSchema = getAttributeSchema(entityClass);
      if (attributeSchema != null) {
        AttributeType<?> attributeType = attributeSchema.getTypeForAttributeName(field);
        if (attributeType != null) {
          // An Object[] argument is rewritten in place, so converted values also appear in the
          // caller's array.
          for (int i = 0; i < array.length; i++) {
            array[i] = convertAttribute(field, attributeType, array[i]);
          }
        }
      }
      // Arrays.asList gives a fixed-size list backed by the array.
      expression = Arrays.asList(array);
    }
    return expression;
  }
  
  /**
   * Converts the value to match the defined schema type; string values are parsed with the
   * type's value converter, other mismatching values cause an IllegalArgumentException
   * @param field
   * @param attributeType
   * @param expression
   * @return
   */
  private Object convertAttribute(String field, AttributeType<?> attributeType, Object expression) {
    Class<?> actualAttributeClass = attributeType.getActualClass();
    // Values already of the schema class pass through unchanged. Only strings are parsed, e.g.
    // "42" for an integer-typed attribute goes through the type's value converter; any other class
    // is rejected.
    if (expression != null && !actualAttributeClass.isInstance(expression)) {
      if (String.class.isInstance(expression)) {
        expression =
          attributeType.getValueConverter().valueOf(CharSequence.class.cast(String.class.cast(expression)));
      } else {
        throw new IllegalArgumentException("The expression " + expression.getClass().getName() +
          " is not of the required type " + attributeType.getActualClass().getName() + " for the attribute " +
          field);
      }
    }
    return expression;
  }

  /**
   * Adds an attribute to be included in the result.
   * @param attribute
   * @return {@link AttributeMatchBuilder} for chaining
   */
  @Override
  public T addAttribute(String attribute) {
    addAttributeInternal(attribute);
    return (T)this;
  }

  /**
   * Adds a comma separated list of attributes to be included in the result. If the attribute
   * is not present it throws IllegalArgumentException
   * @param commaSeparatedAttributes
   * @return {@link AttributeMatchBuilder} for chaining
   */
  @Override
  public T addAttributeList(String commaSeparatedAttributes) {
    // Pieces are not trimmed: "a, b" adds "a" and " b", and " b" must match the schema with its
    // space. Trailing empty pieces are dropped by split, but "a,,b" yields an empty name.
    String[] attributes = commaSeparatedAttributes.split(",");
    for (String attribute : attributes) {
      addAttributeInternal(attribute);
    }
    return (T)this;
  }

  /**
   * Adds an equality expression based on field name and expression.
   * @param field
   * @param expression
   * @return {@link AttributeMatchBuilder} for chaining
   */
  @Override
  public T addExpression(String field, Object expression) {
    // The stored value may differ from the argument, because it is converted for a typed
    // attribute.
    expression = checkAttributeAndType(field, ComparisonOperator.EQUAL, expression);
    params.add(new AttributeExpressionImpl(field, expression));
    return (T)this;
  }

  /**
   * Adds an ordering for the given field.
   * @param field
   * @param ordering
   * @return
   */
  @Override
  public T addOrdering(String field, OrderingOperator ordering) {
    // Only the name is checked. Orderings are kept in the order they were added, duplicates
    // included.
    checkAttribute(field);
    this.orderings.add(new AttributeOrderingImpl(field, ordering));
    return (T)this;
  }

  /**
   * Adds an expression using passed in field, comparison operator and the expressions
   * @param field
   * @param op {@link ComparisonOperator}
   * @param expression
   * @return {@link AttributeMatchBuilder} for chaining
   */
  @Override
  public T addExpression(String field, ComparisonOperator op, Object expression) {
    expression = checkAttributeAndType(field, op, expression);
    params.add(new AttributeExpressionImpl(field, op, expression));
    return (T)this;
  }

  /**
   * this method will make "Key = 'Name'" if the magnetUri is physical or
   * "Key LIKE 'Name'" if it is abstract.
   */
  @Override
  public T addExpression(String field, MagnetUri uri) {
    // URI values skip schema checks and conversion. A null uri throws NullPointerException.
    if (uri.isPhysical()) {
      params.add(new AttributeExpressionImpl(field, ComparisonOperator.EQUAL, uri));
    } else {
      params.add(new AttributeExpressionImpl(field, ComparisonOperator.LIKE, uri));
    }
    return (T)this;
  }

  @Override
  public void addAll(AttributeMatch extras) {
    // This appends without verifyAttribute, so the "*" rules and schema checks are not applied.
    // The filter and paging of extras are ignored.
    this.attributes.addAll(extras.getAttributes());
    this.params.addAll(extras.getExpressions());
    this.orderings.addAll(extras.getOrderings());
  }

/**
   * Perform the actual build, by providing another
   * instance of the AttributeMatch.
   *
   * @return
   */
  @Override
  public U build() {
    // This cast is unchecked; subclasses with a richer U override build.
    return (U) new AttributeMatchImpl();
  }
}
