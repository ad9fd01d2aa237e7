package com.priraro.model.impl.marshallers;

import com.priraro.config.api.ConfiguredBy;
import com.priraro.config.spi.ProviderConfiguration;
import com.priraro.spi.PlatformProvider;

import javax.inject.Inject;

/**
 * An extension to the {@link BasicMediaTypeMapper} that allows for extensions of the default
 * mappings provided by the super class. Takes names in the form
 * ".extension" (period followed by filename extension,
 * for example ".xml") and allows the user to map this to an mime type. Note that you do not
 * include the wild card character '*' - it is implied. Extensions without a configured
 * mapping fall back to the super class.
 */
@ConfiguredBy(SimpleMediaTypeMapperConfigBean.class)
public class SimpleMediaTypeMapper extends BasicMediaTypeMapper implements PlatformProvider {

    private final ProviderConfiguration<SimpleMediaTypeMapperConfigBean> pc;

    @Inject
    public SimpleMediaTypeMapper(ProviderConfiguration<SimpleMediaTypeMapperConfigBean> pc) {
        this.pc = pc;
    }

    @Override
    public String getMediaTypeForPath(String path) {
        if (null == path) {
            return null;
        }

        // first to see if we have file suffix match, if so, use it.
        int pos = path.lastIndexOf('.');
        // A path with no dot has no extension to look up.
        if (pos < 0) {
            // no suffix, just go directly to the super class implementation
            return super.getMediaTypeForPath(path);
        }
        // lowercase extension before looking it up in the configuration
        String ext = path.substring(pos).toLowerCase();
        String result = pc.getConfiguration().getValueAsString(ext);
        // An extension with no configured value falls back to the file name map of the super
        // class.
        if (null == result) {
            result = super.getMediaTypeForPath(path);
        }
        return result;
    }

    @Override
    public String getVersion() {
        return "1.0.0-SNAPSHOT";
    }
}
