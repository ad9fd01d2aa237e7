<#-- Lite target: one file per bean, with entityName, entityDesc and fields. -->
/*
 * Model ${entityName?replace("*/", "* /")}, written by the language pack generator. Do not edit.
<#if entityDesc?has_content>
 *
 * ${entityDesc?replace("*/", "* /")}
</#if>
 */
var Models = Models || {};

Models["${entityName?js_string}"] = {
  description: "${entityDesc?js_string}",
  attributes: {
<#list fields as field>
    "${field.name?js_string}": {
      type: "${(field.shortTypeName!"object")?js_string}",
      serializedName: "${field.serializedName?js_string}",
      required: ${field.required?c},
      description: "${(field.description!"")?js_string}"
    }<#if field_has_next>,</#if>
</#list>
  }
};

if (typeof module !== "undefined" && module.exports) {
  module.exports = Models;
}
