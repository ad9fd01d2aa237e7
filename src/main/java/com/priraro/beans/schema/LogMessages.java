/*
 * Declares the beans module's localized log messages, each annotated method standing for one
 * coded, severity-tagged message whose arguments fill the numbered placeholders.
 */
package com.priraro.beans.schema;

import com.priraro.i18n.Code;
import com.priraro.i18n.Level;
import com.priraro.i18n.LogBundle;
import com.priraro.i18n.Message;
import com.priraro.i18n.Severity;

/**
 * Log messages for beans.
 */
@LogBundle
public interface LogMessages {

  /**
   * Arguments fill {0}, {1} and {2} in order: the clashing name, then the two bean class names.
   */
  @Code(1)
  @Severity(Level.SEVERE)
  @Message("The type named {0} is used in bean {1} and also in {2}.  Modify the @Named tag on one of these two interfaces to make them unique")
  public void ambiguousTypeDefinition(String typeName, String beanName, String otherBeanName);
}
