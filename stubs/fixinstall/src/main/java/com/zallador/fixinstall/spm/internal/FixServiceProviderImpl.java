package com.zallador.fixinstall.spm.internal;

import java.io.File;

import org.osgi.service.component.annotations.Component;

import com.zallador.fixinstall.spm.api.IFixService;
import com.zallador.fixinstall.spm.api.IFixServiceProvider;

/**
 * Stand-in for the update manager's fix service provider: a fix service over the update manager's
 * folder, SAGUpdateManager in the installation root (com.zallador.install.root) unless given.
 */
@Component(service = IFixServiceProvider.class)
public class FixServiceProviderImpl implements IFixServiceProvider {

    @Override
    public IFixService createFixService() {
        File root = new File(System.getProperty("com.zallador.install.root", "."));
        return createFixService(root, new File(root, "SAGUpdateManager"));
    }

    @Override
    public IFixService createFixService(File installDir, File sumDir) {
        return new FixServiceImpl(sumDir);
    }
}
