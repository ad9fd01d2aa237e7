<#-- Macros shared by the JavaScript templates. -->
<#macro strings values><#list values as v>"${v?js_string}"<#if v_has_next>, </#if></#list></#macro>
<#macro method className m>
<#if m.description?has_content>
  /*
   * ${m.description?trim?replace("*/", "* /")?replace("\n", "\n   * ")}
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
  }</#macro>
<#-- One entry of a model's attributes. -->
<#macro attribute field>
    "${field.name?js_string}": {
      type: "${(field.shortTypeName!"object")?js_string}",
      serializedName: "${field.serializedName?js_string}",
      required: ${field.required?c},
      description: "${(field.description!"")?js_string}"
    }</#macro>
