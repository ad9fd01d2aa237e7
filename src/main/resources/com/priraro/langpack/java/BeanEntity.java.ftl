package ${packageName};

<#list imports as imp>
<#if imp??>
import ${imp};
</#if>
</#list>

/**
 * ${entityDesc?replace("*/", "* /")}
 * Entity: ${entityName}
 */
public class ${className}<#if parentNodes?has_content> extends ${parentNodes[0].name}</#if> {
<#list fields as field>

<#if field.description?has_content>
  /** ${field.description?replace("*/", "* /")} */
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
