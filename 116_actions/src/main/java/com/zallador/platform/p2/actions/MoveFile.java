package com.zallador.platform.p2.actions;

import java.io.File;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class MoveFile extends EnvironmentDependentAction {

	@Override
	protected String doExecute() 
	{
		// The source falls back to artifact.location and may be a javaPath(...) expression.
		String  src = getArtifactParameter("target");
	String  dst = getParameter(String.class, "dest" );
	// Only "true", in any case, enables overwrite. A missing or different value means false.
	boolean overwrite = Boolean.valueOf(getParameter(String.class, "overwrite", "" ));
	
	System.out.printf("%s> target:%s", name, src );
	System.out.printf("%s> dest:%s", name, dst );
	System.out.printf("%s> overwrite:%s", name, overwrite );
	
	File srcFile = new File(src);
	File dstFile = new File(dst);
	
	// An existing destination without overwrite still ends with OK status, with nothing moved.
	if (dstFile.exists() && !overwrite)
			return "Did not move " + src + " to " + dst
					+ ": destination exists";
		System.out.printf("%s> Delete file:%s", name, dstFile );
		try {
			// The atomic move replaces an existing destination only when the move succeeds.
			// Across volumes, where no atomic move exists, the file is copied and the source deleted.
			try {
				Files.move(srcFile.toPath(), dstFile.toPath(), StandardCopyOption.ATOMIC_MOVE);
			} catch (AtomicMoveNotSupportedException e) {
				Files.move(srcFile.toPath(), dstFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			throw new IllegalStateException("Could not move " + src + " to " + dst, e);
		}
		return "Moved file " + src + " to " + dst;
	}
}
