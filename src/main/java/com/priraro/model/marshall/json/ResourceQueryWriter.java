/*
 * Writes a ResourceQuery as one JSON object: first the attribute-match properties via
 * AttributeMatchWriter, then a relations array whose entries hold a name and, when present, a
 * nested query written recursively.
 */
package com.priraro.model.marshall.json;

import com.priraro.model.api.ProjectedRelation;
import com.priraro.model.api.ResourceQuery;
import com.priraro.model.beans.marshall.MarshallingException;

public class ResourceQueryWriter {

  public void writeDocument(ResourceQuery output, JsonEventWriter w) throws MarshallingException {
    w.startDocument();
    writeProperties(output, w);
    w.endObject();
    w.finishDocument();
  }

  public static void writeProperties(ResourceQuery output, JsonEventWriter w) throws MarshallingException {
    AttributeMatchWriter.writeProperties(output, w);
    // An empty relation list writes no relations field at all. Each entry puts name before query,
    // which is the order ResourceQueryParser requires.
    if (!output.getRelations().isEmpty()) {
      w.startArray("relations");
      for (ProjectedRelation pr : output.getRelations()) {
        w.startObject();
          w.writeField("name", pr.getName());
          ResourceQuery subQuery = pr.getQuery();
          if (subQuery != null) {
            w.startNamedObject("query");
            writeProperties(subQuery, w);
            w.endObject();
          }
        w.endObject();
      }
      w.endArray();
    }
  }
}
