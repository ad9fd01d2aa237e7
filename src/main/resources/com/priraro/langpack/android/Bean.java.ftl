package ${packageName};

<#list imports as imp>
<#if imp?? && !imp?starts_with("java.lang.") && imp != packageName + "." + className>
import ${imp};
</#if>
</#list>

/**
 * ${(description!entityDesc)?replace("*/", "* /")}
 * Entity: ${entityName}
 */
public class ${className}<#if parentNodes?has_content> extends ${parentNodes[0].name}</#if> {
<#list fields as field>

<#if field.commentsAndAnnotations?has_content>
  ${field.commentsAndAnnotations?trim?replace("\n", "\n  ")}
</#if>
  private ${field.shortTypeName} ${field.name};
</#list>
<#list fields as field>

  public ${field.shortTypeName} get${field.name?cap_first}() {
    return ${field.name};
  }

  public void set${field.name?cap_first}(${field.shortTypeName} ${field.name}) {
    this.${field.name} = ${field.name};
  }
</#list>
}
