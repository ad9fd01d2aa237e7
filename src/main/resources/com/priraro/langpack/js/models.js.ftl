<#-- One entry in Models per node, keyed by its class name; entityMeta is the list of ResourceNodeInfo. -->
/*
 * Models written by the language pack generator. Do not edit.
 */
var Models = Models || {};
<#list entityMeta as node>

<#if node.description?has_content>
/*
 * ${node.description?replace("*/", "* /")}
 */
</#if>
Models["${node.entityClassName?js_string}"] = {
  entityType: "${node.entityType?js_string}",
  collection: <#if node.entityCollection??>"${node.entityCollection?js_string}"<#else>null</#if>,
  description: "${node.description?js_string}",
  attributes: {
<#list node.fields as field>
    "${field.name?js_string}": {
      type: "${(field.shortTypeName!"object")?js_string}",
      serializedName: "${field.serializedName?js_string}",
      required: ${field.required?c},
      description: "${(field.description!"")?js_string}"
    }<#if field_has_next>,</#if>
</#list>
  }
};
</#list>

if (typeof module !== "undefined" && module.exports) {
  module.exports = Models;
}
