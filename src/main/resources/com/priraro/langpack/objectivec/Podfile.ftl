<#-- The Podfile of an application using the written code; it is given no data. -->
# Podfile written by the language pack generator.
# Rename 'App' to the application target that uses the written code, then run pod install.
platform :ios, '7.0'

target 'App' do
  pod 'mobile-server'
  assets = Dir.glob('Source/*mobile-assets.podspec').first
  pod 'mobile-assets', :podspec => assets if assets
end
