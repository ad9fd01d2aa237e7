<#-- Functions and macros shared by the Objective-C templates. -->
<#-- A doc comment's text: "*/" broken up, and every further line led by " * ". -->
<#function comment text><#return text?trim?replace("*/", "* /")?replace("\n", "\n * ")></#function>
<#function returnType m><#return (m.returnType == "")?then("void", m.returnType)></#function>
<#function isObject type><#return type?ends_with("*") || type == "id"></#function>
<#-- The selector with its parameters, as the header declares it and the implementation defines it. -->
<#macro signature m>- (${returnType(m)})${m.name}<#list m.parameters as p><#if p_index == 0>:(${p.type})${p.name}<#else> ${p.name}:(${p.type})${p.name}</#if></#list></#macro>
<#-- The constant of one enum value, as the header declares it and the implementation uses it. -->
<#function enumConstant name value><#return name + value?replace("[^A-Za-z0-9_]", "_", "r")></#function>
