/*
 * Supplies the artifact-list columns to the shared delimited-text writer. It fixes which property
 * names a client may pick, which are used by default, and which collection inside an
 * ArtifactListDTO holds the rows; CSV and TSV subclasses add only the delimiter.
 */
package com.zallador.platform.management.remote.core.providers;

import static com.zallador.platform.management.remote.core.providers.ArtifactProperties.DISPLAY_NAME;
import static com.zallador.platform.management.remote.core.providers.ArtifactProperties.GROUP;
import static com.zallador.platform.management.remote.core.providers.ArtifactProperties.ID;
import static com.zallador.platform.management.remote.core.providers.ArtifactProperties.PRODUCTS;
import static com.zallador.platform.management.remote.core.providers.ArtifactProperties.SIZE;
import static com.zallador.platform.management.remote.core.providers.ArtifactProperties.VERSION;

import com.zallador.platform.management.common.repository.dto.ArtifactListDTO;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * The ArtifactDTO's list based provider.
 */
public abstract class ArtifactDTOListProvider extends BaseProvider<ArtifactListDTO>
{
    /**
     * Names a client may put in the properties query value; properties=* selects all six.
     */
    private static final List<String> PROPS             = Arrays.asList(ID, GROUP, DISPLAY_NAME, VERSION, PRODUCTS, SIZE);
    /**
     * Columns used when no properties value is sent; the humanized headers read ID, Display Name,
     * Version, Size.
     */
    private static final List<String> DEFAULT_PROPERTIES = Arrays.asList(ID, DISPLAY_NAME, VERSION, SIZE);

    protected ArtifactDTOListProvider()
    {
        super(PROPS, DEFAULT_PROPERTIES, ArtifactListDTO.class);
    }

    @Override
    protected Collection<?> getCollectionToConvert(ArtifactListDTO object)
    {
        return object.getArtifactDTOs();
    }
}
