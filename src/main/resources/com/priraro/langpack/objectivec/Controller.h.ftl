<#-- Header of one controller: className, imports (enums), fwdDeclarations and methods. -->
<#function returnType m><#return (m.returnType == "")?then("void", m.returnType)></#function>
//
//  ${className}.h
//  Written by the language pack generator. Do not edit.
//

#import <Foundation/Foundation.h>
<#list imports as name>
#import "${name}.h"
</#list>

<#list fwdDeclarations as name>
@class ${name};
</#list>

/**
 * Client of the ${className} controller. Each method describes its request in a dictionary and
 * hands it to the invoker.
 */
@interface ${className} : NSObject

/**
 * Sends one request and returns the decoded response, boxed in an NSNumber for scalar return
 * types. The request holds id, method, path, baseUrl, produces, consumes, returnType,
 * componentType (the element type of a list) and parameters (each with name, style and value,
 * NSNull for nil). Set it before calling a method.
 */
@property (nonatomic, copy) id (^invoker)(NSDictionary *request);

<#list methods as m>
<#if m.description?has_content>
/** ${m.description?replace("*/", "* /")} */
</#if>
- (${returnType(m)})${m.name}<#list m.parameters as p><#if p_index == 0>:(${p.type})${p.name}<#else> ${p.name}:(${p.type})${p.name}</#if></#list>;

</#list>
@end
