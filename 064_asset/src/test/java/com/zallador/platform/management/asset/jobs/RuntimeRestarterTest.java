/*
 * Tests RuntimeRestarter, which takes the installed assets, the runtime component, a deployment
 * state service and a restart tool. From an AssetManagementResult it decides whether to restart
 * the component, only flag it, or do nothing. process builds these collaborators so that each
 * records into calls, and each test compares the exact sequence.
 */
package com.zallador.platform.management.asset.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zallador.platform.management.asset.spi.AssetManagementResult;
import com.zallador.platform.management.core.deployment.DeploymentStateService;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.lifecycleoperations.tools.RestartRuntimeComponents;
import com.webmethods.deployer.common.acdl.AcdlAssetProperty;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;

class RuntimeRestarterTest {

    final List<String> calls = new ArrayList<>();

    /** Records "restart ID" and "flag ID=VALUE" for what the restarter does. */
    void process(boolean spiAsksRestart, boolean assetEnablesRestart) throws Exception {
        AcdlCompositeAsset asset = new AcdlCompositeAsset();
        // An asset enables restarts through the property restartRuntimes with the value "true".
        if (assetEnablesRestart) {
            AcdlAssetProperty restart = new AcdlAssetProperty("restartRuntimes");
            restart.addValue("true");
            asset.applyProperty(restart);
        }
        RuntimeComponentEx component = (RuntimeComponentEx) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { RuntimeComponentEx.class }, (p, m, a) -> "getId".equals(m.getName()) ? "RC" : null);
        // Every call on the state service is recorded as "flag" followed by its first two
        // arguments, the component id and the flag value.
        DeploymentStateService state = (DeploymentStateService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { DeploymentStateService.class }, (p, m, a) -> calls.add("flag " + a[0] + "=" + a[1]));
        // execute is overridden to record one entry per component id, so the null collaborators
        // passed to the constructor are never used here.
        RestartRuntimeComponents restarter = new RestartRuntimeComponents(null, null, null) {
            @Override
            public void execute(Collection<String> ids, boolean failOnError) {
                ids.forEach(id -> calls.add("restart " + id));
            }
        };
        AssetManagementResult result = new AssetManagementResult();
        result.setRestartRuntime(spiAsksRestart);
        new RuntimeRestarter(List.of(asset), component, state, restarter).process(result);
    }

    @Test
    void restartsOnlyWhenTheSpiAsksAndAnAssetEnablesIt() throws Exception {
        process(true, true);
        // A restart happens and is followed by clearing the component's flag.
        assertEquals(List.of("restart RC", "flag RC=false"), calls);
    }

    @Test
    void flagsARestartTheAssetsDoNotEnable() throws Exception {
        process(true, false);
        // The SPI asks for a restart that no asset enables, so the component is only flagged as
        // needing one.
        assertEquals(List.of("flag RC=true"), calls);
    }

    @Test
    void leavesTheComponentAloneWhenTheSpiAsksNoRestart() throws Exception {
        process(false, true);
        // With no restart requested by the SPI, neither a restart nor a flag is recorded.
        assertEquals(List.of(), calls);
    }
}
