package ${packageName};

<#list imports as imp>
<#if imp??>
import ${imp};
</#if>
</#list>

/**
 * <#if isRestfulImplWanted>Implementation<#else>Stub implementation</#if> of {@link ${baseClassName}}.
 */
public class ${className}Impl implements ${baseClassName} {
<#list methods as m>

  @Override
  public ${m.returnType} ${m.name}(<#list m.parameters as p>${p.type} ${p.name}<#if p_has_next>, </#if></#list>) {
<#if m.sampleReturn?has_content>
    ${m.sampleReturn};
</#if>
  }
</#list>
}
