package com.zallador.platform.p2.actions;

import java.io.File;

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
		dstFile.delete();
		System.out.printf("%s> Delete file:%s", name, dstFile );
		srcFile.renameTo(dstFile);
		return "Moved file " + src + " to " + dst;
	}
}
