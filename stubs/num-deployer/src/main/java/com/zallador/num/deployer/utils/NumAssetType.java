/* Stand-in for com.zallador.num.deployer.utils.NumAssetType of the messaging asset deployer (com.zallador.num.deployer.*, not served anywhere): the kinds of realm asset. */
package com.zallador.num.deployer.utils;

import java.util.Arrays;
import java.util.List;

public enum NumAssetType {
    CHANNEL, QUEUE;

    /** The kinds of asset that can be removed from a realm. */
    public static List<NumAssetType> getDeletableAssets() { return Arrays.asList(values()); }
}
