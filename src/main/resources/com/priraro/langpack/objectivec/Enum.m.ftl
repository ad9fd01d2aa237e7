<#-- One enum: name and values (the constant names). -->
//
//  ${name}.m
//  Written by the language pack generator. Do not edit.
//

#import "${name}.h"

NSString *${name}ToString(${name} value) {
  switch (value) {
<#list values as value>
    case ${name}${value?replace("[^A-Za-z0-9_]", "_", "r")}:
      return @"${value?j_string}";
</#list>
  }
  return nil;
}

${name} ${name}FromString(NSString *name) {
<#list values as value>
  if ([@"${value?j_string}" isEqualToString:name]) {
    return ${name}${value?replace("[^A-Za-z0-9_]", "_", "r")};
  }
</#list>
  return (${name})-1;
}
