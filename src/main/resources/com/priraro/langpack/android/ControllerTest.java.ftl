package ${packageName};

<#list imports as imp>
<#if imp??>
import ${imp};
</#if>
</#list>

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertNotNull;

/**
 * Test stubs for {@link ${className}}: fill in the handler and the expected results.
 */
public class ${className}Test {

  private ${className} controller;

  @Before
  public void setUp() {
    InvocationHandler handler = new InvocationHandler() {
      @Override
      public Object invoke(Object proxy, Method method, Object[] args) {
        return null;
      }
    };
    controller = new ${className}Factory(handler).obtainInstance();
  }
<#list methods as m>

  @Test
  public void test${m.name?cap_first}${m_index}() {
    assertNotNull(controller);
    // controller.${m.name}(<#list m.parameters as p>${p.valueForTest}<#if p_has_next>, </#if></#list>);
  }
</#list>
}
