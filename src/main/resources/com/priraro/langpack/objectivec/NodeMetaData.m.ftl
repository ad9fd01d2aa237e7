<#-- The node metadata category: entityMeta is the list of ResourceNodeInfo. -->
//
//  MMNodeMetaData+Data.m
//  Written by the language pack generator. Do not edit.
//

#import "MMNodeMetaData+Data.h"
<#list entityMeta as node>
#import "${node.entityClassName}.h"
</#list>

@implementation MMNodeMetaData (Data)

+ (NSDictionary *)entityClasses {
  return @{
<#list entityMeta as node>
    @"${node.entityType?j_string}" : [${node.entityClassName} class]<#if node_has_next>,</#if>
</#list>
  };
}

@end
