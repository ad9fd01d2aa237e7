<#-- The node metadata category header; it is given no data. -->
//
//  MMNodeMetaData+Data.h
//  Written by the language pack generator. Do not edit.
//

#import <Foundation/Foundation.h>
#import "MMNodeMetaData.h"

@interface MMNodeMetaData (Data)

/** Entity type to the class of the node written for it. */
+ (NSDictionary *)entityClasses;

@end
