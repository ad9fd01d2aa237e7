<#-- One enum: name and values (the constant names). -->
<#import "lib.ftl" as lib>
//
//  ${name}.h
//  Written by the language pack generator. Do not edit.
//

#import <Foundation/Foundation.h>

typedef NS_ENUM(NSInteger, ${name}) {
<#list values as value>
  ${lib.enumConstant(name, value)}<#if value_has_next>,</#if>
</#list>
};

/** The name of a ${name} value, or nil if it has none. */
NSString *${name}ToString(${name} value);

/** The ${name} value of a name, or -1 if no value has that name. */
${name} ${name}FromString(NSString *name);
