<#-- Lite target: one file per controller, with className and methods. -->
<#macro strings values><#list values as v>"${v?js_string}"<#if v_has_next>, </#if></#list></#macro>
/*
 * Controller ${className?replace("*/", "* /")}, written by the language pack generator. Do not edit.
 *
 * Each method takes its parameters as one object, keyed by parameter name, and hands the request
 * to Controllers.invoke(request, params, callback), which the application sets to its transport.
 */
var Controllers = Controllers || {};

Controllers.invoke = Controllers.invoke || function(request, params, callback) {
  throw new Error("Controllers.invoke is not set");
};

Controllers["${className?js_string}"] = {
<#list methods as m>
<#if m.description?has_content>
  /*
   * ${m.description?replace("*/", "* /")}
   */
</#if>
  "${m.name?js_string}": function(params, callback) {
    return Controllers.invoke({
      controller: "${className?js_string}",
      id: "${m.id?js_string}",
      method: "${m.method}",
      path: "${m.path?js_string}",
      baseUrl: <#if m.baseUrl??>"${m.baseUrl?js_string}"<#else>null</#if>,
      produces: [<@strings m.produces![]/>],
      consumes: [<@strings m.consumes![]/>],
      returnType: "${m.returnType?js_string}",
      parameters: [
<#list m.parameters as p>
        {name: "${p.name?js_string}", originalName: "${p.originalName?js_string}", style: "${p.style}", type: "${p.type?js_string}", optional: ${p.optional?c}}<#if p_has_next>,</#if>
</#list>
      ]
    }, params || {}, callback);
  }<#if m_has_next>,</#if>
</#list>
};

if (typeof module !== "undefined" && module.exports) {
  module.exports = Controllers;
}
