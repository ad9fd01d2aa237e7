<#-- One entry in Controllers per controller; controllerMetaMap maps the class name to its ControllerClientSchema. -->
<#import "lib.ftl" as lib>
/*
 * Controllers written by the language pack generator. Do not edit.
 *
 * Each method takes its parameters as one object, keyed by parameter name, and hands the request
 * to Controllers.invoke(request, params, callback), which the application sets to its transport.
 */
var Controllers = Controllers || {};

Controllers.invoke = Controllers.invoke || function(request, params, callback) {
  throw new Error("Controllers.invoke is not set");
};
<#list controllerMetaMap?keys?sort as className>

Controllers["${className?js_string}"] = {
<#list controllerMetaMap[className].methods as m>
<@lib.method className m/><#if m_has_next>,</#if>
</#list>
};
</#list>

if (typeof module !== "undefined" && module.exports) {
  module.exports = Controllers;
}
