/*
 * Serves marshaller, publisher, sample-generator and media-type lookups from injected lists of
 * service references. postConstruct must run before any lookup, since it builds the non-dynamic
 * marshaller and publisher lists from references whose type does not implement DynamicSupports.
 * Single lookups first ask each DynamicSupports service, in list order, whether it handles the
 * class and media type, and only then fall back to the inherited getService over the non-dynamic
 * list.
 */
package com.priraro.model.impl.marshallers;

import com.priraro.common.api.Reference;
import com.priraro.core.api.PostConstruct;
import com.priraro.core.api.Services;
import com.priraro.finders.impl.AbstractServiceFinder;
import com.priraro.model.spi.marshallers.Marshaller;
import com.priraro.model.spi.marshallers.MarshallerManager;
import com.priraro.model.spi.marshallers.MarshallerSampleGenerator;
import com.priraro.model.spi.publishers.DynamicSupports;
import com.priraro.model.spi.publishers.MediaTypeMapper;
import com.priraro.model.spi.publishers.Publisher;
import com.priraro.model.spi.publishers.PublisherManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * This service implements both the {@link MarshallerManager} and {@link PublisherManager} interfaces
 * to provide access to references to all the available services providing these capabilities. It
 * provides a default implementation of both these interfaces that first asks the dynamic services
 * and otherwise looks for services that match the given target class and media type.
 */
@Singleton
public class DefaultMarshallerManager extends AbstractServiceFinder implements MarshallerManager,
        PublisherManager, PostConstruct {

    private @Inject List<Reference<Marshaller>> marshallerRefs;
    /**
     * Filled by postConstruct and null until then, so getMarshallers and the fallback in
     * getMarshaller depend on it having run.
     */
    private List<Reference<Marshaller>> nonDynamicMarshallerRefs;

    private @Inject List<Reference<Publisher>> publisherRefs;
    /**
     * Same rule as the marshaller list: publisher references minus those whose type implements
     * DynamicSupports.
     */
    private List<Reference<Publisher>> nonDynamicPublisherRefs;

    private @Inject List<Reference<MediaTypeMapper>> mediaMapperRefs;

    /**
     * Searched before the non-dynamic lists by getMarshaller and getPublisher; an entry only
     * counts if its instance also implements the requested interface.
     */
    private @Inject List<Reference<DynamicSupports>> dynamicRefs;

    @Inject
    public DefaultMarshallerManager(Provider<Services> servicesRef) {
        super(servicesRef);
    }

    /**
     * Hook declared by AbstractServiceFinder; it reads the media types by casting the candidate to
     * Publisher.
     */
    @Override
    protected Set<String> getSupportedMediaTypes(Object t) {
        return Publisher.class.cast(t).getSupportedMediaTypes();
    }

    /**
     * Returns the injected list as is, so dynamic marshallers are included here, unlike in
     * getMarshallers.
     */
    @Override
    public List<Reference<Marshaller>> getAllMarshallers() {
        return marshallerRefs;
    }

    @Override
    public List<Reference<Publisher>> getAllPublishers() {
        return publisherRefs;
    }

    @Override
    public <T> List<Reference<Marshaller<T>>> getMarshallers(Class<T> clazz, String mediaType) {
        return getServices(Marshaller.class, nonDynamicMarshallerRefs, clazz, mediaType);
    }

    @Override
    public <T> Marshaller<T> getMarshaller(Class<T> clazz, String mediaType) {
        // A dynamic match wins outright; the non-dynamic search runs only when no DynamicSupports
        // service accepts the class and media type.
        Marshaller<T> result = getDynamic(clazz, mediaType, Marshaller.class);
        if (result == null) {
            result = (Marshaller<T>) getService(Marshaller.class, nonDynamicMarshallerRefs, clazz, mediaType);
        }
        return result;
    }

    /**
     * Returns the first entry in dynamicRefs whose instance is non-null, is an instance of
     * marshallerOrPublisher and reports supportsTarget true; for example, a DynamicSupports that
     * is a Publisher but not a Marshaller is skipped when a Marshaller is requested. Returns null
     * when none match.
     */
    private <U> U getDynamic(Class clazz, String mediaType, Class<U> marshallerOrPublisher) {
        for (Reference<DynamicSupports> dynamicSupportsReference : dynamicRefs) {
            DynamicSupports dynamicSupports = dynamicSupportsReference.get();
            if (dynamicSupports != null) {
                if (marshallerOrPublisher.isInstance(dynamicSupports)) {
                    if (dynamicSupports.supportsTarget(clazz, mediaType)) {
                        return (U) dynamicSupports;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public <T> List<Reference<Publisher<T>>> getPublishers(Class<T> clazz, String mediaType) {
        return getServices(Publisher.class, nonDynamicPublisherRefs, clazz, mediaType);
    }

    @Override
    public <T> Publisher<T> getPublisher(Class<T> clazz, String mediaType) {
        Publisher<T> result = getDynamic(clazz, mediaType, Publisher.class);
        if (result == null) {
            result = (Publisher<T>) getService(Publisher.class, nonDynamicPublisherRefs, clazz, mediaType);
        }
        return result;
    }

    @Override
    public <T> Reference<MarshallerSampleGenerator<T>> getMarshallerSampleGenerator(Class<T> clazz, String mediaType) {
         // Only the first match is returned; an empty result gives null rather than an exception.
         List<Reference<MarshallerSampleGenerator<T>>> list =
            getServices(MarshallerSampleGenerator.class, nonDynamicPublisherRefs, clazz, mediaType);

        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public String getMediaTypeForPath(String path) {
        // Mappers are asked in list order and the first non-null media type wins, so an earlier
        // mapper overrides later ones for the same path; null means no mapper knew the path.
        for (Reference<MediaTypeMapper> ref : mediaMapperRefs) {
            String mediaType = ref.get().getMediaTypeForPath(path);
            if (null != mediaType) {
                return mediaType;
            }
        }
        return null;
    }

    @Override
    public void postConstruct() {
        nonDynamicMarshallerRefs = new ArrayList<>();
        for (Reference<Marshaller> marshallerReference : marshallerRefs) {
            // The test uses the reference's type rather than its instance, excluding any class
            // assignable to DynamicSupports.
            if (!DynamicSupports.class.isAssignableFrom(marshallerReference.getType())) {
                nonDynamicMarshallerRefs.add(marshallerReference);
            }
        }
        nonDynamicPublisherRefs = new ArrayList<>();
        for (Reference<Publisher> publisherReference : publisherRefs) {
            if (!DynamicSupports.class.isAssignableFrom(publisherReference.getType())) {
                nonDynamicPublisherRefs.add(publisherReference);
            }
        }

    }
}
