package com.example.rest;

import com.priraro.langpack.builder.rest.RestExampleContainerBuilder;
import com.priraro.langpack.builder.rest.parser.ExampleParser;
import com.priraro.langpack.builder.rest.parser.RestExampleModel;
import com.priraro.langpack.tool.LangPackGenerator;
import com.priraro.langpack.tool.LangPackTool;

import java.io.File;

/**
 * Generates a REST client from example files: the controller is named after the first file
 * ("shop.txt" gives ShopController), with one method per example and a bean per JSON object type.
 */
public class RestExampleGenerator {

  public static void main(String[] args) throws Exception {
    if (args.length < 3) {
      System.err.println("usage: RestExampleGenerator java|android|js|objectivec <output dir> <example file>...");
      System.exit(2);
    }
    String name = new File(args[2]).getName().replaceFirst("\\..*$", "");
    RestExampleContainerBuilder builder = RestExampleContainerBuilder.getBuilder(
        Character.toUpperCase(name.charAt(0)) + name.substring(1) + "Controller");
    for (int i = 2; i < args.length; i++) {
      try {
        for (RestExampleModel model : new ExampleParser().parseExample(new File(args[i]).toURI().toURL())) {
          builder.addExample(model);
        }
      } catch (IllegalArgumentException | IllegalStateException e) {
        System.err.println(args[i] + ": " + e.getMessage());
        System.exit(1);
      }
    }
    LangPackGenerator generator = LangPackTool.getInstance().createGenerator();
    generator.baseOutputDirectory(args[1]).add(builder.build());
    generator.generate(args[0]);
  }
}
