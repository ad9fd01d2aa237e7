/*
 * Holds an enum's simple name, its full class name and its value strings, as collected by
 * AbstractTypeMapper.addEnum.
 */
package com.priraro.langpack.common;

import java.util.Set;
import java.util.TreeSet;

public class EnumInfo
{
  private final String name;
  private final String fullName;
  private Set<String> values;
  
  public EnumInfo(String name, String fullName)
  {
    this(name, fullName, new TreeSet<String>());
  }
  
  public EnumInfo(String name, String fullName, Set<String> values)
  {
    this.name = name;
    this.fullName = fullName;
    // The set is kept as given, not copied, and getValues returns it, so callers share it.
    this.values = values;
  }
  
  public void addValue(String value)
  {
    values.add(value);
  }

  public String getName()
  {
    return name;
  }

  public String getFullName()
  {
    return fullName;
  }

  public Set<String> getValues()
  {
    return values;
  }
  
}
