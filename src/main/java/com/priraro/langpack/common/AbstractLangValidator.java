/*
 * Default naming rules for language validators. Keywords get a prefix, names that are not plain
 * identifiers are converted through `Inflector`, and other names have their first letter lowered.
 */
package com.priraro.langpack.common;

import com.priraro.controller.schema.spi.ControllerParam;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractLangValidator implements LangValidator {

  /**
   * Matches a whole identifier: a letter or underscore, then letters, digits or underscores.
   */
  public static Pattern PARAM_PATTERN = Pattern.compile("^[a-zA-Z_][a-zA-Z0-9_]*$");

  @Override
  public String getDecoration(String localType){
    return  null;
  }

  @Override
  public String translateParameterStyle(ControllerParam.STYLE style) {
    return style.toString();
  }

  @Override
  public String fixName(String originalName, Integer paramIndex){
    String result = originalName;
    if(isKeyword(originalName)){
      // For example, keyword `class` becomes `theClass` with the default prefix.
      result = getPrefix()+ LangPackUtils.upperFirstLetter(originalName);
    } else {
      Matcher m = PARAM_PATTERN.matcher(originalName);
      if(!m.find()){
        String processedName = Inflector.getInstance().toJavaName(originalName,"param");
        // Converted names of five characters or fewer get the index appended; for example, `abc`
        // with index 2 becomes `abc2`.
        if(processedName.length()>5) {
          result = processedName;
        }else{
          result = processedName + paramIndex;
        }
      }else{
        // A valid identifier only has its first letter lowered, so `UserId` becomes `userId`.
        if(Character.isUpperCase(result.charAt(0))){
          result = LangPackUtils.lowerFirstCase(result);
        }
      }
    }
    return  result;
  }

  @Override
  public String fixName(String originalName) {
    return fixName(originalName,null);
  }

  protected String getPrefix(){
    return "the";
  }

  @Override
  public String getDefaultValueForType(String type) {
    return "";
  }

}
