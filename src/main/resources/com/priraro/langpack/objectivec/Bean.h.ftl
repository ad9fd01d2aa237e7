<#-- Header of one node: entityName, baseType, entityDesc, fieldImports (enums), fwdDeclarations and fields. -->
<#import "lib.ftl" as lib>
//
//  ${entityName}.h
//  Written by the language pack generator. Do not edit.
//

#import <Foundation/Foundation.h>
#import "${baseType}.h"
<#list fieldImports as name>
#import "${name}.h"
</#list>

<#list fwdDeclarations?sort as name>
@class ${name};
</#list>

<#if entityDesc?has_content>
/**
 * ${lib.comment(entityDesc)}
 */
</#if>
@interface ${entityName} : ${baseType}

<#list fields as field>
<#if field.description?has_content>
/** ${lib.comment(field.description)} */
</#if>
@property (nonatomic, ${field.decoration}) ${field.shortTypeName} ${field.name};

</#list>
@end
