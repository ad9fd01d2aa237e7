<#-- Notes on the written Objective-C code; it is given no data. -->
Objective-C client written by the language pack generator
==========================================================

Layout
  Source/Nodes/           one .h/.m pair per entity, plus MMNodeMetaData+Data.h/.m
                          (entity type to node class)
  Source/Controllers/     one .h/.m pair per controller
  Source/CommonTypes/     one .h/.m pair per enum
  Source/*mobile-assets.podspec
                          the pod of the files above; it depends on the mobile-server pod
  Tests/                  one XCTest case (<Controller>Spec.m) per controller
  Podfile                 imports mobile-server and mobile-assets

Use
  1. In Podfile, rename the target 'App' to your application target.
  2. Run "pod install" in this directory and open the workspace it writes.
  3. Set the invoker block of each controller to the code that sends its request and
     returns the decoded response; see the comment on the invoker property.
