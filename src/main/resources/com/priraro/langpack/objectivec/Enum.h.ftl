<#-- One enum: name and values (the constant names). -->
//
//  ${name}.h
//  Written by the language pack generator. Do not edit.
//

#import <Foundation/Foundation.h>

typedef NS_ENUM(NSInteger, ${name}) {
<#list values as value>
  ${name}${value?replace("[^A-Za-z0-9_]", "_", "r")}<#if value_has_next>,</#if>
</#list>
};

/** The name of a ${name} value, or nil if it has none. */
NSString *${name}ToString(${name} value);

/** The ${name} value of a name, or -1 if no value has that name. */
${name} ${name}FromString(NSString *name);
