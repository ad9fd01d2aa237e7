<#-- One entry in Models per node, keyed by its class name; entityMeta is the list of ResourceNodeInfo. -->
<#import "lib.ftl" as lib>
/*
 * Models written by the language pack generator. Do not edit.
 */
var Models = Models || {};
<#list entityMeta as node>

<#if node.description?has_content>
/*
 * ${node.description?trim?replace("*/", "* /")?replace("\n", "\n * ")}
 */
</#if>
Models["${node.entityClassName?js_string}"] = {
  entityType: "${node.entityType?js_string}",
  collection: <#if node.entityCollection??>"${node.entityCollection?js_string}"<#else>null</#if>,
  description: "${node.description?js_string}",
  attributes: {
<#list node.fields as field>
<@lib.attribute field/><#if field_has_next>,</#if>
</#list>
  }
};
</#list>

if (typeof module !== "undefined" && module.exports) {
  module.exports = Models;
}
