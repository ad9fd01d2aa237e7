<#if packageName??>
package ${packageName};

</#if>
public enum ${name} {
<#list values as v>
  ${v}<#if v_has_next>,</#if>
</#list>
}
