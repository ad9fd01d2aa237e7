<#-- The pod of the written nodes, controllers and enums; it is given no data. -->
# Pod of the nodes, controllers and enums written by the language pack generator.
Pod::Spec.new do |s|
  s.name         = 'mobile-assets'
  s.version      = '1.0.0'
  s.summary      = 'Nodes, controllers and enums written by the language pack generator.'
  s.platform     = :ios, '7.0'
  s.requires_arc = true
  s.source_files = 'Nodes/*.{h,m}', 'Controllers/*.{h,m}', 'CommonTypes/*.{h,m}'
  s.dependency 'mobile-server'
end
