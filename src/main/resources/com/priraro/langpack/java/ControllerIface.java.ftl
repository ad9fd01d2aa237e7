package ${packageName};

<#list imports as imp>
<#if imp??>
import ${imp};
</#if>
</#list>

public interface ${className} {
<#list methods as m>

<#if m.description?has_content>
  /**
   * ${m.description?replace("*/", "* /")}
   */
</#if>
  @javax.ws.rs.${m.method}
  @javax.ws.rs.Path("${m.path}")
<#if m.produces?has_content>
  @javax.ws.rs.Produces({<#list m.produces as p>"${p}"<#if p_has_next>, </#if></#list>})
</#if>
<#if m.consumes?has_content>
  @javax.ws.rs.Consumes({<#list m.consumes as c>"${c}"<#if c_has_next>, </#if></#list>})
</#if>
  ${m.returnType} ${m.name}(<#list m.parameters as p>
      @${p.nativeStyle}("${p.originalName!p.name}") ${p.type} ${p.name}<#if p_has_next>,</#if></#list>);
</#list>
}
