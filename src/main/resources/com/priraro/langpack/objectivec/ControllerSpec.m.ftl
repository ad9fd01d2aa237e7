<#-- Test of one controller: testClassName, className and methods. -->
<#import "lib.ftl" as lib>
//
//  ${testClassName}.m
//  Written by the language pack generator. Do not edit.
//

#import <XCTest/XCTest.h>
#import "${className}.h"

@interface ${testClassName} : XCTestCase
@end

@implementation ${testClassName}
<#list methods as m>

- (void)test${m.name?cap_first} {
  ${className} *controller = [[${className} alloc] init];
  __block NSDictionary *sent = nil;
  controller.invoker = ^id(NSDictionary *request) {
    sent = request;
    return nil;
  };
  [controller ${m.name}<#list m.parameters as p><#if p_index == 0>:<#else> ${p.name}:</#if><#if lib.isObject(p.type)>nil<#else>0</#if></#list>];
  XCTAssertEqualObjects(sent[@"method"], @"${m.method}");
  XCTAssertEqualObjects(sent[@"path"], @"${m.path?j_string}");
  XCTAssertEqual([sent[@"parameters"] count], (NSUInteger)${m.parameters?size});
}
</#list>

@end
