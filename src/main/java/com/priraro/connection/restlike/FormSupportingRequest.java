package com.priraro.connection.restlike;

import java.io.InputStream;

/**
 * Only POST and PUT extend this, so only they can carry a body. The bean overload is meant for
 * Magnet servers. The SpecialEntity and stream overloads are meant for raw REST servers, as
 * reported by isMagnetServer. SpecialEntity instances must come from createFormEntity or
 * createStringEntity. A stream length of -1 means the length is unknown.
 */
public interface FormSupportingRequest extends Request {

    /**
     * Set the specified bean as the body. This method is only called
     * if the connection service's super mode property (if not restricted to direct binding) 
     * {@link MagnetRestLikeConnectionService#isMagnetServer()}
     * returns true, it returns true if the target server is running Magnet software or it returns false (not a magnet server - ie., a raw REST server).
     * @param <T> bean type
     * @param bean object to write out as the entity body
     */
    <T> void setEntity(T bean);

    /**
     * Set the object as the body with the options specified in the {@link SpecialEntity} which must be obtained via the appropriate creator method.
     * This method is only called if the connection service's {@link MagnetRestLikeConnectionService#isMagnetServer()}  property returns false - ie., a raw REST server.
     * @param entity the object to set.
     */
    void setEntity(SpecialEntity entity);

    /**
     * Obtain a {@link FormEntity}. It is only necessary to call this
     * if the connection service's {@link MagnetRestLikeConnectionService#isMagnetServer()}
     * property returns false - ie., a raw REST server.
     * @return the form entity
     */
    FormEntity createFormEntity();

    /**
     * Obtain a {@link StringEntity}. It is only necessary to call this
     * if the connection service's {@link MagnetRestLikeConnectionService#isMagnetServer()}
     * property returns false - ie., a raw REST server.
     * @return the {@code StringEntity}
     */
    StringEntity createStringEntity();

    /**
     * Set the specified input stream as a body with the specified length.
     * If the length is unknown it can be set to -1 (although -1 is not preferred).
     * This method is only called if if the connection service's {@link MagnetRestLikeConnectionService#isMagnetServer()} property is false - ie., not a magnet server, a raw REST server.
     *
     * @param stream input stream to send as the body
     * @param length length to use.
     */
    void setEntity(InputStream stream, long length);

}
