<#-- Lite target: one file per bean, with entityName, entityDesc and fields. -->
<#import "lib.ftl" as lib>
/*
 * Model ${entityName?replace("*/", "* /")}, written by the language pack generator. Do not edit.
<#if entityDesc?has_content>
 *
 * ${entityDesc?trim?replace("*/", "* /")?replace("\n", "\n * ")}
</#if>
 */
var Models = Models || {};

Models["${entityName?js_string}"] = {
  description: "${entityDesc?js_string}",
  attributes: {
<#list fields as field>
<@lib.attribute field/><#if field_has_next>,</#if>
</#list>
  }
};

if (typeof module !== "undefined" && module.exports) {
  module.exports = Models;
}
