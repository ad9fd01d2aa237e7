/*
 * Parses a response example body under the given base name, passing the expected content type and
 * the empty-property policy to the shared parseBody. It reports "Result" as its postfix, where
 * requests report "Request".
 */
package com.priraro.langpack.builder.rest.parser;

import com.priraro.langpack.builder.rest.EmptyPropertyPolicy;
import com.priraro.langpack.builder.rest.RestContentType;

public class ParsedResponse extends ParsedRepresentation {
  
  public ParsedResponse(String baseName, String responseExample) {
    this(baseName, responseExample, null, null);
  }
  
  public ParsedResponse(String baseName, String responseExample,
                        RestContentType expectedContentType, EmptyPropertyPolicy emptyPropertyPolicy) {
    super(emptyPropertyPolicy);
    parseBody(baseName, responseExample, expectedContentType);
  }

  @Override
  public String getPostfix() {
    return "Result";
  }
}
