/* Stand-in for com.zallador.num.deployer.trans.impl.NumAsset of the messaging asset deployer (com.zallador.num.deployer.*, not served anywhere): an asset of a realm, named by kind and path. */
package com.zallador.num.deployer.trans.impl;

import com.zallador.num.deployer.utils.NumAssetType;

public class NumAsset {
    private final NumAssetType type;
    private final String name;

    public NumAsset(NumAssetType type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getFullName() { return (type == NumAssetType.CHANNEL ? "Channel:" : "Queue:") + name; }
}
