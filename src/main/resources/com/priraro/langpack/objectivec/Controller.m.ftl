<#-- Implementation of one controller: className, imports (enums), fwdDeclarations and methods. -->
<#import "lib.ftl" as lib>
<#assign unboxers = {"int": "intValue", "long long": "longLongValue", "short": "shortValue",
    "float": "floatValue", "double": "doubleValue", "BOOL": "boolValue", "char": "charValue",
    "unichar": "unsignedShortValue"}>
<#macro strings values><#list values as v>@"${v?j_string}"<#if v_has_next>, </#if></#list></#macro>
//
//  ${className}.m
//  Written by the language pack generator. Do not edit.
//

#import "${className}.h"
<#list fwdDeclarations?sort as name>
#import "${name}.h"
</#list>

@implementation ${className}
<#list methods as m>

<@lib.signature m/> {
  NSArray *parameters_ = @[
<#list m.parameters as p>
    @{@"name" : @"${p.originalName?j_string}", @"style" : @"${p.style}", @"value" : <#if lib.isObject(p.type)>((id)${p.name} ?: [NSNull null])<#elseif imports?seq_contains(p.type)>((id)${p.type}ToString(${p.name}) ?: [NSNull null])<#else>@(${p.name})</#if>}<#if p_has_next>,</#if>
</#list>
  ];
  NSDictionary *request_ = @{
    @"id" : @"${m.id?j_string}",
    @"method" : @"${m.method}",
    @"path" : @"${m.path?j_string}",
    @"baseUrl" : <#if m.baseUrl??>@"${m.baseUrl?j_string}"<#else>[NSNull null]</#if>,
    @"produces" : @[<@strings m.produces![]/>],
    @"consumes" : @[<@strings m.consumes![]/>],
    @"returnType" : @"${lib.returnType(m)}",
    @"componentType" : @"${m.componentType}",
    @"parameters" : parameters_
  };
<#assign type = m.returnType>
<#if type == "">
  self.invoker(request_);
<#elseif lib.isObject(type)>
  return self.invoker(request_);
<#else>
  return (${type})[self.invoker(request_) ${unboxers[type]!"integerValue"}];
</#if>
}
</#list>

@end
