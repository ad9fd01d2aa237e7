<?xml version="1.0" encoding="utf-8"?>
<resources>
  <!-- entity type = generated bean class -->
  <string-array name="magnet_type_mapper">
<#list entityMeta as node>
    <item>${node.entityType?xml}=${(node.entityClassName!node.entityType)?xml}</item>
</#list>
  </string-array>
</resources>
