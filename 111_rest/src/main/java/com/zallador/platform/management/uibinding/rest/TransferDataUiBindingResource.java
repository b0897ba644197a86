/*
 * Accepts a multipart upload and writes the stream to a path given relative to the installation
 * directory, returning the absolute path written. The requested path is joined to the install
 * directory, checked to stay inside it, and its parent directories are created. The file is then
 * copied over any existing one. I/O failures at those steps become a PlatformManagerException
 * carrying the path and message.
 */
package com.zallador.platform.management.uibinding.rest;

import com.zallador.platform.management.common.Suite;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.uibinding.dto.TransferDataResult;
import com.zallador.platform.management.remote.core.tools.RemoteTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.media.multipart.FormDataParam;

/**
 * REST service that accepts uploaded files and stores them below the installation directory.
 */
@Path("/uibinding/transfer")
public class TransferDataUiBindingResource {

  private static final String SERVER_FILE_LOCATION_PARAM = "serverFileLocation";

  @POST
  @Consumes(MediaType.MULTIPART_FORM_DATA)
  public Response acceptDataTransfer(
      @FormDataParam(SERVER_FILE_LOCATION_PARAM) String serverFileLocation,
      @FormDataParam("fileInput") InputStream fileInputStream) throws PlatformManagerException {

    // constructFileLocationPath runs outside the try block. A missing serverFileLocation therefore
    // surfaces as IllegalArgumentException, not PlatformManagerException.
    File destinationFile = new File(Suite.getSagInstallDir(),
        constructFileLocationPath(serverFileLocation));
    String destinationAbsolutePath = destinationFile.getAbsolutePath();
    try {
      // The containment check comes before mkdirs, so no directories are created for a rejected
      // path.
      ensureInsideInstallDir(destinationFile);
      ensureDestinationDirectoryStructure(destinationFile);
      // REPLACE_EXISTING overwrites an existing file instead of failing.
      Files.copy(fileInputStream, Paths.get(destinationAbsolutePath),
          StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException e) {
      throw new PlatformManagerException("SPMSURE0002", new String[]{destinationAbsolutePath, 
          e.getMessage()}, e, this);
    }

    TransferDataResult result = new TransferDataResult();
    // The reply reports the absolute path, so the caller learns where the relative location
    // landed.
    result.setRemotePath(destinationAbsolutePath);
    return RemoteTools.setStatusAndBuildResponse(Response.Status.OK, result);
  }

  // Rejects locations that resolve outside the installation directory (e.g. via "..").
  private void ensureInsideInstallDir(File destinationFile) throws IOException {
    java.nio.file.Path installDir =
        new File(Suite.getSagInstallDir(), "").toPath().toAbsolutePath().normalize();
    // Both sides are normalized before Path.startsWith, which compares whole name elements.
    // "a/../../x" resolves above the install directory and is rejected. A sibling directory whose
    // name merely begins with the install directory's name also fails.
    if (!destinationFile.toPath().toAbsolutePath().normalize().startsWith(installDir)) {
      throw new IOException(
          String.format("'%s' is outside of the installation directory.", destinationFile));
    }
  }

  private void ensureDestinationDirectoryStructure(File destinationFile) throws IOException {
    File destinationParent = destinationFile.getParentFile();
    // An existing parent is left alone. mkdirs returning false counts as failure only when the
    // directory was missing.
    if (destinationParent != null && !destinationParent.exists()) {
      if (!destinationParent.mkdirs()) {
        throw new IOException(
            String.format("Cannot create parent directory structure of '%s'.", destinationParent));
      }
    }
  }

  private String constructFileLocationPath(String serverFileLocation) {

    // A null location is rejected here. Any non-null text is passed on unchanged, and containment
    // is checked later.
    if (serverFileLocation != null) {
      return serverFileLocation;
    } else {
      throw new IllegalArgumentException(SERVER_FILE_LOCATION_PARAM + " is a required paramater.");
    }
  }

}
