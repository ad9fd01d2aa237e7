<#-- One enum: name and values (the constant names). -->
<#import "lib.ftl" as lib>
//
//  ${name}.m
//  Written by the language pack generator. Do not edit.
//

#import "${name}.h"

NSString *${name}ToString(${name} value) {
  switch (value) {
<#list values as value>
    case ${lib.enumConstant(name, value)}:
      return @"${value?j_string}";
</#list>
  }
  return nil;
}

${name} ${name}FromString(NSString *name) {
<#list values as value>
  if ([@"${value?j_string}" isEqualToString:name]) {
    return ${lib.enumConstant(name, value)};
  }
</#list>
  return (${name})-1;
}
