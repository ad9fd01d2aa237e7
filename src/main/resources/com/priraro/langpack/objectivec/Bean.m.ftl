<#-- Implementation of one node: entityName, entityType, fields, fwdDeclarations and multiValuedAttributeImports. -->
//
//  ${entityName}.m
//  Written by the language pack generator. Do not edit.
//

#import "${entityName}.h"
<#list fwdDeclarations?sort as name>
#import "${name}.h"
</#list>
<#list multiValuedAttributeImports as name>
<#if !fwdDeclarations?seq_contains(name)>
#import "${name}.h"
</#if>
</#list>

@implementation ${entityName}

/** The entity type this node stands for. */
+ (NSString *)entityType {
  return @"${entityType?j_string}";
}

/** Property name to the attribute name it is sent and received under. */
+ (NSDictionary *)attributeNames {
  return @{
<#list fields as field>
    @"${field.name}" : @"${field.serializedName?j_string}"<#if field_has_next>,</#if>
</#list>
  };
}

/** Property name to the element type of each list attribute. */
+ (NSDictionary *)listAttributeTypes {
  return @{
<#assign lists = fields?filter(f -> f.multiValued)>
<#list lists as field>
    @"${field.name}" : @"${field.elementTypeName?j_string}"<#if field_has_next>,</#if>
</#list>
  };
}

@end
