/* Stand-in for com.zallador.num.deployer.trans.impl.NumDeploymentManager of the messaging asset deployer (com.zallador.num.deployer.*, not served anywhere): lists the channels and queues of the realm named by the "realmurl" connection setting. */
package com.zallador.num.deployer.trans.impl;

import com.pcbsys.nirvana.client.RealmStore;
import com.zallador.num.deployer.exception.NumDeployerRuntimeException;
import com.zallador.num.deployer.utils.NumAssetType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NumDeploymentManager {
    private final String realmUrl;

    public NumDeploymentManager(Map<String, String> connection) {
        realmUrl = connection.get("realmurl");
        if (realmUrl == null) {
            throw new NumDeployerRuntimeException("10", "1001", new String[] { "realmurl" }, null);
        }
    }

    public List<NumAsset> listAssets(List<NumAssetType> types) {
        RealmStore realm = RealmStore.forUrl(realmUrl);
        List<NumAsset> out = new ArrayList<>();
        synchronized (realm) {
            for (RealmStore.Store s : realm.stores.values()) {
                NumAssetType type = s.queue ? NumAssetType.QUEUE : NumAssetType.CHANNEL;
                if (types.contains(type)) {
                    out.add(new NumAsset(type, RealmStore.key(s.getName())));
                }
            }
        }
        return out;
    }
}
