<#-- Header of one controller: className, imports (enums), fwdDeclarations and methods. -->
<#import "lib.ftl" as lib>
//
//  ${className}.h
//  Written by the language pack generator. Do not edit.
//

#import <Foundation/Foundation.h>
<#list imports?sort as name>
#import "${name}.h"
</#list>

<#list fwdDeclarations?sort as name>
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
/** ${lib.comment(m.description)} */
</#if>
<@lib.signature m/>;

</#list>
@end
