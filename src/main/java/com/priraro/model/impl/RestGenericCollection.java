package com.priraro.model.impl;

import com.priraro.common.api.IterableResource;
import com.priraro.model.api.Resource;
import com.priraro.model.api.ResourceNode;
import com.priraro.model.api.projection.ResourceProjection;

import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A basic paged collection class for use in RESTful web services.
 */
public class RestGenericCollection<T, U> implements Serializable {
	private static final long serialVersionUID = 1L;

	public interface Factory<T, U> {
        T resourceToItem(U res, URL baseUrl);
    }

    public enum Type {
        ENTITY(Resource.class),
        NODE(ResourceNode.class),
        PROJECTION(ResourceProjection.class),
        UNKNOWN(null);

        private Class<?> clazz;

        Type(Class<?> clazz) {
            this.clazz=clazz;
        }

        public Class<?> getStoredClass() { return clazz; }

        /**
         * Gives the first constant whose class is the class or one of its supertypes, so an entity
         * interface gives ENTITY. A null argument gives UNKNOWN.
         */
        public static Type typeOf(Class<?> clazz) {
            for (Type t : values()) {
                if (clazz != null && t.getStoredClass() != null && t.getStoredClass().isAssignableFrom(clazz)) {
                    return t;
                }
            }
            return UNKNOWN;

        }
    }

    private final Type type;

    /**
     * By value means the collection contains the actual data instead of URLs.
     */
    private final boolean byValue;
    private final List<T> allItems;
    private int startIndex;
    private final int pageSize;
    private final int totalSize;
    private final boolean isOnePage;
    private final URL nextUrl;

    /**
     * One-page mode: allItems already is the page to send, and getPage returns it whole. advance
     * always throws, and gotoPage throws for any page but 0. type and allItems must not be null;
     * nextUrl may be.
     */
    public RestGenericCollection(Type type, List<T> allItems, int startIndex, int pageSize, int totalSize, URL nextUrl, boolean byValue) {
        if (type == null) {
            throw new NullPointerException();
        }
        this.type = type;
        this.byValue = byValue;
        if (allItems == null) {
        	throw new NullPointerException();
        }
        this.allItems = allItems;
        this.startIndex = startIndex;
        this.pageSize = pageSize;
        this.totalSize = totalSize;
        this.nextUrl = nextUrl;
        isOnePage = true;
    }

    /**
     * Paged mode: every item of iterableResource is converted and held in memory, then the
     * resource is closed. nextUrl is kept only when the items exceed one page, e.g. 25 items with
     * pageSize 10.
     */
    private RestGenericCollection(Factory<T, U> factory, Type type, IterableResource<?> iterableResource, URL baseUrl, URL nextUrl, int pageSize, boolean byValue) throws IOException {
        this.type = type;
        this.byValue = byValue;
        allItems = new ArrayList<T>();
        try {
            for (U resource: (IterableResource<U>) iterableResource) {
                allItems.add(factory.resourceToItem(resource, baseUrl));
            }
        } finally {
            iterableResource.close();
        }
        startIndex = 0;
        this.pageSize = pageSize;
        totalSize = allItems.size();
        this.nextUrl = totalSize>pageSize ? nextUrl : null;
        isOnePage = false;
    }

    @Override
    public String toString() {
        return String.valueOf(allItems);
    }

    public Type getType() {
        return type;
    }

    public int getStartIndex() {
        return startIndex;
    }

    /**
     * On the last page this is the remainder: totalSize 25, pageSize 10 and startIndex 20 give 5.
     */
    public int getPageSize() {
        return (startIndex + pageSize < totalSize) ? pageSize : totalSize - startIndex;
    }

    /**
     * The total number of items in the collection independent of the paging.
     * @return
     *  The total number of items in the collection independent of the paging.
     */
    public int getTotalSize() {
        return totalSize;
    }

    /**
     * A List containing the items starting at getStartIndex() for up to getPageSize() items.
     * @return
     *  A List containing the items starting at getStartIndex() for up to getPageSize() items.
     */
    public List<T> getPage() {
        if (isOnePage) {
            return allItems;
        } else {
            int pageCount = (startIndex + pageSize < totalSize) ? pageSize : totalSize - startIndex;
            // Reached after advance moves past the last item, e.g. startIndex 25 of 25, or after
            // gotoPage lands exactly on totalSize.
            if (startIndex >= totalSize) {
                return Collections.emptyList();
            } else {
                // subList is a view of allItems. close clears that list, after which a page taken
                // earlier can no longer be used.
                return allItems.subList(startIndex, startIndex+pageCount);
            }
        }
    }

    /**
     * Advance the window on the items in the collection.
     */
    public void advance() {
        if (isOnePage) {
            throw new UnsupportedOperationException("Collections created to represent one page cannot be advanced.");
        }
        // Steps by the remaining count on the last page, so startIndex never passes totalSize: 20
        // of 25 with pageSize 10 moves to 25.
        int pageCount = (startIndex + pageSize < totalSize) ? pageSize : totalSize - startIndex;
        startIndex += pageCount;
    }

    /**
     * Goto the specified 0-based page in the collection.
     */
    public void gotoPage(int pageIndex) {
        if (isOnePage && (pageIndex != 0) ) {
            throw new UnsupportedOperationException("Collections created to represent one page cannot be advanced.");
        }
        // A targetIndex equal to totalSize is accepted and yields an empty page. With totalSize 20
        // and pageSize 10, page 2 gives 20, while page 3 gives 30 and throws.
        int targetIndex = pageIndex * pageSize;
        if (targetIndex > totalSize) {
            throw new IllegalArgumentException("The specified page is past the end of the query result size");
        }
        startIndex = targetIndex;
    }

    public void close() {
        allItems.clear();
    }

    /**
     * The URL to use to access the next page. Will return null if advancing beyond then end of the collection.
     * @return The URL to use to access the next page. Will return null if advancing beyond then end of the collection.
     */
    public URL getNextPageUrl() {
        // With startIndex 10, pageSize 10 and totalSize 20 the sum equals the total, so null is
        // returned.
        if (startIndex + pageSize >= totalSize) {
            return null;
        }
        return nextUrl;
    }


    public static <A, B> RestGenericCollection<A, B> create(
        IterableResource<B> iterableResource, 
        URL baseUrl,
        URL nextUrl,
        int pageSize,
        boolean byValue) throws IOException {
        Class<? super B> clazz = iterableResource.getType();
        // Checked in this order, so a type that is also a ResourceProjection or ResourceNode is
        // wrapped as ENTITY. When byValue is false, each entity is stored as its URL resolved
        // against baseUrl.
        if (Resource.class.isAssignableFrom(clazz)) {
            if (!byValue) {
                Factory<URL, Resource> factory = new Factory<URL, Resource>() {
                    @Override
                    public URL resourceToItem(Resource res, URL base) {
                        return res.getMagnetUri().getUrl(base);
                    }
                };
                RestGenericCollection<URL, Resource> collection = new RestGenericCollection<URL, Resource>(factory, Type.ENTITY, iterableResource, baseUrl, nextUrl, pageSize, byValue);
                // The cast is unchecked: A must be URL here, or callers get ClassCastException
                // when reading items.
                return (RestGenericCollection<A, B>) collection;
            } else {
                Factory<Resource, Resource> factory = new Factory<Resource, Resource>() {
                    @Override
                    public Resource resourceToItem(Resource res, URL base) {
                        return res;
                    }
                };
                RestGenericCollection<Resource, Resource> collection = new RestGenericCollection<Resource, Resource>(factory, Type.ENTITY, iterableResource, baseUrl, nextUrl, pageSize, byValue);
                return (RestGenericCollection<A, B>) collection;
            }
        } else if (ResourceProjection.class.isAssignableFrom(clazz)){
            // Projections and nodes are always stored as themselves. byValue is recorded as given
            // but does not change the items.
            Factory<ResourceProjection, ResourceProjection> factory = new Factory<ResourceProjection, ResourceProjection>() {
                @Override
                public ResourceProjection resourceToItem(ResourceProjection res, URL base) {
                    return res;
                }
            };
            RestGenericCollection<ResourceProjection, ResourceProjection> collection = new RestGenericCollection<ResourceProjection, ResourceProjection>(
                factory,
                Type.PROJECTION,
                iterableResource,
                baseUrl,
                nextUrl,
                pageSize,
                byValue
            );
            return (RestGenericCollection<A, B>) collection;
        } else if (ResourceNode.class.isAssignableFrom(clazz)) {
            Factory<ResourceNode, ResourceNode> factory = new Factory<ResourceNode, ResourceNode>() {
                @Override
                public ResourceNode resourceToItem(ResourceNode res, URL base) {
                    return res;
                }
            };
            RestGenericCollection<ResourceNode, ResourceNode> collection = new RestGenericCollection<ResourceNode, ResourceNode>(
                factory,
                Type.NODE,
                iterableResource,
                baseUrl,
                nextUrl,
                pageSize,
                byValue
            );
            return (RestGenericCollection<A, B>) collection;
        } else {
            throw new IllegalArgumentException(clazz + " is not valid for iterable resource wrapping");
        }

    }


	public boolean isByValue() {
		return byValue;
	}

}
